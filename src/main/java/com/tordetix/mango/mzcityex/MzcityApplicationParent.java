/*
 * Extends NDKApplication with startup reports, crash uploads and a back-key exit prompt. preCreate
 * reads config.txt first, so its channel and URL overrides are in place before super.preCreate and
 * before any report or upload uses them. It then sends a startup report, installs a handler that
 * uploads uncaught Java exception traces and exits, and uploads any pending dump file in
 * mLocalDataPath. Reports and dump uploads run on their own threads. Those threads share the
 * synchronized file helpers, and send_init_report.dat records which report actions were already
 * sent.
 */
package com.tordetix.mango.mzcityex;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tordetix.android.MangoApplication;
import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ndk.NDKApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class MzcityApplicationParent extends NDKApplication
{
	/**
	 * These defaults stay unless config.txt sets channel, dumpUrl or userReportUrl; gameCode has
	 * no config key.
	 */
	protected String channelCode = "CGWPIP99";
	protected String gameCode = "12";
	protected String serialCode = "";
	protected String dumpUrl = "http://203.0.113.1:7070/BreakpadServer/dumpupload";
	protected String userReportUrl = "http://203.0.113.2:7070/catrack/cat";

	public MzcityApplicationParent(Activity activity)
	{
		super(activity);
		Canvas.GL_VERSION = 2;
	}
	
	@Override
	public void preCreate(Bundle savedInstanceState)
	{
		getConfigData();
		super.preCreate(savedInstanceState);
		// -119 here and -109 in postCreate are action codes, each sent only until it is recorded
		// in send_init_report.dat.
		sendUserReport(-119, gameCode, channelCode);
		
		// upload uncaught Java exceptions, then exit
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable ex)
			{
				// The trace is uploaded on the crashing thread before System.exit ends the
				// process; upload errors are swallowed, so the exit still happens.
				sendjavadump(ex);
				System.exit(0);
			}
		});
		
		postDumpFile();
	}
	
	@Override
	public void postCreate(Bundle savedInstanceState)
	{
		super.postCreate(savedInstanceState);
		sendUserReport(-109, gameCode, channelCode);
	}
	
	public void sendjavadump(Throwable ex)
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try
		{
			ex.printStackTrace(new PrintStream(buf));
		}
		finally
		{
			try
			{
				buf.close();
			}
			catch (Exception ex1)
			{

			}
		}

		// If the package lookup fails, the trace is only printed and not uploaded. Compress type 3
		// gzips the body.
		System.out.println(buf.toString());
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			postJAVADumpFile("mzcity", pi.versionName, channelCode, 3, buf.toString());
		}
		catch (Exception nex)
		{

		}
	}
	
	public void postJAVADumpFile(String platform, String version, String channel, int compressType, String traceInfo)
	{
		try
		{
			byte[] data;
			// The body is the trace, a newline and the device model, encoded with the platform
			// default charset.
			String extendinfo = traceInfo + "\n" + NDKApplication.getModel();
			data = extendinfo.getBytes();
			ByteArrayOutputStream packageStream = new ByteArrayOutputStream();
			DataOutputStream mOutStream = new DataOutputStream(packageStream);
			// The package layout is ASCII "pipdump", then a two-character type tag ("01" or "03",
			// none for type 2 or any other value), then five length-prefixed UTF strings, a 4-byte
			// body length and the body, and finally a trailer.
			mOutStream.writeBytes("pipdump");
			switch (compressType)
			{
			case 1:
				mOutStream.writeBytes("01");
				break;
			case 2:
				break;
			case 3:
				mOutStream.writeBytes("03");
				break;
			}

			mOutStream.writeUTF(platform);
			mOutStream.writeUTF(version);
			mOutStream.writeUTF(channel);
			mOutStream.writeUTF( NDKApplication.mSerial );
			mOutStream.writeUTF("javadump" + UUID.randomUUID().toString());
			// Any type above 1 gzips the body, including type 2, which wrote no tag.
			if (compressType > 1)
			{
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				GZIPOutputStream cmpStream = new GZIPOutputStream(ostream);

				cmpStream.write(data);
				cmpStream.flush();
				cmpStream.close();
				data = ostream.toByteArray();
			}
			int bodylen = data.length;
			mOutStream.writeInt(bodylen);
			mOutStream.write(data);
			byte[] extinfo = "javaPrintStackTrace".getBytes();
			// The trailer length covers the 4-byte zero field plus the text: "javaPrintStackTrace"
			// is 19 bytes, so 23 is written.
			mOutStream.writeInt(extinfo.length + 4);
			mOutStream.writeInt(0);
			mOutStream.write(extinfo);
			mOutStream.flush();
			byte[] pkgdata = packageStream.toByteArray();
			Log.e("postDumpFile", platform + " " + version + " " + channel);
			// Java traces go to dumpUrl with "_java" appended, while postDumpFile posts to dumpUrl
			// itself.
			NDKApplication.httpPost(dumpUrl + "_java", pkgdata);
			mOutStream.close();
			packageStream.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	protected void getConfigData()
	{
		String content = "";

		try
		{
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream(100000);

			// A missing resource keeps the defaults; a read error leaves content empty, so the
			// parse below changes nothing.
			InputStream is = NDKApplication.class.getResourceAsStream("/config.txt");

			if (is == null)
			{
				return;
			}
			byte[] buf = new byte[1024];
			int num = 0;
			while ((num = is.read(buf)) > 0)
			{
				dataStream.write(buf, 0, num);
			}
			is.close();

			content = dataStream.toString();
			dataStream.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		String line;
		int s = -1;
		int e = -1;

		// A line ends only at '\r', and a '\n' right after it is skipped. A last line without '\r'
		// is never parsed, and neither is a file with bare '\n' endings. For example,
		// "channel=ABC\r\n" gives key "channel" and value "ABC".
		for (int i = 0; i < content.length(); ++i)
		{
			if (content.charAt(i) == '\r')
			{
				e = i;
				line = content.substring(s + 1, e);
				s = i;
				if (i + 1 < content.length() && content.charAt(i + 1) == '\n')
				{
					s = i + 1;
					e = i + 1;
				}

				if (line.length() == 0 || line.charAt(0) == '#')
				{
					continue;
				}

				int equl = line.indexOf('=');
				if (equl == -1)
				{
					continue;
				}

				// Only the key is trimmed; the value keeps everything after the first '=', so
				// "dumpUrl = x" gives " x". Unknown keys are ignored.
				String sParam = line.substring(0, equl).trim();
				if ("channel".equals(sParam))
				{
					channelCode = line.substring(equl + 1, line.length());
				}
				else if ("dumpUrl".equals(sParam))
				{
					dumpUrl = line.substring(equl + 1, line.length());
				}
				else if ("userReportUrl".equals(sParam))
				{
					userReportUrl = line.substring(equl + 1, line.length());
				}
			}
		}
	}
	
	synchronized protected byte[] loadFileData(String fileName)
	{
		byte[] fileData = new byte[0];
		try
		{
			// "rw" mode creates a missing file, so the first read yields an empty array; any
			// failure also returns an empty array.
			RandomAccessFile file = new RandomAccessFile(mLocalDataPath + "/" + fileName, "rw");
			fileData = new byte[(int) file.length()];
			file.readFully(fileData);
			file.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			fileData = new byte[0];
		}
		
		return fileData;
	}
	
	synchronized protected void saveFileData( String fileName, byte[] fileData )
	{
		FileOutputStream file = null;
		try
		{
			// Overwrites the whole file; write errors are ignored.
			file = new FileOutputStream( mLocalDataPath+"/"+fileName );
			file.write( fileData );
		}
		catch (Exception ex)
		{
		}
		finally
		{
			try
			{
				if(file!=null)
				{
					file.close();
				}
			}
			catch (Exception ex2) 
			{
			}
		}
	}
	
	synchronized protected void appendAction(String fileName, int action)
	{
		byte[] pIsSended = loadFileData(fileName);
		byte[] saveArr = new byte[pIsSended.length + 1];
		System.arraycopy(pIsSended, 0, saveArr, 0, pIsSended.length);
		// The action is cast to byte, so only codes from -128 to 127 can match later in
		// sendUserReport; 200 is stored as -56. For example, [-119] plus -109 gives [-119, -109].
		saveArr[pIsSended.length] = (byte) action;
		saveFileData(fileName, saveArr);
	}

	protected void sendUserReport(final int action, final String gameID, final String channelCode)
	{
		new Thread()
		{
			public void run()
			{
				byte[] pIsSended = loadFileData("send_init_report.dat");
				// Each stored byte is sign-extended before comparing, so a recorded action returns
				// without any request.
				for (int i = 0; i < pIsSended.length; ++i)
				{
					if (action == pIsSended[i])
					{
						return;
					}
				}
				
				String cid = mSerial;
				String version = "";
				try
				{
					PackageManager pm = context.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
					version = pi.versionName;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}
				String model = GlobalVar.getUIModel();
				String pmodel = NDKApplication.getModel();
				// Only spaces in the device model are escaped; the other query values are added
				// unencoded.
				pmodel = pmodel.replaceAll(" ", "%20");
				String url = userReportUrl + "?game=" + gameID + "&action=" + action + "&cid=" + cid + "&version=" + version + "&model=" + model + "&pmodel=" + pmodel + "&channel=" + channelCode;
				try
				{
					NDKApplication.httpGet(url);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
				// The action is recorded even when httpGet threw IOException, so a failed report
				// is not retried.
				appendAction("send_init_report.dat", action);
			}
		}.start();
	}
	
	protected void postDumpFile()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					// A missing dumpFile.dat throws here and is caught below; an empty one just
					// returns. The file holds an int, a UTF key naming a second file, and trailing
					// extra bytes.
					RandomAccessFile file = new RandomAccessFile( mLocalDataPath+"/dumpFile.dat", "r" );
					
					if( file.length() <= 0 )
					{
						file.close();
						return;
					}
					
					int breakpadPackLen = file.readInt();
					String breakpadKey = file.readUTF();
					byte[] breakpadData = new byte[(int) file.length() - (int)file.getFilePointer() ];
					file.read(breakpadData);
					file.close();
					
					File dumpfile = new File( mLocalDataPath+"/dumpFile.dat" );
					// Both files are deleted before the upload, so a dump whose post fails is not
					// sent again.
					dumpfile.delete();
					
					RandomAccessFile breakpadFile = new RandomAccessFile( mLocalDataPath+"/" + breakpadKey + ".dat", "r" );
					byte[] packageData = new byte[(int) breakpadFile.length()];
					breakpadFile.readFully(packageData);
					breakpadFile.close();
					
					dumpfile = new File( mLocalDataPath+"/" + breakpadKey + ".dat" );
					dumpfile.delete();
					

					ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					DataOutputStream mOutStream = new DataOutputStream(ostream);

					// header: product, version, channel, serial, dump key
					mOutStream.writeBytes("pipdump");
					// Uses the same package format as postJAVADumpFile with tag "03". The body is
					// the gzipped key file, and the trailer carries breakpadPackLen and the rest
					// of dumpFile.dat.
					mOutStream.writeBytes("03");
					mOutStream.writeUTF("mzcity");
					mOutStream.writeUTF(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
					mOutStream.writeUTF(channelCode);
					mOutStream.writeUTF(NDKApplication.mSerial);
					mOutStream.writeUTF(breakpadKey);
					{
						ByteArrayOutputStream ostream2 = new ByteArrayOutputStream();
						GZIPOutputStream cmpStream = new GZIPOutputStream(ostream2);
					
						cmpStream.write(packageData);
						cmpStream.flush();
						cmpStream.close();
						packageData = ostream2.toByteArray();
					}
					
					// gzipped dump content, then breakpad info
					mOutStream.writeInt(packageData.length);
					mOutStream.write(packageData);
					mOutStream.writeInt(breakpadData.length+4);
					mOutStream.writeInt(breakpadPackLen);
					mOutStream.write(breakpadData);
					
					mOutStream.flush();
					
					byte[] pkgdata = ostream.toByteArray();
					
					NDKApplication.httpPost(dumpUrl, pkgdata);
					
					mOutStream.close();
					ostream.close();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}.start();
	}
	
	public void operate(String key, String param) throws IOException
	{
		try
		{
			// Only "SendUserReport" is handled, with param parsed as the action code; a non-number
			// is caught and printed, and other keys are ignored.
			if( "SendUserReport".equals(key) )
			{
				sendUserReport(Integer.parseInt(param), gameCode, channelCode);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	protected boolean onKeyBackDown()
	{
		Displayable displayable = Display.getDisplay(midlet).getCurrent();
		// A Form handles the key with its own onBack; any other screen gets the exit confirmation
		// alert.
		if( displayable instanceof Form )
		{
			Form form = (Form)displayable;
			form.onBack();
		}
		else
		{
			Alert alert = new Alert(MZCityConst.ALERT_TITLE,MZCityConst.NOTICE_CONTENT,null,AlertType.INFO);
			alert.addCommand(new Command(MZCityConst.OK_BUTTON, Command.STOP, 0));
			alert.addCommand(new Command(MZCityConst.CANCEL_BUTTON, Command.BACK, 0));
			alert.setCommandListener(new CommandListener()
			{
				@Override
				public void commandAction(Command c, Displayable d)
				{
					switch (c.getCommandType())
					{
					// Only the OK button exits; Cancel just lets the alert close.
					case Command.STOP:
						try
						{
							// A MIDletStateChangeException is ignored, so the activity still
							// finishes.
							midlet.doDestroyApp(true);
						}
						catch (MIDletStateChangeException e)
						{
						}
						MangoApplication.context.finish();					
						break;
					}
				}
			});
			Display.getDisplay(midlet).setCurrent(alert);
		}
		
		// Returning true consumes the back key in both branches.
		return true;
	}
}
