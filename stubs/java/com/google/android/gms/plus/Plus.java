/* Stand-in for Google+ in Play services: the api and scope, the people api and the account api. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_PROFILE = new Scope("profile");
	public static final People PeopleApi = new People();

	private Plus() {
	}

	public static final class AccountApi {
		/** The next connect fails until the user picks an account on a sign-in screen. */
		public static void clearDefaultAccount(GoogleApiClient client) {
			client.clearDefaultAccount();
		}
	}
}
