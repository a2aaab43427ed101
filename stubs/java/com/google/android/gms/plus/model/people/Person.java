package com.google.android.gms.plus.model.people;

/** Stand-in for Google+'s Person: id, display name and profile image. */
public class Person {
	private final String mId, mName, mImageUrl;

	/**
	 * Google+'s Person is an interface; this stub makes it a plain class you can construct.
	 */
	public Person(String id, String name, String imageUrl) {
		mId = id;
		mName = name;
		mImageUrl = imageUrl;
	}

	public String getDisplayName() {
		return mName;
	}

	public String getId() {
		return mId;
	}

	public boolean hasImage() {
		return mImageUrl != null;
	}

	public Image getImage() {
		return new Image(mImageUrl);
	}

	public static final class Image {
		private final String mUrl;

		Image(String url) {
			mUrl = url;
		}

		public boolean hasUrl() {
			return mUrl != null && !mUrl.isEmpty();
		}

		public String getUrl() {
			return mUrl;
		}
	}
}
