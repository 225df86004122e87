/*
 * Application object for the activity. It handles the back key with a time-based exit and serves
 * resources from the local data directory before falling back to packaged ones.
 */
package com.tordetix.android.Activity;

import android.app.Activity;

import com.tordetix.android.xuanyuan.R;
import com.tordetix.mango.ResManager;
import com.tordetix.mango.ndk.NDKApplication;

import java.io.File;
import java.io.FileInputStream;

public class XuanYuanApplication extends NDKApplication {
	
	/**
	 * Zero means no back press is pending. The activity's onKeyUp resets it.
	 */
	long lastTime = 0;
	
	public XuanYuanApplication(Activity activity) {
		super(activity);
	}

	@Override
	protected boolean onKeyBackDown() {
		// Example: the first press at time t stores t. A later press more than 3000 ms after t
		// finishes the activity, and a press within 3000 ms does nothing.
		if (lastTime != 0) {
			long delta = System.currentTimeMillis() - lastTime;
			if (delta > 3000) {
				// 长时间未响应再退出
				context.finish();
			}
		} else {
			lastTime = System.currentTimeMillis();
		}
	
		return true;
	}
	
	protected Class<R> getResourceClass() {
		return R.class;
	}
	
	public byte[] findResource(String resName) {
		File f = new File(mLocalDataPath, resName);
		
		// A non-empty local file is read from disk, and if reading fails, null is returned. A
		// missing or empty file falls back to loadLocalResource.
		if(f.exists() && f.length() != 0) {
			try {
				return ResManager.getBytesFromInput(new FileInputStream(f));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			return loadLocalResource(resName);
		}
	
		return null;
	}
}
