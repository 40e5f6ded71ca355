package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for the Google+ sign-in client, which is not rebuilt here: nobody can sign in, so
 * connect() reports that to the listener, with a result that has no resolution.
 */
public class PlusClient {

	private final GooglePlayServicesClient.OnConnectionFailedListener listener;

	PlusClient(GooglePlayServicesClient.OnConnectionFailedListener listener) {
		this.listener = listener;
	}

	public void connect() {
		// Fails at once on the calling thread, unlike Play services, which connects asynchronously
		// and can call onConnected.
		listener.onConnectionFailed(new ConnectionResult());
	}

	public void disconnect() {
	}

	public static class Builder {
		private final GooglePlayServicesClient.OnConnectionFailedListener listener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener listener) {
			this.listener = listener;
		}

		public Builder setActions(String... actions) {
			return this;
		}

		public Builder setScopes(String... scopes) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(listener);
		}
	}
}
