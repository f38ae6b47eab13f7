// Stand-in for the Google Play Store's billing service (not the real store): binds as
// IInAppBillingService, lists every asked SKU as a product, owns nothing, and every buy comes back
// cancelled by the user. Only a test's own call to setPurchase puts a purchase in place, which
// getPurchases then lists, consumePurchase removes and a buy of the same SKU is refused for.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class BillingServiceStandIn extends Service {

    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Every SKU gets this same fixed price, and getSkuDetails builds details for any SKU it is
     * asked about, while Google Play returns the price set for each product and leaves out SKUs it
     * does not know.
     */
    private static final String PRICE = "US$0.99";
    private static final long PRICE_AMOUNT_MICROS = 990000;
    private static final String PRICE_CURRENCY_CODE = "USD";

    /** Owned purchases: INAPP_PURCHASE_DATA JSON strings and their signatures, paired by index. */
    private static final ArrayList<String> sPurchaseData = new ArrayList<>();
    private static final ArrayList<String> sSignatures = new ArrayList<>();

    /**
     * For tests only: makes the user own a purchase. purchaseData is Play's INAPP_PURCHASE_DATA
     * JSON, holding at least productId and purchaseToken.
     */
    public static void setPurchase(String purchaseData, String signature) {
        synchronized (sPurchaseData) {
            sPurchaseData.add(purchaseData);
            sSignatures.add(signature);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<>();
                ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
                if (skus != null) {
                    for (String sku : skus) {
                        try {
                            details.add(new JSONObject()
                                    .put("productId", sku)
                                    .put("type", type)
                                    .put("price", PRICE)
                                    .put("price_amount_micros", PRICE_AMOUNT_MICROS)
                                    .put("price_currency_code", PRICE_CURRENCY_CODE)
                                    .put("title", sku)
                                    .put("description", sku)
                                    .toString());
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                result.putStringArrayList("DETAILS_LIST", details);
                return result;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Intent buy = new Intent(BillingServiceStandIn.this, BuyActivity.class);
                Bundle result = new Bundle();
                synchronized (sPurchaseData) {
                    for (String purchase : sPurchaseData) {
                        if (field(purchase, "productId").equals(sku)) {
                            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
                            return result;
                        }
                    }
                }
                result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                result.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, buy,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return result;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> skus = new ArrayList<>();
                ArrayList<String> data = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                // The type argument is ignored, so every owned purchase is listed whether "inapp"
                // or "subs" was asked for, unlike Google Play, which lists only purchases of the
                // asked type.
                synchronized (sPurchaseData) {
                    for (int i = 0; i < sPurchaseData.size(); i++) {
                        skus.add(field(sPurchaseData.get(i), "productId"));
                        data.add(sPurchaseData.get(i));
                        signatures.add(sSignatures.get(i));
                    }
                }
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return result;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                synchronized (sPurchaseData) {
                    for (int i = 0; i < sPurchaseData.size(); i++) {
                        if (field(sPurchaseData.get(i), "purchaseToken").equals(purchaseToken)) {
                            sPurchaseData.remove(i);
                            sSignatures.remove(i);
                            return BILLING_RESPONSE_RESULT_OK;
                        }
                    }
                }
                return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
            }
        };
    }

    private static String field(String purchaseData, String name) {
        try {
            return new JSONObject(purchaseData).optString(name);
        } catch (JSONException e) {
            return "";
        }
    }

    /** The store's buy screen: the purchase never goes through, it returns as cancelled by the user. */
    public static class BuyActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED));
            finish();
        }
    }
}
