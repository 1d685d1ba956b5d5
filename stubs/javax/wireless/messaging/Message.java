// Stand-in for the phone's Wireless Messaging API (JSR 120), which no registry serves:
// only the members this game calls. The phone (or a test) supplies the real connection.
package javax.wireless.messaging;

public interface Message {
}
