/*
 * Stand-in for the operator's SMS billing service: the "sms:" protocol, which MicroEmulator's
 * Connector loads by name. It answers unpaid: send fails with an IOException unless a test's own
 * call sets accepting.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	public static boolean accepting;
	// the messages the service took, newest last
	public static final StringBuffer sent = new StringBuffer();

	public javax.microedition.io.Connection open(String name) {
		return new Connection();
	}

	public Message newMessage(String type) {
		return new TextMessage() {
			private String address, text;

			public void setAddress(String address) {
				this.address = address;
			}

			public void setPayloadText(String text) {
				this.text = text;
			}

			public String toString() {
				return address + " " + text + "\n";
			}
		};
	}

	public void send(Message message) throws IOException {
		if (!accepting)
			throw new IOException("not paid");
		sent.append(message);
	}

	public void close() {
	}
}
