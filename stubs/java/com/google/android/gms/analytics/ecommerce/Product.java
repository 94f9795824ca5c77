// Stand-in for Google Analytics' com.google.android.gms.analytics.ecommerce.Product.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A product as a set of parameters (id, name, quantity, price...).
 */
public final class Product {
    public final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }
}
