/*
 * Stands in for the store's billing service, which isn't here. It always answers unpaid,
 * except that a test's own call BillingStandIn.answerPaidForTest(boolean) may make it answer
 * paid. The answer comes back at once, on the caller's thread.
 */
package standin.billing;

public final class BillingStandIn {

    public interface Callback {
        void onResult(boolean paid);
    }

    private static volatile boolean paidForTest = false;

    private BillingStandIn() {
    }

    /** Test hook only: true makes later purchases answer paid, false restores unpaid. */
    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void purchase(String productId, Callback callback) {
        callback.onResult(paidForTest);
    }
}
