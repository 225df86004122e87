/*
 * EditText that runs the default key handling and then reports every key-down as consumed. On Back
 * it hands focus to the game view set through setMainView.
 */
package com.tordetix.mango;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class GameEditText extends EditText{
	
	private GameGLSurfaceView mView;
	
	public GameEditText(Context context){
		super(context);
	}
	
	public GameEditText(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public GameEditText(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public void setMainView(GameGLSurfaceView v){
		mView = v;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		super.onKeyDown(keyCode, event);
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// setMainView must have been called before Back is pressed.
			mView.requestFocus();
		}
		return true;
	}
}
