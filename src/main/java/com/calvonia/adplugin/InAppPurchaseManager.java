/*
 * Runs Google Play billing through a BillingHelper and reports prices and purchase results to the
 * game engine through AdPlugIn callbacks, picked by AdPlugIn.call_type. The call order is
 * setLicenseKey, then initialize, whose setup callback sets setupDone, then queryProducts or
 * purchase. Both of those refuse to start while the busy flag is set, and each billing listener
 * clears it. An inventory query fills in ProductInfo prices, consumes any owned consumables and
 * reports owned non-consumables as already purchased. A successful non-consumable purchase is
 * cached and reported at once. A consumable is consumed first and reported from consumeListener,
 * with a Tenjin transaction logged when AdPlugIn enables it.
 */
package com.calvonia.adplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tenjin.android.TenjinSDK;
import com.utils.BillingHelper;
import com.utils.BillingResult;
import com.utils.Inventory;
import com.utils.InventoryItem;
import com.utils.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class InAppPurchaseManager {

    private String licenseKey;
    private static InAppPurchaseManager instance = null;
    private boolean setupDone = false;
    private BillingHelper billingHelper = null;    
    private Activity activity = null;
    /**
     * Allows one billing operation at a time: queryProducts and purchase set it, and the first
     * line of each listener clears it.
     */
    private boolean busy = false;    
    /**
     * Passed to launchPurchaseFlow as the request code for the purchase screen.
     */
    private int requestCode = 10001;
    /**
     * Sent with every purchase and checked by hasDeveloperPayload; a purchase that comes back with
     * any other payload is reported as failed.
     */
    private String developerPayload = "YOUR_DEVELOPER_PAYLOAD";
    protected Inventory inventory;
    /**
     * Holds the id of the latest purchase attempt, used in reports when a listener gets no
     * purchase item to read a SKU from.
     */
    private String pendingProductId = "";
    /**
     * Keyed by SKU; cachePurchase puts a rebuilt copy of each completed purchase here.
     */
    public Map<String, InventoryItem> purchases = new HashMap<String, InventoryItem>();
    /**
     * Keyed by product id; queryProducts creates the entries and inventoryListener fills in their
     * prices.
     */
    public Map<String, ProductInfo> products = new HashMap<String, ProductInfo>();
    /**
     * Used as a set, with each id mapped to itself; any id that is not here is treated as
     * consumable.
     */
    private Map<String, String> nonConsumableIds = new HashMap<String, String>();

    /**
     * A null payload counts as a mismatch and returns false.
     */
    private boolean hasDeveloperPayload(InventoryItem aItem) {
        String iPayload = aItem.getDeveloperPayload();
        return (iPayload != null && iPayload.equals(developerPayload));
    }
     
     /**
      * A failed query sends a single INVALID price report. On success it walks every requested
      * product, filling in its price or reporting INVALID for ids that have no SKU details.
      */
     BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {	
    	@Override
    	public void onQueryInventoryFinished(BillingResult aResult, Inventory aInventory) {
    	    busy = false;
    	    
    	    if(billingHelper != null) {           
    	        if(aResult.isFailure()) {
    	            System.out.println("----- onQueryInventoryFinished::" + aResult.getMessage());
    	            sendProductPrice("INVALID", "INVALID", "INVALID", false);
    	        } else if(aResult.isSuccess()) {
    	            
    	            for(Map.Entry<String, ProductInfo> entry : products.entrySet()) {
    	                String key = entry.getKey();
    	                
    	                // A missing SKU is reported as INVALID for that id only, and the loop goes
    	                // on with the other products.
    	                if(aInventory.getSkuDetails(key) == null) {
    	                    System.out.println("<=======> Can't get SkuDetails products");
    	                    sendProductPrice("INVALID", "INVALID", "INVALID", false);
    	                } else {
    	                    SkuDetails skuDetails = aInventory.getSkuDetails(key);
    	                    
    	                    String price = skuDetails.getPrice();
    	                    ProductInfo p = entry.getValue();
    	                    p.price = price;
    	                    p.currency = skuDetails.getPriceCurrencyCode();
    	                    p.priceMicros = skuDetails.getPriceCents();
    	                    System.out.println("<=======> getProductPriceCallback::::" + key + "::::" + price);
    	                    // On success the msg argument is empty and the price is the store's
    	                    // formatted string.
    	                    sendProductPrice(key, "", price, true);
    	                                
    	                    InventoryItem pInventory = aInventory.getPurchase(key);
    	                    
        	                // consumable: consume the owned item
        	                if(!nonConsumableIds.containsKey(key)) {
        	                    if (pInventory != null) {
        	                        // Consuming an owned consumable makes it buyable again;
        	                        // consumeListener then reports it as a new successful
        	                        // purchase, with isAlreadyPurchased false.
        	                        billingHelper.consumeAsync(aInventory.getPurchase(key), consumeListener);
        	                    }
        	                    // Skips the non-consumable report below, whether or not an owned
        	                    // item was found.
        	                    continue;
        	                } 
        	                
        	                // non consumable
        	                if(pInventory != null) {
        	                    // Owned non-consumables are reported as success with
        	                    // isAlreadyPurchased true; the receipt JSON and signature fill the
        	                    // orderId and token slots.
        	                    sendPurchaseResult(key, true, p.currency, pInventory.getOriginalJson(), pInventory.getSignature(), true);
        	                } 
                        }
                    }
    	            // Saved only after a successful query, so a failed query leaves the earlier
    	            // inventory in place.
    	            inventory = aInventory;
                }
    	    }
    	}
     };
     
     BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
    	@Override
    	public void onConsumeFinished(InventoryItem aPurchase, BillingResult aResult) {
    	    busy = false;
            
    	    // A null purchase is reported as a failure for pendingProductId.
    	    if(aPurchase == null) {
    	        sendPurchaseResult(pendingProductId, false, "INVALID", "INVALID", "INVALID", false);
    	    }
    	    
            if(billingHelper == null) {
                String pI = aPurchase.getSku();
                sendPurchaseResult(pI, false, "INVALID", "INVALID", "INVALID", false);
                return;
            }
            
            if(aResult.isSuccess()) {
                if(inventory != null) {
                }
                cachePurchase(aPurchase);
                ProductInfo p = products.get(aPurchase.getSku());

                if(p != null) {
                    // Reports success with the queried currency. Tenjin gets quantity 1 and
                    // priceMicros / 1000.0 as the price, e.g. 1990 gives 1.99.
                    sendPurchaseResult(aPurchase.getSku(), true, p.currency, aPurchase.getOriginalJson(), aPurchase.getSignature(), false);
                    if(AdPlugIn.getIsUseTenjin()) {
                        TenjinSDK sdk = TenjinSDK.getInstance(activity, AdPlugIn.TENJIN_API_KEY);
                        sdk.transaction(aPurchase.getSku(), p.currency, 1, p.priceMicros / 1000.0, aPurchase.getOriginalJson(), aPurchase.getSignature());
                    }                    
                } else {
                    // For a product that was never queried, the currency is reported as INVALID
                    // and Tenjin is sent "USD" with price 0.0.
                    sendPurchaseResult(aPurchase.getSku(), true, "INVALID", aPurchase.getOriginalJson(), aPurchase.getSignature(), false);
                    if(AdPlugIn.getIsUseTenjin()) {
                        TenjinSDK sdk = TenjinSDK.getInstance(activity, AdPlugIn.TENJIN_API_KEY);
                        sdk.transaction(aPurchase.getSku(), "USD", 1, 0.0, aPurchase.getOriginalJson(), aPurchase.getSignature());
                    }
                }                
            } else {
                // A failed consume is reported as a failed purchase for that SKU.
                sendPurchaseResult(aPurchase.getSku(), false, "INVALID", aPurchase.getOriginalJson(), aPurchase.getSignature(), false);
            }    		
    	}
     };
     
     BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {

         @Override
         public void onPurchaseFinished(BillingResult aResult, InventoryItem aPurchase) {
             busy = false;
             // If the helper is gone, the SKU is unknown, so the failure is reported for
             // pendingProductId.
             if(billingHelper == null) {
                 sendPurchaseResult(pendingProductId, false, "INVALID", "INVALID", "INVALID", false);   
             } else if(aResult.isFailure()) {
                 Log.e("iapclass", "purchase failed:" + aResult.getResponse() + "msg:" + aResult.getMessage());
                 // response 7: item already owned
                 if(aResult.getResponse() == 7) {
                     // An already-owned item counts as success with isAlreadyPurchased true, and
                     // pendingProductId is used when the result has no item.
                     if(aPurchase != null) {
                         ProductInfo p = products.get(aPurchase.getSku());
                         if(p != null) {
                             sendPurchaseResult(aPurchase.getSku(), true, p.currency, aPurchase.getOriginalJson(), aPurchase.getSignature(), true);
                         } else {
                             sendPurchaseResult(aPurchase.getSku(), true, "INVALID", aPurchase.getOriginalJson(), aPurchase.getSignature(), true);
                         }                            
                     } else {
                         sendPurchaseResult(pendingProductId, true, "INVALID", "INVALID", "INVALID", true); 
                     }
                 } else {
                     if(aPurchase != null) {
                         ProductInfo p = products.get(aPurchase.getSku());
                         if(p != null) {
                             sendPurchaseResult(aPurchase.getSku(), false, p.currency, aPurchase.getOriginalJson(), aPurchase.getSignature(), false);
                         } else {
                             sendPurchaseResult(aPurchase.getSku(), false, "INVALID", aPurchase.getOriginalJson(), aPurchase.getSignature(), false);
                         }                          
                     } else {
                         sendPurchaseResult(pendingProductId, false, "INVALID", "INVALID", "INVALID", false);
                     }                       
                 }
             } else {
                 if(aPurchase != null) {
                     // A purchase the store reports as successful still needs the expected
                     // developer payload to be treated as a success.
                     if(hasDeveloperPayload(aPurchase)) {
                         // Non-consumables are cached and reported here. Consumables are sent to
                         // consumeAsync instead and are reported only when consumeListener runs.
                         if(nonConsumableIds.containsKey(aPurchase.getSku())) {
                             if(inventory != null) {
                             }
                             cachePurchase(aPurchase);
                             ProductInfo p = products.get(aPurchase.getSku());
                             if(p != null) {
                                 sendPurchaseResult(aPurchase.getSku(), true, p.currency, aPurchase.getOriginalJson(), aPurchase.getSignature(), false);
                                 if(AdPlugIn.getIsUseTenjin()) {
                                     TenjinSDK sdk = TenjinSDK.getInstance(activity, AdPlugIn.TENJIN_API_KEY);
                                     sdk.transaction(aPurchase.getSku(), p.currency, 1, p.priceMicros / 1000.0, aPurchase.getOriginalJson(), aPurchase.getSignature());
                                 }                                 
                             } else {
                                 sendPurchaseResult(aPurchase.getSku(), true, "INVALID", aPurchase.getOriginalJson(), aPurchase.getSignature(), false);
                                 if(AdPlugIn.getIsUseTenjin()) {
                                     TenjinSDK sdk = TenjinSDK.getInstance(activity, AdPlugIn.TENJIN_API_KEY);
                                     sdk.transaction(aPurchase.getSku(), "USD", 1, 0.0, aPurchase.getOriginalJson(), aPurchase.getSignature());
                                 }
                             }  
                         } else {
                             billingHelper.consumeAsync(aPurchase, consumeListener);
                         }
                     } else { 
                         // A payload mismatch is reported as a failure, with the currency if the
                         // product was queried.
                         ProductInfo p = products.get(aPurchase.getSku());
                         if(p != null) {
                             sendPurchaseResult(aPurchase.getSku(), false, p.currency, aPurchase.getOriginalJson(), aPurchase.getSignature(), false);
                         } else {
                             sendPurchaseResult(aPurchase.getSku(), false, "INVALID", aPurchase.getOriginalJson(), aPurchase.getSignature(), false);
                         }                          
                     }
                 } else { 
                     sendPurchaseResult(pendingProductId, false, "INVALID", "INVALID", "INVALID", false);
                 }
             }
         }
     };

     
     /**
      * Copies the first count ids into a list and starts an async inventory query; count must not
      * be larger than ids.length.
      */
     public class QueryTask implements Runnable {

         private String[] ids;
         private int count;
         public QueryTask(String[] aIds, int aCount) {
             ids = aIds;
             count = aCount;             
         }

         @Override
         public void run() {
             ArrayList<String> skus = new ArrayList<String>();
             for(int i = 0; i < count; ++i) {
                 skus.add(ids[i]);
             }
             
             if(billingHelper != null) {
                 billingHelper.queryInventoryAsync(true, skus, inventoryListener);                 
             }   
         }
         
     }
     
    public static InAppPurchaseManager getInstance() {
        if(instance == null) {
            instance = new InAppPurchaseManager();
        }
        return instance;
    }
     
    public void setLicenseKey(String key) {
        licenseKey = key;
    }
    
    /**
     * setupDone becomes true only when setup succeeds; until then queryProducts returns without
     * doing anything and purchase reports failure.
     */
    public void initialize(Activity aActivity) {

        activity = aActivity;

        billingHelper = new BillingHelper(activity, licenseKey);
        billingHelper.enableDebugLogging(true);
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult aResult) {
                if(aResult.isSuccess()) {
                    if(billingHelper != null) {                    
                        setupDone = true;
                        System.out.println("-------------------------" + aResult.getMessage());
                    }
                }
            }
        });
    }
    
    /**
     * Replaces the whole set with the first aCount ids.
     */
    public void setNonConsumableIds(String[] aIds, int aCount) {
        nonConsumableIds.clear();
        for(int i = 0; i < aCount; ++i) {
            nonConsumableIds.put(aIds[i], aIds[i]);
        }
    }

    /**
     * Returns with no callback while billing is not ready or another operation is running.
     */
    public void queryProducts(String[] aIds, int aCount) {
        if(billingHelper == null || !setupDone || busy) {
            return;
        }

        busy = true;
        // Clearing products drops prices from earlier queries, so only the ids passed in this call
        // get price reports.
        products.clear();
        for(int i = 0; i < aCount; ++i) {
            ProductInfo p = new ProductInfo();
            p.productId = aIds[i];
            products.put(p.productId, p);            
        }

        activity.runOnUiThread(new QueryTask(aIds, aCount));
    }
    
    public void purchase(final String aId, int consumable) {
        if(billingHelper == null || !setupDone || busy) {
            sendPurchaseResult(aId, false, "INVALID", "INVALID", "INVALID", false);  
            return;
        }
        
        // Passing 0 marks the id as non-consumable. Any other value leaves the set unchanged, so
        // an id added earlier stays non-consumable.
        if(consumable == 0) {
            nonConsumableIds.put(aId, aId);
        }
        pendingProductId = aId;
        busy = true;
        // The result arrives later in purchaseListener, and busy stays true until then.
        billingHelper.launchPurchaseFlow(activity, aId, requestCode, purchaseListener, developerPayload);
    }
    
    /**
     * Hands the host activity's result to the helper; initialize must have run first, or
     * billingHelper is null and this throws a NullPointerException.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        billingHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    private void cachePurchase(InventoryItem aPurchase) {
        try {
            // Rebuilds the item from its type, JSON and signature. If parsing fails, the stack
            // trace is printed and any earlier cached entry for that SKU stays.
            InventoryItem item = new InventoryItem(aPurchase.getItemType(), aPurchase.getOriginalJson(), aPurchase.getSignature());
            purchases.put(aPurchase.getSku(), item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Cocos2d-x receives only the id, success and already-purchased flags. Unity receives
     * currency, orderId and token but not isAlreadyPurchased. Callers pass the receipt JSON and
     * the signature as orderId and token.
     */
    private void sendPurchaseResult (final String pId, final Boolean success, final String currency, final String orderId, final String token, final Boolean isAlreadyPurchased) {
        if(AdPlugIn.call_type == CallType.CALLTYPE_CALLBYCOCOS2DX) {
            AdPlugIn.nativePurchaseID(pId, success, isAlreadyPurchased);
        } else if(AdPlugIn.call_type == CallType.CALLTYPE_CALLBYUNITY) {
            if(AdPlugIn.callbackinterfaceforunity != null) {
                AdPlugIn.callbackinterfaceforunity.onPurchaseIDListener(pId, success, currency, orderId, token);
            } else {
                Log.e("IAPCLASS unity", "AdPlugIn.callbackinterfaceforunity == null");
            }
        } else {
            Log.e("IAPCLASS", "NO CALL TYPE");
        }
    }
    
    /**
     * Sends the price result through the same call_type dispatch as sendPurchaseResult.
     */
    private void sendProductPrice (final String pId, final String msg, final String price, final boolean success) {
        if(AdPlugIn.call_type == CallType.CALLTYPE_CALLBYCOCOS2DX) {
            AdPlugIn.nativeGetProductPrice(pId, msg, price, success);
        } else if(AdPlugIn.call_type == CallType.CALLTYPE_CALLBYUNITY) {
            if(AdPlugIn.callbackinterfaceforunity != null) {
                AdPlugIn.callbackinterfaceforunity.onGetProductPriceListener(pId, msg, price, success);
            } else {
                Log.e("IAPCLASS unity", "AdPlugIn.callbackinterfaceforunity == null");
            }
        } else {
            Log.e("IAPCLASS", "NO CALL TYPE");
        }
    }	
	    
}
