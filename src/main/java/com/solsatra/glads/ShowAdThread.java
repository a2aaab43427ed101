/*
 * Marks the ad as opening, stores the HTML for GLAdFullScreen to pick up and clears the back press
 * flag. It then posts to the UI thread the start of the GLAdFullScreen activity. The game's
 * current orientation goes along as the landscape extra.
 */
package com.solsatra.glads;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Prepares the ad content and starts the full screen ad activity in the game's orientation.
 */
class ShowAdThread extends Thread
{
	private final String content;
	private final boolean actualAdOpportunity;

	ShowAdThread(String content, boolean actualAdOpportunity)
	{
		this.content = content;
		this.actualAdOpportunity = actualAdOpportunity;
	}

	@Override
	public void run()
	{
		GLAds.adState = 0;
		GLAdFullScreen.pendingHtml = content;
		GLAdFullScreen.backPressedOnce = false;

		GLAds.getParentView().post(new Runnable()
		{
			public void run()
			{
				Context ctx = Utils.getContext();
				boolean landscape = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
				ctx.startActivity(new Intent(ctx, GLAdFullScreen.class).putExtra("landscape", landscape));
			}
		});
	}
}
