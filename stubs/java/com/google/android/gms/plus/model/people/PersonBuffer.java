package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google+'s PersonBuffer: people that are gone once released. */
public final class PersonBuffer {
	private final List<Person> mPeople;

	public PersonBuffer(List<Person> people) {
		mPeople = new ArrayList<>(people);
	}

	public int getCount() {
		return mPeople.size();
	}

	public Person get(int i) {
		return mPeople.get(i);
	}

	public void release() {
		mPeople.clear();
	}
}
