// Stand-in for the phone's Wireless Messaging API (JSR 120): a text SMS, called members only.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
