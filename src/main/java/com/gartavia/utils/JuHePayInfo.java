/*
 * Holds the immutable order details that the game passes to a channel's pay call. In the Baidu
 * container a price of "6" becomes 600 cents, and the order id travels as the order's extInfo.
 */
package com.gartavia.utils;

public class JuHePayInfo {
    private final String juHeOrderId;
    private final String productName;
    private final String productPrice;

    /** productPrice: a whole number in main units, e.g. "6". */
    public JuHePayInfo(String juHeOrderId, String productName, String productPrice) {
        this.juHeOrderId = juHeOrderId;
        this.productName = productName;
        this.productPrice = productPrice;
    }

    public String getJuHeOrderId() {
        return this.juHeOrderId;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getProductPrice() {
        return this.productPrice;
    }
}
