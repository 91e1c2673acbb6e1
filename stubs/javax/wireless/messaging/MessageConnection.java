/*
 * Stand-in for the Wireless Messaging API, which no registry serves: only the members that
 * SmsSender uses.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	/**
	 * The real interface also declares receive and numberOfSegments.
	 */
	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
