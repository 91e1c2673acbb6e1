/*
 * Stand-in for the Wireless Messaging API, which no registry serves: only the members that
 * SmsSender uses.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	/**
	 * Has no getPayloadText, which the real interface declares.
	 */
	void setPayloadText(String data);
}
