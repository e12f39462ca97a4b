/*
 * Lets the user pick a style for one source file passed in the intent, renders the styled result
 * through MacaronUploadManager, previews it, and hands the current result to WorkMacaronActivity
 * for export. The presenter feeds style pages into the adapter through showStyles and pay guides
 * into mWelraRelList through showPayGuides. Each pick goes through the listener set in initPage:
 * position 0 restores the source, a paid style without VIP opens the subscription popup, and other
 * styles reuse a cached temp file or start synthesis, behind a reward ad when the user lacks the
 * VIP privilege. localPath holds whatever is previewed and is what export sends, while position
 * records the last previewed index so a cancelled or failed pick can roll the adapter selection
 * back. A VIP event on the EventBus refreshes the cached flag and reapplies the style chosen
 * before purchase.
 */
package com.cylerix.videoeditor.ui.main.macaron

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import bolts.Task

import com.cylerix.android.videoeditor.R
import com.cylerix.base.BasePayActivity
import com.cylerix.common.res.view.progress.square.SmallProgressView
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.WelraRelEntities
import com.cylerix.core.api.entities.StyleEntitises
import com.cylerix.core.dao.model.ExportWorksInfo
import com.cylerix.core.event.ActionEnum
import com.cylerix.core.event.GlobalEvent
import com.cylerix.core.event.bean.OpenMediaEventBean
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.FileUtil
import com.cylerix.function.macaron.adapter.MacaronItemAdapter
import app.editor.host.ItemListener
import com.cylerix.play.WorkMacaronActivity
import app.codes.ServiceCodes
import app.dialog.Dialogs
import app.permission.MessageUtils
import app.permission.ToastUtil
import app.ads.AdManager
import app.media.DialogToastUtils
import app.media.PathUtils
import app.export2.MacaronUploadManager
import app.macaron.style.contract.WelraRelContract
import app.macaron.style.presenter.WelraRelPresenter
import com.cylerix.videoeditor.ui.main.works.MyWorksActivity
import com.cylerix.view.ad.LoadingADHelper
import com.cylerix.view.dialog.VipSubscribePopupDialog
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager
import com.cylerix.view.widgets.DataBlockView
import com.bytedance.sdk.open.tiktok.utils.Md5Utils
import com.syvitia.android.ad.AdUtils
import com.syvitia.android.ad.model.SimpleGoogleAdmob
import com.syvitia.imageshow.ImageShow
import app.upload.callback.UploadCallback
import app.editor.log.DisplayUtil
import app.editor.log.FileUtils2

import java.io.File

import kotlinx.android.synthetic.main.activity_macaron.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MacaronActivity : BasePayActivity<WelraRelContract>(), WelraRelContract.WelraRelView {
    /**
     * Single progress dialog shared by the VIP and non-VIP variants; the upload callbacks and
     * onLocalPathReady dismiss whichever one is showing.
     */
    private var dialogLoading: Dialog? = null
    private var vipDialog: VipSubscribePopupDialog? = null
    /**
     * Set only by showVipExportDialog; it and progressBar are the views that startSynthesis's
     * onProgress updates.
     */
    private var progressView: SmallProgressView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Cached account flag, read in initPage and refreshed on each VIP event; most branches check
     * it before asking the account module again.
     */
    var isVip = false
    /**
     * Time synthesis started, used in onSuccess to hold the result back for non-VIP users.
     */
    var startTime = 0L
    /**
     * When set, the next onWealthLoaded clears it and reapplies the selected style.
     */
    var pendingRefresh = false
    lateinit var mAdapter: MacaronItemAdapter
    /**
     * Source file from the intent; it stays fixed and is hashed to name the cached results of
     * every style.
     */
    lateinit var filePath: String
    /**
     * Path currently previewed, either filePath or a rendered result; the export button passes it
     * to createWorkInfo.
     */
    lateinit var localPath: String
    private var tag: String = MacaronActivity::class.java.simpleName
    /**
     * Pay guides from the presenter; showVipPopup needs at least one, and its first entry supplies
     * the purchase item.
     */
    val mWelraRelList = arrayListOf<WelraRelEntities.Entities>()
    private var firstLoad = true
    /**
     * Style index waiting on a VIP purchase; the VIP event reapplies it when it is not 0.
     */
    private var selectedPosition = 0
    /**
     * Index last passed to showPreview, used to restore the adapter selection when an ad, upload
     * or paywall stops a pick.
     */
    private var position = 0

    companion object {

        /**
         * The source path travels under the "intent_path" extra, which initPage requires to be
         * non-empty.
         */
        fun start(context: Activity, filePath: String) {
            val intent = Intent(context, MacaronActivity::class.java)
            intent.putExtra("intent_path", filePath)
            context.startActivity(intent)
        }

    }

    override fun createPresenter(): WelraRelContract {
        return WelraRelPresenter(this)
    }

    private fun showNativeAd(view: View) {
        val adContainer = view.findViewById<ViewGroup>(R.id.rl_ad)
        // When an ad finishes loading, the callback calls showNativeAd again with the same dialog
        // root.
        LoadingADHelper.showNativeAD(this, adContainer, R.layout.view_custom_native_template_download, object : SimpleGoogleAdmob() {
            override fun loadAdSuccess(adType: Int, code: Int) {
                super.loadAdSuccess(adType, code)
                showNativeAd(view)
            }
        }, true)
    }

    /**
     * While the activity is alive and billing was already set up, each activity change
     * re-initialises payHelper with the same product code used throughout this class.
     */
    override fun onActiveChanged(active: Boolean) {
        super.onActiveChanged(active)
        if (alive && payHelper != null) {
            val skus = arrayListOf<Int>()
            skus.add(56)
            payHelper?.init(56, skus, tag, this)
        }
    }

    override fun onLoadError() {
        ToastUtil.showDefaultMessage()
    }

    /**
     * Replaces the guides instead of appending, then dismisses the progress that showVipPopup
     * shows while it waits for them.
     */
    override fun showPayGuides(pgs: List<WelraRelEntities.Entities>?) {
        mWelraRelList.clear()
        pgs?.let {
            mWelraRelList.addAll(it)
        }
        DialogToastUtils.dismissProgress()
    }

    /**
     * Ends the same waiting progress as showPayGuides, so a failed load does not leave it on
     * screen.
     */
    override fun onWelraRelError(code: Int) {
        DialogToastUtils.dismissProgress()
        MessageUtils.showError(code)
    }

    /**
     * Each page is copied into a fresh list and appended after the entries already in the adapter,
     * such as the local none entry added in onResume.
     */
    override fun showStyles(entityitise: List<StyleEntitises.Entities>?) {
        val entityitises = arrayListOf<StyleEntitises.Entities>()
        entityitises.addAll(entityitise as ArrayList<StyleEntitises.Entities>)
        mAdapter.appendEntities(entityitises)
        // Only the first page triggers a full refresh, 300 ms later on the UI thread.
        if (firstLoad) {
            firstLoad = false
            Task.delay(300).continueWith({
                mAdapter.notifyDataSetChanged()
            }, Task.UI_THREAD_EXECUTOR)
        }
    }

    override fun onWealthLoaded() {
        if (pendingRefresh) {
            pendingRefresh = false
            applySelectedStyle()
        }
    }

    /**
     * Reapplies selectedPosition after a VIP change: a cached result is previewed directly,
     * otherwise the export dialog opens and synthesis runs. Without VIP nothing beyond setting the
     * adapter selection happens.
     */
    fun applySelectedStyle() {
        mAdapter.selectedPosition = selectedPosition
        if (isVip) {
            val entity = mAdapter.getEntityAt(selectedPosition)
            // a style already rendered for this source is cached in the temp directory
            val name: String? = PathUtils.getTempDir() + "/" + Md5Utils.hexDigest(filePath) + entity?.number + FileUtil.getFileExtension(filePath)
            val file: File? = name?.let { File(it) }
            if (file != null) {
                if (file.exists()) {
                    name?.let {
                        showPreview(it, mAdapter.selectedPosition)
                        localPath = it
                    }
                } else {
                    showExportDialog()
                    startSynthesis()
                }
            }
        }
    }

    /**
     * Posts an OpenMediaEventBean on the global bus before finishing, which lets other subscribers
     * react to the user leaving this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        EventBus.getDefault().post(GlobalEvent.create(OpenMediaEventBean()))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_macaron)
        initPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering and ending the billing connection can throw if setup never completed, for
        // example after the early finish in initPage, so failures are ignored.
        try {
            EventBus.getDefault().unregister(this@MacaronActivity)
            payHelper?.endConnection()
        } catch (ignored: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GlobalEvent) {
        // Only VIP status changes matter here; every other global action is dropped.
        if (event.action != ActionEnum.VIP) {
            return
        }
        // A non-zero selectedPosition means a paid style was picked and blocked by the paywall, so
        // it is reapplied.
        if (selectedPosition != 0) {
            applySelectedStyle()
        }
        val isVip = CoreService.getInstance().accountModule.isVip
        isVip.let {
            this.isVip = it
        }
        if (this.isVip) {
            btnVip.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Styles keep loading on each resume until the adapter holds more than one item. An empty
        // adapter first gets a local none entry with cid 0 at index 0, which onItemChanged treats
        // as the source.
        if (mAdapter.itemCount <= 1) {
            if (mAdapter.itemCount == 0) {
                val localList = arrayListOf<StyleEntitises.Entities>()
                val entities = StyleEntitises().Entities()
                entities.cid = 0
                entities.cname = getString(R.string.none)
                localList.add(entities)
                mAdapter.setEntities(localList, 0)
            }
            (getPresenter() as WelraRelPresenter).loadPage(1)
        }
    }

    /**
     * Sets up the screen in order: bus registration, source path check, clearing the temp
     * directory, buttons, adapter and listener, ad preload, pay guides, then billing.
     */
    fun initPage() {
        // Registered before the path check, so even an early finish has a registration for
        // onDestroy to remove.
        EventBus.getDefault().register(this@MacaronActivity)
        val stringExtra = intent.getStringExtra("intent_path")
        if (TextUtils.isEmpty(stringExtra)) {
            finish()
            return
        }
        this.filePath = stringExtra!!
        this.localPath = filePath
        AgentEvent.report("macaron_add")
        AgentEvent.report("operate1", true)
        // Emptying the temp directory at start means findLocalFile and applySelectedStyle only
        // find results rendered in this session.
        FileUtils2.deletePath(PathUtils.getTempDir())
        btn_back.setOnClickListener {
            onBackPressed()
        }
        // Exports whatever localPath holds, so with position 0 selected the source itself is sent
        // along with the style number of entry 0.
        btn_export.setOnClickListener {
            AgentEvent.report("macaron_export")
            AgentEvent.report("export_click")
            AgentEvent.report("export")
            AgentEvent.report("clarity_export")
            val entity = mAdapter.getEntityAt(mAdapter.selectedPosition)
            var workInfo: ExportWorksInfo? = MacaronUploadManager.getOrCreate()?.createWorkInfo(this, localPath, filePath, entity.number)
            // A null work info or a failed copy is only reported; on success WorkMacaronActivity
            // opens with request code 220, answered in onActivityResult.
            if (workInfo == null || !workInfo.isCopySuccess) {
                AgentEvent.report("macaron_export_faild_storage")
            } else {
                ToastUtil.showResId(R.string.index_txt_tips20)
                WorkMacaronActivity.launchForResult(this, workInfo, 220)
            }
            // Runs after both outcomes of the export attempt.
            showInterstitialAd()
        }
        showPreview(filePath, 0)
        mAdapter = MacaronItemAdapter(this)
        rvData.layoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvData.adapter = mAdapter
        mAdapter.setListener(object : ItemListener<StyleEntitises.Entities?> {
            override fun onItemSelected(position: Int) {}
            override fun isItemValid(position: Int): Boolean {
                return false
            }

            // Position 0 needs no rendering: it points localPath back at the source and previews
            // it.
            override fun onItemChanged(position: Int, entity: StyleEntitises.Entities?) {
                if (position == 0) {
                    mAdapter.selectedPosition = 0
                    localPath = filePath
                    showPreview(filePath, position)
                } else {
                    // paid styles need VIP; free ones are unlocked by a reward ad unless the user has the privilege
                    if ((entity != null && entity.payStatus == 2 && isVip) || entity == null || entity.payStatus != 2) {
                        // The name part is the MD5 of the source path plus the style number, e.g.
                        // hash "ab12" and number 7 give "ab127"; see findLocalFile for how digits
                        // after it are handled.
                        val localFile = findLocalFile("${Md5Utils.hexDigest(filePath)}${entity?.number}")
                        if (!TextUtils.isEmpty(localFile)) {
                            localFile?.let {
                                showPreview(it, position)
                                localPath = localFile
                            }
                        } else {
                            // Reached when no cached result exists. Users who are not VIP, or lack
                            // the privilege, must watch a reward ad first; VIP users with the
                            // privilege go straight to synthesis.
                            if (!isVip || !CoreService.getInstance().accountModule.hasVipPrivilegeWithOption(false)) {
                                // Starts a reward ad load only if one is not already in flight, so
                                // repeated taps do not queue duplicate loads.
                                if (!AdUtils.getInstance().isAdLoading(ServiceCodes.getAlternateCode())) {
                                    AdUtils.getInstance().loadRewardAd(this@MacaronActivity, ServiceCodes.getAlternateCode(), SimpleGoogleAdmob())
                                }
                                LoadingADHelper.newInstance(this@MacaronActivity, findView(R.id.layoutFragment)).show(false, false, object : LoadingADHelper.IADCallback {
                                    override fun onPlayClose(isWatch: Boolean) {
                                        // Only a watched ad unlocks synthesis; closing it early
                                        // leaves the adapter on the previous preview.
                                        if (isWatch) {
                                            AgentEvent.report("macaron_process")
                                            showExportDialog()
                                            // On API 26 and above synthesis starts one second
                                            // after the dialog opens, otherwise at once.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                Task.delay(1000).continueWith({
                                                    startSynthesis()
                                                }, Task.UI_THREAD_EXECUTOR)
                                            } else {
                                                startSynthesis()
                                            }
                                        } else {
                                            mAdapter.selectedPosition = this@MacaronActivity.position
                                        }
                                    }

                                    // A failed ad load or a closed interstitial also rolls the
                                    // selection back, so nothing is rendered without a completed
                                    // reward ad.
                                    override fun loadAdFail() {
                                        mAdapter.selectedPosition = this@MacaronActivity.position

                                    }

                                    override fun onInterstitialAdClose() {
                                        mAdapter.selectedPosition = this@MacaronActivity.position
                                    }

                                    override fun onRewardAdClose() {
                                    }
                                })
                            } else {
                                AgentEvent.report("macaron_process")
                                showExportDialog()
                                startSynthesis()
                            }
                        }
                    } else {
                        // Stores the paid index so the VIP event can reapply it after purchase,
                        // then points the adapter back at the last preview while the popup is
                        // open.
                        this@MacaronActivity.selectedPosition = position
                        showVipPopup()
                        mAdapter.selectedPosition = this@MacaronActivity.position
                    }

                }
            }

            override fun onItemAdded(t: StyleEntitises.Entities?) {}
        })
        ImageShow.getInstance().loadRounded(this, iv_preview, filePath, 50, 0)
        // The flag read here decides the preload of a reward ad and whether the VIP button is
        // shown.
        isVip = CoreService.getInstance().accountModule.isVip
        if (!isVip) {
            if (!AdUtils.getInstance().isAdLoading(ServiceCodes.getAlternateCode())) {
                AdUtils.getInstance().loadRewardAd(this, ServiceCodes.getAlternateCode(), SimpleGoogleAdmob())
            }
            btnVip.visibility = View.VISIBLE
            // Opening the VIP page blocks this screen and ends the billing connection first.
            btnVip.setOnClickListener {
                setBlocked(true)
                payHelper?.endConnection()
                AdManager.openVipPage(this@MacaronActivity, 56)
            }
        } else {
            btnVip.visibility = View.GONE
        }
        (getPresenter() as WelraRelPresenter).loadWelraRel()
        // Billing is set up only once here; onActiveChanged re-initialises it later and
        // showVipPopup sets it up if it is still missing.
        if (payHelper == null) {
            initPayFlow()
            val skus = arrayListOf<Int>()
            skus.add(56)
            payHelper?.init(56, skus, tag, this)
        }
    }

    private fun showPreview(path: String, position: Int) {
        // Skipped once the activity is going away, so late callbacks do not load into dead views;
        // position is only recorded when the preview actually loads.
        if (isDestroyed || isFinishing) return
        this.position = position
        ImageShow.getInstance().loadBitmapScaled(this, path, ImageShow.ImageScaleType.SCALETYPE_FITCENTER,
                iv_video)
    }

    /**
     * Users who are VIP with an active subscription never see the interstitial. Others see it only
     * if one is already loaded and no load is pending, followed by a fade transition.
     */
    private fun showInterstitialAd() {
        if (isVip && CoreService.getInstance().accountModule.isVipActive(false)) {
            return
        }
        if (AdUtils.getInstance().isLoadedAd(ServiceCodes.getPrimaryCode()) && !AdUtils.getInstance().isAdLoading(ServiceCodes.getPrimaryCode())) {
            AdUtils.getInstance().showInterstitialAd(ServiceCodes.getPrimaryCode(), "123456")
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        }
    }

    private fun showVipPopup() {
        // With no pay guides yet, this shows a progress dialog and reloads them, but opens no
        // popup. showPayGuides or onWelraRelError dismiss the progress, and the user must tap the
        // style again.
        if (mWelraRelList.size <= 0) {
            DialogToastUtils.showProgressWithMessage(this, "")
            (getPresenter() as WelraRelPresenter).loadWelraRel()
            return
        }
        // Without a billing helper it creates and initialises one, then returns; the popup opens
        // on the next call.
        if (payHelper == null) {
            initPayFlow()
            val skus = arrayListOf<Int>()
            skus.add(56)
            payHelper?.init(56, skus, tag, this)
            return
        }
        // Any popup still showing is dismissed before a new instance replaces the field.
        vipDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        AgentEvent.report("macaron_vippopout")
        vipDialog = VipSubscribePopupDialog.getInstance(this, 55)
        vipDialog?.setOnClickListener(object : VipSubscribePopupDialog.OnClickListener {
            // The more option sends the user to the full VIP page, blocking this screen and
            // closing billing as the VIP button does.
            override fun onMoreClick(itemType: Int) {
                vipDialog?.dismiss()
                AgentEvent.report("subscription")
                AgentEvent.report("macaron_subscription")
                setBlocked(true)
                payHelper?.endConnection()
                AdManager.openVipPage(this@MacaronActivity, 56)
            }

            override fun onTryClick(itemType: Int) {
                vipDialog?.dismiss()
                AgentEvent.report("subscription")
                AgentEvent.report("macaron_subscription_buy")
                AgentEvent.report("macaron_subscription")
                setBlocked(false)
                payHelper?.let {
                    // mWelraRelList is non-empty here because the size check above returns early
                    // otherwise.
                    it.setSubSkus(arrayOf(this@MacaronActivity.mWelraRelList[0].payItem.itemId))
                }
                // Subscriptions are consumed before the purchase starts, using the item of the
                // first pay guide set as the subscription SKU just above.
                payHelper?.consumeSubs()
                payHelper?.startPurchase(this@MacaronActivity.mWelraRelList[0].payItem)
            }

            override fun onDismiss(itemType: Int) {
                vipDialog?.dismiss()
            }
        })
    }

    /**
     * The VIP variant needs both the cached flag and the account privilege; every other user gets
     * the variant with a native ad.
     */
    private fun showExportDialog() {
        if (isVip && CoreService.getInstance().accountModule.hasVipPrivilegeWithOption(false)) {
            showVipExportDialog()
        } else {
            showNoVipExportDialog()
        }
    }

    fun showNoVipExportDialog() {
        // Builds the non-VIP progress dialog: source thumbnail, the chosen style's block, a
        // progress bar and a later button.
        val root = LayoutInflater.from(this).inflate(R.layout.layout_macaron_novip_dialog, null)
        val ivBlock = root.findViewById<View>(R.id.viewDbv) as DataBlockView
        ivBlock.setBlockCardRadius(0)
        val ivTop = root.findViewById<View>(R.id.ivTop) as ImageView
        val tvDlna = root.findViewById<View>(R.id.tvLater) as TextView
        // This SmallProgressView is a local; of this dialog's views only progressBar is stored
        // where startSynthesis's progress callback reaches it.
        val progressView = root.findViewById<View>(R.id.spv) as SmallProgressView
        // Style block is a fifth of the screen width by that plus 18 dp; the progress view is 8 dp
        // smaller each way, e.g. 200 px wide on a 1000 px screen gives 200 px minus 8 dp.
        progressView.layoutParams?.height = DisplayUtil.getScreenWidth() / 5 + DisplayUtil.dpToPx(18f) - DisplayUtil.dpToPx(8f)
        progressView.layoutParams?.width = DisplayUtil.getScreenWidth() / 5 - DisplayUtil.dpToPx(8f)
        progressBar = root.findViewById<View>(R.id.pbProgress) as ProgressBar
        ImageShow.getInstance().loadRounded(this@MacaronActivity, ivTop, filePath, 15, 0)
        // The later button queues the job without a local path in the manager's works list, opens
        // MyWorksActivity on tab 1 and closes this screen.
        tvDlna.setOnClickListener {
            AgentEvent.report("macaron_process_later")
            AgentEvent.report("export_click")
            AgentEvent.report("export")
            AgentEvent.report("clarity_export")
            val entity = mAdapter.getEntityAt(mAdapter.selectedPosition)
            val workInfo: ExportWorksInfo? = MacaronUploadManager.getOrCreate()?.createWorkInfo(this@MacaronActivity, null, filePath, entity.number)
            MacaronUploadManager.getOrCreate()?.works?.add(workInfo!!)
            dialogLoading?.dismiss()
            MyWorksActivity.start(this@MacaronActivity, 1)
            finish()
        }
        val entity = mAdapter.getEntityAt(mAdapter.selectedPosition)
        // Style art, label and size are applied only when the selected entity has an icon URL.
        if (!TextUtils.isEmpty(entity.iconUrl)) {
            ivBlock.ivIcon.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageShow.getInstance().loadUrl(this@MacaronActivity, entity.iconUrl, ivBlock.ivIcon)
            ivBlock.setText(entity.cname)
            ivBlock.setTextBackGroundColor(R.color.data_none)
            ivBlock.setShowBarBackGroundColor(R.color.data_none, 0.7)
            ivBlock.layoutParams.height = DisplayUtil.getScreenWidth() / 5 + DisplayUtil.dpToPx(18f)
            ivBlock.layoutParams.width = DisplayUtil.getScreenWidth() / 5
        }
        // The dialog cannot be dismissed by back or by touching outside; only the upload callbacks
        // or the later button close it.
        dialogLoading = Dialogs.createViewWithGravity(this, root, true, Gravity.CENTER)
        dialogLoading?.setCanceledOnTouchOutside(false)
        dialogLoading?.setCancelable(false)
        dialogLoading?.show()
        // The native ad is filled into the rl_ad container of this dialog's root.
        showNativeAd(root)
    }

    private fun startSynthesis() {
        val entity = mAdapter.getEntityAt(mAdapter.selectedPosition)
        // Only entities with a non-empty icon URL are uploaded; for others nothing is started.
        if (!TextUtils.isEmpty(entity.iconUrl)) {
            startTime = System.currentTimeMillis()
            MacaronUploadManager.getOrCreate()?.upload(this, filePath, entity.number, object : UploadCallback {

                override fun onProgress(progress: Int) {
                    progressView?.setProgress(progress)
                    progressBar?.setProgress(progress)
                }

                override fun onWealthLimit() {
                    AgentEvent.report("macaron_synthesis_crack")
                    if (dialogLoading != null && dialogLoading?.isShowing == true) dialogLoading?.dismiss()
                    Task.delay(200).continueWith({
                        // Rolls the adapter back to the last preview and opens the VIP popup, 200
                        // ms after the dialog closes.
                        mAdapter.selectedPosition = position
                        showVipPopup()
                    }, Task.UI_THREAD_EXECUTOR)
                }

                override fun onFailed() {
                    if (dialogLoading != null && dialogLoading?.isShowing == true) dialogLoading?.dismiss()
                    ToastUtil.showDefaultMessage()
                    Task.delay(200).continueWith({
                        mAdapter.selectedPosition = position
                    }, Task.UI_THREAD_EXECUTOR)
                }

                override fun onSuccess(localPath: String) {
                    // A result that arrives after the screen is closing is dropped.
                    if (isDestroyed || isFinishing) return
                    // without VIP the result is shown no sooner than four seconds after the start
                    if (!isVip && System.currentTimeMillis() - startTime < 4000L) {
                        // Waits only the remainder, e.g. a result after 1500 ms is shown 2500 ms
                        // later.
                        Task.delay(4000L - (System.currentTimeMillis() - startTime)).continueWith({
                            onLocalPathReady(localPath)
                        }, Task.UI_THREAD_EXECUTOR)
                        return
                    }
                    // VIP users, and non-VIP results after four seconds, are shown right away on
                    // the UI thread.
                    Task.call({
                        onLocalPathReady(localPath)
                    }, Task.UI_THREAD_EXECUTOR)
                }
            })
        }
    }

    /**
     * Dismisses the progress dialog, makes the result the path export will use, and previews it at
     * the adapter's current selection.
     */
    private fun onLocalPathReady(localPath: String) {
        if (dialogLoading != null && dialogLoading?.isShowing == true) dialogLoading?.dismiss()
        this.localPath = localPath
        showPreview(localPath, mAdapter.selectedPosition)
    }


    /**
     * Same dialog as showNoVipExportDialog but from the VIP layout, storing its SmallProgressView
     * in the field for progress updates and showing no native ad.
     */
    fun showVipExportDialog() {
        val root = LayoutInflater.from(this).inflate(R.layout.layout_macaron_dialog, null)
        val ivBlock = root.findViewById<View>(R.id.viewDbv) as DataBlockView
        ivBlock.setBlockCardRadius(0)
        val ivTop = root.findViewById<View>(R.id.ivTop) as ImageView
        val tvDlna = root.findViewById<View>(R.id.tvLater) as TextView
        this.progressView = root.findViewById<View>(R.id.spv) as SmallProgressView
        progressView?.layoutParams?.height = DisplayUtil.getScreenWidth() / 5 + DisplayUtil.dpToPx(18f) - DisplayUtil.dpToPx(8f)
        progressView?.layoutParams?.width = DisplayUtil.getScreenWidth() / 5 - DisplayUtil.dpToPx(8f)
        ImageShow.getInstance().loadRounded(this@MacaronActivity, ivTop, filePath, 15, 0)
        tvDlna.setOnClickListener {
            AgentEvent.report("macaron_process_later")
            AgentEvent.report("export_click")
            AgentEvent.report("export")
            AgentEvent.report("clarity_export")
            val entity = mAdapter.getEntityAt(mAdapter.selectedPosition)
            val workInfo: ExportWorksInfo? = MacaronUploadManager.getOrCreate()?.createWorkInfo(this@MacaronActivity, null, filePath, entity.number)
            MacaronUploadManager.getOrCreate()?.works?.add(workInfo!!)
            dialogLoading?.dismiss()
            MyWorksActivity.start(this@MacaronActivity, 1)
            finish()
        }
        val entity = mAdapter.getEntityAt(mAdapter.selectedPosition)
        if (!TextUtils.isEmpty(entity.iconUrl)) {
            ivBlock.ivIcon.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageShow.getInstance().loadUrl(this@MacaronActivity, entity.iconUrl, ivBlock.ivIcon)
            ivBlock.setText(entity.cname)
            ivBlock.setTextBackGroundColor(R.color.data_none)
            ivBlock.setShowBarBackGroundColor(R.color.data_none, 0.7)
            ivBlock.layoutParams.height = DisplayUtil.getScreenWidth() / 5 + DisplayUtil.dpToPx(18f)
            ivBlock.layoutParams.width = DisplayUtil.getScreenWidth() / 5
        }
        dialogLoading = Dialogs.createViewWithGravity(this, root, true, Gravity.CENTER)
        dialogLoading?.setCanceledOnTouchOutside(false)
        dialogLoading?.setCancelable(false)
        dialogLoading?.show()
    }

    /** Returns the path of the first temp file whose name contains [namePart] not followed by a digit, or null. */
    private fun findLocalFile(namePart: String): String? {
        val tempDir = PathUtils.getTempDir()
        val tempFileNames = File(tempDir).list()
        if (tempFileNames != null && tempFileNames.isNotEmpty()) {
            tempFileNames.forEach {
                val index = it.indexOf(namePart)
                // The match must end the name or be followed by a non-digit, so "ab121.jpg"
                // matches "ab121" but not "ab12", keeping style 12 distinct from style 121.
                if (index >= 0 && (index + namePart.length == it.length || !it[index + namePart.length].isDigit())) {
                    return "$tempDir/$it"
                }
            }
        }
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // WorkMacaronActivity can ask for this screen to close too by returning result_is_finish
        // true with RESULT_OK for request 220.
        if (requestCode == 220 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val isFinish = data.getBooleanExtra("result_is_finish", false)
                if (isFinish) {
                    finish()
                }
            }
        }
    }
}
