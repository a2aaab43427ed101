/*
 * Checks PlatformAndroid.DownloadUrl against a local HTTP server that answers "body of " plus the
 * request path. A response with a declared length and a response with none must both come back as
 * the full body, and a 404 must give null.
 */
package com.solsatra.GLSocialLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformAndroidTest {

	@Test
	public void downloadGivesTheBodyOnlyOn200() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress, so
		// parallel runs never clash.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String path = x.getRequestURI().getPath();
			byte[] body = ("body of " + path).getBytes("UTF-8");
			// "/chunked" sends no length, so the reader goes to the end of the stream
			x.sendResponseHeaders(path.equals("/missing") ? 404 : 200, path.equals("/chunked") ? 0 : body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertEquals("body of /sized", new String(PlatformAndroid.DownloadUrl(base + "/sized"), "UTF-8"));
			assertEquals("body of /chunked", new String(PlatformAndroid.DownloadUrl(base + "/chunked"), "UTF-8"));
			assertNull(PlatformAndroid.DownloadUrl(base + "/missing"));
		} finally {
			// stop(0) closes at once and frees the port even when an assertion above has failed.
			server.stop(0);
		}
	}
}
