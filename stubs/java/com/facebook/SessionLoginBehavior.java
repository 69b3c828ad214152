/* Stand-in for the Facebook SDK 3 SessionLoginBehavior: the login UI to prefer (the stand-in has no login UI). */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
