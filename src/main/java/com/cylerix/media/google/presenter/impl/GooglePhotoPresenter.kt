/*
 * Exchanges an OAuth authorization code for an access token, then uses that token to list the
 * user's Google Photos library and turn the items into GooglePhotoInfo entries for the view
 * callback. Control runs from onPathsUpdated, which posts the token request, to its OkHttp
 * callback, and then to onPathsRemoved, which builds credentials with createCredentials, opens a
 * PhotosLibraryClient and walks every page of media items. The type argument picks which items are
 * kept: 0 keeps photos and videos, 2 keeps only photos and 1 keeps only videos, while filterList
 * removes photos whose extension ends with one of its entries. Every outcome reaches the view
 * field, which the constructor must set before any other method runs.
 */
package com.cylerix.media.google.presenter.impl

import android.text.TextUtils
import app.editor.log.UiLogger
import app.media.PathUtils
import app.media.StoragePathHolder
import l.d.n.photo.view.PhotoView2
import task.TaskRunner
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.utils.FileUtil
import com.cylerix.core.utils.VirtualUtils
import com.cylerix.model.GooglePhotoInfo
import com.google.api.gax.core.FixedCredentialsProvider
import com.google.auth.Credentials
import com.google.auth.oauth2.AccessToken
import com.google.auth.oauth2.UserCredentials
import com.google.photos.library.v1.PhotosLibraryClient
import com.google.photos.library.v1.PhotosLibrarySettings
import com.google.photos.types.proto.VideoProcessingStatus
import com.squareup.okhttp.Callback
import com.squareup.okhttp.FormEncodingBuilder
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable

/**
 * Presenter that the constructor ties to a single PhotoViewCallback; loading state, errors and the
 * finished list all go to that view.
 */
class GooglePhotoPresenter : DisposableLifecycleDelegate, PhotoView2 {
    override fun onPathsUpdated(token: String, type: Int, filterList: ArrayList<String>) {
        // The coroutine only builds the request and enqueues it; enqueue returns at once, and the
        // Callback below runs later when the call completes.
        GlobalScope.launch(Dispatchers.Main) {
            var client = OkHttpClient()
            // Exchange the authorization code for an access token
            val queryParams = FormEncodingBuilder()
            // Form body for the authorization_code grant: the token parameter is sent as the
            // one-time "code" to be exchanged.
            queryParams.add("grant_type", "authorization_code")
            queryParams.add("client_id", "YOUR_CLIENT_ID")
            queryParams.add("client_secret", "YOUR_CLIENT_SECRET")
            queryParams.add("redirect_uri", "")
            queryParams.add("code", token)
            var requestBody = queryParams.build()
            var request = Request.Builder()
            request.url("https://www.googleapis.com/oauth2/v4/token")
            request.post(requestBody)
            val request2 = request.build()
            client.newCall(request2).enqueue(object : Callback {
                // A network failure only hides the loading state, so no list is delivered.
                override fun onFailure(request: Request, e: IOException) {
                    view.hideLoading()
                }

                override fun onResponse(response: Response) {
                    try {
                        // An error reply from the token endpoint carries no access_token, so
                        // optString returns an empty string and the check below stops there; a
                        // body that is not JSON throws and ends in the catch.
                        var json = JSONObject(response.body().string())
                        val accessToken = json.optString("access_token")
                        if (TextUtils.isEmpty(accessToken)) {
                            view.hideLoading()
                            return
                        }
                        AgentEvent.report("add_google_success")
                        // The token is stored in StoragePathHolder.path before the library listing
                        // starts.
                        StoragePathHolder.path = accessToken
                        view.onShowLoading()
                        // The listing runs synchronously on the same callback thread with the new
                        // access token.
                        onPathsRemoved(accessToken, type, filterList)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        view.hideLoading()
                    }
                }
            })
        }
    }

    /**
     * Wraps the bare token in an AccessToken with a null expiration time, so the credentials carry
     * no expiry of their own.
     */
    fun createCredentials(token: String): Credentials {
        val accessToken = AccessToken(
            token,
            null,
        )
        val clientSecret = "YOUR_CLIENT_SECRET"

        val credentials = UserCredentials.newBuilder()
            .setClientId("YOUR_CLIENT_ID")
            .setClientSecret(clientSecret)
            .setAccessToken(accessToken)
            .build()
        return credentials
    }

    override fun onPathsRemoved(token: String, type: Int, filterList: ArrayList<String>) {
        val credentials = createCredentials(token)
        var photosLibraryClient: PhotosLibraryClient? = null
        try {
            val settings = PhotosLibrarySettings.newBuilder()
                .setCredentialsProvider(
                    FixedCredentialsProvider.create(credentials)
                )
                .build()
            // The client is closed in the finally block below, including after the early return
            // for a null response.
            photosLibraryClient = PhotosLibraryClient.initialize(settings)

            // iterateAll on the paged response walks every page, fetching later pages as the loop
            // advances.
            val response = photosLibraryClient?.listMediaItems()
            val dataInfoList = ArrayList<GooglePhotoInfo>()
            // A null response returns after calling setLoadingEnabled(true), without showing any
            // list.
            if (response == null) {
                UiLogger.logDebug("googleLogin", "googleLogin3")
                view.setLoadingEnabled(true)
                return
            }
            for (item in response.iterateAll()) {
                // The extension is stored as the sort id and appended to the cache path with no
                // separator added here.
                var fileExt = FileUtil.getFileExtension(item.filename)
                var info = GooglePhotoInfo()
                // Thumbnail of at most 480x480
                info.setIcon(item.baseUrl + "=w480-h480")
                // The index is the hash code of the item id. For example, a hash of 12345 gives
                // the path "<google photo dir>/12345" followed by the extension.
                info.setIndex(item.id.hashCode().toLong())
                info.setSortId(fileExt)
                val path =
                    PathUtils.getGooglePhotoDir() + "/" + info.getIndex().toString() + info.getSortId()
                // Items with no media metadata, or with an empty extension, are skipped.
                if (item.hasMediaMetadata()) {
                    if (!TextUtils.isEmpty(fileExt)) {
                        val media = item.mediaMetadata;
                        // Photos are kept for type 0 or 2, so type 1 drops them. The suffix filter
                        // applies only to photos.
                        if (media.hasPhoto() && (type == 2 || type == 0)) {
                            if (isExcludedBySuffix(fileExt, filterList)) {
                                continue
                            }
                            // The local path is set only when a copy already exists at the derived
                            // path; otherwise it stays unset and only the URL is usable.
                            if (File(path).exists()) {
                                info.setPath(path)
                            }
                            // "=d" downloads the original photo
                            info.setUrl(item.baseUrl + "=d")
                            info.setIsVideo(0)
                            dataInfoList.add(info)
                        } else if (media.hasVideo()) {
                            val video = media.video
                            // Videos whose processing status is anything other than READY are
                            // skipped for every type.
                            if (video.status == VideoProcessingStatus.READY) {
                                if (type == 1 || type == 0) {
                                    // "=dv" downloads the video
                                    info.setUrl(item.baseUrl + "=dv")
                                    if (File(path).exists()) {
                                        info.setPath(path)
                                        // When a local copy exists, the duration from VirtualUtils
                                        // is multiplied by 1000 and truncated to a Long.
                                        info.setTimes(
                                            (VirtualUtils.getVideoDuration(info.getPath()) * 1000).toLong()
                                        )
                                    }
                                    info.setIsVideo(1)
                                    dataInfoList.add(info)
                                }

                            }
                        }
                    }
                }
            }
            // The finished list is handed to the view on the UI executor, followed by
            // setLoadingEnabled(false).
            TaskRunner.call(Callable<Any?> {
                view.showGooglePhotos(dataInfoList)
                view.setLoadingEnabled(false)
                return@Callable null
            }, TaskRunner.UI_THREAD_EXECUTOR)
        } catch (e: Exception) {
            // Any failure while building the client or listing items only hides the loading state.
            view.hideLoading()
        } finally {
            photosLibraryClient?.close()
        }


    }


    /**
     * Returns true when the extension ends with any entry of the list. An empty extension or a
     * null or empty list gives false. For example, "jpeg" with the list ["peg"] is excluded.
     */
    fun isExcludedBySuffix(exspansion: String, list: java.util.ArrayList<String>?): Boolean {
        if (!TextUtils.isEmpty(exspansion) && !list.isNullOrEmpty()) {
            val it: Iterator<String> = list.iterator()
            while (it.hasNext()) {
                val next = it.next()
                if (exspansion.endsWith(next)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Assigned in the constructor, which is the only constructor.
     */
    lateinit var view: PhotoView2.PhotoViewCallback

    public constructor(view: PhotoView2.PhotoViewCallback) : super() {
        this.view = view;
    }


}
