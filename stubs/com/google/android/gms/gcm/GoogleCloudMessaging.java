// Stand-in for Google Play services' GCM client, which the game supplies at run time: register
// gives an id made for this app and sender, and fails as the service does on a bad sender id.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * Unlike the real client, this makes no network call and builds the id locally.
	 */
	public String register(String... senderIds) throws IOException {
		for (String senderId : senderIds) {
			if (!senderId.matches("\\d+")) {
				throw new IOException("INVALID_SENDER");
			}
		}
		return context.getPackageName() + ":" + String.join(",", senderIds) + ":"
				+ UUID.randomUUID();
	}
}
