/* Stand-in for the Google+ people api: the current person and the people loaded come from PlayServicesStandIn,
 * and only while the client is connected (else SIGN_IN_REQUIRED). */
package com.google.android.gms.plus;

import com.google.android.gms.common.PlayServicesStandIn;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers come from PlayServicesStandIn, not Google+; an unconnected client gets SIGN_IN_REQUIRED
 * and an empty buffer.
 */
public final class People {

	public static final class LoadPeopleResult {
		private final Status status;
		private final PersonBuffer personBuffer;

		LoadPeopleResult(Status status, PersonBuffer personBuffer) {
			this.status = status;
			this.personBuffer = personBuffer;
		}

		public Status getStatus() {
			return status;
		}

		public PersonBuffer getPersonBuffer() {
			return personBuffer;
		}

		public void release() {
			personBuffer.close();
		}
	}

	People() {
	}

	public Person getCurrentPerson(GoogleApiClient client) {
		return client.isConnected() ? PlayServicesStandIn.getPlayer() : null;
	}

	/**
	 * The page token is ignored, so every visible person comes in one answer.
	 */
	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
		return answer(client, PlayServicesStandIn.getVisiblePeople());
	}

	/** Finds each id among the visible people and the player. */
	public PendingResult<LoadPeopleResult> load(GoogleApiClient client, String... personIds) {
		List<Person> known = new ArrayList<Person>(PlayServicesStandIn.getVisiblePeople());
		known.add(PlayServicesStandIn.getPlayer());
		List<Person> found = new ArrayList<Person>();
		for (String id : personIds) {
			for (Person person : known) {
				if (person != null && person.getId().equals(id)) {
					found.add(person);
					break;
				}
			}
		}
		return answer(client, found);
	}

	private static PendingResult<LoadPeopleResult> answer(GoogleApiClient client, List<Person> people) {
		boolean connected = client.isConnected();
		Status status = new Status(connected ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED);
		PersonBuffer buffer = new PersonBuffer(connected ? people : new ArrayList<Person>());
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(status, buffer));
	}
}
