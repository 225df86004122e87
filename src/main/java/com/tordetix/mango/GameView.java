/*
 * View variant of the software renderer. A Timer posts message 1 to a Handler, which requests a
 * redraw while the view is ready. onDraw then runs gmainloop and draws the native-filled bitmap.
 * Ticks begin only when the caller invokes startView, and no stop is shown.
 */
package com.tordetix.mango;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class GameView extends View implements Runnable {
	//游戏逻辑循环和初始函数.
	public native void gmainstart (); 
	public native void gmaincreate(int width, int height, Bitmap bitmap);
	public native void gmainloop  ();
	private int mCount=0;
	private Paint mPaint;
	private boolean isReady=false;
	private int mScreenWidth=0;
	private int mScreenHeight=0;
	private Bitmap mBitmap=null;
	private Canvas mCanvas=null;
	
	private Timer mTimer=null;
	private TimerTask mTask=null;
	private Handler mHandler=null;
	private Message mMessage=null;
	
	public Bitmap getmBitmap() {
		return mBitmap;
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
	
	public GameView(Context context,int screenWidth,int screenHeight){
		super(context);
		// Screen-sized ARGB buffer handed to native code in startView and drawn unchanged each
		// frame.
		mBitmap=Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		mPaint=new Paint();
		mScreenWidth=screenWidth;
		mScreenHeight=screenHeight;
		
		mTimer=new Timer();
		mMessage=new Message();
		mHandler=new Handler(){
			public void handleMessage(Message message){
				if(message.what==1)
				{
					gameViewInvalidate();	
				}
				super.handleMessage(message);
				
			}
		};
		
		mTask=new TimerTask() {
			
			@Override
			public void run() {
				Message msg=mHandler.obtainMessage();
				msg.what=1;
				mHandler.sendMessage(msg);
			}
		};
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Native code is set up before isReady is set and before the timer starts. Ticks therefore
	 * never reach gmainloop before gmaincreate.
	 */
	public void startView(){
		gmaincreate(mScreenWidth, mScreenHeight, mBitmap);
		isReady=true;
		this.requestFocus();//获取焦点
		run();
	}
	
	public void gameViewInvalidate(){
		if(isReady){
			// postInvalidate may be called from any thread. onDraw runs on the UI thread, so
			// gmainloop runs there.
			this.postInvalidate();
		}
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		gmainloop();
		if(mBitmap!=null)
		{
			canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		}
	}

	@Override
	public void run() {
		// The same mTask is scheduled every time, and a TimerTask can be scheduled only once, so
		// startView must run at most once per view. The first tick comes after 50ms, then one
		// every 75ms.
		mTimer.schedule(mTask, 50,75);
	}
}
