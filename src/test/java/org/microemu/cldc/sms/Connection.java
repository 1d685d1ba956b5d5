package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Tests only: MicroEmulator opens "sms://" through this class when it is on the class path. While
 * paid is false it refuses as if the phone had no SMS; while true it records each message as
 * sent.
 */
public class Connection implements ClosedConnection {
    public static boolean paid = false;
    public static final Vector<String> sent = new Vector<String>();

    public javax.microedition.io.Connection open(final String name) throws IOException {
        if (!paid) {
            throw new ConnectionNotFoundException(name);
        }
        return new Sms(name);
    }

    static final class Sms implements MessageConnection, TextMessage {
        private final String name;
        private String text;

        Sms(String name) {
            this.name = name;
        }

        public Message newMessage(String type) {
            return this;
        }

        public void setPayloadText(String data) {
            text = data;
        }

        public void send(Message message) {
            sent.addElement(name + " " + text);
        }

        public void close() {
        }
    }
}
