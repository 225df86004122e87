/*
 * Software-rendered game view. Native code draws into a screen-sized ARGB bitmap passed to
 * gmaincreate. A Timer ticks on its own thread and only posts message 1 to a Handler. The Handler
 * runs gmainloop and Draw under a lock on the surface holder and records how long each took. Draw
 * paints black, then the bitmap, then three lines of timing text. The surface callbacks start and
 * stop the ticks. Only the three-argument constructor sets up the holder, bitmap, timer and
 * handler.
 */
package com.tordetix.mango;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tordetix.mango.ndk.NDKMain;

import java.util.Timer;
import java.util.TimerTask;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	//游戏逻辑循环和初始函数.
	public native void gmainstart (); 
	public native void gmaincreate( int width, int height, Bitmap bitmap );
	public native void gmainloop  ();
	
	//上文信号量.
	private boolean mbLoop = false;
	//canvas object.
	private SurfaceHolder mSurfaceHolder = null;
	//测试数据.
	private int miCount = 0;
	private int y = 50;
	private Paint mPaint=null;
	private Canvas mCanvas=null;
	private Bitmap mBitmap=null;

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	private int mScreenWidth=0;
	private int mScreenHeight=0;
	
	private boolean isReady=false;
	private Timer mTimer=null;
	private TimerTask mTask=null;
	private Handler mHandler=null;
	private Message mMessage=null;
	/**
	 * Times for the last frame in milliseconds: engine logic, drawing, and both together.
	 */
	private long mDiffer=0;
	private long mDifferDraw=0;
	private long mDifferTotal=0;
	
	public GameSurfaceView(Context context,int screenWidth,int screenHeight){
		super(context);

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		mSurfaceHolder = this.getHolder();
		// Allocated once, at 4 bytes per pixel, so 480x800 takes 1,536,000 bytes. Native code
		// keeps drawing into this same bitmap.
		mBitmap=Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		mSurfaceHolder.addCallback(this);
		this.setFocusable(true);
		
		mPaint = new Paint();
		mbLoop = true;
		mScreenWidth=screenWidth;
		mScreenHeight=screenHeight;
		
		mTimer=new Timer();
		mMessage=new Message();
		// A Handler built without a looper uses the constructing thread's looper, so ticks run
		// gmainloop on that thread.
		mHandler=new Handler(){
			public void handleMessage(Message message){
				if(message.what==1)
				{
					gameSurfaceViewInvalidate();	
				}
				super.handleMessage(message);
				
			}
		};
		
		// The timer thread only posts a message and never calls native code itself.
		mTask=new TimerTask() {
			
			@Override
			public void run() {
				Message msg=mHandler.obtainMessage();
				msg.what=1;
				mHandler.sendMessage(msg);
				
			}
		};
		
	}

	public GameSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// isReady is set before run() starts the timer. This way, the first tick after 50ms finds
		// the view ready.
		isReady=true;
		this.requestFocus();//获取焦点
		gmaincreate(mScreenWidth, mScreenHeight, mBitmap);
		NDKMain.ready = true;
		// Called directly, so it only schedules the timer and starts no thread.
		run();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mbLoop = false;
		isReady=false;
		// A cancelled Timer takes no more tasks, so the next surfaceCreated schedules on a new one.
		mTimer.cancel();
		mTimer = new Timer();
	}
	
	@Override
	public void run() {
		// The first tick comes after 50ms, then one every 75ms, which is about 13 ticks per
		// second. A task is scheduled once only, so each surface gets its own that runs mTask.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mTask.run();
			}
		}, 50,75);
	}
	
	public void gameSurfaceViewInvalidate(){
		if(isReady){
			// Locking the holder keeps one frame's logic and drawing together.
			synchronized (mSurfaceHolder) {
				long currentTime=System.currentTimeMillis();
				gmainloop();
				long differTime=System.currentTimeMillis();
				Draw();
				long differDrawTime=System.currentTimeMillis();
				mDiffer=differTime-currentTime;
				mDifferDraw=differDrawTime-differTime;
				mDifferTotal=differDrawTime-currentTime;
			}
			
		}
	}
	
	public void Draw()
	{
		// lockCanvas can return null when the surface is not available, and then the frame is
		// skipped.
		mCanvas=mSurfaceHolder.lockCanvas();
		if(mSurfaceHolder!=null&&mCanvas!=null)
		{
			//画背景图像
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.BLACK);
			
			// The black fill covers any area the bitmap does not.
			mCanvas.drawRect(0, 0, mScreenWidth, mScreenHeight, mPaint);
			//画图形
			if(null != mBitmap)
			{
				mCanvas.drawBitmap(mBitmap, 0, 0, mPaint);
			}
			//打印文字
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(16);
			// Fixed positions at y 100, 200 and 250 on top of the game image.
			mCanvas.drawText("Cycle cost:"+mDiffer,0,100, mPaint);
			mCanvas.drawText("Screen cost:"+mDifferDraw,0,200, mPaint);
			mCanvas.drawText("Total cost:"+mDifferTotal,0,250, mPaint);
			mSurfaceHolder.unlockCanvasAndPost(mCanvas);
			
		}
	}
}
