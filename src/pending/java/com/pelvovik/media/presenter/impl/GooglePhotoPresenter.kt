/*
 * Signs a user into Google Photos and turns their library into a list of GooglePhotoInfo entries
 * for the view. googleLogin posts the authorization code to the OAuth token endpoint. If the
 * access token is not empty, it saves the token, shows loading and calls loadMediaItems from the
 * HTTP callback. loadMediaItems builds credentials from that token, pages through every media
 * item, keeps photos or ready videos according to type, and hands the list to the view. Errors end
 * in view.onLoginFailed, while a null listing ends in showEmpty(true).
 */
package com.pelvovik.media.presenter.impl

import android.text.TextUtils

import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.utils.FileUtil
import com.google.api.gax.core.FixedCredentialsProvider
import com.google.auth.Credentials
import com.google.auth.oauth2.AccessToken
import com.google.auth.oauth2.UserCredentials
import com.google.photos.library.v1.PhotosLibraryClient
import com.google.photos.library.v1.PhotosLibrarySettings
import com.google.photos.types.proto.MediaMetadata
import com.google.photos.types.proto.Video
import com.google.photos.types.proto.VideoProcessingStatus
import com.pelvovik.model.GooglePhotoInfo
import com.alvaza.VirtualVideo

import lib.app.media.google.IGooglePhotoPresenter
import lib.app.util.PathUtils
import lib.app.util.ProjectDir
import lib.base.util.LogUtil
import lib.http.client.FormBodyBuilder
import lib.http.client.HttpCallback
import lib.http.client.HttpClient
import lib.http.client.HttpRequest
import lib.http.client.HttpResponse
import lib.http.client.RequestBody
import lib.ui.kit.mvp.base.BasePresenter
import task.DelayTask

import java.io.File
import java.io.IOException
import java.util.concurrent.Callable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

class GooglePhotoPresenter(
    val view: IGooglePhotoPresenter.IView
) : BasePresenter(), IGooglePhotoPresenter {


    /**
     * type selects what loadMediaItems keeps: 0 keeps photos and videos, 1 keeps only videos, 2
     * keeps only photos. suffixList is passed through unchanged to filter photo extensions.
     */
    override fun googleLogin(code: String, type: Int, suffixList: java.util.ArrayList<String>?) {

        GlobalScope.launch(Dispatchers.Main) {
            val okHttpClient = HttpClient()

            val formBuilder = FormBodyBuilder()
            // Form fields of an authorization-code exchange, where code is the one-time code from
            // the user's sign-in.
            formBuilder.add("grant_type", "authorization_code")
            formBuilder.add("client_id", "YOUR_GOOGLE_CLIENT_ID")
            formBuilder.add("client_secret", "YOUR_GOOGLE_CLIENT_SECRET")
            formBuilder.add("redirect_uri", "")
            formBuilder.add("code", code)
            val mRequestBody: RequestBody = formBuilder.build()

            val requestBuilder = HttpRequest.Builder()
            requestBuilder.url("https://www.googleapis.com/oauth2/v4/token")
            requestBuilder.post(mRequestBody)
            val mRequest: HttpRequest = requestBuilder.build()

            // enqueue returns at once, and the callback below runs when the token response or a
            // transport error arrives.
            okHttpClient.newCall(mRequest).enqueue(object : HttpCallback {
                override fun onResponse(response: HttpResponse) {
                    try {
                        // optString returns an empty string when "access_token" is absent, so such
                        // a body takes the onLoginFailed branch. A body that is not JSON throws
                        // JSONException, which is printed and reported as onLoginFailed.
                        val accessToken = JSONObject(response.body().string()).optString("access_token")

                        if (!TextUtils.isEmpty(accessToken)) {
                            // The token is saved before listing, so ProjectDir keeps it even if
                            // loadMediaItems later fails.
                            AgentEvent.report("add_google_success")
                            ProjectDir.saveGoogleToken(accessToken)
                            view.onShowLoading()
                            loadMediaItems(accessToken, type, suffixList)
                        } else {
                            view.onLoginFailed()
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                        view.onLoginFailed()
                    }
                }

                // A network or I/O failure of the token request is reported the same way as a
                // missing token.
                override fun onFailure(
                    request: HttpRequest,
                    e: IOException
                ) {
                    view.onLoginFailed()
                }
            })
        }
    }


    /**
     * Wraps an already issued access token with a null expiry in UserCredentials, so the Photos
     * client sends that token rather than fetching its own.
     */
    fun buildCredentials(token: String): Credentials {
        val accessToken = AccessToken(token, null)

        return UserCredentials.newBuilder()
            .setClientId("YOUR_GOOGLE_CLIENT_ID")
            .setClientSecret("YOUR_GOOGLE_CLIENT_SECRET")
            .setAccessToken(accessToken)
            .build()
    }

    /**
     * Runs synchronously on the calling thread, which from googleLogin is the HTTP callback's
     * thread, and fetches every page before the view is told anything.
     */
    override fun loadMediaItems(token: String, type: Int, suffixList: java.util.ArrayList<String>?) {

        val credentials = buildCredentials(token)

        var libraryClient: PhotosLibraryClient? = null
        try {
            // If initialize throws, the catch turns that into onLoginFailed, as it does for any
            // error while iterating. finally closes the client whenever one was created.
            libraryClient = PhotosLibraryClient
                .initialize(
                    PhotosLibrarySettings.newBuilder()
                        .setCredentialsProvider(FixedCredentialsProvider.create(credentials))
                        .build()
                )
            val response = libraryClient?.listMediaItems()

            val photos: ArrayList<GooglePhotoInfo> = ArrayList()
            if (response != null) {
                // iterateAll fetches further pages as the loop advances, so the loop covers the
                // whole library and not just the first page.
                for (item in response.iterateAll()) {
                    val extension = FileUtil.getFileExtension(item.filename)
                    val mediaInfo = GooglePhotoInfo()

                    // This base-URL suffix asks Google Photos for a thumbnail bounded to 480 by
                    // 480.
                    mediaInfo.icon = item.baseUrl + "=w480-h480"
                    // The index is the item id's hash widened to Long, so it can be negative and
                    // two ids may share it. It also names the cached local file.
                    mediaInfo.index = item.id.hashCode().toLong()
                    mediaInfo.sortId = extension
                    // Index and sortId are joined with no separator, e.g. index 123 and extension
                    // "jpg" give "<googlePhotoPath>/123jpg".
                    val localPath = PathUtils.getGooglePhotoPath() + "/" + mediaInfo.index.toString() + mediaInfo.sortId
                    // Items with no metadata or no file extension are skipped entirely.
                    if (item.hasMediaMetadata() && !TextUtils.isEmpty(extension)) {
                        val mediaMetadata: MediaMetadata = item.mediaMetadata
                        // With type 1 a photo falls through to the video branch, where hasVideo is
                        // false, so the photo is dropped.
                        if (mediaMetadata.hasPhoto() && (type == 2 || type == 0)) {
                            //照片
                            if (!isFilterSuffix(extension, suffixList)) {
                                // path is set only when a cached copy already exists on disk;
                                // otherwise it keeps GooglePhotoInfo's default.
                                if (File(localPath).exists()) {
                                    mediaInfo.path = localPath
                                }
                                // "=d" requests the original photo bytes, and "=dv" below requests
                                // the video bytes.
                                mediaInfo.url = item.baseUrl + "=d"
                                mediaInfo.isVideo = 0
                                photos.add(mediaInfo)
                            }
                        } else if (mediaMetadata.hasVideo()) {
                            //视频
                            val video: Video = mediaMetadata.video
                            // Videos that are not READY are left out whatever type asks for.
                            if (video.status == VideoProcessingStatus.READY && (type == 1 || type == 0)) {
                                mediaInfo.url = item.baseUrl + "=dv"
                                if (File(localPath).exists()) {
                                    mediaInfo.path = localPath
                                    // Duration is read only from a cached file, so an uncached
                                    // video keeps its default times. The getMediaInfo result is
                                    // multiplied by 1000 and truncated to Long.
                                    mediaInfo.times = (VirtualVideo.getMediaInfo(
                                        mediaInfo.path,
                                        null
                                    ) * 1000).toLong()
                                }
                                mediaInfo.isVideo = 1
                                photos.add(mediaInfo)
                            }
                        }
                    }
                }

                // The list goes to DelayTask with UI_EXECUTOR, so the view calls run on that
                // executor rather than on this thread.
                DelayTask.call(Callable<Any?> {
                    view.onMediaListLoaded(photos)
                    view.showEmpty(false)
                    null
                }, DelayTask.UI_EXECUTOR)
            } else {
                LogUtil.log("googleLogin", "googleLogin3")
                // A null listing is shown as an empty library, not as a login failure.
                view.showEmpty(true)
            }
        } catch (e: Exception) {
            view.onLoginFailed()
        } finally {
            libraryClient?.close()
        }
    }

    /**
     * Returns true when the extension ends with one of the given suffixes.
     */
    fun isFilterSuffix(exspansion: String, list: java.util.ArrayList<String>?): Boolean {
        // An empty extension, a null list or an empty list all give false, so nothing is filtered.
        // For example, "jpeg" with ["peg"] gives true.
        if (!TextUtils.isEmpty(exspansion) && list != null && !list.isEmpty()) {
            for (strSuffix in list) {
                if (exspansion.endsWith(strSuffix)) {
                    return true
                }
            }
        }
        return false
    }

}
