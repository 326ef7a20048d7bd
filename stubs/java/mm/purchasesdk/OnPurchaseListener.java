package mm.purchasesdk;

import java.util.HashMap;

/**
 * Stand-in for China Mobile MM's OnPurchaseListener: what the billing SDK reports.
 */
public interface OnPurchaseListener {

    void onBeforeApply();

    void onAfterApply();

    void onBeforeDownload();

    void onAfterDownload();

    void onInitFinish(String code);

    void onBillingFinish(String code, HashMap result);

    void onQueryFinish(String code, HashMap result);

    void onUnsubscribeFinish(String code);
}
