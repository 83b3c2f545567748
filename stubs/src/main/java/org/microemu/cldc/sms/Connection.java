package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stands in for the device's SMS sending (JSR-120, "sms://" connections).
 * MicroEmulator's Connector opens "sms://..." as org.microemu.cldc.sms.Connection;
 * the one of microemu-jsr-120 returns null and sends nothing, so this class
 * must come before that jar on the class path. Every text message sent is
 * appended, as one line "number TAB text" (UTF-8), to the file that the system
 * property "smartface.sms.log" names, or printed to standard output when it
 * names none. When the system property "smartface.sms.fail" is "true", sending
 * fails with an IOException, as when the phone has no network.
 * This stand-in only sends: it receives nothing.
 */
public class Connection implements MessageConnection, ClosedConnection {
    public static final String LOG = "smartface.sms.log";
    public static final String FAIL = "smartface.sms.fail";

    private String address;
    private boolean closed;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages can be sent here: " + type);
        }
        Text m = new Text();
        m.setAddress(address);
        return m;
    }

    /** An SMS carries 160 characters. */
    public int numberOfSegments(Message msg) {
        String text = ((Text) msg).getPayloadText();
        return text == null ? 1 : Math.max(1, (text.length() + 159) / 160);
    }

    public Message receive() throws IOException {
        throw new IOException("this stand-in does not receive messages");
    }

    public void setMessageListener(MessageListener l) throws IOException {
        throw new IOException("this stand-in does not receive messages");
    }

    public void send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        if ("true".equals(System.getProperty(FAIL))) {
            throw new IOException("the message could not be sent");
        }
        String number = msg.getAddress();
        if (number == null) {
            throw new IllegalArgumentException("no address");
        }
        if (number.startsWith("sms://")) {
            number = number.substring(6);
        }
        String file = System.getProperty(LOG);
        OutputStream out = file == null ? null : new FileOutputStream(file, true);
        PrintStream ps = new PrintStream(out == null ? (OutputStream) System.out : out, true, "UTF-8");
        ps.print(number + "\t" + ((Text) msg).getPayloadText() + "\n");
        ps.flush();
        if (out != null) {
            ps.close();
        }
        ((Text) msg).timestamp = new Date();
    }

    public void close() {
        closed = true;
    }

    /** A text message: its address, text and the time it was sent. */
    static final class Text implements TextMessage {
        private String address;
        private String text;
        Date timestamp;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
