/*
 * Edits the in, out or group animation of one clip and previews it in the host editor. The clip is
 * either the current scene's media or a collage's media object. onCreateView wires the views,
 * builds the AnimationModel and adapter, and loads the list for animMode, whose first entry is
 * always a "none" item. Picking an item or releasing the duration seek bar runs applyAnim, which
 * stores the choice in the clip's VideoOb tag and sets the editor's preview range. animInfo,
 * duration, durationRange and selectedIndex tie the list, seek bar and tag together, and
 * onBackPressed writes the tag before dropping the target.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.AnimDataAdapter;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.edit.EditActivity;
import com.cylerix.model.AnimInfo;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.view.ExtSeekBar2;
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.mvp.model.AnimationModel;

import app.editor.host.EditorView;
import app.editor.host.ItemListener;
import app.media.EditorUtils;

import java.util.ArrayList;

/**
 * 动画
 */
public class AnimNewFragment extends BaseFragment {
    /**
     * Created in initAnimList, which must run before loadAnim uses it.
     */
    public AnimationModel animationModel;
    public EditorView editorCallback;

    /**
     * 1 is the in-animation, 2 the out-animation and 3 the group animation; 0 stores none. The
     * clip's VideoOb holds one animation (its animInfo), which each mode reads and writes.
     */
    public int animMode = 0;

    public RecyclerView animList;
    public AnimDataAdapter adapter;
    public ExtSeekBar2 seekBar; //动画时间调节

    /**
     * Target clip when no collage is set; in edit mode 1, switchScene sets it to the current
     * scene's first media.
     */
    public MediaObject mediaObject;
    /**
     * When non-null, its media object is edited instead of mediaObject, and preview ranges come
     * from its start and end.
     */
    public CollageInfo collageInfo;
    public LinearLayout timeLayout;

    public AnimInfo animInfo; //当前动画信息
    /**
     * typeUrl and dataUrl come from the arguments in onAttach and are handed to initNewAnim;
     * without arguments both stay null.
     */
    public String typeUrl;
    public String dataUrl;

    /**
     * Animation length in seconds, shared between the seek bar, animInfo and the preview range.
     */
    public float duration = 1f;
    /**
     * Adapter position of the chosen item; 0 is the "none" entry at the head of the list.
     */
    public int selectedIndex = 0;
    /**
     * Together with minDuration and durationRange, this sets the seek bar scale: duration =
     * progress / max * durationRange + minDuration. switchScene recomputes the range from the clip
     * length, while the collage path keeps the previous values.
     */
    public float maxDuration = 10f;
    public float minDuration = 0.1f;
    public float durationRange = 10f;

    /**
     * Reset each time the fragment is shown again, so each visit saves at most one undo step.
     */
    public boolean animChanged = false; //动画是否编辑过或应用

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editorCallback = (EditorView) context;
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_new_anim, container, false);
        $(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView)$(R.id.tvTitle)).setText(R.string.edit_menu_anim);
        initView();
        initAnimList();
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.cancelDownloads();
        }
    }

    /**
     * 获取分类下的动画
     */
    public final void loadAnim() {
        animationModel.getAnim(animMode);
    }

    /**
     * 初始化分类 动画列表
     */
    public final void initAnimList() {
        // When detached this returns early, leaving animationModel and adapter null.
        if (getContext() == null) {
            return;
        }
        animationModel = new AnimationModel(getContext());
        // The callback uses adapter only when data arrives; adapter is assigned below, before
        // loadAnim requests any data.
        animationModel.initNewAnim(typeUrl, dataUrl, new AnimationModel.CallBackData() {
            @Override
            public void onData(ArrayList<AnimInfo> animInfos, int id) {
                ArrayList<AnimInfo> infos = new ArrayList<>();
                // Position 0 is always the "none" entry, which setAnimOnObject treats as clearing
                // the animation.
                infos.add(new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray)));
                if (animInfos != null && animInfos.size() > 0) {
                    infos.addAll(animInfos);
                }
                adapter.setItems(infos);
                // Refreshing after setItems lets loadAnimFromObject select the stored animation by
                // name in the new list.
                updateFromCollage();
            }
        });
        adapter=new AnimDataAdapter(getContext());
        animList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),0,false));
        animList.setAdapter(adapter);
        adapter.setListener(new ItemListener<AnimInfo>() {
            @Override
            public void onItemChanged(int position, AnimInfo data) {
                if(position<0){
                    return;
                }
                // Only the first change while the fragment is shown saves an undo step, taken
                // before the clip is altered.
                if(!animChanged){
                    animChanged = true;
                    editorCallback.getTimeline().saveStepWithLabel(getString(R.string.edit_menu_anim));
                }
                // Must be set before applyAnim, because setAnimOnObject reads it to recognise the
                // "none" entry.
                selectedIndex = position;
                applyAnim(data);
            }

            @Override
            public boolean isItemValid(int data) {
                return false;
            }

            @Override
            public void onItemAdded(AnimInfo data) {

            }


            @Override
            public void onItemSelected(int data) {

            }
        });

        loadAnim();

        updateTimeLayout(); //刷新时间调节布局
    }

    /**
     * 调整动画时间
     *
     * @param anim
     */
    public final void applyTimeRange(AnimInfo anim) {
        // With no animation there is no range to preview, so playback is paused instead.
        if (anim == null) {
            editorCallback.onVideoPause();
            return;
        }

        int playtime = editorCallback.getPositionMs(false);
        int start,end;
        if (collageInfo == null) {
            //mediaObject
            int[] trim = editorCallback.getTrackIndexes(-1);
            // Start and end fall back to the play position when the type matches none of the
            // cases.
            start = playtime;
            end = playtime;
            // Types 1 and 3 preview from the clip start for the animation length; type 2 previews
            // the tail. Example: with trim {2000, 8000} and secondsToMillis(1.5) = 1500, type 1
            // gives 2000–3500 and type 2 gives 6500–7950.
            if (anim.getAnimType() == 1) {
                start = trim[0];
                end = trim[0] + EditorUtils.secondsToMillis(anim.getAnimDuration());
            } else if (anim.getAnimType() == 2) {
                start = trim[1] - EditorUtils.secondsToMillis(anim.getAnimDuration());
                end = trim[1] - 50;
            } else if (anim.getAnimType() == 3) {
                start = trim[0];
                end = trim[0] + EditorUtils.secondsToMillis(anim.getAnimDuration());
            }
        } else {
            if (anim.getAnimType() == 1) {
                start = (int) collageInfo.getStart();
                end = start + EditorUtils.secondsToMillis(anim.getAnimDuration());
            } else if (anim.getAnimType() == 2) {
                // The out case anchors 50 ms before the collage end and counts back by the
                // animation length.
                end = (int) (collageInfo.getEnd() - 50);
                start = end - EditorUtils.secondsToMillis(anim.getAnimDuration());
            } else if (anim.getAnimType() == 3) {
                start = (int) collageInfo.getStart();
                end = start + EditorUtils.secondsToMillis(anim.getAnimDuration());
            } else {
                start = playtime;
                end = playtime;
            }
        }
        // Puts the host into preview state before the range is set; this cast needs the host to be
        // an EditActivity.
        EditActivity.setPreviewState((EditActivity) editorCallback, true, false);
        editorCallback.setSize(start, end);
    }

    /**
     * 获取动画
     */
    public final void loadAnimFromObject(MediaObject mediaObject) {
        // A missing clip or tag leaves animInfo null, which selects the "none" entry.
        if (mediaObject == null) {
            animInfo = null;
        } else {
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb == null) {
                animInfo = null;
            } else {
                if (animMode == 1) {
                    animInfo = videoOb.getAnimInfo();
                } else if (animMode == 2) {
                    animInfo = videoOb.getAnimInfo();
                } else if (animMode == 3) {
                    animInfo = videoOb.getAnimInfo();
                }
            }
        }

        if (animInfo == null) {
            adapter.setSelected(0);
            animList.scrollToPosition(adapter.getSelectedPosition());
        } else {
            // Matching is by name, so the stored AnimInfo need not be the same object as any list
            // item.
            adapter.selectByName(animInfo.getName());
            animList.scrollToPosition(adapter.getSelectedPosition());
             /* 时间设置 */
            duration = animInfo.getAnimDuration();
            // Inverse of the seek bar mapping: progress = (duration - minDuration) / durationRange
            // * max. Example: duration 1, minimum 0.1, range 10 and max 100 give progress 9.
            seekBar.setProgress((int) ((duration - minDuration) / durationRange * seekBar.getMax()));
        }
        updateTimeLayout();
    }

    /**
     * 保存动画
     */
    public final void saveAnimToTag(MediaObject mediaObject) {
        if (mediaObject == null) {
            return;
        }
        VideoOb mVideoOb = (VideoOb) mediaObject.getTag();
        // A clip without a tag gets a new VideoOb built from its trim bounds, so the choice can be
        // stored even when animInfo is null.
        if (mVideoOb == null) {
            mVideoOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                    mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                    mediaObject.getTrimStart(), mediaObject.getTrimEnd(), 0, null, 1);
            mediaObject.setTag(mVideoOb);
        }
        if (animMode == 1) {
            mVideoOb.setAnimInfo(animInfo);
        } else if (animMode == 2) {
            mVideoOb.setAnimInfo(animInfo);
        } else if (animMode == 3) {
            mVideoOb.setAnimInfo(animInfo);
        }
    }

    public final void applyAnim(AnimInfo anim) {
        // Without a collage the fragment's own mediaObject is the target; with one, the collage's
        // media object is.
        if (collageInfo == null) {
            if (mediaObject == null) {
                return;
            }
            // A true result means registration failed, and the time layout is then left unchanged.
            if (setAnimOnObject(anim, mediaObject)) {
                return;
            }
        } else {
            if (setAnimOnObject(anim, collageInfo.getMediaObject())) {
                return;
            }
        }
        updateTimeLayout();
    }

    /**
     * 设置动画
     *
     * @param anim
     * @param mediaObject
     * @return
     */
    public final boolean setAnimOnObject(AnimInfo anim, MediaObject mediaObject) {
        // Index 0 or a null anim clears the clip's animation in its tag (the program's engine
        // takes no animation by id). It then previews the range with the current duration.
        if(selectedIndex==0||anim==null){
            animInfo = null;
            saveAnimToTag(mediaObject);
            // A temporary AnimInfo built from animMode and duration is passed, so a range is still
            // previewed instead of pausing.
            applyTimeRange(new AnimInfo(animMode, duration));
        }else{
            animInfo = anim;
            // The seek bar's duration overrides any duration the item carries.
            animInfo.setAnimDuration(duration);
            if (animInfo.isDownloaded()) {
                // With id -1 the animation is first registered with the editor's video, and if
                // that fails nothing is saved.
                if(animInfo.getAnimId()==-1){
                    if(!animationModel.registered(getContext(),anim,editorCallback.getEditorVideo())){
                        return true;
                    }
                }
                // The chosen animation, with its id and duration, is kept in the clip's tag.
                saveAnimToTag(mediaObject);
                applyTimeRange(animInfo);
            } else {
                // Not downloaded yet: starts the download for this position and saves nothing for
                // now.
                adapter.startDownload(selectedIndex);
            }
        }
        return false;
    }

    /**
     * 初始化时间调节的布局
     */
    public final void updateTimeLayout() {
        // Hidden by default and shown only while an animation is selected.
        timeLayout.setVisibility(View.INVISIBLE);
        if(timeLayout==null){
            return;
        }
        if (animInfo != null) {
            timeLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void initView() {
        animList=(RecyclerView) $(R.id.rv_anim);
        seekBar = (ExtSeekBar2) $(R.id.sb_anim);
        timeLayout = (LinearLayout) $(R.id.ll_time);

        // The proportion and minimum follow durationRange. Example: range 10 and max 100 give a
        // minimum progress of 1.
        seekBar.setProportion(seekBar.getMax() / durationRange);
        seekBar.setMinValue((int) (0.1f / durationRange * seekBar.getMax()));
        seekBar.setProgress((int) ((duration - minDuration) / durationRange * seekBar.getMax()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps progress back to seconds, for example max 100, range 10 and progress 9
                    // give 1.0 s. Only user moves change duration, not the setProgress calls
                    // elsewhere.
                    duration = (progress * 1f / seekBar.getMax()) * durationRange + minDuration;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!animChanged) {
                    animChanged = true;
                    editorCallback.getTimeline().saveStepWithLabel(getString(R.string.edit_menu_anim));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The new duration is applied only on release. If no animation is selected,
                // setAnimOnObject clears the tag and previews with this duration.
                applyAnim(animInfo);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //重置值
            animChanged = false;
            loadAnim();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the target and controls with the editor each time the fragment resumes.
        updateFromCollage();
    }

    /**
     * 刷新拼图数据
     */
    public final void updateFromCollage() {
        if (collageInfo == null) {
            switchScene();
        } else {
            MediaObject mediaObject = collageInfo.getMediaObject();
            // The default duration is 1 s, or the whole clip when it is shorter (a 0.6 s clip
            // gives 0.6); mode 3 uses maxDuration instead.
            if (mediaObject.getDuration() < 1f) {
                duration = mediaObject.getDuration();
            } else if (mediaObject.getDuration() >= 1f) {
                duration = 1f;
            }
            if (animMode == 3) {
                duration = maxDuration;
            }
            seekBar.setProportion(seekBar.getMax() / durationRange);
            seekBar.setMinValue((int) (0.1f / durationRange * seekBar.getMax()));
            seekBar.setProgress((int) ((duration - minDuration) / durationRange * seekBar.getMax()));
            loadAnimFromObject(mediaObject);
        }
    }

    public int onBackPressed() {
        if (collageInfo == null) {
            // Saves the current choice to the clip's tag before the references are dropped, so it
            // outlasts the panel.
            saveAnimToTag(mediaObject);
        } else {
            saveAnimToTag(collageInfo.getMediaObject());
        }
        mediaObject = null;
        collageInfo = null;

        editorCallback.setVisibleState(false, false);
        return -1;
    }

    public void switchScene() {
        // While a collage is being edited, scene switches leave its target alone.
        if (collageInfo != null) { //拼图调节中
            return;
        }
        // The outgoing clip's animation is saved before the target changes.
        saveAnimToTag(mediaObject);
        if (editorCallback == null || editorCallback.isTrackEmpty()) {
            mediaObject = null;
        } else if (editorCallback.getTimeline().getEditMode() == 1) {
            mediaObject = null;
            mediaObject = editorCallback.getCurrentScene().getAllMedia().get(0);
        }
        if (mediaObject == null) {
            return;
        }
        if (mediaObject.getDuration() < 1f) {
            duration = mediaObject.getDuration();
        } else if (mediaObject.getDuration() >= 1f) {
            duration = 1f;
        }

        // The range spans the clip, so a 4 s clip gives maxDuration 4 and durationRange 3.9.
        maxDuration = mediaObject.getDuration();
        durationRange = maxDuration - minDuration;
        if (animMode == 3) {
            duration = maxDuration;
        }
        seekBar.setProportion(seekBar.getMax() / durationRange);
        seekBar.setMinValue((int) (0.1f / durationRange * seekBar.getMax()));
        seekBar.setProgress((int) ((duration - minDuration) / durationRange * seekBar.getMax()));
        loadAnimFromObject(mediaObject);
    }
}
