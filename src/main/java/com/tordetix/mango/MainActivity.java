/*
 * Boots the game. A static block loads the native library. onCreate looks for the file list in the
 * app's files directory; on a first run, when the list is missing, it reads the bundled list into
 * localTable and copies every listed class-path resource there, then the list itself. It then
 * builds the drawing views, and in GL mode it stacks a one-pixel text field under the GL surface
 * view. Keys from KEYCODE_0 to KEYCODE_DPAD_CENTER and touches go to NDKMain once NDKMain.ready is
 * set. readUTF decodes the list's length-prefixed names.
 */
package com.tordetix.mango;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tordetix.mango.ndk.NDKMain;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.util.Enumeration;
import java.util.Hashtable;

public class MainActivity extends Activity
{
	private boolean IsOpenGLMode = true;
	private GameView mGameView = null;
	private GameSurfaceView mGameSurfaceView = null;
	public static GameGLSurfaceView mGameGLSurfaceView = null;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;


	/**
	 * Maps each file name read from the bundled list to its size as an Integer. loadLocalTable
	 * fills it and copyEssentialFilesTo walks its keys, so it stays empty unless this is a first
	 * run.
	 */
	private Hashtable localTable = new Hashtable();

	/**
	 * Absolute path of getFilesDir(), set at the top of onCreate before isVirgin and the first-run
	 * copy use it.
	 */
	private String mLocalDataPath = "";

	private String mCellPhoneIMEI = "";

	private EditText aEditText;

	/**
	 * postInvalidate queues a redraw and may be called off the UI thread. In GL mode
	 * mGameSurfaceView is null, so only mGameView is asked to redraw.
	 */
	public void refreshScreen()
	{
		if (mGameView != null)
		{
			mGameView.postInvalidate();
		}
		if (mGameSurfaceView != null)
		{
			mGameSurfaceView.gameSurfaceViewInvalidate();
		}
	}


	/**
	 * mGameView is always made at a fixed 240 by 320. Only one of the GL or plain surface views is
	 * made, at full display size, depending on IsOpenGLMode.
	 */
	@SuppressWarnings("deprecation")
	private void initialization()
	{
		Display dis = getWindowManager().getDefaultDisplay();
		mScreenWidth = dis.getWidth();
		mScreenHeight = dis.getHeight();

		mGameView = new GameView(this, 240, 320);
		mGameView.setFocusable(true);

		if (IsOpenGLMode)
			mGameGLSurfaceView = new GameGLSurfaceView(this,mScreenWidth,mScreenHeight);
		else
			mGameSurfaceView = new GameSurfaceView(this,mScreenWidth,mScreenHeight);
	}

	/**
	 * Runs once when the class loads, so the native library is in place before any instance of
	 * this activity is created.
	 */
	static
	{
		System.loadLibrary("mango_d");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mLocalDataPath = getFilesDir().getAbsolutePath();
		// The table must be loaded before the copy, because copyEssentialFilesTo only copies the
		// names held in localTable.
		if (isVirgin())
		{
			loadLocalTable();
			copyEssentialFilesTo(mLocalDataPath);
		}
		initialization();
		if (IsOpenGLMode)
		{
			// The text field lies behind the GL view, one pixel in size so that it takes none of the
			// touches onTouchEvent hands the engine; it has the focus while the engine's keyboard is
			// open.
			GameEditText aTextField = new GameEditText(this);
			aTextField.setSingleLine();
			aTextField.setImeOptions(EditorInfo.IME_ACTION_DONE);
			aEditText = aTextField;
			FrameLayout aLayout = new FrameLayout(this);
			aLayout.addView(aTextField, 1, 1);
			aLayout.addView(mGameGLSurfaceView);
			setContentView(aLayout);
			mGameGLSurfaceView.setTextField(aTextField);
		}
		else
			setContentView(mGameSurfaceView);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.e("text", "destroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The range covers digits 0 to 9, star, pound and the D-pad directions plus centre. Such
		// keys reach the engine with state 0 for press and are consumed even when NDKMain is not
		// ready. Other keys, such as back, go to the default handler.
		if (keyCode>=KeyEvent.KEYCODE_0 && keyCode<=KeyEvent.KEYCODE_DPAD_CENTER)
		{
			if (NDKMain.ready)
				NDKMain.WndKeyEventProc(keyCode, 0);

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode>=KeyEvent.KEYCODE_0 && keyCode<=KeyEvent.KEYCODE_DPAD_CENTER)
		{
			if (NDKMain.ready)
				NDKMain.WndKeyEventProc(keyCode, 1);

			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only the primary pointer's position is used, truncated to int, so 120.7 becomes 120.
		// Actions other than down, up and move are dropped, yet the event is always reported as
		// handled.
		float x = event.getX();
		float y = event.getY();
		final int aAction = event.getAction();

		switch (aAction)
		{
			case MotionEvent.ACTION_DOWN:
				if (NDKMain.ready) { NDKMain.WndTouchEventProc((int)x, (int)y, MotionEvent.ACTION_DOWN); };
				break;
			case MotionEvent.ACTION_UP:
				if (NDKMain.ready) { NDKMain.WndTouchEventProc((int)x, (int)y, MotionEvent.ACTION_UP); };
				break;
			case MotionEvent.ACTION_MOVE:
				if (NDKMain.ready) { NDKMain.WndTouchEventProc((int)x, (int)y, MotionEvent.ACTION_MOVE); };
				break;
		}

		return true;
	}


	// 判断是否初次启动程序
	// 在mLocalDataPath目录下查找游戏的必须数据文件列表，如果没有找到  则认为是初次启动

	private boolean isVirgin()
	{
		File aFile = new File(mLocalDataPath, GlobalVar.ESSENTIAL_FILE_LIST);
		// Because the list file is written last by copyEssentialFilesTo, an interrupted first-run
		// copy leaves it absent and the copy is redone on the next launch.
		return !aFile.exists();
	}
	// 复制assets目录下文件
	private void CopyAssets(String aDir, String aPath)
	{
		// aDir is an asset-relative folder ("" for the asset root) and aPath is the output folder.
		// aPath must end in a separator, since child paths are built by appending the name and
		// "/". If listing fails, nothing is copied.
		AssetManager aAM = getResources().getAssets();
		String[] arrTemp = null;
		try { arrTemp = aAM.list(aDir); }
		catch (IOException e) { return; }

		File aOutDir = new File(aPath);
		
		if (!aOutDir.exists())
		{
			// 检查路径是否存在  防止文件夹不存在导致创建文件失败
			if (!aOutDir.mkdirs())  // 如果创建失败
				Log.e("--CopyAssets--", "cannot create directory.");
		}
		for (int i=0;i<arrTemp.length;i++)
		{
			try
			{
				String aFileName = arrTemp[i];
				// Entries with a dot in the name are copied as files: "map.etf" is written as
				// "map.etf.gz" and "a.png" keeps its name. All other entries are walked as
				// subfolders.
				if (arrTemp[i].contains("."))
				{
					// 文件名字后缀是".etf"的 则改为".etf.gz"
					String aTemp = arrTemp[i].endsWith(".etf")?arrTemp[i] + ".gz" : arrTemp[i];
					File aOutFile = new File(aOutDir, aTemp);
					if (aOutFile.exists())
						aOutFile.delete();
					InputStream aIn;
					if (aDir.length()!=0)
						aIn = this.getAssets().open(aDir+"/"+arrTemp[i]);
					else
						aIn = this.getAssets().open(arrTemp[i]);
					OutputStream aOut = new FileOutputStream(aOutFile);
					byte[] aBuffer = new byte[1024];
					int read;
					while ((read = aIn.read(aBuffer)) > 0)
						aOut.write(aBuffer, 0, read);
					aIn.close();
					aOut.close();
				}
				else  // 子目录
				{
					if (aDir.length()==0)
						CopyAssets(aFileName, aPath+aFileName+"/");
					else
						CopyAssets(aDir+"/"+aFileName, aPath+aFileName+"/");
				}
			}
			catch (FileNotFoundException e1)
			{
				e1.printStackTrace();
			}
			catch (IOException e2)
			{
				e2.printStackTrace();
			}
		}
	}
	// 让/data/data/包名/files目录下的文件只由本程序读写
	private void modifyAuthority()
	{
		try
		{
			Runtime.getRuntime().exec("chmod 600 /data/data/com.tordetix.mango/files/*");   
		}
		catch (IOException e)
		{
			Log.i("devlog", "chmod fail!!!!");
			e.printStackTrace();
		}
	}

	// 读取默认资源文件表
	// 里面存放着各资源的文件名和大小
	private void loadLocalTable()
	{
		localTable.clear();
		// 读取默认资源文件表
		byte[] aBytes = loadLocalResource(GlobalVar.ESSENTIAL_FILE_LIST);
		ByteArrayInputStream aByteInStream = new ByteArrayInputStream(aBytes);
		DataInputStream aDataIn = new DataInputStream(aByteInStream);
		// 循环读取资源项
		try
		{
			// The list holds an int entry count, then for each entry a readUTF string, an int size
			// and one more int. Any exception stops reading and keeps the entries stored so far.
			int aItemCount = aDataIn.readInt();
			for (int i=0;i<aItemCount;i++)
			{
				String aFileName = readUTF(aDataIn);
				int aFileSize = aDataIn.readInt();
				// 跳过名字的哈希值
				aDataIn.readInt();
				localTable.put(aFileName, aFileSize);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**读字符串*/
	public static final String readUTF(DataInputStream aIn) throws IOException
	{
		int utflen = aIn.readUnsignedShort();
		byte[] bytearr = new byte[utflen];
		char[] chararr = new char[utflen];
		int c, char2, char3;
		int count = 0;
		int chararr_count=0;
		aIn.readFully(bytearr, 0, utflen);
		// Fast path: leading bytes up to 127 each become one char. The first byte above 127 hands
		// over to the general loop at the same position.
		while (count<utflen)
		{
			c = (int) bytearr[count] & 0xff;
			if (c>127)
				break;
			count++;
			chararr[chararr_count++]=(char)c;
		}
		while (count<utflen)
		{
			c = (int) bytearr[count] & 0xff;
			// The high nibble of the lead byte picks the sequence length. For example, 0xC3 0xA9
			// has nibble 12 and gives (0x03 << 6) | 0x29 = 0xE9, and 0xE4 0xB8 0xAD gives (0x4 <<
			// 12) | (0x38 << 6) | 0x2D = 0x4E2D.
			switch (c >> 4)
			{
				case 0:  case 1:  case 2:  case 3:
				case 4:  case 5:  case 6:  case 7:
				/* 0xxxxxxx*/
					count++;
					chararr[chararr_count++]=(char)c;
					break;
				case 8:  case 9:  case 10: case 11:
				case 12:
				case 13:
				/* 110x xxxx   10xx xxxx*/
					count += 2;
					// count is advanced before the check, so a sequence cut off by the buffer end
					// is rejected before any read past it. Each continuation byte must match
					// 10xxxxxx.
					if (count>utflen)
						throw new UTFDataFormatException("malformed input: partial character at end");
					char2 = (int) bytearr[count-1];
					if ((char2 & 0xC0)!=0x80)
						throw new UTFDataFormatException("malformed input around byte " + count);
					chararr[chararr_count++]=(char)(((c & 0x1F) << 6) |((char2 & 0x3F) << 0));
					break;
				case 14:
				/* 1110 xxxx  10xx xxxx  10xx xxxx */
					count += 3;
					if (count>utflen)
						throw new UTFDataFormatException("malformed input: partial character at end");
					char2 = (int) bytearr[count-2];
					char3 = (int) bytearr[count-1];
					if (((char2 & 0xC0)!=0x80) || ((char3 & 0xC0)!=0x80))
						throw new UTFDataFormatException("malformed input around byte " + (count-1));
					chararr[chararr_count++]=(char)(((c & 0x0F) << 12) |((char2 & 0x3F) << 6) |((char3 & 0x3F) << 0));
					break;
				default:
					/* 1111 xxxx */
					throw new UTFDataFormatException("malformed input around byte " + count);
			}
		}
		// The number of chars produced may be less than utflen
		return new String(chararr, 0, chararr_count);
	}

	public byte[] loadLocalResource(String aResName)
	{
		InputStream aInput = null;
		byte[] aResData = null;

		try
		{
			// The leading slash resolves the name from the class-path root, not from this class's
			// package. The result is null when the resource is missing or reading fails.
			aInput = this.getClass().getResourceAsStream("/"+aResName);
			if (aInput!=null)
			{
				aResData = ResManager.getBytesFromInput(aInput);
			}

			if (aResData==null)
			{
				Log.e("--loadLocalResource--", "Res.loadLocalResource() miss local resource:"+aResName);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(aInput != null)
			{
				try
				{
					aInput.close();
				}
				catch (Exception e)
				{
				}
			}
		}

		return aResData;
	}
	// 后缀为POSTFIX_ETF的文件名  根据UI层不同 变为 原名_UI层.etf.gz
	private static String getLocalName(String resName)
	{
		// Names without the suffix come back unchanged. The result is used both as the resource to
		// fetch and as the output file name.
		String newName = null;
		if (resName.endsWith(GlobalVar.POSTFIX_ETF))
			newName = resName.substring(0, resName.length()-GlobalVar.POSTFIX_ETF.length()) + "_" + GlobalVar.getUIModel() + ".etf.gz";
		else
			newName = resName;
		return newName;
	}

	// 将默认文件表内的文件   从程序包资源中复制到相应目录
	private void copyEssentialFilesTo(String aDirPath)
	{
		File aFile = new File(aDirPath);
		if (!aFile.exists())
		{
			// 检查路径是否存在  防止文件夹不存在导致创建文件失败
			if (!aFile.mkdirs())  // 如果创建失败
				Log.e("--CopyAssets--", "cannot create directory.");
		}
		Enumeration aLocalEnum = localTable.keys();
		while (aLocalEnum.hasMoreElements())
		{
			String aKey = (String)aLocalEnum.nextElement();
			String aName = getLocalName(aKey);
			copyPackageFileTo(aName, aDirPath);
		}
		copyPackageFileTo(GlobalVar.ESSENTIAL_FILE_LIST, aDirPath);
	}


	// 复制包内资源文件到aRoot目录下
	public void copyPackageFileTo(String aResName, String aRoot)
	{
		InputStream aInput = null;
		OutputStream aOutStream = null;

		File aFile = null;
		try
		{
			// Writes the resource under aRoot with the same relative name, replacing any existing
			// file. Failures are only printed, and the caller is not told.
			aInput = this.getClass().getResourceAsStream("/"+aResName);

			aFile = new File(aRoot, aResName);
			if (aFile.exists())
				aFile.delete();
			aOutStream = new FileOutputStream(aFile);
			byte[] aBuffer = new byte[1024];
			int aReadCnt;
			while ((aReadCnt = aInput.read(aBuffer)) > 0)
				aOutStream.write(aBuffer, 0, aReadCnt);
			aInput.close();
			aOutStream.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public void copyPackageFileToDirAndRename(String aResName, String aRoot, String aNewName)
	{
		InputStream aInput = null;
		OutputStream aOutStream = null;

		try
		{
			aInput = this.getClass().getResourceAsStream("/"+aResName);

			File aOutFile = new File(aRoot, aNewName);
			if (aOutFile.exists())
				aOutFile.delete();
			aOutStream = new FileOutputStream(aOutFile);
			byte[] aBuffer = new byte[1024];
			int aReadCnt;
			while ((aReadCnt = aInput.read(aBuffer)) > 0)
				aOutStream.write(aBuffer, 0, aReadCnt);
			aInput.close();
			aOutStream.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
