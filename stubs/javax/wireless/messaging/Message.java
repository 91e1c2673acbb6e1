/*
 * Stand-in for the Wireless Messaging API, which no registry serves: only the members that
 * SmsSender uses. org.microemu.cldc.sms.Connection does the sending.
 */
package javax.wireless.messaging;

/**
 * Declares none of the real interface's methods, such as getAddress.
 */
public interface Message {
}
