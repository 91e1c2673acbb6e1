/*
 * Stand-in for the phone's SMS sending, a device. MicroEmulator's Connector opens "sms://<number>"
 * through this class. send writes "SMS to <number>: <text>" to standard output and contacts
 * nothing.
 */
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
	private String number;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		number = name.substring(name.indexOf("://") + 3);
		return this;
	}

	public Message newMessage(String type) {
		// Any type gives a text message; the Wireless Messaging API rejects unknown types.
		return new Text();
	}

	public void send(Message msg) {
		System.out.println("SMS to " + number + ": " + ((Text) msg).payload);
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		private String payload;

		public void setPayloadText(String data) {
			payload = data;
		}
	}
}
