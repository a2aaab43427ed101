package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google+'s share dialog builder (not on any public registry): builds an ACTION_SEND
 * intent from what was set. Text, type and stream use the Intent extras; the rest go under the
 * EXTRA_* names below.
 */
public final class PlusShare {
	public static final String EXTRA_RECIPIENT_IDS = "recipientIds", EXTRA_RECIPIENT_NAMES = "recipientNames",
			EXTRA_CONTENT_URL = "contentUrl", EXTRA_CONTENT_DEEP_LINK_ID = "contentDeepLinkId",
			EXTRA_CALL_TO_ACTION = "callToAction";

	private PlusShare() {
	}

	public static Person createPerson(String id, String name) {
		return new Person(id, name, null);
	}

	public static class Builder {
		private final Intent mIntent = new Intent(Intent.ACTION_SEND);

		public Builder(Activity activity) {
			mIntent.putExtra(Intent.EXTRA_PACKAGE_NAME, activity.getPackageName());
		}

		public Builder setStream(Uri stream) {
			mIntent.putExtra(Intent.EXTRA_STREAM, stream);
			return this;
		}

		public Builder setText(CharSequence text) {
			mIntent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setType(String mimeType) {
			mIntent.setType(mimeType);
			return this;
		}

		public Builder setRecipients(List<Person> recipients) {
			ArrayList<String> ids = new ArrayList<>(), names = new ArrayList<>();
			for (Person p : recipients) {
				ids.add(p.getId());
				names.add(p.getDisplayName());
			}
			mIntent.putStringArrayListExtra(EXTRA_RECIPIENT_IDS, ids).putStringArrayListExtra(EXTRA_RECIPIENT_NAMES, names);
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			mIntent.putExtra(EXTRA_CONTENT_URL, contentUrl);
			return this;
		}

		public Builder addCallToAction(String label, Uri url, String deepLinkId) {
			mIntent.putExtra(EXTRA_CALL_TO_ACTION, new String[] { label, String.valueOf(url), deepLinkId });
			return this;
		}

		public Builder setContentDeepLinkId(String deepLinkId) {
			mIntent.putExtra(EXTRA_CONTENT_DEEP_LINK_ID, deepLinkId);
			return this;
		}

		/**
		 * Google Play services' own builder checks which fields were set and can throw here,
		 * whereas this stub hands back a copy of the intent without any check.
		 */
		public Intent getIntent() {
			return new Intent(mIntent);
		}
	}
}
