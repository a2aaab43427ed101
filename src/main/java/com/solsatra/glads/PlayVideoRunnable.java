/*
 * Builds a black full screen layer holding a VideoView, adds it over the container of the JS
 * interface and starts playback. It publishes the view and the layout in GLAdFullScreen so
 * DestroyAdRunnable and ResumeAdThread can reach them. It must run on the UI thread because it
 * creates and adds views.
 */
package com.solsatra.glads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * Plays the ad video full screen over the ad page; a tap on it opens the click URL.
 */
class PlayVideoRunnable implements Runnable
{
	private final GLAdFullScreen$JSInterface jsi;
	private final String videoUrl;
	private final String callbackName;
	private final String clickUrl;
	private final Bitmap loadingImage;

	PlayVideoRunnable(GLAdFullScreen$JSInterface jsi, String videoUrl, String callbackName, String clickUrl, Bitmap loadingImage)
	{
		this.jsi = jsi;
		this.videoUrl = videoUrl;
		this.callbackName = callbackName;
		this.clickUrl = clickUrl;
		this.loadingImage = loadingImage;
	}

	@Override
	public void run()
	{
		final RelativeLayout layout = new RelativeLayout(jsi.context);
		layout.setBackgroundColor(Color.BLACK);

		final VideoView video = new VideoView(jsi.context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(video, lp);

		// The loading image uses the same centered params, so it covers the video; it is removed
		// once the player is prepared.
		if (loadingImage != null)
		{
			final ImageView image = new ImageView(jsi.context);
			image.setImageBitmap(loadingImage);
			layout.addView(image, lp);
			video.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				public void onPrepared(MediaPlayer mp)
				{
					layout.removeView(image);
				}
			});
		}

		// A tap anywhere on the layer, not only on the video, reports a click and opens the URL; a
		// null or empty URL leaves the layer unclickable.
		if (clickUrl != null && clickUrl.length() > 0)
		{
			layout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					GLAdFullScreen.sendClickEvent();
					jsi.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
				}
			});
		}

		video.setVideoURI(Uri.parse(videoUrl));
		jsi.container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		GLAdFullScreen.videoView = video;
		GLAdFullScreen.videoLayout = layout;
		// This is set before start, so a destroy that arrives during playback finds and stops this
		// video.
		GLAdFullScreen.videoAdShowing = true;
		video.start();
	}
}
