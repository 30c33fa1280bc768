// Stand-in for Flurry's analytics agent (com.flurry.android.FlurryAgent), which Maven does not serve.
// Only the Builder chain QBookApplication calls; it records and sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static class Builder {

		public Builder withLogEnabled(boolean enabled) {
			return this;
		}

		public Builder withCaptureUncaughtExceptions(boolean capture) {
			return this;
		}

		public Builder withContinueSessionMillis(long millis) {
			return this;
		}

		public Builder withLogLevel(int level) {
			return this;
		}

		public void build(Context context, String apiKey) {
		}
	}
}
