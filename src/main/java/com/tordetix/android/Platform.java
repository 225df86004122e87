/*
 * Static registry of process-wide state shared by the Android layer and MIDlet code: the main
 * activity, event thread and handler, audio manager, display metrics and the isActive flag, filled
 * in by MangoApplication. Its helpers dispatch work to the event thread, reach resources and role
 * positions through the registered providers with fallbacks, and query telephony, connectivity and
 * GL features from the main activity.
 */
package com.tordetix.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.io.File;

import javax.microedition.lcdui.Displayable;

public class Platform {
    public static Activity mainActivity;
    public static Handler handler;
    public static Thread eventThread;
    public static ResourceResolver resResolver;
    public static RolePositionProvider rolePosProvider;
    public static AudioManager audioMgr;
    public static Displayable curDisplay;
    public static boolean autoShowDisplay = true;
    /**
     * False until a lifecycle hook, screen broadcast or call-state change marks the app active.
     */
    public static boolean isActive = false;
    public static Object invokeLock = new Object();

    public static int displayWidth;
    public static int displayHeight;
    public static File baseDir;
    public static String sdkVersion;
    public static int maxVolume;
    public static int orientation;


    /**
     * With no resolver registered, returns null; the role getters below fall back to 0 the same
     * way.
     */
    public static byte[] findResource(String name) {
        return resResolver != null ? resResolver.findResource(name) : null;
    }

    public static int getRoleX() {
        return rolePosProvider != null ? rolePosProvider.getRoleX() : 0;
    }

    public static int getRoleY() {
        return rolePosProvider != null ? rolePosProvider.getRoleY() : 0;
    }

    /**
     * A GameActivity restarts itself; any other activity is finished. mainActivity must already be
     * set.
     */
    public static void restart() {
        if(mainActivity instanceof GameActivity) {
            ((GameActivity)mainActivity).restart();
        } else {
            mainActivity.finish();
        }
    }

    /**
     * On the event thread the runnable runs inline; elsewhere it is queued on the handler, which
     * must exist, and the call returns at once.
     */
    public static void invoke(Runnable runnable) {
        if(Thread.currentThread() == eventThread) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static void invokeAndWait(final Runnable runnable) {
        if(Thread.currentThread() == eventThread) {
            runnable.run();
        } else {
            // The wrapper takes invokeLock, so it cannot run or notify until the caller below has
            // entered wait and released the lock.
            Runnable run = new Runnable() {
                public void run() {
                    synchronized(invokeLock) {
                        runnable.run();
                        invokeLock.notify();
                    }
                }
            };
            // The lock is held across post and wait, so the notify cannot come before the wait. If
            // the waiting thread is interrupted, the method returns without waiting further.
            synchronized(invokeLock) {
                handler.post(run);
                try {
                    invokeLock.wait();
                } catch(InterruptedException e) {
                }
            }
        }
    }

    public static void setCurrentDisplay(Displayable display) {
        curDisplay = display;
        // The display is always stored, and also forwarded when the main activity is a
        // GameActivity.
        if(mainActivity instanceof GameActivity) {
            ((GameActivity)mainActivity).setCurrentDisplay(display);
        }
    }

    /**
     * Keeps Platform's and GameActivity's size fields equal.
     */
    public static void setScreenSize(int w, int h) {
        displayWidth = w;
        displayHeight = h;
        GameActivity.displayWidth = w;
        GameActivity.displayHeight = h;
    }

    public static String getPhoneNumber() {
        TelephonyManager tmanager = (TelephonyManager)mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String ret = tmanager.getLine1Number();
        return ret;
    }

    public static String getAPN() {
        ConnectivityManager conn = (ConnectivityManager)mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        String ret = null;

        // Returns "" when there is no mobile network info or it has no extra info.
        if(network == null) return "";

        ret = network.getExtraInfo();

        return ret != null ? ret : "";
    }

    public static String getGLVersion() {
        FeatureInfo[] features = mainActivity.getPackageManager().getSystemAvailableFeatures();
        String versionNo = "1.0";

        if(features != null && features.length > 0) {
            for(FeatureInfo fi : features) {
                // Keeps the largest version by string comparison. Example: entries "1.1" then
                // "2.0" move "1.0" to "1.1" and then "2.0", so the result is "OpenGL2.0".
                if(versionNo.compareTo(fi.getGlEsVersion()) < 0) {
                    versionNo = fi.getGlEsVersion();
                }
            }
        }
        return "OpenGL" + versionNo;
    }
}
