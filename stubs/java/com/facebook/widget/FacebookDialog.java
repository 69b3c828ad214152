/* Stand-in for the Facebook SDK 3 FacebookDialog (the native share dialog): presentable only when the Facebook app
 * (com.facebook.katana) is installed; present() starts that app's share activity for result, and
 * UiLifecycleHelper.onActivityResult hands the result to a Callback. */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {
	private static final String FACEBOOK_APP = "com.facebook.katana";
	private static final String SHARE_ACTION = "com.facebook.platform.PLATFORM_ACTIVITY";
	private static final int REQUEST_CODE = 0xface;
	/** The extra under which the share activity's result carries the new post's id. */
	private static final String RESULT_POST_ID = "post_id";

	private final Activity activity;
	private final Bundle shareParams;

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	/** A share activity started for result, waiting for it. */
	public static class PendingCall {
		private final int requestCode;

		public PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private final Bundle shareParams = new Bundle();

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public void setName(String name) {
			shareParams.putString("name", name);
		}

		public void setDescription(String description) {
			shareParams.putString("description", description);
		}

		public void setLink(String link) {
			shareParams.putString("link", link);
		}

		public void setPicture(String picture) {
			shareParams.putString("picture", picture);
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, shareParams);
		}
	}

	private FacebookDialog(Activity activity, Bundle shareParams) {
		this.activity = activity;
		this.shareParams = shareParams;
	}

	/** The only feature is the share dialog, which the Facebook app provides. */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		try {
			context.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getNativeDialogPostId(Bundle result) {
		return result.getString(RESULT_POST_ID);
	}

	public PendingCall present() {
		Intent share = new Intent(SHARE_ACTION).setPackage(FACEBOOK_APP).putExtras(shareParams);
		activity.startActivityForResult(share, REQUEST_CODE);
		return new PendingCall(REQUEST_CODE);
	}
}
