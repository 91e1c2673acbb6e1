import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable, CommandListener {
	private MessageConnection connection = null;

	private TextMessage message = null;

	String address = "";

	String body = "";

	public final void run() {
		try {
			connection = (MessageConnection) Connector.open("sms://"
					+ this.address);
			message = (TextMessage) connection.newMessage("text");
			message.setPayloadText(body);
			// Any failure while opening or sending is printed, and the finally block still
			// attempts to close.
			connection.send(message);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
				// closing failures are ignored
			}
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
	}
}
