package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google+'s People API: the signed-in account's profile and the people it can see,
 * in pages of PAGE_SIZE whose token is the index of the next person.
 */
public final class People {
	public static final int PAGE_SIZE = 10;

	public interface LoadPeopleResult {
		Status getStatus();

		PersonBuffer getPersonBuffer();

		String getNextPageToken();
	}

	People() {
	}

	private static List<Person> known(GoogleApiClient.Account account) {
		List<Person> people = new ArrayList<>();
		for (int i = 0; i + 1 < account.people.length; i += 2)
			people.add(new Person(account.people[i], account.people[i + 1], null));
		return people;
	}

	private static PendingResult<LoadPeopleResult> result(final List<Person> people, final String next) {
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
			@Override
			public Status getStatus() {
				return new Status(0);
			}

			@Override
			public PersonBuffer getPersonBuffer() {
				return new PersonBuffer(people);
			}

			@Override
			public String getNextPageToken() {
				return next;
			}
		});
	}

	/** loadVisible: the page starting at pageToken (null: the first). */
	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
		List<Person> all = known(client.getAccount());
		int from = pageToken == null ? 0 : Integer.parseInt(pageToken);
		int to = Math.min(all.size(), from + PAGE_SIZE);
		return result(all.subList(from, to), to < all.size() ? String.valueOf(to) : null);
	}

	/** load: the known people (the account itself included) with these ids. */
	public PendingResult<LoadPeopleResult> load(GoogleApiClient client, String[] ids) {
		List<Person> all = known(client.getAccount());
		all.add(getCurrentPerson(client));
		List<Person> found = new ArrayList<>();
		for (String id : ids)
			for (Person p : all)
				if (p.getId().equals(id))
					found.add(p);
		return result(found, null);
	}

	/** getCurrentPerson: null while not connected. */
	public Person getCurrentPerson(GoogleApiClient client) {
		if (!client.isConnected())
			return null;
		GoogleApiClient.Account account = client.getAccount();
		return new Person(account.id, account.name, account.avatarUrl);
	}
}
