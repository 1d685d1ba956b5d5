// Stand-in for the SMS billing provider's order service. It makes the same Order for the same
// input, with a placeholder number (no real service number) and no primary number or text.
package unnamed;

public final class OrderFactory {
    public static Order create(String mcc, String mnc, String a, String b, String amount) {
        Order order = new Order();
        order.price = Integer.parseInt(amount);
        order.code = (mcc + mnc + a + b + amount).hashCode() & 0xffff;
        order.number = "0000";
        order.text = "PAY " + order.code;
        order.description = "Soạn tin " + order.text + " gửi " + order.number + ", giá " + amount + " đồng";
        return order;
    }
}
