/*
 * Builds push notifications from static state that is filled in for each push. The hasX flags and
 * their names must be set before generateNotification, which reads them. getLaunchIntent builds
 * the tap target that is passed in as intent. The registration helpers store the id in the push
 * preferences and mark the token as ready.
 */
package com.solsatra.android.ANMP.GloftNAHM.PushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.solsatra.android.ANMP.GloftNAHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftNAHM.R;

import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Turns a push into a notification and keeps the registration state. The icon, image and sound
 * fields are set by GCMIntentService for the push being shown.
 */
public final class SimplifiedAndroidUtils {
	public static boolean hasCustomIcon, hasImage, hasSound;
	public static String customIcon, image, sound;
	/** Push types that are never shown; empty unless the game adds to it. */
	public static final Set<String> blockedTypes = new HashSet<String>();
	public static boolean tokenReady;

	private static final String CHANNEL = "push";

	public static boolean isTypeBlock(String type) {
		// Returns false for any type not added, including null.
		return blockedTypes.contains(type);
	}

	/** A view of the push's url when it has one, else the game with the push's extras. */
	public static Intent getLaunchIntent(Context context, String msg, String type, String url, Bundle extras) {
		Intent intent;
		// A null or empty url opens the game instead.
		if (url != null && url.length() > 0) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		} else {
			intent = new Intent().setClassName(context, "com.solsatra.android.ANMP.GloftNAHM.GL2JNIActivity");
			intent.putExtras(extras);
		}
		// NEW_TASK is needed when an activity is started from a context that is not an activity.
		return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * Shows the push under its id; a tap opens the intent. The custom icon and sound are resources
	 * named by the push, the image a picture fetched from its url; each is used only if found.
	 */
	public static void generateNotification(Context context, String msg, String subject, String type, Intent intent, Bundle extras) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		// The extras must hold "id", because its hashCode is used below and a null id throws.
		String id = extras.getString("id");
		// getIdentifier returns 0 when there is no such drawable, and the app icon is then used
		// instead.
		int icon = hasCustomIcon ? res.getIdentifier(customIcon, "drawable", pkg) : 0;
		Uri soundUri = hasSound && res.getIdentifier(sound, "raw", pkg) != 0 ? Uri.parse("android.resource://" + pkg + "/raw/" + sound) : null;
		// From API 26 a channel's sound cannot be changed after creation, so each sound gets its
		// own channel id, and creating an existing id again keeps its first settings.
		String channelId = soundUri == null ? CHANNEL : CHANNEL + "_" + sound;

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			if (soundUri != null)
				channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context).setSound(soundUri);
		}
		builder.setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
			.setContentTitle(subject)
			.setContentText(msg)
			.setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(context, id.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

		Bitmap picture = null;
		if (hasImage) {
			try {
				// Fetched on the calling thread, which must not be the main thread, where Android
				// forbids network access. On any failure, or if the data cannot be decoded,
				// picture stays null.
				InputStream in = new URL(image).openStream();
				picture = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
			}
		}
		if (picture != null)
			builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture).setSummaryText(msg));

		// The push id is the tag and the number is 0, so a second push with the same id replaces
		// the first.
		manager.notify(id, 0, builder.build());
	}

	public static void setTokenReady() {
		// Set only here, and never reset in this class.
		tokenReady = true;
	}

	public static native void nativeSendRegistrationData(String regId);

	/** Keeps the registration id in the push preferences of the game's context. */
	public static void AddEndpointRecordToDB(String regId) {
		// Uses SUtils' context, so setContext must have run. The id is stored under "regId".
		SUtils.setPreference("regId", regId, Prefs.NAME);
	}
}
