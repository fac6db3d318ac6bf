/*
 * A mutable item with a type, a skip flag and a price; only the price takes part in ordering.
 */
package com.belvirex.toolkit.model;

import androidx.annotation.NonNull;

/**
 * One ad type in AdsRewarded's bidding list. Sorting puts the highest recorded price first; items
 * with equal prices keep their order.
 */
public class BiddingItem implements Comparable<BiddingItem> {
    private final BiddingItemType m_type;
    private boolean m_skip = false;
    private double m_price = 0.0;

    public BiddingItem(@NonNull BiddingItemType type) {
        m_type = type;
    }

    public BiddingItemType getType() {
        return m_type;
    }

    public boolean skip() {
        return m_skip;
    }

    public void setSkip(boolean skip) {
        m_skip = skip;
    }

    public void setPrice(double price) {
        m_price = price;
    }

    @Override
    public int compareTo(@NonNull BiddingItem other) {
        // The arguments are swapped for descending order: with this at 0.5 and other at 1.2 the
        // result is positive, so this sorts after other.
        return Double.compare(other.m_price, m_price);
    }
}
