package com.tordetix.mango.ndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tordetix.android.MangoApplication;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;
import com.tordetix.test.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Web pages the engine opens, in the game's own page screen or in the browser.
 */
@RunWith(MidpTestRunner.class)
public class WebPageTest {

	@Test
	public void pagesOpenInWebActivityOrTheOuterBrowser() {
		GameHost host = new GameHost();
		host.create();
		String page = "http://127.0.0.1/notice.html";

		((NDKApplication) MangoApplication.instance).openWebView(page);
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(page, started.getStringExtra("url"));

		WebActivity web = Robolectric.buildActivity(WebActivity.class, started).create().get();
		WebView view = Views.all(web.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertFalse("links stay in the page screen",
				shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/next.html"));

		NDKApplication.openUrlByOuterExplorer(page);
		Intent browser = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(page), browser.getData());
	}
}
