/*
 * Mutable record of one product's id and queried price fields.
 */
package com.calvonia.adplugin;

public class ProductInfo {

    public String productId = "";
    public String price = "";
    public String currency = "";
    public int priceMicros = 0;
}
