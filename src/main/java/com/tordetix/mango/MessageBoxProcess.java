/*
 * Shows lcdui Alerts on NDKMIDlet.display. One is a notice with a single button whose listener
 * does nothing; the other is a confirm whose button presses are reported to native code.
 */
package com.tordetix.mango;

import com.tordetix.mango.ndk.NDKMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class MessageBoxProcess
{
	public MessageBoxProcess() {};

	public static void showSystemMessageBox(String aMessage, String aTitle)
	{
		Alert aAlert = new Alert(aTitle, aMessage, null, AlertType.INFO);
		aAlert.addCommand(new Command("确认", Command.STOP, 0));
		CommandListener aCmdLstnr = new CommandListener()
		{
			public void commandAction(Command cmd, Displayable disp)
			{
			}
		};

		aAlert.setCommandListener(aCmdLstnr);

		Display aDisplay = NDKMIDlet.display;
		aDisplay.setCurrent(aAlert);
	}

	public static void showSystemConfirm(String aMessage, String aTitle,String[] sBtn)
	{
		Alert aAlert = new Alert(aTitle, aMessage, null, AlertType.INFO);
		// Each button's command type is set to its index, so for sBtn {"OK","Cancel"} pressing
		// Cancel passes 1 to showSystemConfirmNotify.
		for (int i=0; i<sBtn.length; i++)
			aAlert.addCommand(new Command(sBtn[i], i, 0));

		CommandListener aCmdLstnr = new CommandListener()
		{
			public void commandAction(Command cmd, Displayable disp)
			{
				showSystemConfirmNotify(cmd.getCommandType());
			}
		};

		aAlert.setCommandListener(aCmdLstnr);

		Display aDisplay = NDKMIDlet.display;
		aDisplay.setCurrent(aAlert);
	}
	//通知本地程序，系统对话框选择的结果
	public static native void showSystemConfirmNotify(int aBtnIdx);
}
