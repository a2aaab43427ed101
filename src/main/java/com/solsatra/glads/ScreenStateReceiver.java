/*
 * Screen off pauses the ad, and user present, which follows an unlock, resumes it. Every other
 * action, screen on included, is ignored, so the ad stays paused until the user unlocks.
 */
package com.solsatra.glads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen off pauses the ad, unlock resumes it.
 */
class ScreenStateReceiver extends BroadcastReceiver
{
	final GLAdFullScreen activity;

	ScreenStateReceiver(GLAdFullScreen activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action))
		{
			GLAdFullScreen.pause();
		} else if (Intent.ACTION_USER_PRESENT.equals(action))
		{
			GLAdFullScreen.resume();
		}
	}
}
