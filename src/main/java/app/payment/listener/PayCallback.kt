/*
 * Contract for reporting purchase outcomes, restores, billing connection changes, errors and order
 * results with a response code.
 */
package app.payment.listener

interface PayCallback {
    fun onPurchaseResult(isSuccess: Boolean , msg:String? , hasAd:Boolean)
    fun onRestore()
    fun onConnected()
    fun onDisconnected()
    fun onError()
    fun onOrderResult(sku: String?, sign: String?, purchaseOrderId: String?, responseCode: Int)
}
