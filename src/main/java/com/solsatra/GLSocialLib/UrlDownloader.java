package com.solsatra.GLSocialLib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;

/**
 * Fetches the bytes at a URL for use on an executor; every failure ends in a null result instead
 * of an exception.
 */
final class UrlDownloader implements Callable<byte[]> {
	final String url;

	UrlDownloader(final String url) {
		this.url = url;
	}

	private byte[] download() {
		try {
			byte[] buf = null;
			
			ConsoleAndroidGLSocialLib.Log_Debug( "PlatformAndroid: Downloading data from url: " + url );
						
			final URL u = new URL(url);
			final URLConnection c = u.openConnection();
			
			// Only HTTP(S) connections are read; any other scheme logs an error and yields null.
			if( c instanceof HttpURLConnection )
			{			
				InputStream is = null;
				int len = -1;
				try
				{
					try		
					{
						final HttpURLConnection httpc = (HttpURLConnection) c;
						/* We only perform a GET */
						httpc.setAllowUserInteraction(false);
						httpc.setInstanceFollowRedirects(true);
						httpc.setRequestMethod("GET");
						/* Connect to the server */
						httpc.connect();
					
						final int responseCode = httpc.getResponseCode();
						// Any status other than 200, including 204 or 206, is treated as a failure and
						// yields null.
						if( responseCode != HttpURLConnection.HTTP_OK )
						{
							ConsoleAndroidGLSocialLib.Log_Debug( "PlatformAndroidL: response code diff than ok: " + responseCode );
							throw new Exception();
						}
					
						/* Get the input stream */
						is = httpc.getInputStream();
						len = httpc.getContentLength();
					}
					catch(Exception e)
					{
						ConsoleAndroidGLSocialLib.Log_Major_Error( "PlatformAndroid: Unable to get input stream from URL. Exception: " + e.toString() );
						return null;
					}
				
					// A negative length means the server sent no Content-Length, so the body is
					// collected until read returns -1.
					if (len < 0) 
					{
						// Content length is unknown: read until the end of the stream
						final byte[] b = new byte[4096];
					
						/* We'll read the input stream by 4 KB */
						final ByteArrayOutputStream baos = new ByteArrayOutputStream();
						int l = 1;
						while (l > 0) 
						{
							l = is.read(b);
							if (l > 0)
								baos.write(b, 0, l);
						}
						buf = baos.toByteArray(); /* Get the downloaded data */
					}
					else
					{
						// With a known length the buffer is sized once and must be filled.
						buf = new byte[len];
						int readSize = 0;
						int byteReadTotal = 0;
					
						/* We ensure that we've read all bytes from the input stream */

						do
						{
							// A single read may return fewer bytes than asked, so the offset advances
							// until len bytes are in or the stream ends.
							readSize = is.read(buf, byteReadTotal, (len-byteReadTotal) );
							if (readSize <= 0)
								break;

							byteReadTotal += readSize;
						} while ( byteReadTotal < len );
						// A stream that ends early gives no data rather than a zero-filled tail.
						if (byteReadTotal < len)
							buf = null;
					}
				}
				finally
				{
					// The stream and the connection are released on every path.
					if (is != null)
						is.close();
					((HttpURLConnection) c).disconnect();
				}
			}
			else
			{
				buf = null;
				ConsoleAndroidGLSocialLib.Log_Major_Error( "PlatformAndroid: Unable to open connection" );
			}

			return buf; /* Return the downloaded data */
		} 
		
		catch (final Exception e) 
		{
		}
		
		return null;
	}

	@Override
	public byte[] call() {
		return download();
	}
}
