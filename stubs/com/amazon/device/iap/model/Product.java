/*
 * Unlike Amazon's Product, it has no product type or icon URL.
 */
package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon's in-app purchasing (a billing service, not rebuilt): one catalogue entry.
 */
public class Product {

    private final String sku;
    private final String title;
    private final String description;
    private final String price;
    private final int coinsReward;

    public Product(String sku, String title, String description, String price, int coinsReward) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.coinsReward = coinsReward;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public int getCoinsReward() {
        return coinsReward;
    }
}
