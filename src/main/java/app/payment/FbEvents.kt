/*
 * Reports trial starts and subscriptions to the Facebook app events SDK. The price is the event
 * value, and the order id and currency are passed as parameters. One logger is kept in the
 * companion and shared by both calls. Whichever call runs first creates it and also turns on
 * automatic app event logging, and later calls reuse it.
 */
package app.payment

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

class FbEvents {
    companion object {
        private var appEventsLogger: AppEventsLogger? = null

        var logger: AppEventsLogger?
            get() = appEventsLogger
            set(value) {
                appEventsLogger = value
            }

        fun logStartTrial(order_id: String?, currency: String?, price: Double, activity: Activity?) {
            // The logger is built only once, from the activity passed on that first call. The
            // activity given to any later call is not used.
            if (logger == null) {
                FacebookSdk.setAutoLogAppEventsEnabled(true)
                logger = AppEventsLogger.newLogger(activity)
            }
            val params = Bundle()
            params.putString("fb_order_id", order_id)
            params.putString("fb_currency", currency)
            logger!!.logEvent("StartTrial", price, params)
            Log.e("AppEventsLogger", "StartTrial : orderId:$order_id,currency：$currency,price:$price")
        }

        fun logSubscribe(order_id: String?, currency: String?, price: Double, activity: Activity?) {
            if (logger == null) {
                FacebookSdk.setAutoLogAppEventsEnabled(true)
                logger = AppEventsLogger.newLogger(activity)
            }
            val params = Bundle()
            params.putString("fb_order_id", order_id)
            params.putString("fb_currency", currency)
            logger?.logEvent("Subscribe", price, params)
            Log.e("AppEventsLogger", "Subscribe : orderId:$order_id,currency：$currency,price:$price")
        }
    }
}
