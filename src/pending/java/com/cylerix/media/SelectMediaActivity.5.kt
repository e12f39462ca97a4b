package com.cylerix.media

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import app.ads.AdManager
import app.editor.host.ActionListener
import app.editor.host.Selectable
import app.editor.log.DeviceUtil
import app.editor.log.DisplayUtil
import app.media.DialogToastUtils
import app.media.EditorUtils
import app.model.info.ImageMediaPair
import app.permission.AnimatorUtils
import app.permission.ToastUtil
import app.share.ViewAnimations
import app.ui.lifecycle.LifecycleListener
import app.view.gesture.TouchHandler
import com.cylerix.R
import com.cylerix.api.SdkEntry
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.models.media.MediaObject
import com.cylerix.core.models.media.Scene
import com.cylerix.core.models.type.MediaType
import com.cylerix.edit.EditActivity
import com.cylerix.edit.batch.BatchEditActivity
import com.cylerix.edit.doge.DogeEditActivity
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager
import com.cylerix.function.template.edit.TemplateAutoActivity
import com.cylerix.function.template.model.AETemplateInfo
import com.cylerix.media.adapter.MediaCheckedAdapter
import com.cylerix.media.adapter.MediaListAdapter
import com.cylerix.media.gif.GifMainFragment
import com.cylerix.media.google.GooglePhotoFragment
import com.cylerix.media.material.MaterialMainFragment
import com.cylerix.media.material.MyMaterialMainFragment
import com.cylerix.model.ImageItem
import kotlin.math.abs

class SelectMediaActivity : BaseActivity<LifecycleListener>(),
    BaseSelectFragment.Callback, Selectable, MediaListAdapter.SelectListener,
    TouchHandler,
    ActionListener {
    var videoFragment: VideoSelectFragment? = null
    var photoSelectFragment: PhotoSelectFragment? = null
    var videoPhotoSelectFragment: VideoPhotoSelectFragment? = null
    var batchOrder: Boolean = false
    var materialMainFragment: MaterialMainFragment? = null
    var templateInfo: AETemplateInfo? = null
    var myMaterialMainFragment: MyMaterialMainFragment? = null
    var gifMainFragment: GifMainFragment? = null
    var emptyView2: View? = null
    var googlePhotoFragment: GooglePhotoFragment? = null
    var pendingRunnable: Runnable? = null
    var selectMode: Int = 0
    var currentImageItem: ImageItem? = null
    var isRefreshPending: Boolean = false
    var autoEditEnabled: Boolean = false
    var isLimitedDuration: Boolean = false
    var lastClickTime: Long = 0
    var checkedAdapter: MediaCheckedAdapter? = null
    var autoFinish: Boolean = false
    var videoPhotoPageIndex: Int = 0
    var tabIndex: Int = 0
    var isBottomTitleVisible = false
    var isShowingHint = false
    var minTotalLimit: Int = 0
    var isPanelShown = false
    var maxVideoDuration: Int = 0
    val videoPageIndex: Int
    val materialTabIndex: Int
    val gifTabIndex: Int
    val myMaterialTabIndex: Int
    val googlePhotoTabIndex: Int
    val fileTabIndex: Int
    var pageIndex: Int = 0
    var currentTab: Int = 0
    var bottomBarMode: Int = 0
    var minSelectCount: Int = 0
    var actionCode: Int = 0
    var itemTouchHelper: ItemTouchHelper? = null

    fun confirmSelection() {
        // 官方sdk 需要key激活才能导入
        if (SdkEntry.appKeyIsInvalid(this)) {
            // With an invalid key and no network, the import stops with a toast instead of waiting
            // for the delayed recheck.
            if (!DeviceUtil.isNetworkConnected(this)) {
                showToastRes(R.string.index_txt_tips18)
                return
            }
            DialogToastUtils.showProgressWithMessage(this, "")
            AdManager.closeAd(this)
            // The key is checked again 500 ms later, and syncTabSelection runs only if it has
            // become valid. This call returns without importing either way, and the progress
            // dialog is dismissed inside the delayed block.
            findViewById<TextView>(R.id.importBtn).postDelayed({
                DialogToastUtils.dismissProgress()
                if (!SdkEntry.appKeyIsInvalid(this)) {
                    syncTabSelection()
                }
            }, 500)
            return
        }
        // Unless selectMode is 2, the video fragment must exist before the selection is processed.
        if (selectMode != 2 && videoFragment == null) {
            return
        }
        if (checkedAdapter?.getMediaListCopy()?.isEmpty()!!) {
            DialogToastUtils.showAlertDialogSafe(
                this, getString(R.string.media_select), getString(R.string.album_no_all),
                getString(R.string.album_dialog_ok),
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }, null, null
            ).show()
            return
        }
        // The minSelectCount floor applies only while both the bottom title and the hint are
        // showing. The minTotalLimit check below applies whenever that limit is nonzero.
        if (isBottomTitleVisible && isShowingHint && checkedAdapter?.getMediaListCopy()!!.size < minSelectCount) {
            showToast(getString(R.string.select_media_at_least_limit, minSelectCount))
            return
        }
        var selectedCount = checkedAdapter?.getMediaListCopy()!!.size
        // A value of 0 turns this minimum off.
        if (minTotalLimit != 0 && selectedCount < minTotalLimit) {
            showToast(getString(R.string.select_media_at_least_limit, minTotalLimit))
            return
        }

        // refreshPhotoSelect runs before the list is read again, which is why modelPairList and
        // selectedCount come from a fresh copy rather than the earlier one.
        refreshPhotoSelect()

        val modelPairList: List<ImageMediaPair> = checkedAdapter?.getMediaListCopy()!!
        selectedCount = modelPairList.size
        val mediaObjects: ArrayList<MediaObject> = ArrayList()
        val scenes: ArrayList<Scene> = ArrayList()
        var isContainImage = false
        var isContainVideo = false
        // Each pair yields one Scene and one MediaObject in the same order, so scenes[i] and
        // mediaObjects[i] always refer to the same media.
        for (i in 0 until selectedCount) {
            val pair = modelPairList[i]
            // 常规操作，缓存所有选中的素材
            copyMediaToCache(pair)
            // Anything that is not an image counts as video for the add_video report.
            if (pair.mediaObject.mediaType == MediaType.MEDIA_IMAGE_TYPE) {
                isContainImage = true
            } else {
                isContainVideo = true
            }
            reportMaterialUse(pair)
            val scene = Scene()
            scene.replaceMediaObject(pair.mediaObject)
            scenes.add(scene)
            mediaObjects.add(pair.mediaObject)
        }

        // In limited-duration mode only the first selected item decides the outcome: it is
        // rejected, returned as image paths, or returned as a replacement video with its scenes.
        if (isLimitedDuration && mediaObjects.size > 0) {
            // A video or GIF shorter than the required duration is rejected
            if (EditorUtils.secondsToMillis(mediaObjects[0].duration) < getMaxDuration() &&
                (mediaObjects[0].mediaType == MediaType.MEDIA_VIDEO_TYPE ||
                        mediaObjects[0].mediaPath!!.endsWith(".gif"))
            ) {
                // The rejected item is unchecked, and only the tab currently shown is refreshed
                // for it.
                checkedAdapter?.removeItem(mediaObjects[0])
                DialogToastUtils.dismissProgress()
                ToastUtil.showResId(R.string.index_txt_tips56)
                if (currentTab == materialTabIndex) {
                    materialMainFragment?.refreshCurrentMedia(mediaObjects[0])
                } else if (currentTab == gifTabIndex) {
                    gifMainFragment?.addMediaObject(mediaObjects[0])
                    gifMainFragment?.addMediaToCurrent(mediaObjects[0])
                } else if (currentTab == googlePhotoTabIndex) {
                    googlePhotoFragment?.removeItem(mediaObjects[0])
                }
                return
            } else if (mediaObjects[0].mediaType != MediaType.MEDIA_VIDEO_TYPE &&
                !mediaObjects[0].mediaPath!!.endsWith(".gif")
            ) {
                val paths = ArrayList<String>()
                for (i in 0 until selectedCount) {
                    paths.add(mediaObjects[0].mediaPath!!)
                }

                val result = Intent()
                result.putStringArrayListExtra("album_result", paths)
                setResult(RESULT_OK, result)
                finish()
                return
            } else {
                // Videos and GIFs that pass the duration check return scenes, media objects and
                // lastClickTime divided by 1000 as a float, so 4500 becomes 4.5.
                val result = Intent()
                result.putParcelableArrayListExtra("intent_extra_scene", scenes)
                result.putParcelableArrayListExtra("extra_media_list", mediaObjects)
                result.putExtra("param_singlefixtrim_duration", lastClickTime.toFloat() / 1000)
                result.putExtra("extra_replace_video", true)
                setResult(RESULT_OK, result)
                finish()
                return
            }
        }

        // 自动编辑...
        if (autoEditEnabled && actionCode == -1) {
            prepareScenes(scenes, Runnable {
                DialogToastUtils.dismissProgress()
                val paths = ArrayList<String>()
                for (i in 0 until selectedCount) {
                    paths.add(scenes[i].firstMediaObject!!.mediaPath!!)
                }

                val result = Intent()
                result.putStringArrayListExtra("album_result", paths)
                setResult(RESULT_OK, result)
                finish()
            })
            return
        } else if (selectedCount == 0) {
            DialogToastUtils.showAlertDialogSafe(
                this,
                getString(R.string.media_select),
                getString(R.string.unsupport_video_o_photo),
                getString(R.string.album_dialog_ok),
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }, null, null
            ).show()
            return
        }

        // The button is disabled before the asynchronous preparation starts, so a second tap
        // cannot begin another import.
        findViewById<TextView>(R.id.importBtn).isEnabled = false
        if (isContainImage) {
            AgentEvent.report("add_photo")
        }
        if (isContainVideo) {
            AgentEvent.report("add_video")
        }
        reportLibraryUse(modelPairList)
        val intent = Intent()
        // autoFinish takes priority over every actionCode.
        if (autoFinish) {
            prepareScenes(scenes, Runnable {
                DialogToastUtils.dismissProgress()
                mediaObjects.clear()
                // The result is rebuilt from each scene's first media object after prepareScenes
                // has run, not from the objects collected in the loop.
                for (scene in scenes) {
                    mediaObjects.add(scene.firstMediaObject!!)
                }
                // This branch finishes only when either drag position is nonzero. Otherwise the
                // activity stays open beneath the template screen.
                if (isKeyboardShown()) {
                    TemplateAutoActivity.launcher.startForResultWithInfo(
                        this,
                        mediaObjects,
                        templateInfo,
                        995
                    )
                    if (getDragStartPosition() != 0 || getDragTargetPosition() != 0) {
                        finish()
                    }
                } else {
                    intent.putParcelableArrayListExtra("extra_media_list", mediaObjects)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            })
        } else if (actionCode == 83) {
            prepareScenes(scenes, Runnable {
                DialogToastUtils.dismissProgress()
                mediaObjects.clear()
                for (scene in scenes) {
                    mediaObjects.add(scene.firstMediaObject!!)
                }
                TemplateAutoActivity.launcher.startForResult(this, mediaObjects, 20)
            })
        } else if (actionCode == 85) {
            prepareScenes(scenes, Runnable {
                DialogToastUtils.dismissProgress()
                // The result is set before batch edit starts, so the caller receives RESULT_OK
                // with an intent that has no extras.
                setResult(RESULT_OK, intent)
                BatchEditActivity.launcher.start(
                    this, scenes
                )
                finish()
            })
        } else if (actionCode == 90) {
            prepareScenes(scenes, Runnable {
                DialogToastUtils.dismissProgress()
                setResult(RESULT_OK, intent)
                DogeEditActivity.launcher.start(this@SelectMediaActivity, scenes)
                finish()
            })
        } else {
            // Any actionCode other than -1 opens EditActivity with the scenes, while -1 returns
            // the scenes and media directly to the caller.
            if (actionCode != -1) {
                prepareScenes(scenes, Runnable {
                    DialogToastUtils.dismissProgress()
                    appendMediaList(scenes)
                    intent.putParcelableArrayListExtra("intent_extra_scene", scenes)
                    intent.setClass(this, EditActivity::class.java)
                    intent.putExtra("action_source", getSelectedMediaIndex())
                    intent.putExtra("action_source_index", getPreviewIndex())
                    if (getSelectedMediaIndex() == 60) {
                        intent.putExtra("intent_extra_scene_source", 2)
                    }
                    setResult(RESULT_OK, intent)
                    startActivityForResult(intent, 10)
                    finish()
                })
            } else {
                prepareScenes(scenes, Runnable {
                    DialogToastUtils.dismissProgress()
                    val sceneMedia = ArrayList<MediaObject>()
                    for (i in 0 until selectedCount) {
                        sceneMedia.add(scenes[i].firstMediaObject!!)
                    }
                    intent.putParcelableArrayListExtra("intent_extra_scene", scenes)
                    intent.putParcelableArrayListExtra("extra_media_list", sceneMedia)
                    setResult(RESULT_OK, intent)
                    finish()
                })
            }
        }
    }

    /**
     * Returns true only when it starts the expand animation. It returns false while llSelectTop is
     * enabled and not collapsed to 0dp, or while isPanelShown marks an animation in progress.
     */
    override fun isTouchEnabled(): Boolean {
        val llSelectTop = findViewById<LinearLayout>(R.id.llSelectTop) ?: return false
        if (llSelectTop.isEnabled && llSelectTop.layoutParams.height != DisplayUtil.dpToPx(0f)) {
            return false
        }
        if (!isPanelShown) {
            isPanelShown = true
            // Reset so that handleSwipeToShow does not trigger again until maxVideoDuration
            // reaches an absolute value of 5.
            maxVideoDuration = 0
            AnimatorUtils.fadeIn(findViewById<TextView>(R.id.tvAlbum), 500L, null, 1f, 0f)
            ViewAnimations.animateSize(
                    findViewById<LinearLayout>(R.id.llMediaSelect),
                    true,
                    350,
                    Runnable {
                        // Re-enabling llSelectTop at the end keeps isTouchEnabled returning false
                        // until the bar is collapsed to 0dp again.
                        isPanelShown = false
                        val selectTop = findViewById<LinearLayout>(R.id.llSelectTop)
                        if (selectTop != null) {
                            selectTop.isEnabled = true
                        }
                    },
                    DisplayUtil.dpToPx(44f)
            )
            ViewAnimations.animateSizeTo(llSelectTop, true, 250, 100, null, DisplayUtil.dpToPx(54f))
            if (currentTab == materialTabIndex) {
                materialMainFragment?.animateTitleOut()
            } else if (currentTab == gifTabIndex) {
                gifMainFragment?.animateTitleShow()
            } else if (currentTab == myMaterialTabIndex) {
                myMaterialMainFragment?.showTitleBar()
            } else if (currentTab == googlePhotoTabIndex) {
                googlePhotoFragment?.hideTitleBar()
            }

            return true
        }
        return false
    }

    fun handleSwipeToShow(view: View): Boolean {
        val llSelectTop = findViewById<LinearLayout>(R.id.llSelectTop) ?: return false
        if (llSelectTop.isEnabled && llSelectTop.layoutParams.height == DisplayUtil.dpToPx(54f)) {
            return false
        }
        // abs lets a value of either sign pass, so -5 triggers just like 5.
        if (!isPanelShown && abs(maxVideoDuration) >= 5) {
            return isTouchEnabled()
        }
        return false
    }

    /**
     * Reloads the folder fragments and pushes the current checked list to the material, GIF and
     * my-material fragments. The Google Photos fragment is not updated here.
     */
    fun refreshFragmentSelections() {
        photoSelectFragment?.reloadCurrentFolder()
        videoFragment?.reloadCurrentFolder()
        videoPhotoSelectFragment?.reloadCurrentFolder()
        materialMainFragment?.notifyFragments(checkedAdapter?.getMediaListCopy())
        gifMainFragment?.updateFragmentItems(checkedAdapter?.getMediaListCopy())
        myMaterialMainFragment?.updateSelectList(checkedAdapter?.getMediaListCopy())
    }

    /**
     * A count of zero or less hides the import info and slides the list away. When bottomBarMode
     * is 1, the list's visibility is left unchanged.
     */
    fun updateImportBar(selectedCount: Int) {
        if (selectedCount > 0) {
            val importInfoText = findViewById<TextView>(R.id.importInfoText)
            importInfoText.setTextColor(ContextCompat.getColor(this, R.color.white))
            importInfoText.visibility = View.VISIBLE
            findViewById<TextView>(R.id.importTime).visibility = View.VISIBLE
            findViewById<View>(R.id.importLine).visibility = View.VISIBLE
            val flSelectList = findViewById<LinearLayout>(R.id.flSelectList)
            if (bottomBarMode != 1 && flSelectList.visibility == View.GONE) {
                flSelectList.visibility = View.VISIBLE
                // The background switches 150 ms after the slide begins, partway through the 300
                // ms animation.
                flSelectList.postDelayed(
                    {
                        findViewById<RelativeLayout>(R.id.rl_bottom)
                            .setBackgroundResource(R.color.color_media_bottom_bg)
                    },
                    150
                )
                ViewAnimations.slideUp(flSelectList, 300L)
            }
            findViewById<TextView>(R.id.tvMediaHint).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llBottomTitle).visibility = View.GONE
        } else {
            val importInfoText = findViewById<TextView>(R.id.importInfoText)
            importInfoText.setTextColor(ContextCompat.getColor(this, R.color.white30))
            importInfoText.visibility = View.GONE
            findViewById<TextView>(R.id.importTime).visibility = View.GONE
            findViewById<View>(R.id.importLine).visibility = View.GONE
            val flSelectList = findViewById<LinearLayout>(R.id.flSelectList)
            if (bottomBarMode != 1 && flSelectList.visibility == View.VISIBLE) {
                flSelectList.postDelayed(
                        {
                            findViewById<RelativeLayout>(R.id.rl_bottom)
                                .setBackgroundResource(R.drawable.shape_212226_top_radius20)
                        },
                        150
                )
                ViewAnimations.slideDown(flSelectList, 300L, object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        // GONE is set only when the slide ends, so the list stays visible while it
                        // animates out.
                        findViewById<LinearLayout>(R.id.flSelectList).visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
            }
            findViewById<TextView>(R.id.tvMediaHint).visibility = View.VISIBLE
            if (isBottomTitleVisible) {
                updateMediaHint()
            }
        }
    }

    /**
     * Items are matched to currentImageItem by the hash of mediaPath, and a null path compares as
     * 0.
     */
    fun refreshPreviewForItem(item: MediaObject) {
        val imageItem = currentImageItem ?: return
        if (imageItem.imageItemKey == (item.mediaPath?.hashCode() ?: 0)) {
            val mVpMedia = findViewById<RtlViewPager>(R.id.mVpMedia)
            // The refresh goes to the fragment for the visible page. Any page other than the
            // video-photo or video page goes to the photo fragment.
            if (mVpMedia.currentItem == videoPhotoPageIndex) {
                videoPhotoSelectFragment?.refreshItem()
            } else if (mVpMedia.currentItem == videoPageIndex) {
                videoFragment?.refreshItem()
            } else {
                photoSelectFragment?.refreshItem()
            }
        }
    }

}
