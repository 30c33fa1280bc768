// Stand-in for the OneSignal push SDK (com.onesignal.OneSignal), which Maven does not serve.
// Only the startInit(..) builder chain QBookAppApplication calls; it registers for nothing.
package com.onesignal;

import android.content.Context;

public final class OneSignal {

	public enum OSInFocusDisplayOption {
		Notification
	}

	private OneSignal() {
	}

	public static Builder startInit(Context context) {
		return new Builder();
	}

	public static class Builder {

		public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
			return this;
		}

		public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
			return this;
		}

		public void init() {
		}
	}
}
