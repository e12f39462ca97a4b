/*
 * Shows the user's Google Photos as a three-column selectable grid, switching between a sign-in
 * layout and the photo grid depending on stored path, network and sign-in state. onAttach requires
 * the host activity to act as the adapter's SelectListener and as a TouchHandler. initView either
 * shows the sign-in layout or asks the presenter to load at once. Otherwise the sign-in button
 * builds a GoogleApiClient and hands it to the host. handleSignInResult then passes the server
 * auth code to the presenter, which reports back through showGooglePhotos, onShowLoading and
 * hideLoading. Those three post their view work to the UI executor, so the presenter may call them
 * from a background thread.
 */
package com.cylerix.media.google

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.push.PushHelper
import com.cylerix.media.BaseSelectFragment
import com.cylerix.media.adapter.GoogleSelectAdapter
import com.cylerix.media.adapter.MediaListAdapter
import com.cylerix.media.google.presenter.impl.GooglePhotoPresenter
import com.cylerix.model.GooglePhotoInfo
import com.cylerix.model.ImageItem
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.shuyu.gsyvideoplayer.utils.NetworkUtils
import kotlinx.android.synthetic.main.fragment_google_photo.*
import task.TaskRunner
import app.editor.log.DisplayUtil
import app.media.StoragePathHolder
import app.share.ViewAnimations
import app.view.gesture.TouchHandler
import l.d.n.photo.view.PhotoView2

/**
 * Acts as the presenter's PhotoViewCallback, and as the connection-failure listener of the
 * GoogleApiClient it builds.
 */
class GooglePhotoFragment :
    BaseFragment<PhotoView2>(),
    PhotoView2.PhotoViewCallback,
    GoogleApiClient.OnConnectionFailedListener {

    private var adapter: GoogleSelectAdapter? = null
    /**
     * Stays null when Play services are missing or building the client throws; the button handler
     * builds it on demand in that case.
     */
    private var googleApiClient: GoogleApiClient? = null
    private lateinit var adapterListener: MediaListAdapter.SelectListener
    /**
     * Stays 0 unless setFilter receives type 1 or 2; it is read only when a presenter call is
     * made.
     */
    private var filterType: Int = 0
    private var filterList: ArrayList<String>? = null
    private var selectListener: BaseSelectFragment.SelectCallback? = null
    private var presenterCallback: TouchHandler? = null

    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_google_photo, null)
        return view
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Must run after the view exists, because it touches the synthetic view references and uses
     * the host listener set in onAttach.
     */
    fun initView(view: View) {
        val adapterListener = getAdapterListener()
        if (!adapterListener.isSelectVisible()) {
            view.setPadding(0, 0, 0, 0)
        }

        // The server auth code requested here is what handleSignInResult later forwards to the
        // presenter, with read-only access to the Photos library.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", false)
            .requestScopes(Scope("https://www.googleapis.com/auth/photoslibrary.readonly"))
            .build()

        // With no stored path or no network, the sign-in layout is shown; otherwise the grid is
        // shown and loading starts straight away.
        if (TextUtils.isEmpty(StoragePathHolder.path)
            || !NetworkUtils.isAvailable(getSafeActivity())
        ) {
            setLoadingEnabled(true)
            // The client is only prebuilt when Play services are available; any exception is
            // swallowed and leaves the field null.
            if (PushHelper.isGoogleServiceAvailable(getSafeActivity())) {
                val mGoogleSignInClient = GoogleSignIn.getClient(getSafeActivity(), gso)
                try {
                    googleApiClient = GoogleApiClient.Builder(getSafeActivity())
                        .enableAutoManage(getSafeActivity(), this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build()
                } catch (e: Exception) {
                }
            }
        } else {
            setLoadingEnabled(false)
            showPageLoading()
            // Waits 600 ms, then calls the presenter on the background executor, so the presenter
            // call runs off the UI thread.
            TaskRunner.delay(600L)
                .continueWith({
                    // The path was checked non-empty by the branch condition above, which the !!
                    // relies on.
                    supportPresenter.onPathsRemoved(
                        StoragePathHolder.path!!,
                        filterType,
                        filterList ?: ArrayList()
                    )
                    null
                }, TaskRunner.backgroundExecutor)
        }

        // On Android a null click listener still marks the view clickable, so taps on this
        // container are consumed without any action.
        rlGoogle.setOnClickListener(null)
        btnGoogle.setOnClickListener {
            if (!PushHelper.isGoogleServiceAvailable(getSafeActivity())) {
                return@setOnClickListener
            }

            // Builds the client lazily; enableAutoManage ties its connection to the host
            // activity's lifecycle.
            if (googleApiClient == null) {
                googleApiClient = GoogleApiClient.Builder(getSafeActivity()).enableAutoManage(getSafeActivity(), this@GooglePhotoFragment)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build()
            }
            AgentEvent.report("add_google")
            // Passes the client to the host listener; the !! holds because the client was assigned
            // just above.
            getAdapterListener().setGoogleApiClient(googleApiClient!!)
        }

        // Pull-to-refresh and load-more are both off, so onRefresh only matters if refresh is
        // enabled elsewhere.
        ptrFrame.setEnableLoadMore(false)
        ptrFrame.setEnableRefresh(false)
        ptrFrame.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (presenterCallback != null) {
                    presenterCallback!!.refresh()
                }
                ptrFrame.finishRefresh()
            }

            override fun onHeaderMoving(
                header: RefreshHeader,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                headerHeight: Int,
                extendHeight: Int
            ) {
            }
        })

        val layoutManager = GridLayoutManager(getContext(), 3)
        viewRecycler.setLayoutManager(layoutManager)
        adapter = GoogleSelectAdapter(getActivity())
        // A 125 dp blank footer is appended after the last grid row.
        val footer1 = View(getContext())
        footer1.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
        val layoutParams = footer1.layoutParams
        layoutParams?.height = DisplayUtil.dpToPx(125f)
        adapter?.addFooterView(footer1)
        viewRecycler.adapter = adapter
        adapter?.setListener(adapterListener)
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
        try {
            // If the font asset cannot be loaded, the button keeps its default typeface.
            val mFace = Typeface.createFromAsset(getSafeActivity().assets, "Roboto-Medium.ttf")
            btnGoogle.typeface = mFace
        } catch (e: Exception) {

        }
    }

    public override fun bindPresenter(): PhotoView2 {
        return GooglePhotoPresenter(this)
    }

    /**
     * Both casts throw if the host lacks either interface; SelectCallback is optional and leaves
     * selectListener null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        adapterListener = context as MediaListAdapter.SelectListener
        presenterCallback = context as TouchHandler
        if (context is BaseSelectFragment.SelectCallback) {
            selectListener = context
        }
    }

    /**
     * A failed Play services connection falls back to the sign-in layout.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        setLoadingEnabled(true)
    }

    fun refreshAdapter() {
        if (null != adapter && null != adapter) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Flips the item before asking the callback. A result of 0 redraws the grid, 2 reverts the
     * flip and 1 shows a hint; with no callback the result is 0. Example: an unselected item with
     * result 2 becomes selected, then unselected again, with no redraw. onSelectionChanged is
     * still called.
     */
    fun toggleSelection(position: Int, item: ImageItem?) {
        if (null != adapter && adapter?.itemCount!! > 0 && item != null) {
            item.selected = !item.selected

            val ret = selectListener?.onSelectItem(item) ?: 0

            if (ret == 0) {
                adapter?.notifyDataSetChanged()
            } else if (ret == 2) {
                // the selection was refused, undo the toggle
                item.selected = !item.selected
            } else if (ret == 1) {
                selectListener?.showSelectHint()
            }

            selectListener?.onSelectionChanged()
        }
    }

    fun getAdapterListener(): MediaListAdapter.SelectListener {
        return adapterListener
    }

    /**
     * A null task or an ApiException yields a null account. With no auth code the sign-in layout
     * is shown; otherwise the code goes to the presenter and the grid is shown.
     */
    fun handleSignInResult(completedTask: Task<GoogleSignInAccount>?) {
        val account: GoogleSignInAccount? = try {
            completedTask?.getResult(ApiException::class.java)
        } catch (e: ApiException) {
            null
        }
        if (account?.serverAuthCode.isNullOrEmpty()) {
            setLoadingEnabled(true)
            return
        }
        supportPresenter.onPathsUpdated(account?.serverAuthCode!!, filterType, filterList ?: ArrayList())
        setLoadingEnabled(false)
    }

    /**
     * An empty list keeps whatever the adapter already holds. The empty view appears only when the
     * adapter exists and holds zero items.
     */
    override fun showGooglePhotos(list: ArrayList<GooglePhotoInfo>) {
        TaskRunner.call({
            hidePageLoading()
            if (!list.isEmpty() && adapter != null) {
                adapter?.setList(list)
            }
            if (adapter?.data?.size == 0) {
                showEmptyView()
            } else {
                setEmptyViewShow(false)
            }
            return@call null
        }, TaskRunner.uiThreadExecutor)
    }

    override fun onShowLoading() {
        TaskRunner.call({
            showPageLoading()
            return@call null
        }, TaskRunner.uiThreadExecutor)
    }

    /**
     * Besides hiding the loader, this switches back to the sign-in layout.
     */
    override fun hideLoading() {
        TaskRunner.call({
            hidePageLoading()
            setLoadingEnabled(true)
            return@call null
        }, TaskRunner.uiThreadExecutor)
    }

    /**
     * Scans linearly and converts the first item whose path matches; returns null when nothing
     * matches.
     */
    fun findImageItem(path: String?): ImageItem? {
        if (TextUtils.isEmpty(path) || adapter == null || adapter?.data == null) return null
        adapter?.data?.forEach {
            if (it.path == path) {
                return adapter?.toImageItem(it)
            }
        }
        return null
    }

    /**
     * Items whose media path is empty are ignored.
     */
    fun updateItem(imageItem: ImageItem?, mediaObject: MediaObject) {
        if (adapter == null) return
        if (TextUtils.isEmpty(mediaObject.mediaPath)) return
        adapter?.addSelectedItem(imageItem, mediaObject)
    }

    /**
     * The list is always replaced, but any type other than 1 or 2 keeps the previous filterType.
     * Values only take effect on the next presenter call.
     */
    fun setFilter(type: Int, filterList: ArrayList<String>) {
        this.filterList = filterList
        when(type) {
            1 -> this.filterType = 1
            2 -> this.filterType = 2
        }
    }

    /**
     * Despite the name, true shows the sign-in layout and hides the grid; false does the reverse.
     */
    override fun setLoadingEnabled(enable: Boolean) {
        if (enable) {
            rlGooglePhoto.visibility = View.GONE
            rlLoginLayout.visibility = View.VISIBLE
        } else {
            rlGooglePhoto.visibility = View.VISIBLE
            rlLoginLayout.visibility = View.GONE
        }
    }
    
    /**
     * Does nothing without an adapter or a non-empty media path.
     */
    fun removeItem(mediaObject: MediaObject?) {
        if (adapter == null) {
            return
        }
        if (mediaObject == null || TextUtils.isEmpty(mediaObject.mediaPath)) {
            return
        }
        adapter?.removeSelectedItem(mediaObject.mediaPath)
    }

    /**
     * Animates the title bar by 54 dp over 350 ms.
     */
    fun hideTitleBar() {
        ViewAnimations.animateSize(
            llTitle, true, 350, null,
            DisplayUtil.dpToPx(54f).toFloat()
        )
    }

    /**
     * Reverses hideTitleBar, using the same 350 ms and 54 dp and ending at 0.
     */
    fun showTitleBar() {
        ViewAnimations.animateSizeTo(
            llTitle, true, 350, 0, null,
            DisplayUtil.dpToPx(54f).toFloat(), 0f
        )
    }
}
