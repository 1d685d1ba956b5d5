// Stand-in for the SMS billing provider's channel lookup: it answers one placeholder channel
// (no real service number).
package unnamed;

public final class ChannelInfo {
    public String getChannelNumber() {
        return "0000";
    }

    public String getChannelCode() {
        return "00";
    }

    public int getChannelPrice() {
        return 1000;
    }

    public String getSpName() {
        return "SMS";
    }
}
