/*
 * Stand-in for an in-app billing service (stubs/): there is no store here, so every purchase
 * answers unpaid. Only a test's own call to answerPaid makes it answer paid.
 */
package billing;

import android.app.Activity;

public class PurchaseFlow {
    private static boolean paid = false;

    public interface Listener {
        void onPurchaseFinished(boolean paid);
    }

    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public static void purchase(Activity activity, String sku, Listener listener) {
        listener.onPurchaseFinished(paid);
    }
}
