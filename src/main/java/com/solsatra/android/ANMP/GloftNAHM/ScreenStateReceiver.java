/*
 * Tracks device state from broadcasts in GL2JNIActivity's static flags: screen off sets isPaused
 * and pauses GLAds, and user unlock clears it and resumes GLAds. Headset or noisy-audio events
 * update isHeadsetPlugged.
 */
package com.solsatra.android.ANMP.GloftNAHM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.solsatra.glads.GLAds;

final class ScreenStateReceiver extends BroadcastReceiver {
	final GL2JNIActivity activity;

	ScreenStateReceiver(GL2JNIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			GL2JNIActivity.isPaused = true;
			GLAds.pause();
		} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
			GL2JNIActivity.isPaused = false;
			GLAds.resume();
		} else if (action.equals(Intent.ACTION_HEADSET_PLUG) ||
				action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			// Only a state extra of 1 counts as plugged; a missing extra defaults to 0 and marks
			// the headset unplugged.
			GL2JNIActivity.isHeadsetPlugged = (intent.getIntExtra("state", 0) == 1);
		}
	}
}
