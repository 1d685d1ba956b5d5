// Stand-in for the SMS billing provider's order: what to send, where, and for how much.
package unnamed;

public final class Order {
    public String number;
    public String text;
    public String description;
    public int price;
    public int code;
    public String primaryNumber;
    public String primaryText;
}
