/*
 * Holds one app-wide billing helper, created lazily from the application context. The helper
 * declares three subscription ids and three in-app tip ids, and forwards every purchase update to
 * a purchase verifier. A wrapper buys an in-app item, hands the result to the caller, then
 * consumes each returned purchase so it can be bought again.
 */
package com.ixtafen.color.crystal.tinting.google

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.Purchase
import com.ixtafen.color.crystal.tinting.base.MainApplication
import com.zaldelia.google.bilinig2.GoogleBillingHelper2
import com.yifants.sdk.purchase.GooglePurchase
import com.yifants.sdk.purchase.VerifyPurchaseUtil

class GoogleBillingUtil {

    companion object{

        /**
         * Created on the first googleBilling() call, so MainApplication.CONTEXT must already be
         * set by then.
         */
        private val mGoogleBilling: GoogleBilling by lazy { GoogleBilling(MainApplication.CONTEXT) }

        fun googleBilling(): GoogleBilling{
            return mGoogleBilling
        }

        const val SUBS_WEEKLY_ID = "weekly"
        const val SUBS_MONTHLY_ID = "monthly"
        const val SUBS_YEARLY_ID = "yearly"

        const val INAPP_TIP_FIRST_ID = "tip_level1"
        const val INAPP_TIP_SECOND_ID = "tip_level2"
        const val INAPP_TIP_THREE_ID = "tip_level3"

    }

    class GoogleBilling(context: Context):GoogleBillingHelper2(context){
        init {
            // The verifier is built once per helper with a maximum verify time of 10. Both
            // listener callbacks are empty, so verification outcomes are not acted on in this
            // class.
            val verifyPurchaseUtil = VerifyPurchaseUtil.getInstance().setMaxVerifyTime(10).setOnVerifyPurchaseListener(object :
                VerifyPurchaseUtil.OnVerifyPurchaseListener {
                override fun onVerifyFinish(purchase: GooglePurchase?) {
                }

                override fun onVerifyError(errorCode: Int, purchase: GooglePurchase?) {
                }
            }).build(context)
            // Each update's response code and purchases go to the verifier; the middle argument is
            // ignored.
            setPurchasesUpdated { responseCode, _, purchases ->
                verifyPurchaseUtil.verifyPurchase(responseCode, purchases)
            }
        }

        /**
         * Subscription ids handed to the base helper, in weekly, monthly, yearly order.
         */
        override fun setSubId(): List<String> {
            val arr = ArrayList<String>()
            arr.add(SUBS_WEEKLY_ID)
            arr.add(SUBS_MONTHLY_ID)
            arr.add(SUBS_YEARLY_ID)
            return arr
        }

        override fun setInAppId(): List<String> {
            val arr = ArrayList<String>()
            arr.add(INAPP_TIP_FIRST_ID)
            arr.add(INAPP_TIP_SECOND_ID)
            arr.add(INAPP_TIP_THREE_ID)
            return arr
        }

        /**
         * The caller is told the result before consumption starts, so the purchases it sees are
         * still unconsumed; msg is dropped.
         */
        fun purchaseInAppGoodsConsumeAsync(activity: Activity, skuId: String, purchaseResult:(Boolean, List<Purchase>) -> Unit){
            purchaseInAppGoods(activity, skuId){success, msg, purchases ->
                purchaseResult(success, purchases)
                if(success){
                    purchases.forEach {
                        // Each purchase is consumed asynchronously, and neither callback passes
                        // its outcome back to purchaseResult.
                        consumeAsyncGoods(it, {consumed, code ->
                        }){sku, message, consumed ->

                        }
                    }
                }
            }
        }

    }
}
