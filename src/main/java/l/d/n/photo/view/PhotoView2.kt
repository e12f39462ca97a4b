/*
 * Contract with calls that update or remove path lists for a token and type, and a callback for
 * loading state and Google Photos items.
 */
package l.d.n.photo.view

import app.ui.lifecycle.LifecycleListener
import com.cylerix.model.GooglePhotoInfo

interface PhotoView2 : LifecycleListener {
    fun onPathsUpdated(token: String, type: Int, filterList: ArrayList<String>)

    fun onPathsRemoved(token: String, type: Int, filterList: ArrayList<String>)

    interface PhotoViewCallback {
        fun onShowLoading()

        fun hideLoading()

        fun setLoadingEnabled(isEnabled: Boolean)

        fun showGooglePhotos(list: ArrayList<GooglePhotoInfo>)
    }
}
