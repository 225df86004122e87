/*
 * GLSurfaceView renderer that hands the frame lifecycle to native code. Surface creation calls
 * gmaincreate and then marks NDKMain ready, and each frame runs gmainloop. The text-editing calls
 * pass straight to static natives, and GameGLSurfaceView queues them on the GL thread.
 */
package com.tordetix.mango;

import android.opengl.GLSurfaceView;

import com.tordetix.mango.ndk.NDKMain;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameGLRender implements GLSurfaceView.Renderer{
	
	public native void gmainstart ();
	public native void gmaincreate( int width, int height );
	public native void gmainloop  ();
	public native void gmaingldraw(); 
	
	public GameGLRender(){
	}
   
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) { 

	}
  
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Uses the static sizes stored by the view's constructor. The sizes passed to
		// onSurfaceChanged are ignored.
		gmaincreate(GameGLSurfaceView.mScreenWidth, GameGLSurfaceView.mScreenHeight);
		NDKMain.ready = true;
	}
  
	@Override
	public void onDrawFrame(GL10 gl) {
		gmainloop(); 
	}

	public void handleInsertText(String text) {
		nativeInsertText(text);
	}

	public void handleDeleteBackward() {
		nativeDeleteBackward();
	}

	private static native void nativeDeleteBackward();
	
	private static native void nativeInsertText(String text);
	
	private static native String nativeGetContentText();
	
	public String getContentText() {
		return nativeGetContentText();
	}
	
}
