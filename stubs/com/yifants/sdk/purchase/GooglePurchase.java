/*
 * Stand-in for the purchase-verification SDK: a purchase as the verifier reports it.
 */
package com.yifants.sdk.purchase;

public class GooglePurchase {
}
