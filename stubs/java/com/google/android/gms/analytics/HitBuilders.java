// Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders: builders of the hit parameter
// maps that Tracker.send takes.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The hit builders.
 */
public final class HitBuilders {

    private HitBuilders() {
    }

    /**
     * Collects the parameters of one hit.
     */
    public static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new LinkedHashMap<String, String>();

        HitBuilder(String hitType) {
            params.put("&t", hitType);
        }

        @SuppressWarnings("unchecked")
        public final T set(String key, String value) {
            params.put(key, value);
            return (T) this;
        }

        /**
         * Returns a copy of only the parameters that were set; in the library, HitBuilder.build
         * also adds the products, impressions, promotions and product action added to any builder.
         */
        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(params);
        }
    }

    public static final class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }

    /**
     * A screen view, which may carry products and what was done with them.
     */
    public static final class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public final List<Product> zzadN = new ArrayList<Product>();
        public ProductAction zzadK;

        public ScreenViewBuilder() {
            super("screenview");
        }

        @Override
        public Map<String, String> build() {
            Map<String, String> hit = super.build();
            for (int i = 0; i < zzadN.size(); i++) {
                for (Map.Entry<String, String> entry : zzadN.get(i).params.entrySet()) {
                    hit.put("&pr" + (i + 1) + entry.getKey(), entry.getValue());
                }
            }
            if (zzadK != null)
                hit.putAll(zzadK.params);
            return hit;
        }
    }
}
