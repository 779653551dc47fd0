package billing;

/**
 * Stand-in for the billing service that PayActivity pays through: it answers unpaid. Only a
 * test's own call to setPaid may make it answer paid.
 */
public class Billing {
    private static boolean paid;

    public static void setPaid(boolean paid) {
        Billing.paid = paid;
    }

    /** Asks for the product to be paid; true only when the payment went through. */
    public static boolean pay(String product) {
        return paid;
    }
}
