/*
 * Not a stand-in: a bridge into the Play Billing library's package, whose ProductDetails constructor
 * (from the store's JSON) is package-private. PlayBillingStub builds its products with it.
 */
package com.android.billingclient.api

fun productDetailsOf(json: String): ProductDetails = ProductDetails(json)
