package com.tordetix.mango.ndk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tordetix.android.Activity.XuanYuanActivity;
import com.tordetix.test.LocalServer;
import com.tordetix.test.MidpTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The engine's HTTP requests.
 */
@RunWith(MidpTestRunner.class)
public class HttpTest {

	interface Call {
		Object run() throws IOException;
	}

	private static void assertFails(Call call) {
		try {
			call.run();
			fail("a 404 must reach the caller");
		} catch (IOException expected) {
		}
	}

	@Test
	public void getsGiveTheBodysLinesAndPostsTheAnswersBytes() throws Exception {
		try (LocalServer server = new LocalServer()) {
			server.body = "first\nsecond\r\n三";
			String[] lines = {"first", "second\r", "三"};
			assertArrayEquals(lines, NDKApplication.httpGet(server.url("/list?a=1")));
			assertArrayEquals(lines, XuanYuanActivity.httpGet(server.url("/list?a=2")));
			assertEquals("GET", server.requests.get(0).method);
			assertEquals("/list?a=2", server.requests.get(1).uri);

			byte[] sent = "hello".getBytes(StandardCharsets.UTF_8);
			assertArrayEquals("olleh".getBytes(StandardCharsets.UTF_8), NDKApplication.httpPost(server.url("/echo"), sent));
			assertEquals("POST", server.requests.get(2).method);
			assertArrayEquals(sent, server.requests.get(2).body);

			assertFails(() -> NDKApplication.httpGet(server.url("/404")));
			assertFails(() -> XuanYuanActivity.httpGet(server.url("/404")));
			assertFails(() -> NDKApplication.httpPost(server.url("/404"), sent));
		}
	}
}
