/*
 * Runs each download on a shared cached thread pool and blocks the calling thread until it
 * finishes. Any failure, including interruption, is logged and returns null.
 */
package com.solsatra.GLSocialLib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Java entry for the engine's downloads: UrlDownloader runs on a worker thread (Android forbids
 * network on the UI thread) and the caller waits for its bytes.
 */
public class PlatformAndroid {
	private static final ExecutorService sDownloads = Executors.newCachedThreadPool();

	/** The body of url on HTTP 200, else null. */
	public static byte[] DownloadUrl(String url) {
		try {
			// get() blocks with no timeout.
			return sDownloads.submit(new UrlDownloader(url)).get();
		} catch (Exception e) {
			ConsoleAndroidGLSocialLib.Log_Major_Error("PlatformAndroid: download failed: " + e.toString());
			return null;
		}
	}
}
