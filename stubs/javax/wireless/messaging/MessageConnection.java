// Stand-in for the phone's Wireless Messaging API (JSR 120): an "sms://" connection, called
// members only. MicroEmulator opens one only when a class org.microemu.cldc.sms.Connection is
// on the class path; nothing in this project ships one, so sending fails (unpaid).
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
