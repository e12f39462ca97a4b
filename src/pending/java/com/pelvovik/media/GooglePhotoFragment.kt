/*
 * Shows the user's Google Photos in a three-column grid, or a Google sign-in panel when there is
 * no stored token or no network. The host activity must supply the item-action listener and scroll
 * callback in onAttach, because initView reads them as soon as the view is built. On setup, a
 * stored token starts a delayed background load through the presenter. Otherwise the sign-in
 * button builds a GoogleApiClient and passes it to the host, and a sign-in result returns through
 * handleSignInResult. The presenter reports back through showData, onLoadFailed and onShowLoading,
 * and each of these submits its view changes to DelayTask.MAIN.
 */
package com.pelvovik.media

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.push.PushHelper
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.pelvovik.R
import com.pelvovik.media.adapter.GoogleSelectAdapter
import com.pelvovik.media.adapter.MediaListAdapter
import com.pelvovik.media.presenter.impl.GooglePhotoPresenter
import com.pelvovik.model.GooglePhotoInfo
import com.pelvovik.model.ImageItem
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.shuyu.gsyvideoplayer.utils.NetworkUtils
import com.alvaza.models.MediaObject
import kotlinx.android.synthetic.main.fragment_google_photo.*
import tasks.DelayTask
import base.common.ui.anim.AnimUtils
import base.common.media.select.event.gallery.callback.FragmentScrollCallback
import base.util.display.DensityUtils
import base.project.page.model.MaterialItem
import base.project.page.contract.GooglePhotoContract
import base.project.settings.AccountSettings

/**
 * Implements OnConnectionFailedListener so that the auto-managed client built in initView can
 * report failures here, and any such failure switches back to the sign-in panel.
 */
class GooglePhotoFragment : BaseFragment<GooglePhotoContract>(), GooglePhotoContract.View, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Assigned in onAttach and read in initView and by the sign-in button, so it must be set
     * before the view is created.
     */
    private lateinit var iAdapterListener: MediaListAdapter.OnItemActionListener
    private var loader: FragmentScrollCallback? = null
    private var selectAdapter: GoogleSelectAdapter? = null
    /**
     * Null when the host does not implement SelectionListener. In that case onItemSelected gets a
     * null check state, no branch matches, and the toggle stands.
     */
    private var selectListener: BaseSelectFragment.SelectionListener? = null
    /**
     * Starts at 0 and changes only through setFilter. It is read when the background load or
     * googleLogin actually runs, so a setFilter call made before the 600 ms delay ends still takes
     * effect.
     */
    private var filterType = 0
    private var filterList: ArrayList<String>? = null
    /**
     * Built lazily in initView or on the first button tap, and released in onDestroyView.
     */
    private var googleApiClient: GoogleApiClient? = null

    /**
     * Hides the loader and returns to the sign-in panel. The work is posted to DelayTask.MAIN
     * because loadWithToken is started from a DelayTask.BACKGROUND continuation.
     */
    override fun onLoadFailed() {
        DelayTask.submit({
            hidePageLoading()
            setLoginVisible(true)
        }, DelayTask.MAIN)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_google_photo, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * Scans the adapter data in order and converts the first entry whose path equals the argument.
     * Returns null for an empty path, a missing adapter or missing data, or no match.
     */
    fun findItemByPath(path: String?): ImageItem? {
        if (!TextUtils.isEmpty(path)) {
            selectAdapter?.let { selectAdapter ->
                selectAdapter.data?.let { googlePhotoInfos ->
                    for (info in googlePhotoInfos) {
                        if (info.path == path) {
                            return selectAdapter.toImageItem(info)
                        }
                    }
                }
            }
        }

        return null
    }

    /**
     * Each of the first two casts throws ClassCastException if the host does not implement that
     * interface. SelectionListener is optional and is checked with is.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        iAdapterListener = context as MediaListAdapter.OnItemActionListener
        loader = context as FragmentScrollCallback
        if (context is BaseSelectFragment.SelectionListener) {
            selectListener = context
        }
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        setLoginVisible(true)
    }

    /**
     * Stops auto-management against the same activity before disconnecting, so that a rebuilt view
     * can register a new auto-managed client on that activity.
     */
    override fun onDestroyView() {
        googleApiClient?.let {
            it.stopAutoManage(requireActivity())
            it.disconnect()
        }
        googleApiClient = null
        super.onDestroyView()
    }

    fun getIAdapterListener(): MediaListAdapter.OnItemActionListener {
        return iAdapterListener
    }

    /**
     * Slides llTitle from 54 dp below its place back to 0 over 350 ms. hideTitleAnimation runs the
     * reverse translation.
     */
    fun showTitleAnimation() {
        AnimUtils.translateIn(llTitle, true, 350, 0, null, floatArrayOf(DensityUtils.dp2px(54f).toFloat(), 0f))
    }

    internal fun initView(view: View) {
        if (!iAdapterListener.hasPadding()) {
            view.setPadding(0, 0, 0, 0)
        }
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", false /* ForceRefresh */)
                .requestScopes(Scope("https://www.googleapis.com/auth/photoslibrary.readonly"))
                .build()
        // Shows the sign-in panel when there is no token or no network. The client is built only
        // if Play services are available. If building it throws, googleApiClient stays null, and
        // the button tap tries to build it again.
        if (TextUtils.isEmpty(AccountSettings.getToken()) || !NetworkUtils.isAvailable(safeActivity)) {
            setLoginVisible(true)
            if (PushHelper.isGoogleServiceAvailable(safeActivity)) {
                val signInClient = GoogleSignIn.getClient(safeActivity, gso) //谷歌登录
                try {
                    googleApiClient = GoogleApiClient.Builder(safeActivity)
                            .enableAutoManage(safeActivity, this)
                            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                            .build()
                } catch (e: Exception) {
                }

            }
        } else {
            setLoginVisible(false)
            showPageLoading()
            // The !! depends on the token passing the non-empty check at 126. The load starts
            // after 600 ms on the background executor.
            DelayTask.delay(600).continueWithCallback({
                supportPresenter.loadWithToken(AccountSettings.getToken()!!, filterType, filterList)
                null
            }, DelayTask.BACKGROUND)
        }
        rlGoogle.setOnClickListener(null)
        // Does nothing without Play services. Otherwise it makes sure a client exists, reports the
        // event, and hands the client to the host.
        btnGoogle.setOnClickListener {
            if (!PushHelper.isGoogleServiceAvailable(safeActivity)) {
                return@setOnClickListener
            }
            if (googleApiClient == null) {
                googleApiClient = GoogleApiClient.Builder(safeActivity)
                        .enableAutoManage(safeActivity, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build()
            }
            AgentEvent.report("add_google")
            iAdapterListener.onAddGoogle(googleApiClient!!)
        }

        ptrFrame.setEnableLoadMore(false)
        ptrFrame.setEnableRefresh(false)
        ptrFrame.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onHeaderMoving(header: RefreshHeader, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
            }

            // Asks the host to reload, then closes the header at once without waiting for that
            // reload.
            override fun onRefresh(refreshLayout: RefreshLayout) { //下拉从新刷新
                loader?.refresh()
                ptrFrame.finishRefresh()
            }
        })
        val manager = GridLayoutManager(context, 3)
        viewRecycler.layoutManager = manager
        selectAdapter = GoogleSelectAdapter(activity)
        // The footer is created 1 px tall and then set to 125 dp, which leaves that much blank
        // space after the last grid row.
        val foot = View(context)
        foot.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
        val lp = foot.layoutParams
        lp?.let { lp.height = DensityUtils.dp2px(125f) }
        selectAdapter?.addFooterView(foot)
        viewRecycler.adapter = selectAdapter
        selectAdapter?.setListener(iAdapterListener)
        viewRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        viewRecycler.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            override fun onChildViewDetachedFromWindow(view: View) {

            }
        })
        // If the font asset cannot be loaded, the button keeps its default typeface.
        try {
            val tf = Typeface.createFromAsset(safeActivity.assets, "Roboto-Medium.ttf")
            btnGoogle.typeface = tf
        } catch (e: Exception) {
        }

    }

    fun notifyAdapterChanged() {
        selectAdapter?.notifyDataSetChanged()
    }

    /**
     * Toggles first, then asks the listener to judge the new state. State 0 redraws the grid,
     * state 2 reverts the toggle, and state 1 reports the limit but keeps the toggle. For example,
     * a selected item tapped under state 2 ends up selected again. onSelectionChanged runs in
     * every case that gets past the empty-adapter and null-item guard.
     */
    fun onItemSelected(position: Int, imageItem: ImageItem?) {
        selectAdapter?.let {
            val itemCount = it.itemCount
            if (itemCount <= 0 || imageItem == null) {
                return
            }

            imageItem.selected = !imageItem.selected
            val checkState = selectListener?.checkSelectState(imageItem)
            when (checkState) {
                0 -> {
                    selectAdapter?.notifyDataSetChanged()
                }
                2 -> imageItem.selected = !imageItem.selected
                1 -> selectListener?.onSelectLimitReached()
            }
            selectListener?.onSelectionChanged()

        }

    }

    override fun bindPresenter(): GooglePhotoContract {
        return GooglePhotoPresenter(this)
    }

    /**
     * An empty result does not replace existing adapter data. The empty view appears only when the
     * adapter's data is an empty list. When the data is null or non-empty, the empty view is
     * hidden.
     */
    override fun showData(list: ArrayList<GooglePhotoInfo>) {
        DelayTask.submit({
            hidePageLoading()
            if (!list.isEmpty()) {
                selectAdapter?.setList(list)
            }
            selectAdapter?.let { selectAdapter ->
                selectAdapter.data?.let { googlePhotoInfos ->
                    if (googlePhotoInfos.size == 0) {
                        showEmptyView()
                        return@submit
                    }
                }
            }
            setEmptyViewShow(false)
        }, DelayTask.MAIN)
    }

    internal fun handleSignInResult(completedTask: Task<GoogleSignInAccount>?) {
        // getResult throws ApiException when sign-in failed; that, like an account without a
        // server auth code, falls back to the sign-in panel.
        val account: GoogleSignInAccount? = try {
            completedTask?.getResult(ApiException::class.java)
        } catch (e: ApiException) {
            null
        }
        if (account != null && !TextUtils.isEmpty(account.serverAuthCode)) { //谷歌登录状态
            // Hands the one-time server auth code and the current filters to the presenter, and
            // shows the grid panel before that login finishes.
            supportPresenter.googleLogin(account.serverAuthCode!!, filterType, filterList)
            setLoginVisible(false)
        } else {
            setLoginVisible(true)
        }
    }


    /**
     * Changes the adapter only when the media object has a non-empty path and the adapter exists.
     */
    fun updateMediaItem(imageItem: ImageItem?, v: MediaObject) {
        selectAdapter?.let {
            if (!TextUtils.isEmpty(v.mediaPath)) {
                selectAdapter?.addSelectedItem(imageItem, v)
            }
        }

    }

    /**
     * The list is always replaced. Any type other than 1 or 2 leaves the previous filterType, so
     * setFilter(5, list) keeps 0 on a fresh fragment.
     */
    fun setFilter(type: Int, filterList: ArrayList<String>) {
        this.filterList = filterList
        when (type) {
            1 -> filterType = 1
            2 -> filterType = 2
        }
    }

    fun setDataList(list: List<MaterialItem>?) {
        selectAdapter?.setSelectedItems(list)
    }

    fun hideTitleAnimation() {
        AnimUtils.translateOut(llTitle, true, 350, null,
                floatArrayOf(DensityUtils.dp2px(54f).toFloat()))
    }

    /**
     * Exactly one of the two panels is visible after any call.
     */
    override fun setLoginVisible(visible: Boolean) {
        if (visible) {
            rlGooglePhoto.visibility = View.GONE
            rlLoginLayout.visibility = View.VISIBLE
        } else {
            rlGooglePhoto.visibility = View.VISIBLE
            rlLoginLayout.visibility = View.GONE
        }
    }

    /**
     * Ignores a null object or an empty path. Otherwise it removes the adapter's selected entry
     * keyed by mediaPath.
     */
    fun addMedia(v: MediaObject?) {
        selectAdapter?.let {
            if (v != null && !TextUtils.isEmpty(v.mediaPath)) {
                selectAdapter?.removeSelectedItem((v.mediaPath))
            }
        }
    }

    /**
     * Posted to the main thread, like the other presenter callbacks.
     */
    override fun onShowLoading() {
        DelayTask.submit({
            showPageLoading()
        }, DelayTask.MAIN)
    }
}
