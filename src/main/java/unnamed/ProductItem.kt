package unnamed

import com.android.billingclient.api.ProductDetails

/** A store product as Billing.queryProductDetails lists it. */
class ProductItem(val details: ProductDetails?)
