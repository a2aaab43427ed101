/*
 * Asks the login-check URL whether to show a popup. The URL is filled from device, language and
 * stored credentials. When the reply is anything but 0, the lines are parsed into a message with
 * optional header and icon images and handed to GLLiveActivity.showPopupMessage for the given
 * container.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftNAHM.GLUtils.Device;

import java.util.Locale;

final class PopupMessageLoader implements Runnable
{
	PopupMessageLoader(Activity activity, RelativeLayout container)
	{
		this.activity = activity;
		this.container = container;
	}
	
	public final void run()
	{
        Bitmap header = null;
        Bitmap icon = null;
        String message = "";
        
        String lang = Locale.getDefault().getLanguage().toUpperCase();
        String udid = Device.getDeviceId();
        try
        {
        	long longUDID = Long.parseLong(udid); // check if UDID is zeroes
        	if (longUDID == 0) // if zeroes, try getting ANDROID_ID
        	{
        		udid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID); 
        	}
        }
        catch (Exception e) { }
        
        String liveHTMLurl = GLLiveActivity.loginCheckUrl;
        String username = GLLiveActivity.getUsername();
        String password = GLLiveActivity.getPassword();
        // If either credential is empty both are cleared, so the request carries both or neither.
        if (username.equals("") || password.equals(""))
        {
        	username = "";
        	password = "";
        }
        liveHTMLurl = liveHTMLurl.replace("UDID", udid);
        liveHTMLurl = liveHTMLurl.replace("HDIDFV", Device.getHDIDFV());
        liveHTMLurl = liveHTMLurl.replace("LANG", lang);
        liveHTMLurl = liveHTMLurl.replace("_USER_", username);
        liveHTMLurl = liveHTMLurl.replace("_PASS_", password);
        liveHTMLurl = liveHTMLurl.replaceAll(" ", "");
        liveHTMLurl = liveHTMLurl.replace("GGI_GAME", "58135");

        String httpResponse = GLLiveActivity.getHttpResponse(liveHTMLurl);
        // A null reply is treated as 0, which means no popup is shown.
        if (httpResponse == null) httpResponse = "0";

        // Newlines are ignored in this check, so a reply of 0 followed by a newline also means no
        // popup.
        if (!httpResponse.replaceAll("\n", "").equals("0"))
        {
        	String[] tokens = httpResponse.split("\\n");
            
            for (int i = 0; i < tokens.length; i++ )
            {
            	if (tokens[i].startsWith("Header:"))
                {
                    header = GLLiveActivity.fetchImage(tokens[i].replaceAll(" ", "").replaceAll("Header:", ""));
                }
                else if (tokens[i].startsWith("Icon:"))
                {
                	icon = GLLiveActivity.fetchImage(tokens[i].replaceAll(" ", "").replaceAll("Icon:", ""));
                }
                else if (tokens[i].startsWith("Message:"))
                {
                	// Message text keeps its inner spaces, unlike the image URLs, and one space
                	// after the colon is dropped. Every line without a known key is appended after
                	// a newline, so Message: Hi followed by the line there gives Hi, a newline,
                	// then there.
                	if (tokens[i].startsWith("Message: ")) message += tokens[i].replace("Message: ", "");
                	else message += tokens[i].replace("Message:", "");
                }
                else message += "\n" + tokens[i];
            }
            GLLiveActivity.showPopupMessage(activity, container, message, true, icon, header);
        }
	}

	final Activity activity;
	final RelativeLayout container;
}
