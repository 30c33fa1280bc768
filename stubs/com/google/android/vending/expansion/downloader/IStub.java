// Stand-in for Google Play's expansion file downloader library
// (com.google.android.vending.expansion.downloader.IStub), which Maven does not serve.
// The client side of the connection to the download service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
	/** Binds to the download service; the client then gets onServiceConnected. */
	void connect(Context c);

	/** Unbinds from the download service. */
	void disconnect(Context c);

	/** The messenger the service sends this client's messages to. */
	Messenger getMessenger();
}
