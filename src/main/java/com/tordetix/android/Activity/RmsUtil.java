/*
 * Wraps record stores in an open–operate–close pattern. Every method opens the named store, does
 * one operation and closes it in finally, ignoring errors from the close. Failures are reported
 * through the return value (-1, false or null) instead of exceptions. saveData, getData and
 * deleteData add a keyed scheme on top: the first byte of each record is an object-id tag followed
 * by the payload, and the store is scanned for the first record whose tag matches. loadRMSFile and
 * saveRMSFile always use tag 0.
 */
package com.tordetix.android.Activity;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class RmsUtil {
	/**
	 * Returns the id of the new record, or -1 if any step throws.
	 */
	public static int addRecord(String storeName, byte[] recordValue) {
		RecordStore rs = null;
		try {
			// Passing true creates the store if it does not exist yet.
			rs = RecordStore.openRecordStore(storeName, true);
			int ret = rs.addRecord(recordValue, 0, recordValue.length);
			return ret;
		} catch (Exception ex) {
			return -1;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ignore) {
			}
		}
	}

	public static boolean saveRecord(String storeName, int recordId, byte[] recordValue) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			rs.setRecord(recordId, recordValue, 0, recordValue.length);
			return true;
		} catch (Exception ex) {
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ignore) {
			}
		}
	}

	public static byte[] loadRecord(String storeName, int recordId) {
		RecordStore rs = null;
		byte[] data = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			// Any failure, including an unknown record id, leaves data null, and null is what gets
			// returned.
			data = rs.getRecord(recordId);
		} catch (Exception ex) {
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ignore) {
			}
		}
		return data;
	}

	public static boolean deleteRecord(String storeName, int recordId) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			rs.deleteRecord(recordId);
			return true;
		} catch (Exception ex) {
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Example: data {7,8} with objId 3 is written as {3,7,8}. It replaces the first record tagged
	 * 3 or, if none exists, is added as a new record.
	 */
	public static boolean saveData(String storeName, byte[] data, byte objId) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			int foundId = -1;
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				byte[] recordData = rs.getRecord(id);
				// An empty record has no tag byte, so it is skipped instead of being indexed.
				if (recordData.length <= 0) {
					continue;
				}
				if (recordData[0] == objId) {
					foundId = id;
					break;
				}
			}
			// The enumeration is released before the store is modified.
			re.destroy();
			// The new record is one byte longer than data, to leave room for the tag at index 0.
			byte[] record = new byte[data.length + 1];
			System.arraycopy(data, 0, record, 1, data.length);
			record[0] = objId;
			if (foundId == -1) {
				rs.addRecord(record, 0, record.length);
			} else {
				rs.setRecord(foundId, record, 0, record.length);
			}
			return true;
		} catch (Exception ex) {
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ignore) {
			}
		}
	}

	public static byte[] getData(String storeName, byte objId) {
		RecordStore rs = null;
		byte[] data = null;
		try {
			// Passing false means a missing store throws here. The exception is caught and null is
			// returned, and no empty store is created.
			rs = RecordStore.openRecordStore(storeName, false);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			data = null;
			while (re.hasNextElement()) {
				byte[] recordData = re.nextRecord();
				if (recordData.length <= 0) {
					continue;
				}
				if (recordData[0] == objId) {
					data = recordData;
					break;
				}
			}
			re.destroy();
			if (data != null) {
				// This strips the tag: {3,7,8} becomes {7,8}. A record holding only the tag yields
				// an empty array.
				byte[] newData = new byte[data.length - 1];
				System.arraycopy(data, 1, newData, 0, data.length - 1);
				data = newData;
			}
		} catch (Exception ex) {
			data = null;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ignore) {

			}
		}
		return data;
	}

	public static boolean deleteData(String storeName, byte objId) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			int foundId = -1;
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				byte[] recordData = rs.getRecord(id);
				if (recordData.length <= 0) {
					continue;
				}
				if (recordData[0] == objId) {
					foundId = id;
					break;
				}
			}
			re.destroy();
			if (foundId != -1) {
				rs.deleteRecord(foundId);
			}
			// Also returns true when no record carried the tag and nothing was deleted.
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ignore) {
			}
		}
	}

	public static void deleteRMSFile(String objId) {
		try {
			// Deletes the whole store. Despite its name, the argument is a store name.
			RecordStore.deleteRecordStore(objId);
		} catch (Exception ignore) {
		}
	}
	
	public static byte[] loadRMSFile(String fileId) {
		// Returns the payload of the store's tag-0 record, or null if the store or the record is
		// absent.
		return getData(fileId,(byte)0);
	}
	
	public static boolean saveRMSFile(String fileId, byte[] content) {
		return saveData(fileId,content,(byte)0);
	}
}
