/*
 * Dispatches GCM intents to callbacks whose signatures differ from the GCM library's. It ignores
 * the sender ids and the result of onRecoverableError, which the library uses for registration and
 * for retrying it.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's base service (not served by any registry): an
 * IntentService that hands the messaging service's intents to the app's subclass. A message goes
 * to onMessage (a deleted-messages notice to onDeletedMessages), a registration result to
 * onRegistered, an unregistration to onUnregistered, SERVICE_NOT_AVAILABLE to onRecoverableError
 * and any other error to onError.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onDeletedMessages();

	protected abstract void onError();

	protected abstract void onRegistered(String regId);

	protected abstract void onUnregistered(Context context);

	protected abstract void onMessage(Context context, Intent intent);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type")))
				onDeletedMessages();
			else
				onMessage(this, intent);
		} else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String error = intent.getStringExtra("error");
			if (intent.getStringExtra("registration_id") != null)
				onRegistered(intent.getStringExtra("registration_id"));
			else if (intent.getStringExtra("unregistered") != null)
				onUnregistered(this);
			else if ("SERVICE_NOT_AVAILABLE".equals(error))
				onRecoverableError(this, error);
			else if (error != null)
				onError();
		}
	}
}
