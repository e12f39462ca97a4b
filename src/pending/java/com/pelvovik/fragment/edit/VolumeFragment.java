/*
 * Edits the audio volume and fade-in/fade-out of whatever the editing activity targets: a sound
 * (mode 4 with info), one media object (modes 5 or 20), or otherwise the first media of the
 * current scene. The host activity is cast to EditActivityCallback in onAttach and supplies
 * scenes, the edit data handler and playback. initView wires the seek bars during onCreateView,
 * and bindSound, bindMedia and switchScene retarget the panel afterwards. Each user drag writes
 * its value live through applyMixFactor and records it in pendingFactor, while savedFactor holds
 * the confirmed baseline. onBackPressed may push stored per-scene volumes and an undo entry, then
 * reapplies savedFactor to the current target.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;

import core.base.log.Logger;
import core.edit.listener.BackPressHandler;
import core.edit.listener.EditActivityCallback;
import core.edit.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑-音量
 */
public class VolumeFragment extends BaseFragment implements BackPressHandler{
	private EditActivityCallback callback;
	private LinearLayout volumeLayout;
	private LinearLayout fadeLayout;
	private ExtSeekBar2 factorSeekBar;
	private ExtSeekBar2 fadeInSeekBar;
	private ExtSeekBar2 fadeOutSeekBar;
	private ExtButton volumeButton;
	private ExtButton fadeButton;
	private TextView leftLabel;
	private TextView rightLabel;
	private TextView midLabel;
	private View maskView;
	/**
	 * Selects the target: 4 with a sound edits soundInfo, 5 or 20 edit mediaObject, and any other
	 * value edits the first media of scene.
	 */
	private int audioMode = 0;
	private SoundInfo soundInfo;
	private Scene scene;
	private MediaObject mediaObject;
	private int savedFactor = 0; // 最终确定值
	private int pendingFactor = -1; // 滑动中的音量; -1 表示未修改
	private boolean promptShown = false; // 是否已弹过提示, 提示只弹一次
	/**
	 * Index of the scene being edited, used as the string key into sceneMap and volumeMap.
	 */
	private int sceneId;
	/**
	 * Scenes seen by initView and switchScene, keyed by their index as a string; cleared when the
	 * fragment is hidden.
	 */
	private Map<String, Scene> sceneMap = new HashMap<>();
	/**
	 * Confirmed volume per scene index, stored when switchScene leaves a scene and written back to
	 * those scenes in onBackPressed.
	 */
	private Map<String, Integer> volumeMap = new HashMap<>();

	public static VolumeFragment newInstance() {
		return new VolumeFragment();
	}

	/**
	 * 滑动调节音量第一次开始调节时, 弹出一次提示 (同一次 show 周期内只弹一次)
	 */
	private void showVolumePromptOnce() {
		// promptShown is reset only by onHiddenChanged, so this runs on the first drag of each
		// show cycle and nowhere else.
		if (promptShown) {
			return;
		}
		// Each branch prepares an undo entry with a label and a code for the target kind; for a
		// sound the code is its own mode, and modes other than 32, 33 or 34 prepare nothing.
		if (audioMode == 4 && soundInfo != null) {
			if (soundInfo != null) {
				if (soundInfo.getMode() == 32) {
					callback.getEditDataHandler().prepareUndo(getString(R.string.audio_txt_volume), 32);
				} else if (soundInfo.getMode() == 33) {
					callback.getEditDataHandler().prepareUndo(getString(R.string.audio_txt_volume), 33);
				} else if (soundInfo.getMode() == 34) {
					callback.getEditDataHandler().prepareUndo(getString(R.string.audio_txt_volume), 34);
				}
			} else {
				callback.getEditDataHandler().prepareUndo(getString(R.string.prompt_adjust), 60);
			}
		} else if (audioMode == 5 || audioMode == 20) {
			if (mediaObject != null) {
				callback.getEditDataHandler().prepareUndo(getString(R.string.audio_txt_volume), 5);
			}
		} else {
			callback.getEditDataHandler().prepareUndo(getString(R.string.audio_txt_volume), 1);
		}
		promptShown = true;
	}

	/**
	 * 把音量值应用到当前编辑的对象
	 */
	private void applyMixFactor(int factor) {
		// Recording the value is what marks the edit as pending; confirmVolume and onBackPressed
		// compare it against savedFactor.
		pendingFactor = factor;
		if (audioMode == 4 && soundInfo != null) {
			if (soundInfo != null) {
				soundInfo.setMixFactor(factor);
			} else {
				callback.getEditDataHandler().setMusicFactor(factor);
				if (callback.getEditDataHandler().isModified()) {
					callback.getEditDataHandler().setModified(false);
					callback.refreshAudio(true);
				} else {
					callback.refreshAudio(true);
				}
			}
		} else if (audioMode == 5 || audioMode == 20) {
			// Media mode only changes the object's mix factor; no audio refresh is triggered here.
			if (mediaObject != null) {
				mediaObject.setMixFactor(factor);
			}
		} else {
			// Scene mode writes the value to the music factor, the first media's mix factor and
			// its VideoOb tag, creating and attaching a VideoOb when the tag is missing or of
			// another type.
			if (scene == null) {
				scene = callback.getCurrentScene();
			}
			callback.getEditDataHandler().setMusicFactor(factor);
			MediaObject media_obj = (MediaObject) scene.getAllMedia().get(0);
			media_obj.setMixFactor(factor);

			VideoOb video_ob = null;
			if (media_obj.getTag() != null && media_obj.getTag() instanceof VideoOb) {
				video_ob = (VideoOb) media_obj.getTag();
			} else {
				video_ob = new VideoOb(media_obj);
				media_obj.setTag(video_ob);
			}
			if (video_ob != null) {
				video_ob.setVolumeFactor(factor);
			}
			if (!callback.getEditDataHandler().isModified()) {
				callback.getEditDataHandler().setModified(false);
			}
			// Refreshing audio and notifying the handler lets playback pick up the value while the
			// bar is still being dragged.
			callback.refreshAudio(false);
			callback.getEditDataHandler().notifyRefresh(60);
		}
	}

	/**
	 * 提交最终音量
	 */
	private void commitVolumeChange() {
		// Pairs with the prepareUndo call made when the drag started, using the same code per
		// target kind; the media branch uses a different label string.
		if (audioMode == 4 && soundInfo != null) {
			if (soundInfo != null) {
				if (soundInfo.getMode() == 32) {
					callback.getEditDataHandler().addUndo(getString(R.string.audio_txt_volume), 32, true);
				} else if (soundInfo.getMode() == 33) {
					callback.getEditDataHandler().addUndo(getString(R.string.audio_txt_volume), 33, true);
				} else if (soundInfo.getMode() == 34) {
					callback.getEditDataHandler().addUndo(getString(R.string.audio_txt_volume), 34, true);
				}
			} else {
				callback.getEditDataHandler().addUndo(getString(R.string.audio_txt_volume), 60, true);
			}
		} else if (audioMode == 5 || audioMode == 20) {
			if (mediaObject != null) {
				callback.getEditDataHandler().addUndo(getString(R.string.prompt_adjust_volume), 5, true);
			}
		} else {
			callback.getEditDataHandler().addUndo(getString(R.string.audio_txt_volume), 1, true);
		}
	}

	/**
	 * 点对号: 记录音量修改并返回上一页
	 */
	private void confirmVolume() {
		// Only a real change counts: pendingFactor is -1 until a drag and equals savedFactor if
		// nothing moved. E.g. saved 100, dragged to 150: both become 150, so the
		// applyMixFactor(savedFactor) in onBackPressed keeps 150 instead of reverting.
		if (savedFactor != pendingFactor && pendingFactor >= 0) {
			// Takes the bar's progress when the view exists, otherwise falls back to the last
			// applied value.
			savedFactor = factorSeekBar != null ? factorSeekBar.getProgress() : pendingFactor;
			pendingFactor = savedFactor;
			AgentEvent.report("audio_volume_save");
			AgentEvent.report("audio_use", true);
		}
		onBackPressed();
	}

	public void bindSound(int audioModel, SoundInfo soundInfo) {
		// 有未确定的修改时, 先恢复为确定值
		if (pendingFactor != -1) {
			applyMixFactor(savedFactor);
		}
		this.soundInfo = soundInfo;
		this.audioMode = audioModel;
		this.mediaObject = null;
		// Before onCreateView only the fields are set; initView later reads them to load the bar.
		if (factorSeekBar != null) {
			int iValue = 0;
			//音乐
			if (audioModel == 4 && soundInfo != null) {
				if (soundInfo == null) {
					factorSeekBar.setProportion(1.0f);
					iValue = (int) ((callback.getEditDataHandler().getMusicFactor() / 100.0f) * ((float)(factorSeekBar
							.getMax())));
					factorSeekBar.setProgress(iValue);
				} else {
					factorSeekBar.setProportion(1.0f);
					factorSeekBar.setProgress(this.soundInfo.getMixFactor());
				}
			} else {//视频
				// Any other mode loads the current scene's first media, refreshed first, and shows
				// 100 when its mix factor is negative.
				scene = callback.getCurrentScene();
				MediaObject mo = (MediaObject) scene.getAllMedia().get(0);
				if (mo != null) {
					mo.refresh();
				}
				iValue = mo.getMixFactor();
				if (iValue < 0) {
					iValue = 100; // 未设置时默认 100
				}
				factorSeekBar.setProportion(1.0f);
				factorSeekBar.setProgress(iValue); // 0-200
				// Fades are stored in seconds as a fraction of ten: 2.5 s on a bar with max 100
				// gives progress 25, and the fade listeners turn 25 back into 25*10/100 = 2.5 s.
				fadeInSeekBar.setProgress((int) ((mo.getAudioFadeIn() / 10.0f) * (float)fadeInSeekBar.getMax()));
				fadeOutSeekBar.setProgress((int) ((mo.getAudioFadeOut() / 10.0f) * (float)fadeOutSeekBar.getMax()));
			}
			// The loaded value becomes the confirmed baseline that later drags are compared with.
			savedFactor = factorSeekBar.getProgress();
		}
	}

	@Override
	public boolean onSure() {
		// Same path as tapping the check mark.
		confirmVolume();
		return true;
	}

	public void bindMedia(int audioModel, MediaObject mediaObject) {
		// 有未确定的修改时, 先恢复为确定值
		if (pendingFactor != -1) {
			// Same revert-before-retarget step as bindSound.
			applyMixFactor(savedFactor);
		}
		this.soundInfo = null;
		this.audioMode = audioModel;
		this.mediaObject = mediaObject;
		if (factorSeekBar != null) {
			factorSeekBar.setProportion(1.0f);
			// Shows the object's mix factor on the bar's current scale and opens the volume tab in
			// place of the main menu.
			factorSeekBar.setProgress(this.mediaObject.getMixFactor());
			// 隐藏主菜单, 显示音量条
			$(R.id.menu).setVisibility(View.GONE);
			volumeLayout.setVisibility(View.VISIBLE);
			fadeLayout.setVisibility(View.GONE);
			savedFactor = factorSeekBar.getProgress();
		}
	}

	/**
	 * 切换tab样式
	 * <p>
	 * state true:音量页面 false:淡入淡出
	 */
	private void updateTabStyle(boolean state) {
		// The active tab gets the _p background with black text, the other the _n background with
		// white text.
		if (state) {
			volumeButton.setBackgroundResource(R.drawable.cover_head_p);
			volumeButton.setTextColor(0xff000000);
			fadeButton.setBackgroundResource(R.drawable.cover_tail_n);
			fadeButton.setTextColor(0xffffffff);
		} else {
			volumeButton.setBackgroundResource(R.drawable.cover_head_n);
			volumeButton.setTextColor(0xffffffff);
			fadeButton.setBackgroundResource(R.drawable.cover_tail_p);
			fadeButton.setTextColor(0xff000000);
		}
	}

	private void initView() {
		((TextView) $(R.id.tvBottomTitle)).setText(getString(R.string.audio_txt_volume));
		volumeLayout = (LinearLayout) $(R.id.ll_volume);
		fadeLayout = (LinearLayout) $(R.id.fade_in_out);

		factorSeekBar = (ExtSeekBar2) $(R.id.sb_factor);
		fadeInSeekBar = (ExtSeekBar2) $(R.id.sb_volume_in);
		fadeOutSeekBar = (ExtSeekBar2) $(R.id.sb_volume_out);

		volumeButton = (ExtButton) $(R.id.btn_volume);
		fadeButton = (ExtButton) $(R.id.btn_fade_in_out);
		leftLabel = (TextView) $(R.id.tvLeftPos);
		rightLabel = (TextView) $(R.id.tvRightPos);
		midLabel = (TextView) $(R.id.tvMidPos);
		maskView =  $(R.id.mask);

		volumeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches anywhere on the volume row are forwarded to the volume bar; a null
				// result is treated as not consumed.
				Boolean touchFlag = TimeUtils.dispatchTouch(factorSeekBar, event);
				if (touchFlag != null) {
					return touchFlag;
				}
				return false;
			}
		});

		volumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				volumeLayout.setVisibility(View.VISIBLE);
				fadeLayout.setVisibility(View.GONE);
				updateTabStyle(true);
			}
		});

		fadeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				volumeLayout.setVisibility(View.GONE);
				fadeLayout.setVisibility(View.VISIBLE);
				updateTabStyle(false);
			}
		});

		factorSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
            // When a drag ends, plays the affected range: the media's timeline span converted from
            // seconds to milliseconds, the sound's own start and end, or (-1, 0) when there is no
            // sound.
            if ((audioMode == 5 || audioMode == 20) && mediaObject != null) {
              callback.playRange(
                  MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                  MiscUtils.s2ms(mediaObject.getTimelineTo())
              );
            } else {
              if (soundInfo == null) {
                callback.playRange(-1, 0);
              } else {
                callback.playRange(soundInfo.getStart(), soundInfo.getEnd());
              }
            }
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
						// 第一次滑动调音量时弹一次提示
						showVolumePromptOnce();
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
						// Only user drags apply; setProgress calls made while binding do not reach
						// applyMixFactor.
						if (fromUser) {
							Logger.e("Volume = " + progress);
							applyMixFactor(progress);
						}
					}
				});

		fadeInSeekBar.setProportion(10);
		fadeInSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
																				boolean fromUser) {
						// Fade changes go straight to the scene's first media, with no pending
						// value or undo entry; the scene is fetched on first use if unset.
						if (fromUser) {
							if (scene == null) {
								scene = callback.getCurrentScene();
							}
							MediaObject mo = (MediaObject) scene.getAllMedia().get(0);
							mo.setAudioFadeIn(progress * 10.0f / 100.0f);
						}
					}
				});

		fadeOutSeekBar.setProportion(10);
		fadeOutSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
																				boolean fromUser) {
						// Same handling as fade-in, for the fade-out duration.
						if (fromUser) {
							if (scene == null) {
								scene = callback.getCurrentScene();
							}
							MediaObject mo = (MediaObject) scene.getAllMedia().get(0);
							mo.setAudioFadeOut(progress * 10.0f / 100.0f);
						}
					}
				});

		//音乐
		if (audioMode == 4 && soundInfo != null) {
			factorSeekBar.setMax(200);
			leftLabel.setText("0");
			midLabel.setText(String.valueOf(factorSeekBar.getMax()/2));
			rightLabel.setText(String.valueOf(factorSeekBar.getMax()));

			if (soundInfo == null) {
				int iWeight = callback.getEditDataHandler().getMusicFactor();
				factorSeekBar.setProportion(1.0f);
				factorSeekBar.setProgress(iWeight);
			} else {
				factorSeekBar.setProportion(1.0f);
				factorSeekBar.setProgress(soundInfo.getMixFactor());//0-200
			}
		} else if (audioMode == 5 || audioMode == 20) {
			if (mediaObject != null) {
				factorSeekBar.setMax(200);
				leftLabel.setText("0");
				midLabel.setText(String.valueOf(factorSeekBar.getMax()/2));
				rightLabel.setText(String.valueOf(factorSeekBar.getMax()));

				factorSeekBar.setProportion(1.0f);
				factorSeekBar.setProgress(mediaObject.getMixFactor());
			}
		} else {//场景
			factorSeekBar.setMax(200);
			leftLabel.setText("0");
			midLabel.setText(String.valueOf(factorSeekBar.getMax()/2));
			rightLabel.setText(String.valueOf(factorSeekBar.getMax()));

			// The first scene is also recorded in sceneMap under its index, so a volume stored for
			// it can be written back later.
			if (scene == null) {
				scene = callback.getCurrentScene();
				sceneId = callback.getCurrentSceneIndex();
				sceneMap.put(String.valueOf(callback.getCurrentSceneIndex()),scene);
			}
			MediaObject media_obj = (MediaObject) scene.getAllMedia().get(0);
			factorSeekBar.setProportion(1.0f);
			factorSeekBar.setProgress(media_obj.getMixFactor());//0-200
			fadeInSeekBar.setProgress((int) ((media_obj.getAudioFadeIn() / 10.0f) * (float)fadeInSeekBar.getMax()));
			fadeOutSeekBar.setProgress((int) ((media_obj.getAudioFadeOut() / 10.0f) * (float)fadeOutSeekBar.getMax()));
		}

		// The volume tab is shown first, matching the tab style set below.
		volumeLayout.setVisibility(View.VISIBLE);
		// 初始音量
		savedFactor = factorSeekBar.getProgress();
		updateTabStyle(true);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
															Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_edit_volume, container, false);

		// 点对号: 提交并返回
		$(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmVolume();
			}
		});
		// 返回键: 返回上一页
		$(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		((TextView) $(R.id.tvBottomTitle)).setText("");
		initView();

		return mRoot;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement EditActivityCallback; any other host throws ClassCastException
		// here.
		callback = (EditActivityCallback) context;
	}

	/**
	 * 应用各场景记录的音量并退出
	 */
	@Override
	public int onBackPressed() {
		// Without an attached host there is nothing to restore or exit.
		if (callback == null) {
			return -1;
		}
		callback.onVideoPause();

		// The loop and undo commit run only when the last applied value differs from savedFactor,
		// is non-negative, and a drag prepared the undo entry in this show cycle.
		if (savedFactor != pendingFactor && pendingFactor >= 0 && promptShown) {
			// 仅在用户实际调整过音量时提交
			for (Map.Entry<String, Integer> key : volumeMap.entrySet()) {
				// Each stored scene gets the same writes as applyMixFactor's scene branch: music
				// factor, mix factor and the VideoOb tag's volume.
				if (volumeMap.containsKey(key.getKey())) {
					Scene sceneTemp = sceneMap.get(key.getKey());
					int value = key.getValue();
					callback.getEditDataHandler().setMusicFactor(value);
					MediaObject media_obj = (MediaObject) sceneTemp.getAllMedia().get(0);
					media_obj.setMixFactor(value);

					VideoOb video_ob = null;
					if (media_obj.getTag() != null && media_obj.getTag() instanceof VideoOb) {
						video_ob = (VideoOb) media_obj.getTag();
					} else {
						video_ob = new VideoOb(media_obj);
						media_obj.setTag(video_ob);
					}
					if (video_ob != null) {
						video_ob.setVolumeFactor(value);
					}
				}
			}
			commitVolumeChange();
		}

		// 应用已确定的音量
		applyMixFactor(savedFactor);

		// Dropping the targets makes the next show fetch the current scene again.
		scene = null;
		mediaObject = null;
		soundInfo = null;

		// Pauses playback and the editor before handing control back to the activity.
		callback.getEditor().pause();
		callback.onEditExit(false, false);

		return -1;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// A new show cycle may prepare its undo entry again, and the mask stays hidden until
			// switchScene meets an image.
			promptShown = false;
			// 遮罩层默认不显示
			maskView.setVisibility(View.GONE);
		} else {
			// Hiding forgets the per-scene records, so stored volumes never carry into the next
			// session.
			sceneMap.clear();
			volumeMap.clear();
		}
		// Either way the pending value returns to -1, so bindSound and bindMedia skip their revert
		// step.
		pendingFactor = -1;
	}

  @Override
  public void switchScene() {
    // Scenes are switched only while the view exists and the playhead is not at the very end.
    if (factorSeekBar != null &&
        callback.getCurrentPosition(false) != callback.getDuration() ) {
      // Before leaving, stores the outgoing scene and its confirmed volume under its index for
      // onBackPressed.
      if (scene != null) {
        sceneMap.put(String.valueOf(sceneId), scene);
        volumeMap.put(String.valueOf(sceneId), savedFactor);
      }
      scene = null;
      scene = callback.getCurrentScene();
      sceneId = callback.getCurrentSceneIndex();

      MediaObject mo = (MediaObject) scene.getAllMedia().get(0);
      if (mo != null) {
        mo.refresh();
      }
      //图片
      if (((MediaObject) scene.getAllMedia().get(0)).getMediaType()
          == MediaType.MEDIA_IMAGE_TYPE) {
        maskView.setVisibility(View.VISIBLE);
      } else {
        int iValue = ((MediaObject) scene.getAllMedia().get(0)).getMixFactor();
        factorSeekBar.setProportion(1.0f);
        factorSeekBar.setProgress(iValue);
        fadeInSeekBar.setProgress((int) ((mo.getAudioFadeIn() / 10.0f) * (float)fadeInSeekBar.getMax()));
        fadeOutSeekBar.setProgress((int) ((mo.getAudioFadeOut() / 10.0f) * (float)fadeOutSeekBar.getMax()));
        maskView.setVisibility(View.GONE);
        savedFactor = factorSeekBar.getProgress();
      }
    }
  }
}
