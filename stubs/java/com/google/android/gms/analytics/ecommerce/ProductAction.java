// Stand-in for Google Analytics' com.google.android.gms.analytics.ecommerce.ProductAction.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What was done with the products of a hit, with its parameters (transaction id...).
 */
public final class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";

    public final Map<String, String> params = new LinkedHashMap<String, String>();

    public ProductAction(String action) {
        params.put("&pa", action);
    }

    public void put(String key, String value) {
        params.put(key, value);
    }
}
