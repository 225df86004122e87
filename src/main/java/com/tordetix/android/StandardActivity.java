/*
 * Activity that forwards its lifecycle, menu, focus, key, configuration and low-memory callbacks
 * to a MangoApplication, logging each lifecycle step under "LifeCycle". Where both hooks exist
 * they bracket the super call: the pre hook runs before it and the post hook after. Restart,
 * start, focus, configuration and low-memory only get a post hook after super runs.
 */
package com.tordetix.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

public class StandardActivity extends Activity {
    /**
     * Must be non-null before onCreate, since every overridden callback dereferences it.
     */
    protected MangoApplication application;

    public void onCreate(Bundle savedInstanceState) {
        Log.i("LifeCycle", "onCreate()");
        // preCreate runs before super.onCreate; postCreate runs after, so the window exists for
        // its flag and feature changes.
        application.preCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        application.postCreate(savedInstanceState);
    }

    protected void onResume() {
        Log.i("LifeCycle", "onResume()");
        application.preResume();
        super.onResume();
        application.postResume();
    }

    protected void onPause() {
        Log.i("LifeCycle", "onPause()");
        // The MIDlet is paused and sounds stopped before the activity itself pauses.
        application.prePause();
        super.onPause();
        application.postPause();
    }

    protected void onDestroy() {
        Log.i("LifeCycle", "onDestroy()");
        // The MIDlet is destroyed before super.onDestroy; receivers and listeners are removed
        // after it.
        application.preDestory();
        super.onDestroy();
        application.postDestroy();
    }

    protected void onRestart() {
        Log.i("LifeCycle", "onRestart()");
        super.onRestart();
        application.postRestart();
    }

    protected void onStart() {
        Log.i("LifeCycle", "onStart()");
        super.onStart();
        application.postStart();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The application either passes the menu to the MIDlet or stores it until one exists.
        application.preCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onWindowFocusChanged( boolean hasFocus ) {
        super.onWindowFocusChanged(hasFocus);
        application.postWindowFocusChanged(hasFocus);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // A true result consumes the key; otherwise the default Activity handling applies.
        if(application.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        application.postConfigurationChanged(newConfig);
    }  

    public void onLowMemory() {
        Log.i("LifeCycle", "onLowMemory()");
        super.onLowMemory();
        application.postLowMemory();
    }
}
