package unnamed;

public final class HelpScreen {
    // The customer service line, read with the payment data
    public static String serviceText;
}
