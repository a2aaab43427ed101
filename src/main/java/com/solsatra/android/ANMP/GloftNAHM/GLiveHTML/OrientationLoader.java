/*
 * Fetches a settings reply from the server and applies it. It fills placeholders in
 * GLLiveActivity.settingsUrl with device and game values, then reads Portrait, Landscape, Icon and
 * Header lines from the reply and caches any images it fetches. Finally it requests a screen
 * orientation on the activity and records the chosen state in orientationState.
 */
package com.solsatra.android.ANMP.GloftNAHM.GLiveHTML;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;

import com.solsatra.android.ANMP.GloftNAHM.GLUtils.Device;

import java.util.Locale;

final class OrientationLoader implements Runnable
{
	OrientationLoader(GLLiveActivity activity)
	{
		this.activity = activity;
	}
	
	public final void run()
	{
        int portrait = 0;
        int landscape = 0;
        
        // The language code is upper-cased, so en becomes EN.
        String lang = Locale.getDefault().getLanguage().toUpperCase();
        String udid = Device.getDeviceId();
        try
        {
        	// An id that is not numeric throws here, the exception is caught, and the id is kept
        	// as it is.
        	long longUDID = Long.parseLong(udid); // check if UDID is zeroes
        	if (longUDID == 0) // if zeroes, try getting ANDROID_ID
        	{
        		udid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID); 
        	}
        }
        catch (Exception e) { }

        String liveHTMLurl = GLLiveActivity.settingsUrl;
        // Plain replace fills every occurrence of each token. Spaces are stripped last, so a model
        // name with a space loses that space in DEVICE_ANDROID.
        liveHTMLurl = liveHTMLurl.replace("UDID", udid);
        liveHTMLurl = liveHTMLurl.replace("HDIDFV", Device.getHDIDFV());
        liveHTMLurl = liveHTMLurl.replace("LANG", lang);
        liveHTMLurl = liveHTMLurl.replace("DEVICE_ANDROID", android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL);
        liveHTMLurl = liveHTMLurl.replace("FIRMWARE_ANDROID", android.os.Build.VERSION.RELEASE);
        liveHTMLurl = liveHTMLurl.replace("GGI_GAME", GLLiveActivity.ggiGame);
        liveHTMLurl = liveHTMLurl.replaceAll(" ", "");

        String httpResponse = GLLiveActivity.getHttpResponse(liveHTMLurl);
        // A null reply becomes a fixed text with no recognised keys. The loop then sets nothing,
        // and the default landscape branch is taken.
        if (httpResponse == null) httpResponse = "null | no response | no connection";

        httpResponse = httpResponse.replace("Orientation:\n", "");
        // The Orientation line is dropped, all spaces are removed and the rest is split on
        // newlines. For example, Portrait: YES becomes the token Portrait:YES.
        String[] tokens = httpResponse.replaceAll(" ", "").split("\n");

        for (int i = 0; i < tokens.length; i++ )
        {
        	if (tokens[i].startsWith("Portrait:"))
            {
            	// Any value other than exactly NO or YES leaves the flag unchanged.
            	if (tokens[i].replace("Portrait:", "").equals("NO"))
            	{
            		portrait = 0;
            	}
            	else if (tokens[i].replace("Portrait:", "").equals("YES"))
            	{
            		portrait = 1;
            	}
                continue;
            }
            if (tokens[i].startsWith("Landscape:"))
            {
            	if (tokens[i].replace("Landscape:", "").equals("NO"))
            	{
            		landscape = 0;
            	}
            	else if (tokens[i].replace("Landscape:", "").equals("YES"))
            	{
            		landscape = 1;
            	}
                continue;
            }
            
            if (tokens[i].startsWith("Icon:"))
            {
                // cachedIcon is set even when fetchImage returns null. It is written to the cache
                // only when it is non-null.
                GLLiveActivity.cachedIcon = GLLiveActivity.fetchImage(tokens[i].replace("Icon:", ""));
                if (GLLiveActivity.cachedIcon != null) GLLiveActivity.saveToCache(GLLiveActivity.cachedIcon, "GLIcon.png");
                continue;
            }
            if (tokens[i].startsWith("Header:"))
            {
                GLLiveActivity.cachedHeader = GLLiveActivity.fetchImage(tokens[i].replace("Header:", ""));
                if (GLLiveActivity.cachedHeader != null) GLLiveActivity.saveToCache(GLLiveActivity.cachedHeader, "GLHeader.png");
                continue;
            }
        }

        // figure out the virtual device state
        if (landscape != 0 && portrait != 0)
        {
            // If both flags are YES, the sensor picks the orientation. Portrait YES alone locks
            // portrait, and Landscape YES alone falls to the landscape branch.
            activity.orientationState = GLLiveActivity.STATE_SENSOR;// SENSOR
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else if (landscape == 0 && portrait != 0)
        {
            activity.orientationState = GLLiveActivity.STATE_PORTRAIT;// PORTRAIT
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if (landscape != 0 && portrait == 0)
        {
            activity.orientationState = GLLiveActivity.STATE_LANDSCAPE;// LANDSCAPE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)// sensor landscape needs API level 9
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        else
        {
            // This branch covers neither flag being set, including a missing reply, and gives the
            // same result as landscape only.
            activity.orientationState = GLLiveActivity.STATE_LANDSCAPE;// default to LANDSCAPE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)// sensor landscape needs API level 9
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
	}

	final GLLiveActivity activity;
}
