/*
 * Reports an unlocked trophy to the server and queues a popup built from the reply. The request
 * URL is built by filling placeholders in GLLiveActivity.unlockUrl, and the query part is passed
 * through Encrypter.crypt and sent as a data parameter. The reply's Header, Icon and Message lines
 * become a popup offered to GLLiveActivity.popupQueue, and the queue's worker thread is started if
 * it is not running. Every outcome ends by posting one of four runnables to the UI thread: done,
 * no data, fail or error.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftNAHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftNAHM.GLUtils.Encrypter;

import java.util.Locale;

final class TrophyNotifier implements Runnable
{
	TrophyNotifier(Activity activity, int trophyId, RelativeLayout container, GLiveWebViewBase webView)
	{
		this.activity = activity;
		this.trophyId = trophyId;
		this.container = container;
		this.webView = webView;
	}
	
	public final void run()
	{
        	Bitmap header = null;
        Bitmap icon = null;
        String message = "";
        
        try
        {
            String lang = Locale.getDefault().getLanguage().toUpperCase();
            String udid = Device.getDeviceId();
            try
            {
            	// An id that is numeric and equal to 0 is replaced by ANDROID_ID. A non-numeric id
            	// fails parsing and is kept.
            	long longUDID = Long.parseLong(udid); // check if UDID is zeroes
            	if (longUDID == 0) // if zeroes, try getting ANDROID_ID
            	{
            		udid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID); 
            	}
            }
            catch (Exception e) { }

            String liveHTMLurl = GLLiveActivity.unlockUrl;
            String username = GLLiveActivity.getUsername();
            String password = GLLiveActivity.getPassword();
            // A blank username or password clears both, so the URL carries both or neither.
            if (username.equals("") || password.equals(""))
            {
            	username = "";
            	password = "";
            }
            liveHTMLurl = liveHTMLurl.replace("NUMTROPHY", String.valueOf(trophyId));
            liveHTMLurl = liveHTMLurl.replace("UDID", udid);
            liveHTMLurl = liveHTMLurl.replace("LANG", lang);
            liveHTMLurl = liveHTMLurl.replace("HDIDFV", Device.getHDIDFV());
            liveHTMLurl = liveHTMLurl.replace("DEVICE_ANDROID", android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL);
            liveHTMLurl = liveHTMLurl.replace("FIRMWARE_ANDROID", android.os.Build.VERSION.RELEASE);
            liveHTMLurl = liveHTMLurl.replace("GGI_GAME", "58135");
            liveHTMLurl = liveHTMLurl.replace("GAMEVERSION", GLLiveActivity.gameVersion);
            liveHTMLurl = liveHTMLurl.replace("_USER_", username);
            liveHTMLurl = liveHTMLurl.replace("_PASS_", password);
            liveHTMLurl = liveHTMLurl.replace("IGP_CODE", "NAHM");
            liveHTMLurl = liveHTMLurl.replaceAll(" ", "");
            // The URL is split on a literal question mark. With no question mark, data[1] does not
            // exist and the outer catch posts TrophyErrorRunnable. With more than one, only the
            // text between the first and second question marks is used as the query.
            String[] data = liveHTMLurl.split("[?]");
            String first = data[0];
            String second = data[1];
            second = Encrypter.crypt(second);
            // For example, base?x=1 becomes base?data= plus crypt of x=1, followed by
            // &enc=1&type=android.
            liveHTMLurl = first + "?data=" + second + "&enc=1&type=android";

            String httpResponse = GLLiveActivity.getHttpResponse(liveHTMLurl);
            if (httpResponse == null) httpResponse = "null";

            // A null reply was turned into the text null above. So null, and a reply of 0 with
            // newlines ignored, both lead to TrophyFailRunnable.
            if (!httpResponse.replaceAll("\n", "").equals("0") && !httpResponse.equals("null"))
            {
            	String[] tokens = httpResponse.split("\\n");
                for (int i = 0; i < tokens.length; i++ )
                {
                	if (tokens[i].startsWith("Header:"))
                    {
                        // The cached header is used only when it exists and fetchTrophyImages is
                        // false; otherwise the image is fetched again. Either way, a non-null
                        // image is saved back under the same cache name.
                        if (GLLiveActivity.existsInCache("GLTrophyHeader.png") && !GLLiveActivity.fetchTrophyImages)
                        {
                        	header = GLLiveActivity.readFromCache("GLTrophyHeader.png");
                        }
                        else
                        {
                        	header = GLLiveActivity.fetchImage(tokens[i].replaceAll(" ", "").replaceAll("Header:", ""));
                        }
                        if (header != null) GLLiveActivity.saveToCache(header, "GLTrophyHeader.png");
                        continue;
                    }
                    if (tokens[i].startsWith("Icon:"))
                    {
                        if (GLLiveActivity.existsInCache("GLTrophyIcon.png") && !GLLiveActivity.fetchTrophyImages)
                        {
                        	icon = GLLiveActivity.readFromCache("GLTrophyIcon.png");
                        }
                        else
                        {
                        	icon = GLLiveActivity.fetchImage(tokens[i].replaceAll(" ", "").replaceAll("Icon:", ""));
                        }
                        if (icon != null) GLLiveActivity.saveToCache(icon, "GLTrophyIcon.png");
                        continue;
                    }
                    if (tokens[i].startsWith("Message:"))
                    {
                    	// Message lines are parsed the same way as in PopupMessageLoader. One
                    	// space after the colon is dropped, and lines with no key are appended
                    	// after a newline.
                    	if (tokens[i].startsWith("Message: ")) message += tokens[i].replace("Message: ", "");
                    	else message += tokens[i].replace("Message:", "");
                    	continue;
                    }
                    message += "\n" + tokens[i];
                }
                // All three parts are required, and a message made only of spaces and newlines
                // counts as empty.
                if (icon != null && header != null && !message.replaceAll("\n", "").replaceAll(" ", "").equals(""))
                {
                	// Clearing this flag makes later trophies reuse the cached images once they
                	// exist.
                	GLLiveActivity.fetchTrophyImages = false;
                	
                	// queue the popup and start the queue's worker if it is not running
                	PopupQueue queue = GLLiveActivity.popupQueue;
                	try
                	{
                		queue.pending.offer(new QueuedPopup(queue, activity, container, message, true, icon, header));
                		// The popup is offered before the check, so a worker started here finds it
                		// already pending. If an exception occurs in this block it is swallowed,
                		// and TrophyNotifyDoneRunnable is still posted.
                		if (!queue.running)
                		{
                			new Thread(queue.worker).start();
                		}
                	}
                	catch (Exception e) { }
                    
                    activity.runOnUiThread(new TrophyNotifyDoneRunnable(this));
                }
                else
                {
                	activity.runOnUiThread(new TrophyNoDataRunnable(this));
                }
            }
            else
            {
            	activity.runOnUiThread(new TrophyFailRunnable(this));
            }
        }
        catch (Exception e)
        {
        	activity.runOnUiThread(new TrophyErrorRunnable(this, e));
        }
	}
	
	final Activity activity;
	
	final int trophyId;
	final RelativeLayout container;
	final GLiveWebViewBase webView;
	
}
