// Stand-in for the Play Store's billing service (bound for com.android.vending.billing.InAppBillingService.BIND),
// run under Robolectric: it answers unpaid (nothing owned, every purchase refused) unless a test's own call to
// setPaid(true) makes it sell.
package com.android.vending.billing;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers the billing calls: sku details with a price, the purchases owned, buying and consuming.
 */
public final class InAppBillingService extends IInAppBillingService.Stub {
    // Response codes of the billing API.
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private static boolean paid;
    // Sku to purchase token of what was bought while paid.
    private static final Map<String, String> owned = new LinkedHashMap<String, String>();

    private final Context context;

    public InAppBillingService(Context context) {
        this.context = context;
    }

    /**
     * Only a test calls this. True: purchases go through and what was bought is owned until consumed.
     * False (the default): nothing is owned and purchases are refused. Either way, owned items are forgotten.
     */
    public static synchronized void setPaid(boolean value) {
        paid = value;
        owned.clear();
    }

    /**
     * Registers a new, unpaid service with Robolectric, so that binding the billing intent of the Play Store
     * package connects to it.
     */
    public static InAppBillingService register(Application application) {
        setPaid(false);
        InAppBillingService service = new InAppBillingService(application);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        ComponentName name = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, name, service);
        return service;
    }

    /**
     * Each asked sku with a price. Title and description are empty, so the game keeps its own.
     */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            try {
                JSONObject object = new JSONObject();
                object.put("productId", sku);
                object.put("type", type);
                object.put("title", "");
                object.put("description", "");
                object.put("price", "$0.99");
                object.put("price_amount_micros", 990000);
                object.put("price_currency_code", "USD");
                details.add(object.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        synchronized (InAppBillingService.class) {
            for (Map.Entry<String, String> entry : owned.entrySet()) {
                skus.add(entry.getKey());
                data.add(purchaseData(packageName, entry.getKey(), entry.getValue(), null));
                signatures.add("");
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    /**
     * Unpaid, the buyer cancels. Paid, the sku is bought: the intent to start carries the result a purchase
     * returns to onActivityResult.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        String token = "token." + sku;
        synchronized (InAppBillingService.class) {
            if (!paid) {
                result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
                return result;
            }
            if (owned.containsKey(sku)) {
                result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                return result;
            }
            owned.put(sku, token);
        }
        Intent purchase = new Intent();
        purchase.putExtra("RESPONSE_CODE", RESULT_OK);
        purchase.putExtra("INAPP_PURCHASE_DATA", purchaseData(packageName, sku, token, developerPayload));
        purchase.putExtra("INAPP_DATA_SIGNATURE", "");
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, sku.hashCode(), purchase, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    /**
     * Consumes an owned purchase; unpaid nothing is owned, so it refuses.
     */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (InAppBillingService.class) {
            return owned.values().remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }
    }

    private static String purchaseData(String packageName, String sku, String token, String developerPayload) {
        try {
            JSONObject object = new JSONObject();
            object.put("packageName", packageName);
            object.put("productId", sku);
            object.put("purchaseState", 0);
            object.put("purchaseToken", token);
            object.put("developerPayload", developerPayload != null ? developerPayload : "");
            return object.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
