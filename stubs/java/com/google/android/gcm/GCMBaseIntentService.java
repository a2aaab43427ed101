package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's base service (not served by any registry): an
 * IntentService that hands the messaging service's intents to the app's subclass. A message goes
 * to onMessage (a deleted-messages notice to a()), a registration result to a(String regId), an
 * unregistration to a(Context), SERVICE_NOT_AVAILABLE to onRecoverableError and any other error
 * to b().
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void a();

	protected abstract void b();

	protected abstract void a(String regId);

	protected abstract void a(Context context);

	protected abstract void onMessage(Context context, Intent intent);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type")))
				a();
			else
				onMessage(this, intent);
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String error = intent.getStringExtra("error");
			if (intent.getStringExtra("registration_id") != null)
				a(intent.getStringExtra("registration_id"));
			else if (intent.getStringExtra("unregistered") != null)
				a(this);
			else if ("SERVICE_NOT_AVAILABLE".equals(error))
				onRecoverableError(this, error);
			else if (error != null)
				b();
		}
	}
}
