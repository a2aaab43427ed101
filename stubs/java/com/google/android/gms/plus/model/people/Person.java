package com.google.android.gms.plus.model.people;

/** Stand-in for Google+'s Person: id, display name and profile image. */
public class Person {
	private final String mId, mName, mImageUrl;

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

	/** getId */
	public String B() {
		return mId;
	}

	/** getDisplayName */
	public String x() {
		return mName;
	}

	/** hasImage */
	public boolean F() {
		return mImageUrl != null;
	}

	/** getImage */
	public Image D() {
		return new Image(mImageUrl);
	}

	public static final class Image {
		private final String mUrl;

		Image(String url) {
			mUrl = url;
		}

		/** hasUrl */
		public boolean i() {
			return mUrl != null && !mUrl.isEmpty();
		}

		/** getUrl */
		public String f() {
			return mUrl;
		}
	}
}
