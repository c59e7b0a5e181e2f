/*
 * Every field has a getter and a setter.
 */
package com.weltario.play.googlepay;

/**
 * A product's details from Google Play, handed to the game by querySkuLocalPrice.
 */
public class SkuLocalDetails {
    private String sku;
    private String type;
    /**
     * price is the formatted text for display. priceAmountMicros is the same amount in millionths
     * of the currency unit, so 1.99 is 1990000. Arithmetic should use the micros together with
     * priceCurrencyCode, not the text.
     */
    private String price;
    private String title;
    private String description;
    private String priceCurrencyCode;
    private long priceAmountMicros;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }
}
