/*
 * GL view that owns the renderer and links the native engine with the soft keyboard. The static
 * openIMEKeyboard and closeIMEKeyboard post to a main-looper handler. That handler fills
 * mTextField with the engine's current text and shows the keyboard, or hides it and takes focus
 * back. Typed text goes back to the engine through insertText and deleteBackward, which are queued
 * on the GL thread. The static fields point at the most recently constructed view, and
 * setTextField must run before an open message is handled.
 */
package com.tordetix.mango;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class GameGLSurfaceView extends GLSurfaceView{
	/**
	 * Static so that GameGLRender.onSurfaceCreated can read them. Each new view overwrites them.
	 */
	static int mScreenWidth;
	static int mScreenHeight;
	
	private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
    private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
    
    private static TextInputWraper textInputWraper; 
    
    /**
     * Static and assigned through this, so the latest view's renderer is the one shared by all
     * views.
     */
    private static GameGLRender mRenderer;
    //for input ime
    private  GameEditText mTextField;
    
    private boolean isReady=false;
	private Timer mTimer=null;
	private TimerTask mTask=null;
	private Handler mHandler=null;
	private Message mMessage=null;
	private boolean mbLoop=false;
	
	private static Handler handler;

    private static GameGLSurfaceView mainView;

	public GameGLSurfaceView(Context context, int screenWidth, int screenHeight) {
		super(context);

		GameGLSurfaceView.mScreenWidth = screenWidth;
		GameGLSurfaceView.mScreenHeight = screenHeight;

		this.mRenderer = new GameGLRender();

		this.setFocusableInTouchMode(true);

		// setRenderer starts the GL thread, so the renderer must exist before this call.
		this.setRenderer(this.mRenderer);

        mainView = this;
        // Created before setTextField can run, so the editor-action listener is available when the
        // field is attached.
        textInputWraper = new TextInputWraper(this);
        // Bound to the main looper because the text field and the input method must be used on the
        // UI thread, whatever thread posts the message.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                switch (msg.what) {
                    case HANDLER_OPEN_IME_KEYBOARD:
                        mTextField.setText((String) msg.obj);
                        mTextField.requestFocus();
                        imm.showSoftInput(mTextField, 0);
                        break;
                    case HANDLER_CLOSE_IME_KEYBOARD:
                        imm.hideSoftInputFromWindow(mTextField.getWindowToken(), 0);
                        GameGLSurfaceView.this.requestFocus();
                        break;
                }
            }
        };
	}

    public TextView getTextField(){
        return this.mTextField;
    }
    
    public void setTextField(GameEditText textField){
        this.mTextField = textField; 
        // The listener and main view are attached only when both the field and the wrapper exist.
        if(mTextField != null && textInputWraper != null){
            mTextField.setOnEditorActionListener(textInputWraper);
            mTextField.setMainView(this);
            this.requestFocus();
        }
    }
    
    public static void openIMEKeyboard(){
        Message msg = new Message();
        msg.what = GameGLSurfaceView.HANDLER_OPEN_IME_KEYBOARD;
        // The engine text is read on the caller's thread at the moment of posting, not on the GL
        // thread.
        msg.obj = mainView.getContentText();
        handler.sendMessage(msg);
    }
    
    public static void closeIMEKeyboard(){
        Message msg = new Message();
        msg.what = GameGLSurfaceView.HANDLER_CLOSE_IME_KEYBOARD;
        handler.sendMessage(msg);
    }

    private String getContentText(){
        return mRenderer.getContentText();
    }

    /**
     * The text goes to the engine on the GL thread.
     */
    public void insertText(final String text){
		// queueEvent runs the runnable on the renderer thread, so text edits reach native code on
		// the same thread as gmainloop.
		this.queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.handleInsertText(text);
            }
        });
	}

	public void deleteBackward(){
		this.queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.handleDeleteBackward();
            }
       });
	}
 
}
