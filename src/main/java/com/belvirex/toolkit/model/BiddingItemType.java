/*
 * Two constants, NATIVE and NORMAL, that tell the kinds of bidding item apart.
 */
package com.belvirex.toolkit.model;

public enum BiddingItemType {
    NATIVE,
    NORMAL
}
