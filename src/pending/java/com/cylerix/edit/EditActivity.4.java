package com.cylerix.edit;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.config.ExportConfiguration;
import com.cylerix.config.UIConfiguration;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.media.CaptionObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.TransitionObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.parser.CaptionStyleUtils;
import com.cylerix.core.parser.models.CaptionStyleInfo;
import com.cylerix.function.matchcut.MatchCutVoiceFragment;
import com.cylerix.function.speed.SpeedFragment;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.model.AudioMusicInfo;
import com.cylerix.model.ExtPicInfo;
import com.cylerix.model.MediaCoverInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.WordInfo;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.model.timedata.TimeDataWord;
import com.cylerix.music.SoundActivity;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataAudioView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.ThumbNailLineGroup;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import java.util.ArrayList;
import java.util.List;

import app.activity.ActivityStack;
import app.dialog.SimpleDialog;
import app.draft.save.DraftSaveManager;
import app.editor.controller.CaptionStyler;
import app.editor.controller.EditDataHandler;
import app.editor.controller.EditorPanelController;
import app.editor.controller.KeyframeHandler;
import app.editor.controller.SubtitleEditor;
import app.editor.host.EditorView;
import app.editor.log.UiLogger;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import app.media.MediaFileUtils;
import app.media.PathUtils;
import app.payment.PayCheck;
import app.shop.contract.ShopContract;

public class EditActivity extends BasePayActivity<ShopContract> implements View.OnClickListener, EditorView, ShopContract.ShopView {

	public static boolean isAutoSave = true;
	public int dragStartY;
	public boolean isExtractSpeech;
	public int currentIndex;
	public long lastClickTime;
	public ImageView playButton;
	public CenterlineView centerLine;
	public String endingPath;
	public View bottomBar;
	public DataGroupView dataGroupView;
	public LinearLayout trackLayout;
	public ThumbNailLineGroupController thumbNailController;
	public View bottomMenuView;
	public DataAudioView audioView;
	public EditorPanelController fragmentController;
	public EditDataHandler editDataManager;
	public SubtitleEditor captionPresenter;
	public KeyframeHandler dragHelper;
	public FrameLayout previewContainer;
	public String currentSubtitle;
	public ImageView playButton2;
	public PreviewFrameLayout previewFrame;
	public VirtualVideoView videoView;
	public VirtualVideo virtualVideo;
	public ImageView fullPlayButton;
	public View maskView;
	public UIConfiguration uiConfig = null;
	public ExportConfiguration exportConfig = null;
	public int totalDuration = 0;
	public List<Scene> sceneList = new ArrayList<>();
	public int currentIndex2 = -1;
	public boolean fullScreen = false;
	public int editMode = 1;
	public int lastIndex = -1;
	public boolean isPlaying = false;
	public int autoCutStep = 0;
	public int selectedIndex = -1;
	public boolean isAutoPlaying = false;
	public SimpleDialog progressDialog = null;
	public boolean isPreviewing = false;
	public int autoSeekFrom = 0;

	/**
	 * A null list counts as allowed, and so does an empty one. Otherwise every id must be 37 or
	 * 79.
	 */
	public final boolean isAllowedIdList(ArrayList<Integer> idList) {
		if (idList == null) {
			return true;
		}
		for (Integer id : idList) {
			if (id.intValue() != 37 && id.intValue() != 79) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Scenes are inserted after insertAt, so the first new scene lands at insertAt + 1. For
	 * example, with insertAt 2 and three added items, they go to 3, 4 and 5, and pos is 3.
	 */
	public final void onAddMediaResult(int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null || virtualVideo == null) {
			return;
		}
		refreshTimeline(false);
		onClipCut();
		editDataManager.onPositionChanged(0);
		editDataManager.recordStep(getString(R.string.index_btn_add), 36);
		ArrayList<MediaObject> addList = data.getParcelableArrayListExtra("extra_media_list");
		if (addList == null) return;

		boolean shouldReplace = isSingleDeletableVideo();
		int addCount = addList.size();
		int insertAt = currentSceneIndex();
		// This bound is taken from the unclamped current index, before insertAt is moved, and is
		// what shiftDraft uses to shift existing timed data.
		int beforeSceneBounds = getSceneBounds(insertAt)[1];
		int beforeTotalSceneTime = totalDuration;
		if (insertAt < 0 || insertAt >= sceneList.size()) {
			insertAt = sceneList.size();
		}
		ArrayList<Scene> addScenes = new ArrayList<>();
		// Keep the ending scene last
		if (editDataManager.getMainMedia() != null && insertAt == sceneList.size() - 1) {
			insertAt--;
		}
		int afterTotalSceneTime = 0;
		for (int i = 0; i < addCount; i++) {
			MediaObject mediaObj = addList.get(i);
			// Still images (not GIFs) get a fixed four-second duration and trim, so
			// afterTotalSceneTime counts 4000 ms for each.
			if (mediaObj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !mediaObj.isGif()) {
				mediaObj.setIntrinsicDuration(4.0f);
				mediaObj.setTrim(0.0f, 4.0f);
			}
			Scene scene = new Scene();
			scene.replaceMediaObject(mediaObj);
			afterTotalSceneTime += EditorUtils.secondsToMillis(scene.getDuration());
			applyBackgroundToScene(scene, false);
			setSceneDefaults(scene);
			addScenes.add(scene);
			int where = insertAt + i + 1;
			virtualVideo.insertScene(scene, where);
			sceneList.add(where, scene);
			int isExtPic = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
			if (isExtPic == 1) {
				ExtPicInfo extPicInfo = data.getParcelableExtra("extra_ext_pic_info");
				ensureVideoObject(scene.firstMediaObject(), isExtPic, extPicInfo);
			} else {
				ensureVideoObject(scene.firstMediaObject(), isExtPic, null);
			}
		}
		int pos = insertAt + 1;
		// When the project was a single deletable video, the new scenes go in first and old scene
		// 0 is removed afterwards, so the list never becomes empty. Everything then shifts down
		// one place, hence pos - 1 and zeroed before-values.
		if (shouldReplace) {
			sceneList.remove(0);
			thumbNailController.setSceneList(sceneList);
			playButton2.setEnabled(true);
			setLocked(false, true);
			beforeSceneBounds = 0;
			beforeTotalSceneTime = 0;
			pos -= 1;
		} else {
			thumbNailController.addSceneList(addScenes, pos);
		}
		editDataManager.shiftDraft(beforeSceneBounds, beforeTotalSceneTime, afterTotalSceneTime);
		int[] bounds = getSceneBounds(pos);
		// Playback seeks to the start of the first inserted scene plus the scene gap, then scrolls
		// the thumbnails to that scene once the seek is ready.
		autoSeekFrom = bounds[0] + getSceneGap();
		DraftSaveManager.getInstance().save(1);
		final int scrollToIndex = pos;
		prepareSeek(true, autoSeekFrom, () -> {
			scrollToScene(scrollToIndex);
		});
	}

	public final void refreshActionButton(int index) {
		Object panel = fragmentController.getCurrentPanelFragment();
		// While the speed or match-cut voice panel is visible, the action button is left
		// unchanged.
		boolean speedPanelShown = panel != null
				&& (panel instanceof SpeedFragment && !((SpeedFragment) panel).isHidden()
				|| panel instanceof MatchCutVoiceFragment && !((MatchCutVoiceFragment) panel).isHidden());
		if (!speedPanelShown) {
			postRefresh(index, false);
		}
	}

	public final void showPauseButton() {
		// Playback starts only when ActivityStack reports a running activity.
		if (!ActivityStack.getInstance().hasRunningActivity()) {
			return;
		}
		videoView.play();
		playButton.setImageResource(R.drawable.svg_suspend2_1);
		if (fullScreen) {
			fullPlayButton.setImageResource(R.drawable.svg_suspend2_1);
		}
	}

	@Override
	public void setLoading(boolean isLoading) {
		if (playButton != null) {
			playButton.setEnabled(isLoading);
			maskView.setVisibility((isLoading ? View.GONE : View.VISIBLE));
		}
	}

	@Override
	public void showTrackList() {
		if (bottomMenuView != null) {
			bottomMenuView.setTag(null);
		}
	}

	public void addEndingScene(boolean flag) {
		// The ending is added only when there is no main media, endings are enabled, the file
		// exists and at least one scene is present.
		if (editDataManager.getMainMedia() == null && ThumbNailLineGroup.isShowEnding && MediaFileUtils.isFileExists(endingPath)
				&& sceneList.size() != 0) {
			try {
				MediaObject endingMedia = new MediaObject(endingPath, MediaType.MEDIA_VIDEO_TYPE);
				Scene scene = new Scene();
				scene.replaceMediaObject(endingMedia);
				TransitionObject transition = sceneList.get(sceneList.size() - 1).getTransition();
				// Shorten the transition leading into the ending
				if (transition != null && transition.getDuration() > 1L) {
					transition.setDuration(1L);
					thumbNailController.changeScene(sceneList.size() - 1, sceneList.get(sceneList.size() - 1));
				}
				sceneList.add(scene);
				thumbNailController.addEnding(scene);
				editDataManager.addEndingMedia(endingMedia, flag);
				updateTimelineState(true, false);
				View view = dataGroupView;
				if (view != null && view.getVisibility() == View.VISIBLE) {
					dataGroupView.setEnding();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void onCoverResult(int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		MediaCoverInfo mediaCoverInfo = data.getParcelableExtra("extra_cover");
		if (mediaCoverInfo == null) {
			return;
		}
		editDataManager.recordStep(getString(R.string.prompt_cover), 13);
		editDataManager.setCoverInfo(mediaCoverInfo);
		thumbNailController.freshCoverBitmap();
		DraftSaveManager.getInstance().save(13);
	}

	public final boolean isVideoPlaying() {
		return videoView != null && videoView.isPlayRequested();
	}

	public final void onMusicResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			ArrayList<String> paths = data.getStringArrayListExtra("album_result");
			AudioMusicInfo mexBean = data.getParcelableExtra("musicinfo.....");
			int endtime;
			Integer isEditId = data.getIntExtra("iseditId", 0);
			// A single picked track (no path list) or an edit of an existing track is built here
			// from mexBean. Any other result goes to handleMusicResult.
			if (paths == null || isEditId > 0) {
				if (mexBean == null) {
					return;
				}
				SoundInfo soundInfo = new SoundInfo();
				if (isEditId > 0) {
					SoundInfo temp = null;
					for (SoundInfo bean : editDataManager.getTrimmedMusic()) {
						if (bean.getId() == isEditId.intValue()) {
							temp = bean;
							break;
						}
					}
					soundInfo.setAddTime(temp.getAddTime());
					if (isAutoSave) {
						endtime = mexBean.getEnd();
					} else {
						// Outside auto-save mode the clip may not run past totalDuration -
						// defaultIndex(). For example, with playhead 10000, start 2000, end 12000,
						// total 15000 and defaultIndex 0, endtime is min(20000, 15000) - 10000 +
						// 2000 = 7000, so 5000 ms play from 10000.
						endtime = Math.min(getCurrentPosition() + mexBean.getEnd() - mexBean.getStart(), totalDuration - editDataManager.defaultIndex()) - getCurrentPosition()
								+ mexBean.getStart();
					}
					soundInfo.setName(mexBean.getName());
					soundInfo.setTrimStart(mexBean.getStart());
					soundInfo.setTrimEnd(endtime);
					soundInfo.setId(isEditId);
					if (temp != null) {
						soundInfo.setMediaObject(temp.getMediaObject());
						soundInfo.setStart(temp.getStart());
						soundInfo.setEnd(temp.getStart() + soundInfo.getTrimEnd() - soundInfo.getTrimStart());
					}
				} else {
					if (isAutoSave) {
						endtime = mexBean.getEnd();
					} else {
						endtime = Math.min(getCurrentPosition() + mexBean.getEnd() - mexBean.getStart(), totalDuration - editDataManager.defaultIndex()) - getCurrentPosition()
								+ mexBean.getStart();
					}
					soundInfo.setName(mexBean.getName());
					soundInfo.setAddTime(System.currentTimeMillis());
					soundInfo.setTrimStart(mexBean.getStart());
					soundInfo.setTrimEnd(endtime);
					soundInfo.setId(EditorUtils.millisSuffix());
					soundInfo.setStart(getCurrentPosition());
					int endTime = getCurrentPosition() + soundInfo.getTrimEnd() - soundInfo.getTrimStart();
					UiLogger.logLink("onAddMusic endTime:" + endTime);
					soundInfo.setEnd(endTime);
				}
				soundInfo.setPath(mexBean.getPath());
				editDataManager.addMusic(soundInfo, isEditId > 0, true);
				finishAutoCutStep();
			} else {
				handleMusicResult(mexBean, resultCode, data);
			}
		}
	}

	public final void postRefresh(int index, boolean isSceneChange) {
		// This runs only in edit mode for users without PayCheck access. The update is posted, so
		// it runs on a later pass of the view's message queue.
		if (bottomMenuView != null && !isPreviewMode() && !PayCheck.INSTANCE.isAllowed()) {
			bottomMenuView.post(() -> updateActionButton(index, isSceneChange));
		}
	}

	public final void startPictureLoad(boolean isSeek) {
		if (isSeek) {
			thumbNailController.startLoadPictureSeek();
		} else {
			thumbNailController.startLoadPicture(2);
		}
	}

	@Override
	public Scene getCurrentScene() {
		// Returns null for an empty list. Otherwise currentSceneIndex() must be within range.
		if (sceneList != null && !sceneList.isEmpty()) {
			int index = currentSceneIndex();
			return sceneList.get(index);
		}
		return null;
	}

	@Override
	public void selectTrack(int selectIndex) {
		currentIndex2 = selectIndex;
	}

	public final void selectMedia() {
		// Clicks within one second of the last accepted click are ignored.
		if (System.currentTimeMillis() - lastClickTime < 1000L) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		// -1 means no limit. For example, a limit of 50 with 48 media gives 2, and 0 means the
		// limit is reached, so a toast is shown instead.
		int maxCount = -1;
		if (uiConfig.mediaCountLimit > 0) {
			maxCount = uiConfig.mediaCountLimit - getMediaCount();
		}
		if (maxCount == 0) {
			String okText = getString(R.string.media_un_exceed_num, uiConfig.mediaCountLimit);
			DialogToastUtils.showToastAsync(this, null, okText, 0);
		} else {
			SelectMediaActivity.launchAppendAlbum(this, 3, false, maxCount, 601);
		}
	}

	public final void showDataGroupView() {
		audioView.setVisibility(View.GONE);
		audioView.invalidate();
		centerLine.setMode(1);
		trackLayout.setVisibility(View.VISIBLE);
		dataGroupView.setStartY();
		dataGroupView.start(editDataManager);
		setTimeLineVisible(false);
		setThumbScrollTop(true);
		// -1 clears the thumbnail selection while the data tracks are shown.
		thumbNailController.setIndex(-1);
	}

	/**
	 * Requires sceneList to be non-empty, because get(0) is reached whenever the size is at most
	 * one. It is true only for one scene whose first media carries a VideoOb with an active
	 * deletion type above 0.
	 */
	public final boolean isSingleDeletableVideo() {
		if (sceneList.size() > 1) {
			return false;
		}
		MediaObject media = sceneList.get(0).firstMediaObject();
		if (media.getTag() == null || !(media.getTag() instanceof VideoOb)) {
			return false;
		}
		VideoOb videoOb = (VideoOb) media.getTag();
		return videoOb.getActiveDeletionType() > 0;
	}

	public final void onSoundResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			AudioMusicInfo mexBean = data.getParcelableExtra(SoundActivity.Companion.getSoundInfoKey());
			Integer isEditId = data.getIntExtra(SoundActivity.Companion.getEditIdKey(), 0);
			if (mexBean == null) {
				return;
			}
			SoundInfo soundInfo = new SoundInfo();
			int endtime;
			if (isEditId > 0) {
				soundInfo.setId(isEditId);
				SoundInfo temp = null;
				for (SoundInfo bean : editDataManager.getEffectSoundList()) {
					if (bean.getId() == isEditId.intValue()) {
						temp = bean;
						break;
					}
				}
				soundInfo.setAddTime(temp.getAddTime());
				if (isAutoSave) {
					endtime = mexBean.getEnd();
				} else {
					// When editing, the clamp is anchored at the existing sound's start instead of
					// the playhead.
					endtime =
							Math.min(temp.getStart() + mexBean.getEnd() - mexBean.getStart(), totalDuration - editDataManager.defaultIndex()) - temp.getStart()
									+ mexBean.getStart();
				}
				soundInfo.setName(mexBean.getName());
				soundInfo.setTrimStart(mexBean.getStart());
				soundInfo.setTrimEnd(endtime);
				if (temp != null) {
					soundInfo.setStart(temp.getStart());
					soundInfo.setEnd(temp.getStart() + soundInfo.getTrimEnd() - soundInfo.getTrimStart());
				}
			} else {
				if (isAutoSave) {
					endtime = mexBean.getEnd();
				} else {
					endtime =
							Math.min(getCurrentPosition() + mexBean.getEnd() - mexBean.getStart(), totalDuration - editDataManager.defaultIndex()) - getCurrentPosition()
									+ mexBean.getStart();
				}
				soundInfo.setName(mexBean.getName());
				soundInfo.setAddTime(System.currentTimeMillis());
				soundInfo.setTrimStart(mexBean.getStart());
				soundInfo.setTrimEnd(endtime);
				soundInfo.setId(EditorUtils.millisSuffix());
				soundInfo.setStart(getCurrentPosition());
				soundInfo.setEnd(getCurrentPosition() + soundInfo.getTrimEnd() - soundInfo.getTrimStart());
			}
			soundInfo.setPath(mexBean.getPath());
			editDataManager.addEffectSound(soundInfo, isEditId > 0, true);
			updateTimelineState(false, false);
		}
		// The seek also runs when the result is cancelled or empty.
		seekToCurrentPosition();
	}

	public void pauseVideo() {
		if (videoView == null) {
			return;
		}
		videoView.stopPlayback();
		playButton.setImageResource(R.drawable.svg_play2_2_22dp);
	}

	@Override
	public int getSelectedTrack() {
		// The ending scene, when present, is not counted.
		int trackCount = sceneList.size();
		if (getShortVideoInfo() != null && getShortVideoInfo().hasEnding()) {
			trackCount--;
		}
		return trackCount;
	}

	public final void refreshCurrentScene(boolean needPost) {
		// currentIndex must also be below sceneList.size().
		if (currentIndex >= 0 && dragHelper != null) {
			Scene scene = sceneList.get(currentIndex);
			applySceneAnimation(needPost, scene, null);
		}
	}

	public final void onSceneEditResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			Scene scene = data.getParcelableExtra("intent_extra_scene");
			if (scene != null) {
				MediaObject newMediaObject = scene.firstMediaObject();
				TimeDataInfo currentTimeData = dataGroupView.getCurrentData();
				if (currentTimeData == null) {
					return;
				}
				// isRevert makes sure only one "adjustment" step is recorded for the crop and
				// show-rect checks. Once one is recorded, the later rotation and flip steps are
				// not recorded either.
				MediaObject oldMediaObject = editDataManager.getCollage(currentTimeData.getIndex()).getMediaObject();
				boolean isRevert = false;
				if (!oldMediaObject.getClipRect().contains(newMediaObject.getClipRect())) {
					getTimeline().recordStep(getString(R.string.index_txt_adjustment), 5);
					isRevert = true;
				}
				VideoOb nVideoOb = (VideoOb) newMediaObject.getTag();
				if (nVideoOb != null) {
					VideoOb oVideoOb = (VideoOb) oldMediaObject.getTag();
					if (oVideoOb != null) {
						if (oVideoOb.getCropMode() != nVideoOb.getCropMode()) {
							getTimeline().recordStep(getString(R.string.index_txt_adjustment), 5);
							isRevert = true;
						}
						oVideoOb.setCropMode(nVideoOb.getCropMode());
					} else {
						oldMediaObject.setTag(nVideoOb);
					}
				}

				RectF newClipRect = newMediaObject.getClipRect();
				oldMediaObject.setClipRect(newClipRect);
				RectF oldRect = oldMediaObject.getShowRectCopy();
				float oldScale = oldRect.width() / oldRect.height();
				// Keep the shown area when the crop aspect ratio changes
				if (newClipRect.width() / newClipRect.height() != oldScale) {
					RectF rectF = new RectF(0f, 0f, 0f, 0f);
					float w = 0f;
					float h = 0f;
					if (oldMediaObject.getWidth() < oldMediaObject.getHeight()) {
						w = oldRect.width();
						h = (w * previewContainer.getWidth() * newClipRect.height() / newClipRect.width()) / previewContainer.getHeight();
					} else {
						h = oldRect.height();
						w = (h * previewContainer.getHeight() * newClipRect.width() / newClipRect.height()) / previewContainer.getWidth();
					}
					float x = oldRect.left + w;
					float y = oldRect.top + h;
					rectF.set(oldRect.left, oldRect.top, x, y);
					if (!isRevert && newMediaObject.getShowRectCopy().height() != 0f) {
						if (!oldMediaObject.getShowRectCopy().contains(newMediaObject.getShowRectCopy())) {
							getTimeline().recordStep(getString(R.string.index_txt_adjustment), 5);
							isRevert = true;
						}
					}
					oldMediaObject.setShowRect(rectF);
					// Keyframe rects are rescaled only after the new show rect is set, so they
					// follow the resized rect.
					dragHelper.scaleKeyframeRectsOf(oldMediaObject);
				}

				if (newMediaObject.getShowAngle() != oldMediaObject.getShowAngle()) {
					if (!isRevert) {
						getTimeline().recordStep(getString(R.string.trim_txt_Flip2), 5);
					}
					oldMediaObject.setShowAngle(newMediaObject.getShowAngle());
					if (oldMediaObject.getAnimGroups() != null && oldMediaObject.getAnimGroups().size() > 0) {
						fragmentController.applyVolume(false, newMediaObject.getShowAngle());
					}
				}

				if (oldMediaObject.getFlipType() != newMediaObject.getFlipType()) {
					if (!isRevert) {
						// The step label depends on whether the new flip equals the horizontally
						// toggled old flip.
						getTimeline().recordStep(getString(newMediaObject.getFlipType() == EditorUtils.toggleFlipHorizontal(oldMediaObject) ? R.string.trim_txt_Flip
								: R.string.trim_txt_Flip1), 5);
					}
					// A flip change clears any animation groups on the item.
					oldMediaObject.setFlipType(newMediaObject.getFlipType());
					List<AnimationGroup> animationGroup = oldMediaObject.getAnimGroups();
					if (animationGroup != null && animationGroup.size() > 0) {
						oldMediaObject.setAnimations(null);
					}
				}
				getEditorVideo().updateMediaTimeline(oldMediaObject);
				fragmentController.setPreviewIndex(currentTimeData.getIndex());
			}
		}
	}

	/**
	 * Same test as isSingleDeletableVideo, and it also requires no words, recordings, sound
	 * tracks, music tracks or collages.
	 */
	public boolean canDeleteSingleVideo() {
		if (sceneList.size() > 1) {
			return false;
		}
		MediaObject media = sceneList.get(0).firstMediaObject();
		if (media.getTag() == null || !(media.getTag() instanceof VideoOb)) {
			return false;
		}
		VideoOb videoOb = (VideoOb) media.getTag();
		return videoOb.getActiveDeletionType() > 0 && editDataManager.getWords().size() == 0 && editDataManager.getRecordings()
				.size() == 0 && editDataManager.getSoundTracks().size() == 0 && editDataManager.getMusicTracks().size() == 0 && editDataManager.getCollages().size() == 0;
	}

	public final void onWordResult(int resultCode, Intent data) {
		// 0 is RESULT_CANCELED, so any other code is handled as a result.
		if (resultCode == 0 || data == null) {
			return;
		}
		WordInfo sameWord = null;
		DialogToastUtils.showProgressWithMessage(this, null);
		setSoundName(getString(R.string.batchtext_txt_text), 30);
		WordInfo oldWordInfo = null;
		TimeDataInfo dataInfo = dataGroupView.getCurrentData();
		if (dataInfo != null && dataInfo instanceof TimeDataWord) {
			oldWordInfo = ((TimeDataWord) dataInfo).getWordInfo();
		}
		ArrayList<WordInfo> newWordList = data.getParcelableArrayListExtra("intent_extra_word");
		captionPresenter.exitEditing();
		onClipCut();
		// The words are copied first because removeWordById changes the manager's list while it is
		// being iterated. All old captions are removed, and only the returned list is put back.
		ArrayList<WordInfo> oldWordList = new ArrayList<>(editDataManager.getWords());
		for (WordInfo wordInfo : oldWordList) {
			virtualVideo.removeCaptionLayer(wordInfo.getCaptionObject(), true);
			editDataManager.removeWordById(wordInfo);
		}
		ArrayList<WordInfo> resultList = new ArrayList<>();
		if (newWordList != null && newWordList.size() != 0) {
			// The first newly created caption sizes itself from 0, and each later new caption
			// reuses that font size, so a batch of new captions shares one size.
			float fontScale = 0.0f;
			for (WordInfo wordInfo : newWordList) {
				try {
					String text = wordInfo.getText();
					// Words with empty text are dropped from the result, which deletes them.
					if (TextUtils.isEmpty(text)) {
						continue;
					}
					resultList.add(wordInfo);
					String formattedText = CaptionStyler.formatText(text);
					wordInfo.setInputText(text);
					wordInfo.setInputText(text, formattedText);
					CaptionObject captionObject = wordInfo.getCaptionObject();
					if (wordInfo.isNewEditing()) {
						wordInfo.setInputTextColor(Color.parseColor("#f8f8ff"));
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						wordInfo.setDisf(dm.density / 1.1f);
						CaptionStyleInfo styleInfo = CaptionStyleUtils.loadTextSample(this, PathUtils.getCaptionStyleDir());
						CaptionStyler.applyCaptionStyle(styleInfo, wordInfo);
						wordInfo.setStyleId(styleInfo.textColor);
						int w = previewFrame.getWidth();
						int h = previewFrame.getHeight();
						captionObject.setBubble(false);
						captionObject.setTextRectF(new RectF(0.01F, 0.01F, 0.99F, 0.99F));
						captionObject.resize(w, h);
						captionObject.applyFontSize(fontScale);
						fontScale = captionObject.fontSize;
						captionObject.offsetRects(0.0f, 0.3f);
					}
					captionObject.setEditMode(CaptionObject.MODE_MULTI);
					virtualVideo.updateCaption(captionObject);
					wordInfo.setReCalculation(false);
					wordInfo.setNewEditing(false);
					if (oldWordInfo != null && wordInfo.getId() == oldWordInfo.getId()) {
						sameWord = wordInfo;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		editDataManager.replaceWords(resultList, sameWord);
		// The word that was selected before editing stays selected, and the clip state moves to
		// its start.
		if (sameWord != null) {
			setClipState((int) sameWord.getStart(), false);
		}
		DialogToastUtils.dismissProgress();
	}
}
