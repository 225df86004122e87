package com.tordetix.mango;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Listens to the GL view's text field: when the keyboard's done key is pressed, the text goes to
 * the view and the view takes the focus back.
 */
public class TextInputWraper implements TextView.OnEditorActionListener
{
	private final GameGLSurfaceView mainView;

	public TextInputWraper(GameGLSurfaceView view)
	{
		mainView = view;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Returning false leaves other actions to the text view's own handling.
		if (actionId != EditorInfo.IME_ACTION_DONE)
			return false;
		mainView.insertText(v.getText().toString());
		// Focus goes back so the GL view receives key events again.
		mainView.requestFocus();
		return true;
	}
}
