/*
 * Holds one purchase record parsed from a JSON string, with productId, price, type, title and
 * description copied out as strings; transactionId and resultCode are not filled here and keep
 * their defaults.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MRGSPurchaseItem
{
    @Nullable public String sku = null;
    @Nullable public String price = null;
    @Nullable public String title = null;
    @Nullable public String type = null;
    @Nullable public String description = null;
    @Nullable private CustomMap dictionary = null;
    @Nullable public String transactionId= null;
    /**
     * -1 means no result code has been set.
     */
    public int resultCode = -1;

    /**
     * Each field is cast to String, so a key holding a value of another type makes the cast fail;
     * the parsed map is kept in the private dictionary field.
     */
    @NotNull
    public static MRGSPurchaseItem createWithPurchaseInfo(String purchaseInfo) {

        MRGSPurchaseItem purchase = new MRGSPurchaseItem();
        purchase.dictionary = MRGSJson.mapWithString(purchaseInfo);
        purchase.sku = (String)purchase.dictionary.valueForKey("productId");
        purchase.price = (String)purchase.dictionary.valueForKey("price");
        purchase.type = (String)purchase.dictionary.valueForKey("type");
        purchase.title = (String)purchase.dictionary.valueForKey("title");
        purchase.description = (String)purchase.dictionary.valueForKey("description");
        return purchase;
    }
}
