/*
 * Supplies the home screen's data. Each TemplateView2 entry point calls a ConfigService or
 * CoreService module, often only after a network, session key or stored-timestamp check, and
 * passes results back through the TemplateView2.TemplateListener given to the constructor.
 * Persistent state lives in ConfigMng keys that other classes share. prepare rebuilds
 * key_save_home_bg_info, and HomeBgDownloadCallback appends to it when a download finishes. onStop
 * reads key_speech_is_update_over_all, which UpdateVersionWealthCallback sets. The banner load
 * tracks its progress in the loadedCount and totalCount fields, and each banner response resets
 * both.
 */
package app.home.background

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler
import com.cylerix.core.api.entities.BannerEntities
import com.cylerix.core.api.entities.CheckNewRecord
import com.cylerix.core.api.entities.HomeBgREntities
import com.cylerix.core.api.entities.HomeBgRLocalEntities
import com.cylerix.core.api.entities.RecommendTemplateEntities
import com.cylerix.core.api.entities.TutorialEntities
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.benefit.bean.BenefitTaskInfo
import com.cylerix.core.module.tools.listener.ToolsJNISimpleListener
import com.cylerix.core.push.PushHelper
import com.cylerix.core.utils.ConfigMng
import com.cylerix.core.utils.FileUtil
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.syvitia.imageshow.ImageShow
import app.download.OkHttpToolkit
import app.template2.TemplateView2
import app.permission.ResourceLoader
import app.ui.lifecycle.DisposableLifecycleDelegate
import app.editor.log.AppInfo
import app.editor.log.UiLogger
import com.google.gson.Gson
import java.io.File

/**
 * The constructor listener is stored in view, and every result in this class is delivered through
 * it.
 */
class HomeBackgroundPresenter(mView: TemplateView2.TemplateListener) :
    DisposableLifecycleDelegate(), TemplateView2 {
    private val TAG = "java"

    /**
     * Counts banner image loads that have ended, whether they succeeded or failed. It is compared
     * against totalCount to decide when the banners are shown.
     */
    var loadedCount = 0
    var view: TemplateView2.TemplateListener
    /**
     * The number of banners left after filtering by stored ids, which is the target loadedCount
     * must reach.
     */
    var totalCount = 0

    init {
        view = mView
    }

    /**
     * Calls requestNewRecord only when getNetworkType reports a non-zero type and the account has
     * a non-empty sessionKey2. Otherwise it returns without sending a request.
     */
    override fun onPause3() {
        if (CoreUtils.getNetworkType(context) != 0) {
            val accountModule = CoreService.getInstance().accountModule
            if (TextUtils.isEmpty(accountModule.sessionKey2)) {
                return
            }
        } else {
            return
        }
        requestNewRecord()
    }

    override fun initPush() {
        PushHelper.getInstance(context).registerPush()
    }

    override fun loadConfig() {
        ConfigService.getInstance().toolsModule.loadRemoteConfig()
    }

    override fun isBenefitEnabled(): Boolean {
        return ConfigService.getInstance().toolsModule.isWelfareActivityEnabled
    }

    /**
     * Requests the benefit task info and only logs whether the code was 0. Nothing is passed to
     * the view.
     */
    override fun showEmpty() {
        CoreService.getInstance().benefitModule.requestTaskInfo(
            object : ApiCallback<BenefitTaskInfo?>(apiRecycler) {
                override fun onResult(code: Int, info: BenefitTaskInfo?) {
                    if (code == 0) {
                        Log.i(TAG, "requestBenefitTaskInfo: success")
                    } else {
                        Log.i(TAG, "requestBenefitTaskInfo: failed")
                    }
                }
            })
    }

    /**
     * Fetches the home background list and rebuilds key_save_home_bg_info from it. A null or empty
     * list deletes the background directory and clears the key. Otherwise each unexpired entry
     * whose file already exists is recorded, and a missing file is downloaded. A non-zero code
     * changes nothing.
     */
    override fun prepare() {
        val apiCallback = object : ApiCallback<HomeBgREntities?>(
            apiRecycler
        ) {
            public override fun onResult(code: Int, homeBgREntities: HomeBgREntities?) {
                if (code == 0) {
                    if (homeBgREntities?.list == null || homeBgREntities.list!!.size < 1) {
                        FileUtil.deletePath(FileUtil.getHomeBgrDir())
                        ConfigMng.getInstance().putString("key_save_home_bg_info", "")
                        ConfigMng.getInstance().commit()
                    } else {
                        // Clearing before the loop drops entries from an earlier response that are
                        // no longer listed or have expired.
                        ConfigMng.getInstance().putString("key_save_home_bg_info", "")
                        ConfigMng.getInstance().commit()
                        // Converted to seconds because endTime is compared to it directly and the
                        // download margin below is 172800 seconds.
                        val nowTime = System.currentTimeMillis() / 1000
                        for (homeBackgroundPojo in homeBgREntities.list!!) {
                            val url = homeBackgroundPojo.url
                            // The local name is the text after the last slash, so a URL ending in
                            // /bg/spring.jpg maps to spring.jpg. Two URLs with the same last
                            // segment therefore share one file.
                            val split = url!!.split("/")
                            val name = split[split.size - 1]
                            val homeBgFile = File(FileUtil.getHomeBgrFile(name))
                            // An expired entry is neither recorded nor downloaded, and any file
                            // already on disk for it stays in place.
                            if (nowTime >= homeBackgroundPojo.endTime) {
                                continue
                            }
                            if (homeBgFile.exists()) {
                                // The whole stored list is read and written again for each entry,
                                // so every commit holds all entries added so far. A null parse
                                // starts a new list.
                                var list: MutableList<HomeBgRLocalEntities>? = Gson().fromJson<MutableList<HomeBgRLocalEntities>?>(
                                    ConfigMng.getInstance().getString("key_save_home_bg_info", ""),
                                    HomeBgRefreshListToken().type
                                )
                                if (list == null) {
                                    list = ArrayList()
                                }
                                val localEntities = HomeBgRLocalEntities()
                                localEntities.beginTime = homeBackgroundPojo.beginTime
                                localEntities.endTime = homeBackgroundPojo.endTime
                                localEntities.id = homeBackgroundPojo.id
                                localEntities.url = homeBackgroundPojo.url
                                localEntities.localPath = homeBgFile.path
                                list.add(localEntities)
                                ConfigMng.getInstance().putString("key_save_home_bg_info", Gson().toJson(list))
                                ConfigMng.getInstance().commit()
                            } else if (nowTime < homeBackgroundPojo.endTime - 172800) {
                                // Only download when more than two days remain before the background expires
                                downloadHomeBackground(homeBackgroundPojo)
                            }
                        }
                    }
                }
            }
        }
        // The callback above runs when this request returns.
        ConfigService.getInstance().toolsModule.getHomeBackgroundResource(apiCallback)
    }

    /**
     * Loads the home background plugin from the path the tools module reports, and does nothing
     * when that path is empty.
     */
    override fun init() {
        val homeBgPluginPath = ConfigService.getInstance().toolsModule.homeBgLocalPath
        if (!TextUtils.isEmpty(homeBgPluginPath)) {
            ResourceLoader.getInstance().loadPlugin(activity, homeBgPluginPath)
        }
    }

    /**
     * Forwards the id to the tools module's sendMessage, with null strings, 0 and null for the
     * other arguments. No result comes back to the view here.
     */
    override fun openTemplate(id: String, context: Context) {
        ConfigService.getInstance().toolsModule
            .sendMessage(id, null as? String?, null as? String?, 0, null, context)
    }

    /**
     * True while the latest new-template time is later than the last refresh time.
     * markTemplateRead copies one into the other, which makes this false until a newer time is
     * stored.
     */
    override fun hasUnreadTemplate(): Boolean {
        return ConfigMng.getInstance().getLong("key_shop_new_template_time", 0
        ) > ConfigMng.getInstance()
            .getLong("key_shop_new_template_refresh_time", 0)
    }

    /**
     * Requires a non-empty sessionKey2. On a code-0 response with banners, it drops those whose
     * ids are in key_show_banner_id_list, loads each remaining image through ImageShow, and calls
     * showBanners once the last load ends. When no ids are stored, the full list is shown at once
     * without loading images.
     */
    override fun loadBanners() {
        val accountModule = CoreService.getInstance().accountModule
        if (TextUtils.isEmpty(accountModule.sessionKey2)) {
            return
        }
        ConfigService.getInstance().toolsModule.getBanners(
            1,
            object : ApiCallback<BannerEntities?>(DefaultApiRecycler()) {
                public override fun onResult(code: Int, bannerEntities: BannerEntities?) {
                    if (code == 0 && bannerEntities != null && bannerEntities.list.size > 0) {
                        val gson = Gson()
                        val list: MutableList<Int?>? = gson.fromJson(
                            ConfigMng.getInstance().getString("key_show_banner_id_list", ""),
                            BannerIdListTypeToken().type
                        )
                        val banners =
                            ArrayList<BannerEntities.Entities>(bannerEntities.list)
                        if (list == null || list.isEmpty()) {
                            view.showBanners(banners)
                            return
                        }
                        // Each stored id removes every response entry with that id from the copy,
                        // and ids absent from the response change nothing. For example, response
                        // ids 1, 2, 3 with stored [2] leave banners 1 and 3, so totalCount becomes
                        // 2.
                        for (bannerId in list) {
                            val id = bannerId!!.toInt()
                            for (entities in bannerEntities.list) {
                                if (entities.id == id) {
                                    banners.remove(entities)
                                }
                            }

                        }
                        // If every banner was filtered out, totalCount is 0, the loop starts no
                        // loads and showBanners is not called.
                        totalCount = banners.size
                        loadedCount = 0
                        for (entities in banners) {
                            ImageShow.getInstance().loadBitmapListener(
                                context,
                                entities?.images,
                                object : RequestListener<Bitmap?> {
                                    // A failed image still counts toward loadedCount, so a broken
                                    // image does not hold back the others. Returning false leaves
                                    // Glide's normal failure handling in place.
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Bitmap?>?,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        loadedCount++
                                        // Show the banners once every image has finished loading
                                        if (loadedCount >= totalCount) {
                                            view.showBanners(banners)
                                        }
                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Bitmap?,
                                        model: Any?,
                                        target: Target<Bitmap?>?,
                                        dataSource: DataSource?,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        // Returning true tells Glide this listener handled the
                                        // resource, so the bitmap is not passed on to the target.
                                        loadedCount++
                                        if (loadedCount >= totalCount) {
                                            view.showBanners(banners)
                                        }
                                        return true
                                    }
                                })
                        }
                    }
                }
            })

    }

    override fun markTemplateRead() {
        // Marks the current new-template time as seen, which turns hasUnreadTemplate false.
        ConfigMng.getInstance().putLong(
            "key_shop_new_template_refresh_time",
            ConfigMng.getInstance().getLong("key_shop_new_template_time", 0
            ).toLong()
        )
        ConfigMng.getInstance().apply()
    }

    /**
     * With any network, asks the template module whether new templates exist. It calls
     * view.onTemplateOpened whenever the code is 0, without checking the Boolean result.
     */
    override fun loadTabBadge() {
        if (CoreUtils.getNetworkType(context) != 0) {
            CoreService.getInstance().templateModule.checkNewTemplate(object :
                ApiCallback<Boolean?>(DefaultApiRecycler()) {
                override fun onResult(code: Int, aBoolean: Boolean?) {
                    if (code == 0) {
                        view.onTemplateOpened()
                    }
                }
            })
        }
    }

    /**
     * A code-0 response with at least one template goes to showTemplates. A code-0 response with a
     * null or empty list calls onRetry, and any other code leaves the view untouched.
     */
    override fun loadRecommendTemplates() {
        val callback: ApiCallback<RecommendTemplateEntities?> = object :
            ApiCallback<RecommendTemplateEntities?>(apiRecycler) {
            public override fun onResult(
                code: Int,
                recommendTemplateResult: RecommendTemplateEntities?
            ) {
                if (code == 0) {
                    if (recommendTemplateResult?.list != null && recommendTemplateResult.list.size >= 1) {
                        view.showTemplates(recommendTemplateResult)
                    } else {
                        view.onRetry()
                    }
                }
            }
        }
        CoreService.getInstance().templateModule.loadRecommendTemplates(callback)
    }

    /**
     * Triggers an app version check at most once every 7200000 ms, which is two hours. For
     * example, with the last check stored at T, a call at T plus 90 minutes returns early and a
     * call at T plus two hours proceeds.
     */
    override fun loadTemplates() {
        val tempCheckVersionTime = ConfigMng.getInstance().getLong("key_last_check_version", 0)
        if (System.currentTimeMillis() - tempCheckVersionTime < 7200000) {
            return
        }
        // The time is stored before the check is sent, so the next attempt waits the full two
        // hours whatever the check does.
        ConfigMng.getInstance().putLong("key_last_check_version", System.currentTimeMillis())
        ConfigMng.getInstance().apply()
        ConfigService.getInstance().toolsModule.checkAppVersion(
            AppInfo.loadVersionCode(
                context
            ), false
        )
    }

    /**
     * Fetches tutorials only when a sessionKey2 is present. The tutorial data itself is neither
     * stored nor shown here.
     */
    override fun onLoadMore() {
        val accountModule = CoreService.getInstance().accountModule
        if (TextUtils.isEmpty(accountModule.sessionKey2)) {
            return
        }
        ConfigService.getInstance().toolsModule.getTutorials(
            object : ApiCallback<TutorialEntities?>(DefaultApiRecycler()) {
                // The view's loadBanners runs whatever the tutorial result is.
                public override fun onResult(result: Int, tutorialEntities: TutorialEntities?) {
                    view.loadBanners()
                }
            })
    }

    /**
     * After the base onCreate, binds a tools-module listener through bindBussConditional. Its
     * onStart calls view.onCancel and its onCancel calls view.onError. Its onResult forwards every
     * result except direct ones to view.showItem.
     */
    override fun onCreate() {
        super.onCreate()
        bindBussConditional(ConfigService.getInstance().toolsModule,
            object : ToolsJNISimpleListener() {
                override fun onStart() {
                    super.onStart()
                    view.onCancel()
                }

                override fun onCancel() {
                    super.onCancel()
                    view.onError()
                    Log.i(TAG, "onInitComplete: ")
                }

                override fun onResult(
                    name: String,
                    isSucceed: Boolean,
                    versionId: String,
                    url: String,
                    webUrL: String,
                    direct: Boolean
                ) {
                    if (direct) {
                        return
                    }
                    view.showItem(name, isSucceed, versionId, url, webUrL)
                    Log.i(TAG, "onInitComplete: ")
                }
            }, false)
    }

    /**
     * Returns whether the tools module has the score_pop_up function enabled.
     */
    override fun isEmpty(): Boolean {
        return ConfigService.getInstance().toolsModule.isFunctionEnabled("score_pop_up")
    }

    /**
     * Sends the version wealth update when app_is_update is true and key_speech_is_update_over_all
     * is false. UpdateVersionWealthCallback sets the latter on any response, so later calls skip
     * the request once a response has arrived.
     */
    fun onStop() {
        val isAppUpdated = ConfigMng.getInstance().getBoolean("app_is_update", false)
        val isWealthUpdated = ConfigMng.getInstance().getBoolean("key_speech_is_update_over_all", false)
        if (!isWealthUpdated && isAppUpdated) {
            UiLogger.logLink("################# updateVersionWealth ")
            CoreService.getInstance().payModule.updateVersionWealth2(UpdateVersionWealthCallback(DefaultApiRecycler()))
        }
    }

    /**
     * Downloads the entry to the file named after the URL's last segment, the same path prepare
     * checks, and uses the URL as the task id. HomeBgDownloadCallback records the entry if the
     * download succeeds.
     */
    fun downloadHomeBackground(entities: HomeBgREntities.Entities) {
        val url = entities.url
        val split = url!!.split("/")
        val name = split[split.size - 1]
        val localPath = FileUtil.getHomeBgrFile(name)
        val downloadRequest = OkHttpToolkit.DownloadRequest<Void?>()
        downloadRequest.taskId = entities.url
        downloadRequest.size = downloadRequest.taskId.hashCode().toLong()
        downloadRequest.url = entities.url
        downloadRequest.target = File(localPath)
        OkHttpToolkit.download(downloadRequest, HomeBgDownloadCallback(entities))
    }


    /**
     * Sends the last stored new-record time. On result 0 it stores the returned time, so the next
     * check starts from there.
     */
    fun requestNewRecord() {
        CoreService.getInstance().shoppingModule.checkNewRecord(
            ConfigMng.getInstance()
                .getLong("key_shop_new_record_time", 0), object : ApiCallback<CheckNewRecord?>(
                DefaultApiRecycler()
            ) {
                public override fun onResult(result: Int, checkNewRecord: CheckNewRecord?) {
                    if (result == 0) {
                        ConfigMng.getInstance()
                            .putLong("key_shop_new_record_time", checkNewRecord!!.newRecordTime)
                        val newRecord = checkNewRecord.newRecord > 0
                        // The flag is written only while it is false. Once set true it stays true
                        // here, and a later response with newRecord 0 cannot clear it.
                        if (!ConfigMng.getInstance().getBoolean("key_shop_new_record", false)) {
                            ConfigMng.getInstance().putBoolean("key_shop_new_record", newRecord)
                            ConfigMng.getInstance().commit()
                        }
                        // view.onStop3 runs after every code-0 result, whether or not a new record
                        // was found.
                        view.onStop3()
                    }
                }
            })
    }
}
