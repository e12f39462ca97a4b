/*
 * Migrates drafts saved by the older editor into the current draft model and then finishes them
 * asynchronously. loadDrafts reads the draftInfo rows, readDraft decodes each Base64 payload by
 * its _type, and convertInfos maps each old video, batch or template draft to its new class.
 * convertVideoInfo also marks a video draft as needing transfer when it has videos to compress, or
 * transitions or effects to fetch. startTransfer runs this remaining work as repeated passes:
 * compressVideos, transferTransitions and transferEffects each return null once they have handed
 * control to another startTransfer call, usually through an async callback. The static lists,
 * cache, retry count, dialog and compression task are shared by all passes and by the callback
 * classes, so a migration must begin with a first-pass call that resets them.
 */
package app.draft.transfer;

import android.app.Activity;
import android.content.Context;
import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.cylerix.config.ExportConfiguration;
import com.cylerix.config.UIConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.api.core.module.recycler.DefaultApiRecycler;
import com.cylerix.core.listener.CommonListener;
import com.cylerix.core.models.media.BackgroundObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.EffectObject;
import com.cylerix.core.models.shader.TransitionObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.CoreService;
import app.editor.log.Md5Utils2;
import com.cylerix.core.utils.Resource;
import com.cylerix.core.utils.VirtualUtils;
import com.cylerix.draft.data.IShortVideoInfo;
import com.cylerix.draft.data.ShortBatchImp;
import com.cylerix.draft.data.ShortTemplateImp;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.model.BackgroundParams;
import com.cylerix.model.EffectsTag;
import com.cylerix.model.VideoOb;
import com.cylerix.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.cylerix.model.GraffitiInfo;
import com.cylerix.model.MOInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.TransitionTagInfo;
import com.pelvovik.transfer.data.TShortBatchImp;
import com.pelvovik.transfer.data.TShortTemplateImp;
import com.pelvovik.transfer.data.TShortVideoInfoImp;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.media.ParcelUtils;
import app.media.PathUtils;
import app.dialog.CancelableDialog;
import app.draft.StringIds;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;

/**
 * 草稿箱数据转换
 */
public class DraftTransfer {

    /*** 需要转换的数据集 */
    public static ArrayList pendingList = new ArrayList<>();
    /*** 放弃的数据集 */
    public static ArrayList failedList = new ArrayList<>();
    /*** 缓存数据集 */
    public static HashMap<String, Parcelable> transferredCache = new HashMap<>();
    /*** 旧草稿数据库 */
    public DraftDbHelper dbHelper;
    /**
     * Lazily created by getInstance; it carries the dbHelper that the instance methods use, while
     * all transfer state lives in the static fields.
     */
    public static DraftTransfer instance;

    /**
     * Created only on a first pass, replacing any dialog still showing; its cancel action stops
     * the running compression, and it is dismissed when the transfer completes or is given up.
     */
    public static CancelableDialog loadingDialog;
    /**
     * Counts restarts made by the give-up branch of startTransfer; reset to 0 on every first pass,
     * so one migration gets at most three such retries.
     */
    public static int retryCount = 0;
    /**
     * The compression started by compressVideos; the dialog's cancel action sets it to null, and
     * onSuccess checks for that before continuing.
     */
    public static VirtualVideo compressTask;

    public static VirtualVideo getCompressTask() {
        return compressTask;
    }

    public static ArrayList getPendingList() {
        return pendingList;
    }

    public static ArrayList getFailedList() {
        return failedList;
    }

    public static HashMap getTransferredCache() {
        return transferredCache;
    }

    /**
     * Walks the scenes in order and looks only at each scene's first media object. The first one
     * whose VideoOb tag still asks for compression is handled and the method returns null, so at
     * most one video is dealt with per pass. Only when no scene needs compression does it return
     * true and let startTransfer go on to transitions.
     */
    public static Boolean compressVideos(final Activity activity, final ShortVideoInfoImp info, final boolean isfirstCompress, final Runnable runnable) {
        for (int i = 0; i < info.getScenes().size(); i++) {
            final Scene scene = info.getScenes().get(i);
            MediaObject media = scene.firstMediaObject();


            if ((media.getTag()) instanceof VideoOb) {

                if (((VideoOb) media.getTag()).isNeedCompress()) {

                    final String path = media.getMediaPath();
                    // The output name comes from the MD5 of the source path, so the same source
                    // always maps to the same compressed file and an earlier result can be found
                    // again.
                    String md5Name = Md5Utils2.md5String(path);
                    final String filePath = PathUtils.getCompressVideoPath(md5Name);
                    UiLogger.logDebug("checkUpdateComplete", "compressVideo:" + filePath);

                    // An existing compressed file is reused only if it is at least as long as the
                    // source; a shorter file is deleted and the video is compressed again.
                    if (FileUtils2.pathExists(filePath)) {
                        if (VirtualUtils.getVideoDuration(filePath) >= VirtualUtils.getVideoDuration(path)) {
                            ((VideoOb) media.getTag()).setNeedCompress(false);
                            // Clearing the flag and swapping in a copy of the media that points at
                            // the compressed file keeps the next pass from picking this scene
                            // again; startTransfer is then re-entered directly, with no async step
                            // in between.
                            scene.replaceMediaObject(media.copy(filePath));
                            startTransfer(activity, info, false, runnable);
                            return null;
                        }  else {
                            FileUtils2.deletePath(filePath);
                        }
                    }

                    int width, height;

                    // 按宽高比把长边限制为 1080
                    float radio = media.getWidth() * 1.0f / media.getHeight();
                    // Worked example: 1920x1080 gives a ratio of about 1.78 and a target of
                    // 1080x607; 1080x1920 gives 607x1080; a square source takes the else branch
                    // and becomes 1080x1080. The long side is always set to 1080, so smaller
                    // sources are scaled up as well.
                    if (radio > 1) {

                        width = 1080;
                        height = (int) (width / radio);
                    } else {
                        height = 1080;
                        width = (int) (height * radio);
                    }

                    // The task is kept in compressTask so the loading dialog can cancel it; every
                    // outcome below re-enters startTransfer, which is how the pass chain continues
                    // after compression.
                    compressTask = VirtualUtils.compressVideo(activity, path, filePath, width, height,16f, 30, new  CommonListener() {

                        @Override
                        public void onStart() {

                        }

                        // A failed compression still clears the flag but keeps the original media,
                        // so the draft moves on with the uncompressed video instead of trying
                        // again.
                        @Override
                        public void onError(int code, String message) {
                            ((VideoOb) media.getTag()).setNeedCompress(false);
                            startTransfer(activity, info, false, runnable);
                        }

                        @Override
                        public void onSuccess() {

                            // compressTask is null here only after the dialog's cancel action ran;
                            // the chain then stops without another pass, and the completion
                            // runnable is not run.
                            if (getCompressTask() == null) return;
                            ((VideoOb) media.getTag()).setNeedCompress(false);
                            scene.replaceMediaObject(media.copy(filePath));
                            startTransfer(activity, info, false, runnable);
                        }

                        @Override
                        public void onProgress(float progress) {

                        }
                    });


                    // Compression runs in the background; returning null tells startTransfer to
                    // end this pass and wait for the callback.
                    return null;
                }
            }
        }
        return true;
    }

    /**
     * 转换开始
     *
     * @param activity 当前Activity
     */
    public static void startTransfer(final Activity activity, final ShortVideoInfoImp info, final boolean isfistCompress, final Runnable runnable) {
        // Only the first call of a migration passes true: it clears pendingList and failedList,
        // zeroes retryCount and opens a new loading dialog. Later calls, made by the callbacks
        // with false, leave that state alone so items already queued or failed are still seen.
        if (isfistCompress) {
            pendingList.clear();
            failedList.clear();
            retryCount = 0;
            if (loadingDialog != null) loadingDialog.dismiss();
            // Cancelling stops only the compression export; a transition or effect request already
            // in flight keeps running, and its callback still re-enters startTransfer.
            loadingDialog = new CancelableDialog(activity, () -> {
                if (compressTask != null) {
                    compressTask.cancelExport();
                    compressTask = null;

                }
            });
            loadingDialog.show();
            loadingDialog.setMessage(activity.getString(StringIds.TRANSFER_LOADING) + "...");
        }

        /*** 压缩视频 */
        if (compressVideos(activity, info, isfistCompress, runnable) == null) return;
        /*** 转场转换 */
        if (transferTransitions(activity, info, runnable) == null) return;
        /*** 特效转换 */
        Boolean transferEffects = transferEffects(activity, info, runnable);
        // The stages run in a fixed order on every pass: compression, transitions, effects. A
        // stage is reached only after every earlier one returned a non-null value, so an async job
        // started in any stage halts the pass until its callback calls startTransfer again.
        if (transferEffects == null) return;

        // false means an effect is still listed in pendingList. The branch below acts only when
        // nothing is pending and something has failed; otherwise the method returns and waits for
        // the outstanding callback.
        if (!transferEffects) {
            if (pendingList.size() == 0 && failedList.size() > 0) {
                int retry = retryCount;
                // With retryCount starting at 0, restarts happen at counts 0, 1 and 2. On the
                // fourth arrival the transfer is given up: the loading dialog is dismissed, the
                // draft is marked as no longer needing transfer, and runnable runs just as on
                // success.
                if (retry < 3) {
                    retryCount++;
                    startTransfer(activity, info, false, runnable);
                } else { // Give up
                    UiLogger.logLink("checkUpdateComplete true");
                    if (loadingDialog != null) loadingDialog.dismiss();
                    info.setNeedTransfer(false);
                    runnable.run();
                }
            }
            return;
        }

        // Reached only when transferEffects returned true, which in turn needs compression and
        // transitions to have had nothing left to start on this pass.
        UiLogger.logLink("checkUpdateComplete true");
        if (loadingDialog != null) loadingDialog.dismiss();
        info.setNeedTransfer(false);
        runnable.run();
    }

    /**
     * 创建草稿箱表
     */
    public static void createDraftTable(SQLiteDatabase db) {
        // Dropping first makes this a full reset, so any existing draftInfo rows are lost. Column
        // order matters because readDraft reads _data by position 3 rather than by name.
        db.execSQL("DROP TABLE IF EXISTS draftInfo");
        db.execSQL("CREATE TABLE draftInfo ("
                + "_id INTEGER PRIMARY KEY,"
                + "_ctime LONG ,"
                + "_ver INTEGER "
                + " ,_data TEXT"
                + " ,_date INTEGER"
                + " ,_subId INTEGER"
                + " ,_copySubId INTEGER"
                + " ,_name TEXT "
                + " ,_type INTEGER default 0)");
    }

    /**
     * 单例
     */
    public static DraftTransfer getInstance() {
        if (instance == null) {
            instance = new DraftTransfer();
        }
        return instance;
    }

    /**
     * 按旧场景参数设置背景
     */
    public static void applyBackground(Scene s, com.alvaza.models.MediaObject mediaObject, MediaObject mediaObject1, ExtSceneParam extSceneParam) {
        BackgroundParams backgroundParams = new BackgroundParams();
        // bType selects the background: -1 reuses the scene's own media, -2 a solid color, -5 a
        // local paid image, any other non-zero value a network image, and 0 leaves the scene with
        // no background. One BackgroundParams is built per call and attached as the background's
        // tag.
        if (extSceneParam.getbType() == -1) {
            // The path comes from the old media object and the media type from its converted copy;
            // blur is applied only in the -1 and -5 cases.
            BackgroundObject backgroundObject = new BackgroundObject(mediaObject.getMediaPath(), mediaObject1.getMediaType(), true);
            backgroundObject.setBlurValue(extSceneParam.getBgBlur());
            backgroundParams.setFromNet(false);
            backgroundParams.setType(-1);
            backgroundObject.setTag(backgroundParams);
            s.setBackground(backgroundObject);
        } else if (extSceneParam.getbType() == -2) {
            BackgroundObject backgroundObject = new BackgroundObject(extSceneParam.getColor());
            backgroundParams.setFromNet(false);
            backgroundParams.setType(-2);
            backgroundObject.setTag(backgroundParams);
            s.setBackground(backgroundObject);
        } else if (extSceneParam.getbType() == -5) {
            BackgroundObject backgroundObject = new BackgroundObject(extSceneParam.getBgPath(), MediaType.MEDIA_IMAGE_TYPE, false);
            backgroundObject.setBlurValue(extSceneParam.getBgBlur());
            backgroundParams.setFromNet(false);
            backgroundParams.setNeedPay(true);
            backgroundParams.setType(-5);
            backgroundObject.setTag(backgroundParams);
            s.setBackground(backgroundObject);
        } else if (extSceneParam.getbType() != 0) {
            BackgroundObject backgroundObject = new BackgroundObject(extSceneParam.getBgPath(), MediaType.MEDIA_IMAGE_TYPE, false);
            backgroundParams.setFromNet(true);
            backgroundParams.setNeedPay(extSceneParam.getIsNeedPay());
            backgroundParams.setId(extSceneParam.getbId());
            // Network backgrounds are stored with type 0 and identified by the old bId, so their
            // original bType is not kept.
            backgroundParams.setType(0);
            backgroundObject.setTag(backgroundParams);
            s.setBackground(backgroundObject);
        }
    }

    /**
     * 批量草稿数据转换 老 -> 新
     */
    public static ShortBatchImp convertBatch(TShortBatchImp mData) {
        // Only each scene's first media object and its ExtSceneParam tag are carried over;
        // transitions and backgrounds are not converted for batch drafts, and the name is always
        // replaced with the localized batch draft name.
        ShortBatchImp newImp = new ShortBatchImp(mData.getCreateTime(), mData.getDuration());
        newImp.setDate(mData.getDate());
        newImp.setName(Resource.getInstance().getResources().getString(StringIds.BATCH_DRAFT_NAME));
        newImp.setCopySubId(mData.getCopySubId());
        newImp.setBeanSetJson(mData.getTag());

        newImp.setSubId(mData.getSubId());
        newImp.setCover(mData.getCover());
        newImp.setDuration(mData.getDuration());
        newImp.setType(mData.getType());
        // 场景数组转换
        List<com.alvaza.models.Scene> sTScenes = mData.getScenes();
        ArrayList<Scene> newScenes = new ArrayList<Scene>();
        for (com.alvaza.models.Scene s : sTScenes) {
            Scene newS = new Scene();
            // get(0) requires every old scene to hold at least one media object.
            com.alvaza.models.MediaObject mediaPre = s.getAllMedia().get(0);
            newS.replaceMediaObject(mediaPre.toNew());
            if (s.getTag() != null && s.getTag() instanceof ExtSceneParam) {
                newS.setTag(((ExtSceneParam) s.getTag()).toNew());
            }
            newScenes.add(newS);
        }
        newImp.setScenes(newScenes);
        return newImp;
    }

    /**
     * 转换数据
     */
    public static ArrayList<IShortVideoInfo> convertInfos(ArrayList<IShortVideoInfo> data) {
        // Dispatches on the concrete old class. Entries of any other class, including objects
        // already of the new types, are left out of the result; otherwise the input order is kept.
        ArrayList<IShortVideoInfo> result = new ArrayList<>();
        for (IShortVideoInfo m : data) {
            if (m instanceof TShortVideoInfoImp) {
                ShortVideoInfoImp imp = convertVideoInfo(m);
                if (imp != null) result.add(imp);
            } else if (m instanceof TShortBatchImp) {
                ShortBatchImp batchImp = convertBatch((TShortBatchImp) m);
                if (batchImp != null) result.add(batchImp);
            } else if (m instanceof TShortTemplateImp) {
                ShortTemplateImp shortTemplateImp = convertTemplate((TShortTemplateImp) m);
                if (shortTemplateImp != null) result.add(shortTemplateImp);
            }
        }
        return result;
    }

    /**
     * 模版数据转换 老 -> 新
     */
    public static ShortTemplateImp convertTemplate(TShortTemplateImp mData) {
        // Copies the draft metadata and converts the template only when one exists; the name is
        // always replaced with the localized template draft name.
        ShortTemplateImp newInfo = new ShortTemplateImp(mData.getCreateTime(), mData.getDuration());
        newInfo.setDate(mData.getDate());
        newInfo.setCover(mData.getCover());
        newInfo.setDuration(mData.getDuration());
        newInfo.setName(Resource.getInstance().getResources().getString(StringIds.TEMPLATE_DRAFT_NAME));
        newInfo.setCreateTime(mData.getCreateTime());
        newInfo.setCopySubId(mData.getCopySubId());
        newInfo.setType(mData.getType());
        newInfo.setId(mData.getId());
        newInfo.setSubId(mData.getSubId());

        if (mData.getTemplateInfo() != null) {
            newInfo.setTemplate(mData.getTemplateInfo().toNew());
        }
        return newInfo;
    }

    /**
     * 视频草稿数据转换 老 -> 新
     */
    public static ShortVideoInfoImp convertVideoInfo(IShortVideoInfo m) {
        // The argument must be a TShortVideoInfoImp, which convertInfos checks before calling. The
        // export and UI configurations are not read from the old draft; the new one starts from
        // default builders.
        TShortVideoInfoImp mData = (TShortVideoInfoImp) m;
        ShortVideoInfoImp newInfo = new ShortVideoInfoImp(mData.getCreateTime(), mData.getDuration());

        newInfo.setProportion(mData.getProportion());
        newInfo.setProportionMode(mData.getProportionMode());

        ExportConfiguration.Builder configuration1 = new ExportConfiguration.Builder();
        newInfo.setExportConfiguration(configuration1.get());
        UIConfiguration.Builder configuration2 = new UIConfiguration.Builder();
        newInfo.setUIConfiguration(configuration2.get());

        // Only type 1 drafts get the localized name, type 1 and the template fields; for other
        // types none of these setters is called.
        if (mData.getType() == 1) {
            newInfo.setName(Resource.getInstance().getResources().getString(StringIds.VIDEO_DRAFT_NAME));
            newInfo.setType(1);
            newInfo.setTemplateCover(mData.getTemplateCover());
            newInfo.setTemplatePath(mData.getTemplatePath());
            newInfo.setTemplateName(mData.getTemplateName());
            newInfo.setTemplateId(mData.getTemplateId());
            newInfo.setTemplateDuration(mData.getTemplateDuration());
        }

        ArrayList<Scene> lstScenes = new ArrayList<Scene>();
        List<com.alvaza.models.Scene> temp = mData.getScenes();
        for (com.alvaza.models.Scene s : temp) {
            Scene newS = new Scene();
            com.alvaza.models.MediaObject mediaObject = s.getAllMedia().get(0);
            MediaObject lysMediaObject = mediaObject.toNew();

            // A video that still needs compression marks the whole draft for transfer, which is
            // what sends it through startTransfer's compression stage.
            if(lysMediaObject.getTag() instanceof VideoOb) {
                if (((VideoOb)lysMediaObject.getTag()).isNeedCompress()) {
                    newInfo.setNeedTransfer(true);
                }
            }

            newS.replaceMediaObject(lysMediaObject);
            if (s.getTag() != null && s.getTag() instanceof ExtSceneParam) {
                ExtSceneParam tag = (ExtSceneParam) s.getTag();
                newS.setTag(tag.toNew());
                applyBackground(newS, mediaObject, lysMediaObject, tag);
            }
            Transition transition = s.geTransition();
            if (transition != null) {
                // Types with a direct counterpart are mapped to the new enum. A null type and the
                // three excluded kinds go to the else branch, where they are rebuilt from their
                // tag's resource path and flagged for download by transferTransitions.
                if (transition.getType() != null
                        && transition.getType() != TransitionType.TRANSITION_NULL
                        && transition.getType() != TransitionType.TRANSITION_GRAY
                        && transition.getType() != TransitionType.TRANSITION_CUSTOM_FILTER_ID) {
                    com.cylerix.core.models.type.TransitionType type = TransitionType.toNewType(transition.getType());
                    // When toNewType finds no match, the scene simply gets no transition.
                    if (type != null) {
                        TransitionObject transitionObject = new TransitionObject(type);
                        // The old duration is scaled by 1000 and truncated to long, so 0.5 becomes
                        // 500.
                        transitionObject.setDuration((long) (transition.getDuration() * 1000));
                        if (transition.getTag() != null && transition.getTag() instanceof TransitionTagInfo) {
                            transitionObject.setData(((TransitionTagInfo) transition.getTag()).toNew());
                        }
                        newS.setTransition(transitionObject);
                    }
                }else {
                    // The draft is flagged even when the old transition has no tag; in that case
                    // no TransitionObject is built and the scene ends up without a transition.
                    newInfo.setNeedTransfer(true);
                    com.cylerix.model.TransitionTagInfo tagInfo = null;
                    if (transition.getTag() != null && transition.getTag() instanceof TransitionTagInfo) {
                        tagInfo = ((TransitionTagInfo) transition.getTag()).toNew();
                    }
                    if (tagInfo != null) {

                        // This transfer flag is what transferTransitions looks for when it decides
                        // which transitions to fetch.
                        tagInfo.setTransfer(true);
                        TransitionObject transitionObject = new TransitionObject(tagInfo.getPath());
                        transitionObject.setDuration((long) (transition.getDuration() * 1000));
                        transitionObject.setData(tagInfo);
                        newS.setTransition(transitionObject);
                    }
                }
            }

            lstScenes.add(newS);
        }
        newInfo.setScenes(lstScenes);
        ArrayList<com.cylerix.model.WordInfo> words = new ArrayList<>();

        // Word infos are already of the new class and are copied into a fresh list without
        // conversion.
        for (com.cylerix.model.WordInfo i : mData.getWordInfos()) {
            words.add(i);
        }
        newInfo.setWordInfos(words);

        // Each sound list is converted only when present; a null list leaves the matching setter
        // uncalled on the new draft.
        ArrayList<SoundInfo> mainMusic = mData.getMainMusics();
        if (mainMusic != null) {
            ArrayList<com.cylerix.model.SoundInfo> soundInfos = new ArrayList<>();
            for (SoundInfo i : mainMusic) {
                soundInfos.add(i.toNew());
            }
            newInfo.setMainMusics(soundInfos);
        }

        ArrayList<SoundInfo> musics = mData.getMusics();
        if (musics != null) {
            ArrayList<com.cylerix.model.SoundInfo> soundInfos = new ArrayList<>();
            for (SoundInfo i : musics) {
                soundInfos.add(i.toNew());
            }
            newInfo.setMusics(soundInfos);
        }

        ArrayList<SoundInfo> audios = mData.getAudios();
        if (audios != null) {
            ArrayList<com.cylerix.model.SoundInfo> soundInfos = new ArrayList<>();
            for (SoundInfo i : audios) {
                soundInfos.add(i.toNew());
            }
            newInfo.setAudios(soundInfos);
        }

        ArrayList<StickerInfo> stickerInfos = mData.getStickerInfos();
        if (stickerInfos != null) {
            ArrayList<com.cylerix.model.StickerInfo> infos = new ArrayList<>();

            for (StickerInfo i : stickerInfos) {
                infos.add(i.toNew());
            }
            newInfo.setStickerInfos(infos);
        }
        //MOInfo
        ArrayList<MOInfo> moInfos = mData.getMOInfos();
        // MOInfo and GraffitiInfo entries are already of the new class and are copied as they are.
        if (moInfos != null) {
            ArrayList<com.cylerix.model.MOInfo> infos = new ArrayList<>();
            for (MOInfo i : moInfos) {
                infos.add(i);
            }
            newInfo.setMOInfos(infos);
        }
        // FilterInfo
        ArrayList<FilterInfo> filterInfos = mData.getFilterInfos();
        if (filterInfos != null) {
            ArrayList<com.cylerix.model.FilterInfo> infos = new ArrayList<>();
            for (FilterInfo i : filterInfos) {
                infos.add(i.toNew());
            }
            newInfo.setFilterInfos(infos);
        }
        ArrayList<EffectInfo> effectInfos = mData.getEffectInfos();
        // Every effect that converts is flagged for transfer and marks the draft, so
        // transferEffects will fetch its resource; effects whose toNew returns null are dropped.
        // The cast requires the converted effect's data to be an EffectsTag.
        if (effectInfos != null && effectInfos.size() > 0) {
            ArrayList<EffectObject> ef = new ArrayList<>();
            for (EffectInfo i : effectInfos) {
                EffectObject ef_ = i.toNew();
                if (ef_ == null) {
                    continue;
                }
                ef.add(ef_);
                ((EffectsTag) ef_.getData()).setEffectTransfer(true);
                newInfo.setNeedTransfer(true);
            }
            // For a null or empty old list setEffects is never called.
            newInfo.setEffects(ef);
        }

        newInfo.setWatermark(mData.getWatermarkPath(), mData.getWatermarkRect(),
                mData.getWatermarkShowRect(), mData.getWatermarkAlpha(),
                null, mData.getWatermarkTime());

        newInfo.setCanvasSize(mData.getCanvasWidth(), mData.getCanvasHeight());

        CollageInfo model = mData.getBackgroundCollage();
        if (model != null) {
            newInfo.setBackgroundCollage(model.toNew());
        }
        ArrayList<CollageInfo> mPIPList = mData.getCollageInfos();
        if (mPIPList != null) {
            ArrayList<com.cylerix.model.CollageInfo> infos = new ArrayList<>();
            for (CollageInfo i : mPIPList) {
                infos.add(i.toNew());
            }

            newInfo.setCollageInfos(infos);
        }

        ArrayList<GraffitiInfo> graffitiInfos = mData.getGraffitiInfos();
        if (graffitiInfos != null) {
            ArrayList<com.cylerix.model.GraffitiInfo> infos = new ArrayList<>();
            for (GraffitiInfo i : graffitiInfos) {
                infos.add(i);
            }
            newInfo.setGraffitiInfos(infos);
        }
        // Volume factors and mute come from the old draft, while record index, music and step
        // title are read back from the new draft, which this method has not set.
        newInfo.setAudioInfo(mData.getOriginalFactor(), mData.getMusicFactor(), mData.getMute(), newInfo.getRecordIndex(), newInfo.getMusic(), newInfo.getStepTitle());

        // Only the presence of an ending is kept, as the hasEnding flag; the ending's details are
        // not converted.
        if (mData.getEndingInfo() != null) {
            newInfo.setHasEnding(true);
        }

        if (mData.getCoverInfo() != null) {
            newInfo.setCoverInfo(mData.getCoverInfo().toNew());
        }
        return newInfo;
    }

    /**
     * Works like transferTransitions, for effects whose EffectsTag is flagged for transfer: null
     * once it has started a lookup for one effect, false when an effect is still pending, true
     * when nothing is left. Effects without an EffectsTag are skipped.
     */
    @Nullable
    public static Boolean transferEffects(final Activity activity, final ShortVideoInfoImp newInfo, final Runnable runnable) {
        List<EffectObject> effects = newInfo.getEffects();
        boolean isComplete = true;
        for (int i = 0; i < effects.size(); i++) {
            EffectObject effectObject = effects.get(i);
            if (effectObject.getData() == null || !(effectObject.getData() instanceof EffectsTag)) {
                continue;
            }
            final EffectsTag data = (EffectsTag) effectObject.getData();
            if (!data.isEffectTransfer()) continue;

            // Already requested on an earlier pass; its callback will restart the driver, so this
            // pass only notes that work is outstanding.
            if (pendingList.indexOf(effectObject) != -1) { // 还在队列中
                isComplete = false;
                continue;
            }

            /*** 尝试从缓存中拿数据 */
            Parcelable mapObject = transferredCache.get(data.getUrl());
            // A tag cached under this URL by the download callback lets the effect be completed
            // here, synchronously, with no further request.
            if (mapObject != null && mapObject instanceof EffectsTag) {
                EffectsTag map = ((EffectsTag) mapObject);
                data.setLocalPath(map.getLocalPath());
                data.setUrl(map.getUrl());
                data.setEffectTransfer(false);
                data.setSortId(map.getSortId());
                effectObject.setName(map.getLocalPath());
                effectObject.setData(data);
                continue;
            }

            // Queued before the request so any pass that runs before the callback sees it as
            // pending; only one request is started per pass.
            pendingList.add(effectObject);
            CoreService.getInstance().getEffectModule().loadEffectRelation(data.getUrl(), new EffectTransferCallback(new DefaultApiRecycler(), effectObject, activity, newInfo, runnable, data));
            return null;
        }
        return isComplete;
    }

    /**
     * Existing rows get _type 0, which readDraft decodes as a video draft.
     */
    public static void addTypeColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE draftInfo ADD COLUMN _type INTEGER default 0");
    }

    /**
     * Returns null once it has started a lookup for one scene's transition, false when a
     * transition is still in pendingList, and true when none carries the transfer flag. Any
     * non-null transition data is cast to TransitionTagInfo.
     */
    @Nullable
    public static Boolean transferTransitions(final Activity activity, final ShortVideoInfoImp newInfo, final Runnable runnable) {
        List<Scene> scenes = newInfo.getScenes();
        boolean isComplete = true;
        for (int i = 0; i < scenes.size(); i++) {
            Scene scene = scenes.get(i);
            TransitionObject transitionObject = scene.getTransition();
            if (transitionObject == null || transitionObject.getData() == null) continue;
            final com.cylerix.model.TransitionTagInfo data = (com.cylerix.model.TransitionTagInfo) transitionObject.getData();
            if (!data.isTransfer()) continue;
            if (pendingList.indexOf(transitionObject) != -1) { // 还在队列中
                isComplete = false;
                continue;
            }
            /*** 尝试从缓存中拿数据 */
            Parcelable mapObject = transferredCache.get(data.getUrl());
            if (mapObject != null && mapObject instanceof com.cylerix.model.TransitionTagInfo) {
                com.cylerix.model.TransitionTagInfo map = (com.cylerix.model.TransitionTagInfo) mapObject;
                // The data id is the hash of the cached URL, the same value
                // TransitionDownloadCallback stores after a download.
                data.setDataId(map.getUrl().hashCode());
                data.setUrl(map.getUrl());
                data.setTransfer(false);
                data.setSortId(map.getSortId());
                data.setPath(map.getPath());

                transitionObject.setName(map.getPath());
                transitionObject.setData(data);
                continue;
            }

            // The scene is passed along so the callback can drop the transition when the service
            // returns no matching item.
            pendingList.add(transitionObject);
            CoreService.getInstance().getTransitionModule().loadTransitionRelation(data .getUrl(), new TransitionTransferCallback(new DefaultApiRecycler(), transitionObject, activity, newInfo, runnable, scene, data));

            return null;
        }
        return isComplete;
    }

    /**
     * 清空表
     */
    public void clearDrafts() {
        // Without a helper there is nothing to clear; SQL errors are only printed, so callers
        // cannot tell whether the rows were deleted.
        if (dbHelper == null) return;
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.execSQL("delete from draftInfo");
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list until initDatabase has run. Rows come newest first by _ctime, rows
     * that decode to null are skipped, and if an exception stops the loop the drafts read so far
     * are still returned.
     */
    public ArrayList<IShortVideoInfo> loadDrafts() {
        if (dbHelper == null) {
            return new ArrayList<>();
        }
        ArrayList<IShortVideoInfo> lstData = new ArrayList<IShortVideoInfo>();
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            lstData = new ArrayList<IShortVideoInfo>();
            db = dbHelper.getReadableDatabase();
            cursor = db.query("draftInfo", null, null, null, null, null, "_ctime desc ");
            // isEmptyCursor returns false for every cursor, so the count check below decides
            // whether anything is read.
            if (isEmptyCursor((AbstractWindowedCursor) cursor)) {
                return new ArrayList<IShortVideoInfo>();
            }
            if (cursor != null && cursor.getCount() > 0) {
                // Reading stops early if the database gets closed during the loop.
                while (db.isOpen() && cursor.moveToNext()) {
                    IShortVideoInfo info = readDraft(cursor);
                    if (info != null)
                        lstData.add(info);
                }
                cursor.close();
            }
        } catch (Exception e) {
            UiLogger.logDebug("Transfer", "旧草稿：反序列读取失败");
            UiLogger.logDebug("Transfer", e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return lstData;
    }

    /**
     * 初始化数据库
     */
    public void initDatabase(Context context) {
        // The application context is used so the helper holds no reference to an activity;
        // repeated calls keep the first helper.
        if (dbHelper == null) {
            dbHelper = new DraftDbHelper(context.getApplicationContext());
        }
    }

    /**
     * 读取一条草稿记录
     */
    public final IShortVideoInfo readDraft(Cursor cursor) {
        // Column 3 is taken by position as the Base64 payload, which is _data in
        // createDraftTable's layout; every other column is looked up by name.
        String result = cursor.getString(3);
        int type = cursor.getInt(cursor.getColumnIndex("_type"));
        IShortVideoInfo m = null;
        // _type 2 is a template, 3 a batch, and any other value, including 0 and 1, a video draft.
        // If unmarshalling yields null, none of the row's columns are applied and null is
        // returned.
        if (type == 2) {
            m = ParcelUtils.unmarshallFromBase64(result, TShortTemplateImp.CREATOR);
        } else if (type == 3) {
            m = ParcelUtils.unmarshallFromBase64(result, TShortBatchImp.CREATOR);
        } else {
            m = ParcelUtils.unmarshallFromBase64(result, TShortVideoInfoImp.CREATOR);
        }
        if (m != null) {
            // The encoded payload is kept on the object, and the row's columns then override
            // whatever the payload held for id, date, sub ids, time, name and type.
            m.setRawData(result);
            m.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            m.setDate(cursor.getInt(cursor.getColumnIndex("_date")));
            m.setSubId(cursor.getInt(cursor.getColumnIndex("_subId")));

            m.setCreateTime(cursor.getLong(cursor.getColumnIndex("_ctime")));
            m.setCopySubId(cursor.getInt(cursor.getColumnIndex("_copySubId")));

            m.setName(cursor.getString(cursor.getColumnIndex("_name")));
            m.setType(type);
            if (m instanceof TShortVideoInfoImp) {
            }
        }
        return m;
    }


    public final boolean isEmptyCursor(AbstractWindowedCursor cursor) {
        return false;
    }

}
