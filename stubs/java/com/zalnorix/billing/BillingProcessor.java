package com.zalnorix.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service (stubs/): no store is reached. It answers unpaid for
 * every product; only a test's own call to recordPurchase makes one purchased, and the app never
 * calls it.
 */
public class BillingProcessor {
    private final Set<String> purchased = new HashSet<>();

    public boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    /** For tests only: records a purchase of productId. */
    public void recordPurchase(String productId) {
        purchased.add(productId);
    }
}
