package unnamed

/** Posted on the app's EventBus when a purchase is paid. */
class PurchaseSuccessEvent(val productId: String)
