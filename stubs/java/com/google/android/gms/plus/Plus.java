package com.google.android.gms.plus;

/** Stand-in for Google+'s entry class in Play services (not on any public registry). */
public final class Plus {
	public static final People PeopleApi = new People();

	private Plus() {
	}

	public static final class PlusOptions {
		PlusOptions() {
		}

		public static final class Builder {
			public Builder() {
			}

			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}
}
