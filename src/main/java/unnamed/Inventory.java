/*
 * Keeps owned purchases keyed by SKU for lookup; a later purchase with the same SKU replaces the
 * earlier one.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store reports as owned, whose signatures passed BillingHelper's check.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /**
     * Null when the item is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
