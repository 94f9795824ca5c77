/*
 * Wraps the in-app billing service for feature purchases, with one shared instance per process.
 * Once the activity hands over a bound service, background threads fill each FeatureDraft's price,
 * title and text from store details, and set its token from the owned purchases. A purchase runs
 * in two calls: requestPurchase$2c8995ca stores a payload fingerprint and launches the store, and
 * onResult later checks the returned payload against that fingerprint before recording ownership.
 * The service, the activity and the purchase callback are shared fields, and every public method
 * locks this instance.
 */
package info.zenromex.theotown.theotownmod;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import info.zenromex.theotown.theotownmod.draft.FeatureDraft;
import info.zenromex.theotown.theotownmod.resources.BuildingPeopleCounter;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Features;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppHandler {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static InAppHandler instance;
    /**
     * Null until the activity's service connection delivers a binder, and reset to null on
     * disconnect; every store call checks it first.
     */
    IInAppBillingService service;
    /**
     * Activity used to launch the purchase screen, so its result arrives in that activity's
     * onActivityResult.
     */
    private Activity context;
    /**
     * Callback saved by the last launched purchase and handed the feature by onResult once the
     * payload check passes.
     */
    private Setter<FeatureDraft> afterPurchase;

    public static InAppHandler getInstance() {
        if (instance == null)
            instance = new InAppHandler();
        return instance;
    }

    /**
     * Called with both arguments null on disconnect, which turns every later call into a no-op
     * until the service is bound again.
     */
    public synchronized void setService(IInAppBillingService service, Activity context) {
        this.service = service;
        this.context = context;

        // Refreshes ownership as soon as a connection exists, so tokens are correct before the
        // player opens a shop.
        if (service != null)
            queryItems();
    }

    public synchronized boolean hasService() {
        return service != null;
    }

    /**
     * Returns true when a lookup thread was started, not when details arrived; results land on the
     * shared FeatureDraft objects later.
     */
    public synchronized boolean fetchDetails() {
        return fetchDetails(Drafts.FEATURES);
    }

    private synchronized boolean fetchDetails(final List<FeatureDraft> draftList) {
        if (service == null)
            return false;

        new Thread() {
            @Override
            public final void run() {
                ArrayList<String> skuList = new ArrayList<String>(1);
                // Drafts without a SKU are not sold in the store and are left out of the query.
                for (FeatureDraft draft : draftList)
                    if (draft.sku != null)
                        skuList.add(draft.sku);

                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                try {
                    Log.i("GES", "Before Details");
                    // Blocking remote call, which is why it runs on this worker thread rather than
                    // the caller's.
                    Bundle skuDetails = service.getSkuDetails(3, "info.zenromex.theotown.theotownmod", "inapp", querySkus);
                    Log.i("GES", "After Details");

                    int responseCode = skuDetails.getInt("RESPONSE_CODE");
                    // Zero is the success code; on any other code the drafts keep their current
                    // values.
                    if (responseCode == 0) {
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                        if (responseList != null)
                            synchronized (InAppHandler.this) {
                                for (String thisResponse : responseList) {
                                    JSONObject object = new JSONObject(thisResponse);
                                    String sku = object.getString("productId");

                                    FeatureDraft feature = Drafts.SKU_TO_FEATURE.get(sku);
                                    // Skips store products that no draft maps to.
                                    if (feature == null)
                                        continue;

                                    String title = object.getString("title");
                                    String description = object.getString("description");
                                    feature.formattedPrice = object.getString("price");
                                    feature.microPrice = object.getInt("price_amount_micros");
                                    feature.currencyCode = object.getString("price_currency_code");

                                    // An empty store title or description keeps the draft's own
                                    // text instead of blanking it.
                                    if (!title.isEmpty())
                                        feature.title = title;
                                    if (!description.isEmpty())
                                        feature.text = description;
                                }
                            }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return true;
    }

    /**
     * Called on connect and on every activity resume, so a purchase made or refunded elsewhere
     * shows up the next time the game comes to the front.
     */
    public synchronized void queryItems() {
        final IInAppBillingService service = this.service;
        if (Drafts.FEATURES.isEmpty() || service == null)
            return;

        new Thread() {
            @Override
            public final void run() {
                try {
                    Log.i("GES", "Before Details");
                    Bundle skuDetails = InAppHandler.this.service.getPurchases(3, "info.zenromex.theotown.theotownmod", "inapp", null);
                    Log.i("GES", "After Details");

                    int responseCode = skuDetails.getInt("RESPONSE_CODE");
                    if (responseCode == 0) {
                        // Clears all tokens first, so a feature counts as owned after this pass
                        // only if it appears in the current purchase list.
                        for (FeatureDraft feature : Drafts.FEATURES)
                            feature.token = null;

                        ArrayList<String> skuList = skuDetails.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> dataList = skuDetails.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = skuDetails.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                        // The three lists are parallel: entry i of each describes the same
                        // purchase.
                        for (int i = 0; i < dataList.size(); i++) {
                            String data = dataList.get(i);
                            String signature = signatureList.get(i);
                            String sku = skuList.get(i);

                            JSONObject object = new JSONObject(data);
                            String token = object.getString("purchaseToken");
                            FeatureDraft feature = Drafts.SKU_TO_FEATURE.get(sku);

                            if (feature != null) {
                                feature.token = token;
                            }
                        }

                        // Replaces an existing counter with a fresh one after ownership changes;
                        // when it is still null it stays null.
                        if (Drafts.BUILDING_PEOPLE_COUNTER != null)
                            Drafts.BUILDING_PEOPLE_COUNTER = new BuildingPeopleCounter();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Handles only request code 1001, the code requestPurchase$2c8995ca passes to
     * startIntentSenderForResult; other results, and a cancelled purchase, leave all state
     * unchanged.
     */
    public synchronized void onResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && data != null) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject object = new JSONObject(purchaseData);
                    String sku = object.getString("productId");
                    String token = object.getString("purchaseToken");
                    String payload = object.getString("developerPayload");

                    FeatureDraft feature = Drafts.SKU_TO_FEATURE.get(sku);
                    if (feature != null) {
                        // The payload comes back raw, while only its Base64 form was stored at
                        // request time, so it is encoded the same way before comparing. A mismatch
                        // leaves the token unset and the feature unowned.
                        if (encode(payload).equals(feature.transactionIdentifier)) {
                            feature.token = token;

                            Analytics.instance.logPurchase(feature);

                            if (afterPurchase != null)
                                afterPurchase.set(feature);

                            // Tells the feature's resolver, if it has one, so the game can act on
                            // the new purchase at once.
                            Features.MyDraftResolver resolver = Features.getInstance().getResolver(feature);
                            if (resolver != null) {
                                resolver.registerPurchase();
                            }
                        } else {
                            Log.e("InAppHandler", "May not confirm transaction!");
                        }
                    }
                    // Printed for any purchase that parses, whether or not it matched a feature.
                    System.out.println("You have bought the " + sku + ". Excellent choice, adventurer!");
                } catch (JSONException e) {
                    System.out.println("Failed to parse purchase data.");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false without contacting the store when the feature already has a token, meaning it
     * is owned, or when no service is bound.
     */
    public synchronized boolean requestPurchase$2c8995ca(FeatureDraft feature, Setter<FeatureDraft> afterPurchase) {
        if (feature.token != null || service == null)
            return false;

        try {
            Random crypt = new SecureRandom();
            StringBuilder azCrypt = new StringBuilder(64);
            String charMap = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            // Draws 64 characters from the 62-symbol alphabet with SecureRandom, giving a payload
            // of about 381 bits that can't be predicted.
            for (int i = 0; i < 64; i++) {
                azCrypt.append(charMap.charAt(crypt.nextInt(charMap.length())));
            }
            String payload = azCrypt.toString();

            // Stored before the store call, so the later onResult can match the payload the store
            // echoes back.
            feature.transactionIdentifier = encode(payload);
            Bundle buyIntentBundle = service.getBuyIntent(3, "info.zenromex.theotown.theotownmod", feature.sku, "inapp", payload);

            if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                try {
                    // The callback is saved only once the store accepted the request, so a failed
                    // attempt can't replace the callback of one still pending.
                    this.afterPurchase = afterPurchase;
                    context.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                    return true;
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Any failure falls through to here and refreshes store details before reporting false.
        fetchDetails();
        return false;
    }

    /**
     * Base64.DEFAULT appends a line break, which does no harm because both sides of the payload
     * comparison go through this same method.
     */
    private static String encode(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

    /**
     * Clears the token only after the store confirms consumption, so the feature becomes
     * purchasable again; on any failure it stays owned.
     */
    public synchronized boolean consume(FeatureDraft feature) {
        if (feature.token != null && service != null && consumeToken(feature.token)) {
            feature.token = null;
            return true;
        }
        return false;
    }

    /**
     * Returns true only for response code 0; a missing service or a RemoteException both count as
     * failure.
     */
    private boolean consumeToken(String token) {
        boolean success = false;
        if (service != null)
            try {
                int response = service.consumePurchase(3, "info.zenromex.theotown.theotownmod", token);
                if (response == 0)
                    success = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return success;
    }
}
