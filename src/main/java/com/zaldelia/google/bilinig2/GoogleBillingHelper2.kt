/*
 * Wraps one BillingClient so callers can connect, read purchases and history, load product
 * details, launch a purchase, and acknowledge or consume it. Each result reaches its lambda
 * through post on the main looper. Details loaded by queryDetails are cached so that purchase can
 * launch without a second query. The single pendingPurchase slot links launchBillingFlow to the
 * client's purchases-updated listener. None of the query or purchase methods call connectGoogle
 * themselves. There is no locking: state is touched both on the caller's thread and in the posted
 * blocks.
 */
package com.zaldelia.google.bilinig2

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * Google Play Billing for subscriptions ([setSubId]) and one-time products ([setInAppId]).
 * Every answer arrives through its callback on the main thread; when Play is not reachable the
 * answer is a failure with an empty list.
 */
abstract class GoogleBillingHelper2(context: Context) {
    /**
     * Bound to the main looper, so every callback runs on the main thread whatever thread the
     * client answers on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Called by onPurchasesUpdated before the pending purchase callback, with the raw response
     * code and a list that may be null.
     */
    private var purchasesUpdated: ((responseCode: Int, debugMessage: String?, purchases: List<Purchase>?) -> Unit)? = null
    /**
     * The callback of the purchase flow now running. Only one is held, and a later launch
     * overwrites it. It is cleared when onPurchasesUpdated takes it or when a launch fails.
     */
    private var pendingPurchase: ((Boolean, String?, List<Purchase>) -> Unit)? = null
    /**
     * Callers waiting on the one connection attempt in flight. finishConnect drains all of them
     * with the same result.
     */
    private val connectCallbacks = ArrayList<(Boolean, String?) -> Unit>()
    /**
     * True from startConnection until finishConnect's posted block runs. While it is true,
     * connectGoogle only queues its callback.
     */
    private var connecting = false
    /**
     * Keyed by product id and filled by each successful queryDetails, then read by purchase.
     * Nothing here removes entries.
     */
    private val productDetails = HashMap<String, ProductDetails>()

    /**
     * Built on the application context when there is one, so the client does not keep an activity.
     * Every purchase update goes to onPurchasesUpdated.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(context.applicationContext ?: context)
        .setListener { result, purchases -> onPurchasesUpdated(result, purchases) }
        .enablePendingPurchases()
        .build()

    /**
     * Read anew on each querySubGoodsDetails and each uncached subscription purchase. Its order
     * sets the order of the returned details.
     */
    abstract fun setSubId(): List<String>

    /**
     * Read anew on each queryInAppGoodsDetails and each uncached one-time purchase. Its order sets
     * the order of the returned details.
     */
    abstract fun setInAppId(): List<String>

    /**
     * Hears every purchase update first, whatever its outcome.
     */
    fun setPurchasesUpdated(listener: (responseCode: Int, debugMessage: String?, purchases: List<Purchase>?) -> Unit) {
        // Only one listener is kept, and a later call replaces it.
        purchasesUpdated = listener
    }

    /**
     * @return true when connected to Play
     */
    fun isConnecting(): Boolean = billingClient.isReady

    /**
     * Joins an attempt in flight instead of starting a second. For example, two calls made before
     * setup ends both land in connectCallbacks, only the first starts the connection, and both get
     * the same result.
     */
    fun connectGoogle(callback: (isSuccess: Boolean, msg: String?) -> Unit) {
        // Already connected: the answer is still posted, so it arrives later on the main thread
        // and not inside this call.
        if (billingClient.isReady) {
            post { callback(true, null) }
            return
        }
        connectCallbacks.add(callback)
        if (connecting) return
        connecting = true
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // Any response code other than OK counts as failure, and the debug message goes to
                // every waiter.
                finishConnect(result.responseCode == BillingClient.BillingResponseCode.OK, result.debugMessage)
            }

            override fun onBillingServiceDisconnected() {
                // A disconnect after a successful setup also comes here. With no waiters queued,
                // it only resets connecting.
                finishConnect(false, "Billing service disconnected")
            }
        })
    }

    /**
     * The list is copied and cleared before any callback runs. A callback that calls connectGoogle
     * again therefore queues for a new attempt instead of joining this loop.
     */
    private fun finishConnect(success: Boolean, msg: String?) {
        post {
            connecting = false
            val callbacks = ArrayList(connectCallbacks)
            connectCallbacks.clear()
            callbacks.forEach { it(success, msg) }
        }
    }

    fun queryValidPurchasesSub(cb: (Boolean, String?, List<Purchase>) -> Unit) =
        queryValidPurchases(BillingClient.ProductType.SUBS, cb)

    fun queryValidPurchasesInApp(cb: (Boolean, String?, List<Purchase>) -> Unit) =
        queryValidPurchases(BillingClient.ProductType.INAPP, cb)

    /**
     * Keeps only PURCHASED entries, so pending purchases are left out. On a non-OK code the list
     * is empty, but the debug message is still passed on.
     */
    private fun queryValidPurchases(type: String, cb: (Boolean, String?, List<Purchase>) -> Unit) {
        val params = QueryPurchasesParams.newBuilder().setProductType(type).build()
        billingClient.queryPurchasesAsync(params) { result, purchases ->
            val ok = result.responseCode == BillingClient.BillingResponseCode.OK
            val list = if (ok) purchases.orEmpty().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED } else emptyList()
            post { cb(ok, result.debugMessage, list) }
        }
    }

    fun queryHistoryInAppPurchases(cb: (Boolean, String?, List<PurchaseHistoryRecord>) -> Unit) =
        queryHistory(BillingClient.ProductType.INAPP, cb)

    fun queryHistorySubPurchases(cb: (Boolean, String?, List<PurchaseHistoryRecord>) -> Unit) =
        queryHistory(BillingClient.ProductType.SUBS, cb)

    /**
     * Records are passed on unfiltered. A null list with OK becomes empty.
     */
    private fun queryHistory(type: String, cb: (Boolean, String?, List<PurchaseHistoryRecord>) -> Unit) {
        val params = QueryPurchaseHistoryParams.newBuilder().setProductType(type).build()
        billingClient.queryPurchaseHistoryAsync(params) { result, records ->
            val ok = result.responseCode == BillingClient.BillingResponseCode.OK
            val list = if (ok) records.orEmpty() else emptyList()
            post { cb(ok, result.debugMessage, list) }
        }
    }

    /**
     * Details of the [setSubId] products, in that list's order.
     */
    fun querySubGoodsDetails(cb: (Boolean, String?, List<ProductDetails>) -> Unit) =
        queryDetails(BillingClient.ProductType.SUBS, setSubId(), cb)

    /**
     * Details of the [setInAppId] products, in that list's order.
     */
    fun queryInAppGoodsDetails(cb: (Boolean, String?, List<ProductDetails>) -> Unit) =
        queryDetails(BillingClient.ProductType.INAPP, setInAppId(), cb)

    /**
     * Returns and caches the details sorted by their position in ids. For example, ids [b, a] with
     * an answer [a, b] give [b, a]. An id not found in ids gets index -1 and sorts first.
     */
    private fun queryDetails(type: String, ids: List<String>, cb: (Boolean, String?, List<ProductDetails>) -> Unit) {
        // An empty id list fails at once without asking Play.
        if (ids.isEmpty()) {
            post { cb(false, "no product ids", emptyList()) }
            return
        }
        val products = ids.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        billingClient.queryProductDetailsAsync(params) { result, details ->
            val ok = result.responseCode == BillingClient.BillingResponseCode.OK
            val sorted = if (ok) details.orEmpty().sortedBy { ids.indexOf(it.productId) } else emptyList()
            post {
                // The cache is written before the caller sees the list, so a purchase started from
                // the callback finds the details cached.
                sorted.forEach { productDetails[it.productId] = it }
                cb(ok, result.debugMessage, sorted)
            }
        }
    }

    fun purchaseSubGoods(activity: Activity, productId: String, cb: (Boolean, String?, List<Purchase>) -> Unit) =
        purchase(activity, productId, BillingClient.ProductType.SUBS, cb)

    fun purchaseInAppGoods(activity: Activity, productId: String, cb: (Boolean, String?, List<Purchase>) -> Unit) =
        purchase(activity, productId, BillingClient.ProductType.INAPP, cb)

    /**
     * Uses cached details when present. Otherwise it queries the configured ids of this type plus
     * productId, so an unlisted id can still be found and the others get cached too. distinct
     * stops an id from being asked twice.
     */
    private fun purchase(activity: Activity, productId: String, type: String, cb: (Boolean, String?, List<Purchase>) -> Unit) {
        val known = productDetails[productId]
        if (known != null) {
            launch(activity, known, cb)
            return
        }
        val ids = (if (type == BillingClient.ProductType.SUBS) setSubId() else setInAppId()) + productId
        // The query's success flag is ignored; only whether productId came back decides. The
        // "unknown product" text is used only when Play sent no message.
        queryDetails(type, ids.distinct()) { _, msg, list ->
            val details = list.firstOrNull { it.productId == productId }
            if (details == null) cb(false, msg ?: "unknown product $productId", emptyList())
            else launch(activity, details, cb)
        }
    }

    private fun launch(activity: Activity, details: ProductDetails, cb: (Boolean, String?, List<Purchase>) -> Unit) {
        val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        if (details.productType == BillingClient.ProductType.SUBS) {
            // A subscription needs an offer token. The first offer in Play's list is the one used.
            val token = details.subscriptionOfferDetails?.firstOrNull()?.offerToken
            if (token == null) {
                post { cb(false, "no offer for ${details.productId}", emptyList()) }
                return
            }
            product.setOfferToken(token)
        }
        // Set before launching, because the purchases-updated listener can fire while the flow is
        // still on screen.
        pendingPurchase = cb
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(product.build())).build()
        val result = billingClient.launchBillingFlow(activity, params)
        // On a failed launch, cb is reported here only if no purchase update has already taken and
        // cleared it, so it is called once.
        if (result.responseCode != BillingClient.BillingResponseCode.OK && pendingPurchase === cb) {
            pendingPurchase = null
            post { cb(false, result.debugMessage, emptyList()) }
        }
    }

    /**
     * Success needs OK and at least one purchase; for example, OK with an empty list reports
     * false. With no launch pending, an update reaches only purchasesUpdated.
     */
    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        post {
            purchasesUpdated?.invoke(result.responseCode, result.debugMessage, purchases)
            val cb = pendingPurchase
            pendingPurchase = null
            val ok = result.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()
            cb?.invoke(ok, result.debugMessage, purchases ?: emptyList())
        }
    }

    /**
     * Acknowledges the purchase (already acknowledged ones count as done).
     */
    fun acknowledgeGoods(
        purchase: Purchase,
        resultListener: ((isSuccess: Boolean, responseCode: Int) -> Unit)?,
        productListener: ((productId: String, msg: String?, isSuccess: Boolean) -> Unit)?
    ) {
        // Only the first product id is reported. An empty products list gives an empty id.
        val productId = purchase.products.firstOrNull() ?: ""
        // Already acknowledged: success with OK is reported without calling Play.
        if (purchase.isAcknowledged) {
            post {
                resultListener?.invoke(true, BillingClient.BillingResponseCode.OK)
                productListener?.invoke(productId, null, true)
            }
            return
        }
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient.acknowledgePurchase(params) { result ->
            answer(result, productId, resultListener, productListener)
        }
    }

    /**
     * Consumes the purchase so the product can be bought again.
     */
    fun consumeAsyncGoods(
        purchase: Purchase,
        resultListener: ((isSuccess: Boolean, responseCode: Int) -> Unit)?,
        productListener: ((productId: String, msg: String?, isSuccess: Boolean) -> Unit)?
    ) {
        val productId = purchase.products.firstOrNull() ?: ""
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        // Consume runs whether or not the purchase was acknowledged. The token it returns is not
        // passed on.
        billingClient.consumeAsync(params) { result, _ ->
            answer(result, productId, resultListener, productListener)
        }
    }

    /**
     * Shared by acknowledge and consume. Success means OK, and either listener may be null. The
     * result listener is called before the product listener.
     */
    private fun answer(
        result: BillingResult,
        productId: String,
        resultListener: ((Boolean, Int) -> Unit)?,
        productListener: ((String, String?, Boolean) -> Unit)?
    ) {
        val ok = result.responseCode == BillingClient.BillingResponseCode.OK
        post {
            resultListener?.invoke(ok, result.responseCode)
            productListener?.invoke(productId, result.debugMessage, ok)
        }
    }

    /**
     * Every result in this class goes through here, including ones known before any Play call, so
     * each callback arrives later on the main thread.
     */
    private fun post(action: () -> Unit) {
        mainHandler.post(action)
    }
}
