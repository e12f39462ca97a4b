/*
 * Declares the list-screen callback that receives loaded WelraRel entries or an error code,
 * extending PayContract.PayView.
 */
package app.welrarel;

import com.cylerix.core.api.entities.WelraRelEntities;

import java.util.List;

import app.pay.contract.PayContract;

public interface WelraRelListView extends PayContract {
    interface WelraRelListCallback extends PayContract.PayView {
        void onSuccess(List<WelraRelEntities.Entities> list);

        void onError(int code);
    }
}
