/*
 * Turns incoming push messages into notifications and passes the push token on to native code. A
 * push is dropped if it has no extras or no "id", or if its id is already in the static recentIds
 * list. It is also dropped when pushes are disabled in Prefs, when "body" or "type" is missing, or
 * when SimplifiedAndroidUtils blocks its type. Each remaining push sets the static icon, image and
 * sound fields on SimplifiedAndroidUtils, then builds a launch intent and a notification. Finally
 * all extras are broadcast as one JSON string.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solsatra.android.ANMP.GloftNAHM.PushNotification.Prefs;
import com.solsatra.android.ANMP.GloftNAHM.PushNotification.SimplifiedAndroidUtils;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
    // Ids of recently received pushes, used to drop duplicates
    static Vector<String> recentIds;
    
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		// recentIds is static and shared by every service instance, so it is created only once and
		// survives new instances.
		if(recentIds == null)
		{
			recentIds = new Vector<String>();
		}
	}

	@Override
	protected final void onDeletedMessages() {
		
	}

	@Override
	protected final void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null){
			return;
		}
		
		try
		{
			String id = extras.getString("id");
			// A push without an "id" is dropped completely, before the enabled check and before
			// any notification work.
			if(id == null)
			{
				return;
			}
			
			if(recentIds.contains(id))
			{
				return;
			}
			
			// The list is emptied once it holds more than 5 ids, so it never holds more than 6.
			// Example: ids a to f fill it to 6; a seventh id g clears it and leaves only g, so a
			// repeat of a is no longer caught after that.
			if(recentIds.size()>5)
			{
				recentIds.clear();
			}
			
			recentIds.add(id);
			
		}catch (Exception e) {
			
		}
		
		// The id is recorded before this check, so a push that arrives while pushes are disabled
		// still counts as seen.
		if (!Prefs.isEnabled(context)) {
            return;
        }
		
		Iterator<?> extrasIterator = extras.keySet().iterator();
        JSONObject extrasJSON = new JSONObject();

        // Every extra is copied into the JSON, not only the fields read below; a value that
        // JSONObject rejects is skipped on its own.
        while (extrasIterator.hasNext()) {
            String key = (String) extrasIterator.next();
            try {
                extrasJSON.put(key, extras.get(key));
            } catch (Exception jsonException) {
            }
        }

        if (extras != null && !extras.isEmpty()) {
            String message = extras.getString("body");
            String subject = extras.getString("subject");
            String reply_to_id = extras.getString("reply_to");
            String gcmSubject = extras.getString("title");
            String type = extras.getString("type");
            String url = extras.getString("url");

            // Subject priority: "subject" if non-empty, then "title" if non-empty, then the app
            // name.
            if (subject == null || subject.length() == 0) {
                if (gcmSubject != null && gcmSubject.length() > 0) {
                    subject = gcmSubject;
                } else {
                    subject = context.getString(R.string.app_name);
                }
            }
            if(type==null || message==null) return;
            if(SimplifiedAndroidUtils.isTypeBlock(type)) return;

            // For "play" pushes, reply_to is copied into friend_id before extras is handed to
            // getLaunchIntent and generateNotification.
            if (type.equals("play")) {
                if (reply_to_id != null)
                    extras.putString("friend_id", reply_to_id);

            }
            // These static fields are set for every push and reset to false/null when the key is
            // absent, so values from an earlier push do not remain. They are set before the launch
            // intent and notification are built.
            if(extras.containsKey("customIcon"))
            {
                SimplifiedAndroidUtils.hasCustomIcon = true;
                SimplifiedAndroidUtils.customIcon = extras.getString("customIcon");
            }else{
            	SimplifiedAndroidUtils.hasCustomIcon = false;
            	SimplifiedAndroidUtils.customIcon = null;
            }
            
            if(extras.containsKey("image"))
            {
            	SimplifiedAndroidUtils.hasImage = true;
            	SimplifiedAndroidUtils.image = extras.getString("image");
            }else{
            	SimplifiedAndroidUtils.hasImage = false;
            	SimplifiedAndroidUtils.image = null;
            }

            if(extras.containsKey("sound"))
            {
            	SimplifiedAndroidUtils.hasSound = true;
            	SimplifiedAndroidUtils.sound = extras.getString("sound");
            }else{
            	SimplifiedAndroidUtils.hasSound = false;
            	SimplifiedAndroidUtils.sound = null;
            }
            
            Intent notificationIntent = SimplifiedAndroidUtils.getLaunchIntent(context, message, type, url, extras);
            SimplifiedAndroidUtils.generateNotification(context, message, subject, type, notificationIntent, extras);
            try
            {
            	// The broadcast goes out after the notification and carries every extra as one
            	// JSON string under "get_broadcast_push".
            	Intent i = new Intent("com.solsatra.android.ANMP.GloftNAHM_pushbroadcast");
                i.putExtra("get_broadcast_push", extrasJSON.toString());
                sendBroadcast(i);
            }catch (Exception e) {
            	
            }
        }
	}

	@Override
	public final void onError() {
		
	}

	@Override
	protected final void onRegistered(String regId) {
		// Only a non-empty id is used: the token is marked ready, then sent to native code, then
		// recorded as an endpoint, in that order.
		if (regId!=null && regId.length() > 0) {
            SimplifiedAndroidUtils.setTokenReady();
            SimplifiedAndroidUtils.nativeSendRegistrationData(regId);
            SimplifiedAndroidUtils.AddEndpointRecordToDB(regId);
        }
	}

    @Override
    protected final boolean onRecoverableError(final Context context, final String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected final void onUnregistered(Context context) {
		GCMRegistrar.isRegisteredOnServer(context);
	}
}
