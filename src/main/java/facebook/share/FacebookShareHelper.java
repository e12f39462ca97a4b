/*
 * Wraps the Facebook share dialog for one activity. share() initializes the SDK, builds a fresh
 * CallbackManager and ShareDialog, and registers the caller's callback on them. The activity must
 * then forward its results through onActivityResult so that the registered callback receives them.
 */
package facebook.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

/**
 * Facebook Share工具类
 */

public class FacebookShareHelper{
    public ShareDialog shareDialog;
    public CallbackManager callbackManager;
    public FacebookCallback<Sharer.Result> callback;

    public Activity activity;
    public FacebookShareHelper(@NonNull Activity activity){
        this.activity = activity;
    }

    /**
     * 执行分享操作
     *
     * @param callback 分享结果回调
     */
    public void share(FacebookCallback<Sharer.Result> callback) {
        FacebookSdk.sdkInitialize(activity);
        // A new manager is made on every call, so results only reach the callback from the most
        // recent share().
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback( callbackManager, callback);
        this.callback = callback;
        try {
            activity.getPackageManager().getApplicationInfo("", 8192);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享结果回传
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        // callbackManager is only set by share(), so calling this before share() throws a
        // NullPointerException.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

}
