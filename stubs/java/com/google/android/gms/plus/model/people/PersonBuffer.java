/* Stand-in for Play services' PersonBuffer: the people of one answer, readable until closed. */
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public final class PersonBuffer {
	private final List<Person> people;

	public PersonBuffer(List<Person> people) {
		this.people = new ArrayList<Person>(people);
	}

	public int getCount() {
		return people.size();
	}

	public Person get(int index) {
		return people.get(index);
	}

	public void close() {
		people.clear();
	}
}
