/*
 * Checks in one run how Back is handled. On a form with a BACK command, the key release reaches
 * the form's CommandListener. On the game canvas a press is timed through the game's lastTime, and
 * the activity finishes only when more than three seconds separate presses. A plain NDKApplication
 * shows an exit dialog whose negative button keeps the MIDlet running and whose positive button
 * stops it.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.tordetix.android.MangoApplication;
import com.tordetix.android.xuanyuan.R;
import com.tordetix.mango.ndk.NDKApplication;
import com.tordetix.mango.ndk.NDKMIDlet;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Back on a form goes to the form; on the game screen only a long press closes the game, and
 * a plain NDKApplication asks before it exits.
 */
@RunWith(MidpTestRunner.class)
public class BackTest {

	/** A game that keeps NDKApplication's own Back handling. */
	static class PlainGame extends NDKApplication {
		PlainGame(Activity activity) {
			super(activity);
			// Shares the running MIDlet, so the exit dialog acts on the game the host started.
			midlet = NDKMIDlet.inst;
		}

		boolean back() {
			return onKeyBackDown();
		}

		protected Class<R> getResourceClass() {
			return R.class;
		}
	}

	private static void key(GameHost host, int action) {
		// Sends one Back event with the given action, then idles the host so the caller's checks
		// see its effects.
		host.activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		host.idle();
	}

	@Test
	public void backFollowsTheFormTheLongPressRuleAndTheExitAlert() {
		GameHost host = new GameHost();
		host.start();
		XuanYuanApplication game = (XuanYuanApplication) MangoApplication.instance;

		final Command[] chosen = new Command[1];
		Form form = new Form("settings");
		form.addCommand(new Command("OK", Command.OK, 0));
		form.addCommand(new Command("返回", Command.BACK, 0));
		form.setCommandListener((Command c, Displayable d) -> chosen[0] = c);
		NDKMIDlet.display.setCurrent(form);
		host.idle();
		// Only a release is sent, and the listener records the BACK command rather than OK.
		key(host, KeyEvent.ACTION_UP);
		assertEquals("返回", chosen[0].getLabel());
		NDKMIDlet.display.setCurrent(NDKMIDlet.canvas);
		host.idle();

		PlainGame plain = new PlainGame(host.activity);
		// true means onKeyBackDown took the key and opened the dialog that getLatestAlertDialog
		// returns.
		assertTrue(plain.back());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.idle();
		assertFalse(alert.isShowing());
		assertFalse(host.activity.isFinishing());
		assertTrue(NDKMIDlet.running);

		key(host, KeyEvent.ACTION_DOWN);
		// The first press stamps lastTime with a nonzero value.
		assertNotEquals(0, game.lastTime);
		key(host, KeyEvent.ACTION_DOWN);
		assertFalse("a second press at once keeps the game", host.activity.isFinishing());
		key(host, KeyEvent.ACTION_UP);
		// Releasing Back clears lastTime to 0, so timing starts over.
		assertEquals("releasing Back starts over", 0, game.lastTime);
		key(host, KeyEvent.ACTION_DOWN);
		// Moving the stamp back 3001 ms makes the next press count as held over three seconds
		// without waiting.
		game.lastTime -= 3001;
		key(host, KeyEvent.ACTION_DOWN);
		assertTrue("Back held over three seconds closes the game", host.activity.isFinishing());

		// A fresh PlainGame's dialog, this time confirmed with the positive button.
		new PlainGame(host.activity).back();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		assertFalse("confirming destroys the MIDlet", NDKMIDlet.running);
	}
}
