package app.billing.listener;

import com.syvitia.googlepay.GoogleBillingUtil;

/**
 * What GoogleBillingUtil tells a registered listener; isSelf is true for the listener whose tag
 * started the call. Override what is needed.
 */
public abstract class OnGoogleBillingListener {
    public void onSetupSuccess(boolean isSelf) {
    }

    public void onFail(GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, String errorMessage, boolean isSelf) {
    }
}
