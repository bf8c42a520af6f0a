// Stand-in for the in-app billing helper ("IABUtil") behind InAppPurchaseManager: no store is
// reached and nothing is bought. It answers unpaid: it consumes no activity result and owns no item.
package billing;

import android.content.Intent;

public class IabHelper {

    /**
     * @return whether this was a purchase result that the helper handled
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isPurchased(String sku) {
        return false;
    }
}
