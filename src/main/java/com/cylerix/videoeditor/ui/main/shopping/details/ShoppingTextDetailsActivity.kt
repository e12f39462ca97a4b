/*
 * Shows the details of one font item that arrives as JSON and lets the user download, apply or
 * subscribe for it. The launching fragment calls start(), then onCreate parses the item into
 * textInfo and fills the views. The add and trial buttons apply the font or go through a storage
 * permission check into downloadFont, which streams the file through OkHttpToolkit and shows its
 * progress on a ring. The downloadRequest field is shared state that blocks a second download from
 * starting. The presenter and VIP events from EventBus decide when the add button turns into a
 * "use" button.
 */
package com.cylerix.videoeditor.ui.main.shopping.details

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.FileUtil
import com.cylerix.model.TtfInfo
import com.cylerix.videoeditor.ui.main.MainActivity
import com.cylerix.view.CircleProgressBarView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syvitia.imageshow.GlideImageView
import com.syvitia.imageshow.ImageShow
import java.io.File
import app.dialog.Dialogs
import app.download.OkHttpToolkit
import app.download.OkHttpToolkit.DownloadRequest
import app.edit.launcher.EditLauncher
import app.editor.log.DisplayUtil
import app.media.AppContext
import app.media.EditorUtils
import app.media.PathUtils
import app.pay.PayNavigator
import app.permission.MessageUtils
import app.permission.ToastUtil
import app.permission2.PermissionManager
import app.runtime.permission.PermissionRequest
import app.runtime.permission.core.callback.GrantListener
import app.runtime.permission.core.callback.RationaleListener
import app.runtime.permission.core.callback.ResultListener
import app.ui2.ActivityLauncher
import app.share.SafeParser
import app.text.contract.FontView
import app.text.presenter.TextFontPresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShoppingTextDetailsActivity :
    BaseActivity<FontView>(),
    FontView.FontCallback,
    GrantListener,
    ResultListener,
    RationaleListener {

    companion object Launcher {
        private const val KEY_TEXT_INFO = "key_text_info"
        private const val KEY_FROM_MAIN = "key_from_main"

        private const val WRITE_EXTERNAL_STORAGE =
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        private const val PERMISSION_REQUEST_STORAGE_CODE = 101

        /**
         * The fromMain flag is true only when the fragment's host is MainActivity. The result
         * comes back to that fragment under requestCode.
         */
        fun start(activity: Fragment, textInfoJson: String, requestCode: Int) {
            val intent = Intent(activity.context, ShoppingTextDetailsActivity::class.java)
            intent.putExtra(KEY_FROM_MAIN, activity.activity is MainActivity)
            intent.putExtra(KEY_TEXT_INFO, textInfoJson)
            ActivityLauncher.startFragmentActivity(activity, intent, requestCode)
        }
    }

    /**
     * This is non-null from the start of a download. It is reset to null only on cancel or
     * failure, so after a successful download both requestStoragePermission and downloadFont
     * return early.
     */
    private var downloadRequest: DownloadRequest<Void>? = null
    private var textInfo: TtfInfo? = null
    private val ttfSuffix = ".ttf"
    private val otfSuffix = ".otf"
    /**
     * This decides whether applying a font opens media selection or just closes the screen.
     */
    private var fromMain: Boolean = false

    override fun createPresenter(): FontView {
        return TextFontPresenter(this)
    }

    /**
     * Permission rejected
     *
     * @param requestCode
     * @param settingsIntent
     */
    override fun onResult(requestCode: Int, settingsIntent: Intent?) {
        // Runs when the storage request ends in a rejection. The positive button sends the user to
        // the settings intent supplied by the permission library.
        Dialogs.showTwoButtons(
            this,
            getString(R.string.permission_txt_storage1),
            getString(R.string.index_btn_setting),
            getString(R.string.index_btn_cancel),
            DialogInterface.OnClickListener { di, _ ->
                di.dismiss()
                startActivity(settingsIntent)
            },
            null
        ).show()
    }

    /**
     * Request storage permission
     */
    private fun requestStoragePermission() {
        if (downloadRequest != null) return
        // Both WRITE and READ are checked, but only WRITE is requested below. onGranted therefore
        // checks both again before downloading.
        if (PermissionManager.getInstance().checkPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            )
        ) {
            // The result is set before the download starts, so the calling fragment gets RESULT_OK
            // even if the user leaves mid-download.
            setResult(RESULT_OK)
            downloadFont()
        } else {
            // Strict mode with all three listeners routes rejection to onResult, grant to
            // onGranted and rationale to onShowRationale.
            PermissionRequest.with(this)
                .setStrict(true)
                .permission(WRITE_EXTERNAL_STORAGE)
                .requestCode(PERMISSION_REQUEST_STORAGE_CODE)
                .grantListener(this)
                .resultListener(this)
                .rationaleListener(this)
                .request()
        }
    }

    private fun bindViews() {
        setupToolbar(findViewById<Toolbar>(R.id.toolbar), true)
        findViewById<TextView>(R.id.tvSortName).text = textInfo?.code
        // The item counts as VIP only when payStatus is 2 and isFeatureEnabled is false; every
        // other case shows the free label and the plain button background.
        if (textInfo?.payStatus == 2 && !isFeatureEnabled) {
            findViewById<TextView>(R.id.tvVip).text = "VIP"
        } else {
            findViewById<TextView>(R.id.tvVip).text =
                this.resources.getString(R.string.index_txt_free)
        }
        findViewById<LinearLayout>(R.id.llVipAdd).background =
            getDrawable(
                if (textInfo?.payStatus == 2 && !isFeatureEnabled) {
                    com.cylerix.R.drawable.vip_common_two_btn
                } else {
                    com.cylerix.R.drawable.b1_background_selector
                }
            )
        // A null or empty category name shows as an empty string instead of "null".
        findViewById<TextView>(R.id.tvHeadCount).text = if (TextUtils.isEmpty(textInfo?.categoryName)) {
            ""
        } else {
            textInfo?.categoryName
        }
        // The cover is a square as wide as the screen minus the padding on both sides. For
        // example, a 1080 px screen with a 16 px padding dimension gives 1080 - 32 = 1048 px.
        val itemWidth = DisplayUtil.getScreenWidth() -
                (
                        this.resources.getDimension(com.cylerix.R.dimen.item_text_details_padding) * 2
                        ).toInt()
        // Setting the layout params without requestLayout works here because bindViews runs in
        // onCreate, before the first layout pass.
        findViewById<FrameLayout>(R.id.viewCover).layoutParams.width = itemWidth
        findViewById<FrameLayout>(R.id.viewCover).layoutParams.height = itemWidth

        ImageShow.getInstance()
            .loadWithPlaceholderId(
                this,
                textInfo?.icon,
                findViewById<GlideImageView>(R.id.ivImg),
                ImageShow.ImageScaleType.SCALETYPE_FITCENTER,
                R.drawable.image_loading
            )
        // The add button may switch to "use" at once if the font is already selected or free.
        refreshVipButtons()
    }

    private fun downloadFont() {
        if (downloadRequest != null) return
        // A network type of 0 is treated as offline: a message is shown and no request is created.
        if (CoreUtils.getNetworkType(this) == 0) {
            EditorUtils.showMessage(this, R.string.index_txt_tips18)
        } else {
            // The add label is swapped for the progress ring and the downloading text. The ring
            // starts at 2 so it shows something before the first progress callback.
            findViewById<TextView>(R.id.tvVipAdd).visibility = View.GONE
            findViewById<CircleProgressBarView>(R.id.ttfPbarVip).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.tvDowningVip).visibility = View.VISIBLE
            findViewById<CircleProgressBarView>(R.id.ttfPbarVip).setProgress(2)
            // A URL ending in .ttf is saved as code.ttf, and any other URL as code.otf. For
            // example, code "A1" with URL ".../x.ttf" gives fontDir/A1.ttf.
            val fileSaveTarget =
                if (textInfo!!.url.endsWith(ttfSuffix)) {
                    File(
                        PathUtils.getFontDir(),
                        textInfo!!.code + ttfSuffix
                    )
                } else {
                    File(
                        PathUtils.getFontDir(),
                        textInfo!!.code + otfSuffix
                    )
                }
            downloadRequest = DownloadRequest()
            downloadRequest?.url = textInfo?.url
            downloadRequest?.taskId = textInfo?.url
            downloadRequest?.target = fileSaveTarget
            downloadRequest?.size = SafeParser.toLong(textInfo?.id)
            OkHttpToolkit.download(
                downloadRequest,
                object : OkHttpToolkit.SimpleDownloadListener<Void>() {
                    override fun onProgress(
                        req: DownloadRequest<Void>?,
                        totalFileSize: Long,
                        startOffset: Long,
                        currentOffset: Long
                    ) {
                        // Progress callbacks are moved to the UI thread before the views are
                        // touched.
                        runOnUiThread {
                            // The percent is truncated to an integer, so 512 of 2048 bytes gives
                            // 25. Values of 0 are skipped, so the initial 2 stays until at least
                            // 1% has arrived.
                            val percent =
                                (currentOffset * 1.0F / totalFileSize * 100).toInt()
                            if (percent > 0) {
                                findViewById<CircleProgressBarView>(R.id.ttfPbarVip).setProgress(
                                    percent)
                            }
                        }
                    }

                    /**
                     * 下载完成
                     *
                     * @param req
                     * @param success
                     * @param error
                     */
                    override fun onFinished(
                        req: DownloadRequest<Void>?,
                        success: Boolean,
                        error: Throwable?,
                        cancelled: Boolean
                    ) {
                        // On success the local path is stored under the item's index in the text
                        // module and the font is handed to the presenter. downloadRequest stays
                        // set, so the item cannot be downloaded twice.
                        if (success) {
                            runOnUiThread {
                                textInfo?.apply {
                                    CoreService.getInstance().textModule.updateFontLocalPath(
                                        index,
                                        req!!.target.absolutePath
                                    )
                                }
                                getPresenter().addFont(textInfo)
                                refreshVipButtons()
                            }
                        } else if (cancelled) {
                            runOnUiThread {
                                downloadRequest = null
                                findViewById<TextView>(R.id.tvVipAdd).visibility =
                                    View.VISIBLE
                                findViewById<CircleProgressBarView>(R.id.ttfPbarVip).visibility =
                                    View.GONE
                                findViewById<TextView>(R.id.tvDowningVip).visibility =
                                    View.GONE
                            }
                        } else {
                            runOnUiThread {
                                downloadRequest = null
                                ToastUtil.showResId(R.string.index_txt_error5)
                                findViewById<TextView>(R.id.tvVipAdd).visibility =
                                    View.VISIBLE
                                findViewById<CircleProgressBarView>(R.id.ttfPbarVip).visibility =
                                    View.GONE
                                findViewById<TextView>(R.id.tvDowningVip).visibility =
                                    View.GONE
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Refresh vip buttons
     */

    private fun refreshVipButtons() {
        // If neither condition holds, the views are left as they are, including any running
        // progress ring.
        if (getPresenter().isTextSelected(textInfo?.fid) || textInfo?.payStatus == 0) {
            findViewById<CircleProgressBarView>(R.id.ttfPbarVip).visibility =
                View.GONE
            findViewById<TextView>(R.id.tvDowningVip).visibility =
                View.GONE
            findViewById<TextView>(R.id.tvVipAdd).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvVipAdd).setText(R.string.index_btn_use1)
        }
    }

    /**
     * A loading error hides the bottom bar, which removes the add and VIP actions from the screen.
     */
    override fun onFontError(errorCode: Int) {
        MessageUtils.showError(errorCode)
        showEmptyContent()
        hideLoading()
        findViewById<LinearLayout>(R.id.viewBottom).visibility = View.GONE
    }

    /**
     * These are empty implementations of FontView.FontCallback; this screen shows a single item,
     * not a list.
     */
    override fun onFontsLoaded(datasets: List<TtfInfo>?, hasNext: Boolean) {}

    override fun onFontPageLoaded(
        datasets: List<TtfInfo>?,
        hasNext: Boolean,
        isPaging: Boolean,
        newPageIndex: Int
    ) {
    }

    fun onFontFiltered(newSelectedPos: Int) {}

    fun onPageChanged(pageCount: Int) {}

    /**
     * Denial and "never ask again" are ignored, so the buttons simply stay as they were.
     */
    override fun onDenied(requestCode: Int) {}

    override fun onNeverAskAgain(requestCode: Int) {}

    /**
     * Only WRITE was requested, so both permissions are checked again; if READ is still missing,
     * nothing happens.
     */
    override fun onGranted(requestCode: Int) {
        if (PermissionManager.getInstance()
                .checkPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                )
        ) {
            AppContext.ensureInit(this)
            // The work directory is the video directory when FileUtil reports a non-empty one.
            // Otherwise it is the app-specific external "VideoEditor" folder, which can be null,
            // in which case a null path is passed on.
            val dirFile = if (TextUtils.isEmpty(FileUtil.getVideoDir())) {
                null
            } else {
                File(FileUtil.getVideoDir())
            }
            val storeDir = dirFile ?: getExternalFilesDir("VideoEditor")
            PathUtils.setWorkDir(this, storeDir?.path)
            downloadFont()
        }
    }

    /**
     * Allow sends a simpler request for WRITE with only a grant listener and without strict mode.
     * A second rejection therefore does not reach onResult.
     */
    override fun onShowRationale(requestCode: Int) {
        Dialogs.showTwoButtons(
            this,
            getString(R.string.NSPhotoLibraryUsageDescription),
            getString(R.string.index_btn_allow),
            getString(R.string.index_btn_cancel),
            DialogInterface.OnClickListener { di, _ ->
                di.dismiss()
                PermissionRequest.with(this)
                    .permission(WRITE_EXTERNAL_STORAGE)
                    .requestCode(PERMISSION_REQUEST_STORAGE_CODE)
                    .grantListener(this)
                    .request()
            },
            null
        ).show()
    }

    /**
     * Tapping add always marks the result OK. A selected or free font (payStatus 0) is applied
     * right away; any other font goes into the permission and download flow.
     */
    fun onClickAdd(view: View) {
        setResult(RESULT_OK)
        if (getPresenter().isTextSelected(textInfo?.fid) || textInfo?.payStatus == 0) {
            getPresenter().applyFont(textInfo)
            if (fromMain) {
                // When opened from MainActivity, applying the font continues into media selection
                // with the item's id instead of returning to the caller.
                EditLauncher.openSelectMediaWithLimits(
                    this,
                    67,
                    605,
                    true,
                    textInfo!!.id
                )
            } else {
                finish()
            }
        } else {
            requestStoragePermission()
        }
    }

    /**
     * Trial skips the selected or free check and goes straight into the permission and download
     * flow.
     */
    fun onClickOnTrial(view: View) {
        requestStoragePermission()
    }

    /**
     * Two analytics events are reported before the subscription screen opens.
     */
    fun onClickVip(view: View) {
        AgentEvent.report("font_detail_subscription")
        AgentEvent.report("subscription")
        PayNavigator.openSubscriptionVipWithCount(this, 7)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_text_details)
        val jsonTextInfo = intent.getStringExtra(KEY_TEXT_INFO)
        // A value in the saved-state bundle under the same key wins over the intent extra, which
        // defaults to false.
        fromMain = savedInstanceState?.get(KEY_FROM_MAIN) as Boolean?
            ?: intent.getBooleanExtra(KEY_FROM_MAIN, false)
        // The intent must carry valid TtfInfo JSON. A missing extra makes Gson return null, and
        // the textInfo!! check below would then throw.
        textInfo = Gson().fromJson(
            jsonTextInfo,
            object : TypeToken<TtfInfo>() {
            }.type
        )
        bindViews()
        // For a category id of zero or less, the presenter is asked to load the material page by
        // fid.
        if (textInfo!!.categoryId <= 0) {
            textInfo?.let { getPresenter().showMaterialPage(it.fid) }
        }
        // Registration happens after the views are bound and is matched by unregister in
        // onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A VIP event re-checks whether the add button should read "use"; all other actions are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        when (event.action) {
            ActionEnum.VIP -> {
                refreshVipButtons()
            }
            else -> {}
        }
    }

    /**
     * The presenter's item replaces textInfo, but only the category header is redrawn. The title,
     * cover and VIP label keep their earlier values.
     */
    override fun onFontDownloaded(ttfInfo: TtfInfo?) {
        this.textInfo = ttfInfo
        findViewById<TextView>(R.id.tvHeadCount).text = if (TextUtils.isEmpty(textInfo?.categoryName)) {
            ""
        } else {
            textInfo?.categoryName
        }
    }
}
