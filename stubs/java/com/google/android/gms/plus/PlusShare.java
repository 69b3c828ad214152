/* Stand-in for the Google+ share box: builds the ACTION_SEND intent the caller starts for result. */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a plain ACTION_SEND intent; the activity, the call-to-action deep link id, the title,
 * description and thumbnail of setContentDeepLinkId and the user of setRecipients are ignored,
 * though Google+ passes them on.
 */
public final class PlusShare {
	public static final String EXTRA_RECIPIENT_IDS = "recipient_ids";
	public static final String EXTRA_CALL_TO_ACTION_LABEL = "call_to_action_label";
	public static final String EXTRA_CALL_TO_ACTION_URL = "call_to_action_url";
	public static final String EXTRA_CONTENT_URL = "content_url";
	public static final String EXTRA_DEEP_LINK_ID = "deep_link_id";

	private PlusShare() {
	}

	public static Person createPerson(String id, String displayName) {
		return new Person(id, displayName, null);
	}

	public static final class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");

		public Builder(Activity activity) {
		}

		public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
			intent.putExtra(EXTRA_CALL_TO_ACTION_LABEL, label).putExtra(EXTRA_CALL_TO_ACTION_URL, uri.toString());
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			intent.putExtra(EXTRA_CONTENT_URL, uri.toString());
			return this;
		}

		public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri) {
			intent.putExtra(EXTRA_DEEP_LINK_ID, deepLinkId);
			return this;
		}

		/** Only the recipients' ids travel; the sharing user is the signed-in one. */
		public Builder setRecipients(Person user, List<Person> recipients) {
			ArrayList<String> ids = new ArrayList<String>();
			for (Person person : recipients) {
				ids.add(person.getId());
			}
			intent.putStringArrayListExtra(EXTRA_RECIPIENT_IDS, ids);
			return this;
		}

		public Builder setText(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Intent getIntent() {
			return intent;
		}
	}
}
