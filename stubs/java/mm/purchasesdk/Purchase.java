package mm.purchasesdk;

import android.content.Context;

/**
 * Stand-in for China Mobile MM's Purchase: MM billing is not available here, so init and every
 * order report the code "unavailable" (no order, nothing paid).
 */
public class Purchase {
    public static final String UNAVAILABLE = "unavailable";
    private static final Purchase INSTANCE = new Purchase();

    public static Purchase getInstance() {
        return INSTANCE;
    }

    public void setAppInfo(String appId, String appKey) {
    }

    public void init(Context context, OnPurchaseListener listener) {
        listener.onInitFinish(UNAVAILABLE);
    }

    public void order(Context context, String payCode, OnPurchaseListener listener) {
        listener.onBillingFinish(UNAVAILABLE, null);
    }
}
