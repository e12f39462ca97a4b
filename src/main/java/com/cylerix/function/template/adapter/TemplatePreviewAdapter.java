/*
 * Backs a RecyclerView of template preview cards, where each row sizes its preview frame from the
 * template's cover dimensions and shows a cover thumbnail over a looping video player. Each row
 * also shows media counts, author details, collection state and VIP styling. onCreateViewHolder
 * inflates a row, builds a ViewHolder and one ItemClickListener, and stores the listener as the
 * row's tag. Each full bind rewrites that listener's index and holder, so a click finds the
 * current template through getItem and passes it to the inherited listener. Payload binds refresh
 * only the info block or the downloaded button state. The template list is held by reference, so
 * the constructor's caller, getTemplates readers and this adapter all see the same mutations.
 */
package com.cylerix.function.template.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.cylerix.R;
import com.cylerix.adapter.BaseRVAdapter;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.module.CoreService;
import com.cylerix.framework.widget.ButtonProgressBar;
import com.cylerix.function.template.model.AETemplateInfo;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.video.VideoPlayer;
import com.syvitia.imageshow.ImageShow;

import java.util.List;

import app.permission.ToastUtil;
import app.share.SafeParser;
import app.editor.host.TemplateListener;
import app.editor.host.IndexedClickListener;
import app.media.EditorUtils;
import app.editor.log.DisplayUtil;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;

public class TemplatePreviewAdapter extends BaseRVAdapter<TemplatePreviewAdapter.ViewHolder> {

    /**
     * Backing list, used as given with no copy; item count, positions and getItem all read it
     * directly.
     */
    public List<AETemplateInfo> templates;

    /**
     * Created lazily from the first parent's context and reused for every later row.
     */
    public LayoutInflater inflater;

    public TemplatePreviewAdapter(List<AETemplateInfo> list) {
        templates = list;
    }

    /**
     * Appends to the shared list, then notifyDataSetChanged rebinds every visible row, not just
     * the new ones.
     */
    public void addTemplates(List<AETemplateInfo> list) {
        templates.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns null for any index outside the list, including -1, instead of throwing.
     */
    public AETemplateInfo getItem(int index) {
        if (index >= 0 && index < templates.size()) {
            return templates.get(index);
        }
        return null;
    }

    public List<AETemplateInfo> getTemplates() {
        return templates;
    }

    @Override
    public void onBindViewHolder(@NonNull TemplatePreviewAdapter.ViewHolder holder, int position) {
        // The tag is the per-row listener set in onCreateViewHolder; recycled rows keep it, so
        // index and holder must be refreshed on each bind or clicks would act on the row's
        // previous template.
        ItemClickListener clickListener = (ItemClickListener) holder.itemView.getTag();
        clickListener.setIndex(position);
        clickListener.setHolder(holder);
        AETemplateInfo item = templates.get(position);
        // Height is screen width scaled by the cover's height-to-width ratio using integer math,
        // e.g. a 1080 screen and a 720x1280 cover give 1080*1280/720 = 1920; a zero cover width
        // falls back to a square of screen width.
        int screenWidth = DisplayUtil.getScreenWidth();
        int realSize = screenWidth;
        int coverWidth = item.getCoverWidth();
        if (0 != coverWidth) {
            realSize = DisplayUtil.getScreenWidth() * item.getCoverHeight() / coverWidth;
        }
        holder.previewFrame.getLayoutParams().height = realSize;
        holder.previewFrame.setAspectRatio(item.getCoverAsp());

        holder.bindTemplate(item);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplatePreviewAdapter.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A null or empty payload list means a full bind. Otherwise only the first payload is
        // read: "refresh_btn" reruns bindInfo and any other value runs bindDownloaded, leaving the
        // cover and player untouched.
        if (payloads == null || payloads.size() == 0) {
            onBindViewHolder(holder, position);
        } else {
            String tag = payloads.get(0).toString();
            if (tag.equals("refresh_btn")) {
                holder.bindInfo(templates.get(position));
            } else {
                holder.bindDownloaded(templates.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public TemplatePreviewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only for layout params.
        View aeItemView = inflater.inflate(R.layout.item_ae_holder_layout, parent, false);
        ViewHolder holder = new ViewHolder(aeItemView);
        // One listener serves eight views in the row and tells them apart by view identity or id
        // in onThrottledClick.
        ItemClickListener listener = new ItemClickListener();
        holder.previewButton.setOnClickListener(listener);
        holder.vipIcon.setOnClickListener(listener);
        holder.collectionIcon.setOnClickListener(listener);
        holder.avatar.setOnClickListener(listener);
        holder.typeIcon.setOnClickListener(listener);
        holder.authorName.setOnClickListener(listener);
        EditorUtils.findView(holder.itemView, R.id.ivShare).setOnClickListener(listener);
        EditorUtils.findView(holder.itemView, R.id.ivFeedback).setOnClickListener(listener);
        aeItemView.setTag(listener);
        return holder;
    }

    /**
     * 替换数据
     */
    public void replaceItem(int index, AETemplateInfo info) {
        // A null info is ignored, and an out-of-range index leaves the list unchanged. Only the
        // list is changed here: no notify call is made, so refreshing the row is left to the
        // caller.
        if (info == null) {
            return;
        }
        if (index >= 0 && index < templates.size()) {
            templates.remove(index);
            templates.add(index, info);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type is returned.
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public VideoPlayer player;

        public TextView videoNum;
        public TextView picNum;

        public ButtonProgressBar progressButton;
        public LinearLayout previewButton;
        public TextView title;
        public PreviewFrameLayout previewFrame;
        public ImageView vipIcon;
        public ImageView collectionIcon;
        public LottieAnimationView collectionAnimation;
        public ImageView avatar;
        public ImageView typeIcon;
        public TextView authorName;
        public ImageView shareIcon;

        /**
         * Looks up all child views once so binds can reuse the references; the player's control
         * view is hidden from the start.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            previewFrame = (PreviewFrameLayout) EditorUtils.findView(itemView, R.id.previewFrame);
            player = (VideoPlayer) EditorUtils.findView(itemView, R.id.exoPlayer);
            player.hideControlView();
            title = (TextView) EditorUtils.findView(itemView, R.id.aeTvTitle);
            authorName = (TextView) EditorUtils.findView(itemView, R.id.tv_author_name);
            avatar = (ImageView) EditorUtils.findView(itemView, R.id.ivAvatar);
            typeIcon = (ImageView) EditorUtils.findView(itemView, R.id.ivType);
            videoNum = (TextView) EditorUtils.findView(itemView, R.id.tvVideoNum);
            picNum = (TextView) EditorUtils.findView(itemView, R.id.tvPicNum);
            progressButton = (ButtonProgressBar) EditorUtils.findView(itemView, R.id.btnPreviewPro);
            previewButton = (LinearLayout) EditorUtils.findView(itemView, R.id.btnPreview);
            vipIcon = (ImageView) EditorUtils.findView(itemView, R.id.ivVip);
            collectionIcon = (ImageView) EditorUtils.findView(itemView, R.id.ivCollection);
            collectionAnimation = (LottieAnimationView) EditorUtils.findView(itemView, R.id.animaCollection);
            LinearLayout llBottomBtn = (LinearLayout) EditorUtils.findView(itemView, R.id.llBottomBtn);

            // This is the same ivShare view that onCreateViewHolder wires to the click listener,
            // which matches it by id.
            shareIcon = (ImageView) EditorUtils.findView(itemView, R.id.ivShare);
        }

        public void bindTemplate(AETemplateInfo info) {
            // The cover image gets the template URL as its transition name, giving each row a
            // distinct shared-element key.
            ViewCompat.setTransitionName(player.getIvCover(), info.getUrl());
            // The cover is shown again on every bind because the progress listener hides it once
            // playback advances, and a recycled row would otherwise start blank.
            player.getIvCover().setVisibility(View.VISIBLE);

            Context context = title.getContext();
            // The thumbnail is requested at half the cover size, e.g. 360x640 for a 720x1280
            // cover; the icon path is passed for both path arguments.
            ImageShow.getInstance().loadThumbnail(context,
                    info.getIconPath(),
                    info.getIconPath(),
                    info.getCoverWidth() / 2,
                    info.getCoverHeight() / 2,
                    player.getIvCover());

            previewButton.setEnabled(true);

            title.setText(info.getName());

            // The text marker and its divider are reset to hidden first, so a recycled row never
            // keeps them visible when textNum is zero.
            EditorUtils.findView(itemView, R.id.ivText).setVisibility(View.GONE);
            EditorUtils.findView(itemView, R.id.v_line_t).setVisibility(View.GONE);
            if (info.getTextNum() > 0) {
                EditorUtils.findView(itemView, R.id.ivText).setVisibility(View.VISIBLE);
                EditorUtils.findView(itemView, R.id.v_line_t).setVisibility(View.VISIBLE);
            }

            videoNum.setVisibility(info.getVideoNum() > 0 ? View.VISIBLE : View.GONE);
            picNum.setVisibility(info.getPicNum() > 0 ? View.VISIBLE : View.GONE);
            // The picture divider is hidden when there are no pictures, or pictures but no videos;
            // e.g. 3 pictures and 2 videos keep it visible.
            if ((info.getPicNum() > 0 && info.getVideoNum() == 0) || info.getPicNum() == 0) {
                EditorUtils.findView(itemView, R.id.v_line_pic).setVisibility(View.GONE);
            } else {
                EditorUtils.findView(itemView, R.id.v_line_pic).setVisibility(View.VISIBLE);
            }
            // A count above 1 is shown as a range from 1: videoNum 4 gives "1~4", 1 gives "1", and
            // 0 gives "0" but that view is hidden.
            String rd = String.valueOf(info.getVideoNum());
            if (info.getVideoNum() > 1) {
                rd = String.format("1~%s", info.getVideoNum());
            }
            videoNum.setText(rd);

            String pd = String.valueOf(info.getPicNum());
            if (info.getPicNum() > 1) {
                pd = String.format("1~%s", info.getPicNum());
            }
            // A nonzero AI flag forces the picture label to "1" whatever the picture count.
            if (info.getAiFlag() != 0) {
                picNum.setText("1");
            } else {
                picNum.setText(pd);
            }
            vipIcon.setVisibility(info.isVipContent() ? View.VISIBLE : View.GONE);
            bindInfo(info);
            // Options turn off touch gestures, auto-rotate and full-screen behaviour, and enable
            // looping with caching while playing; build(player) applies them to this row's player
            // with the template's video URL.
            new GSYVideoOptionBuilder().setIsTouchWiget(false)
                    .setRotateViewAuto(false)
                    .setLockLand(false)
                    .setAutoFullWithSize(false)
                    .setShowFullAnimation(false)
                    .setNeedLockFull(false)
                    .setNeedShowWifiTip(false)
                    .setUrl(info.getVideoUrl())
                    .setCacheWithPlay(true)
                    .setLooping(true)
                    .setOnTouchIntercept(false)
                    .setGSYVideoProgressListener(new GSYVideoProgressListener() {
                        @Override
                        public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                            // The thumbnail stays until playback reports positive progress, which
                            // avoids a blank frame while the video loads.
                            if (progress > 0 && player.getIvCover().getVisibility() == View.VISIBLE) {
                                player.getIvCover().setVisibility(View.GONE);
                            }
                        }
                    })
                    .setVideoAllCallBack(new GSYSampleCallBack() {
                        @Override
                        public void onStartPrepared(String url, Object... objects) {
                            super.onStartPrepared(url, objects);
                        }

                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                        }

                        @Override
                        public void onAutoComplete(String url, Object... objects) {
                            super.onAutoComplete(url, objects);
                        }

                        @Override
                        public void onClickStartIcon(String url, Object... objects) {
                            super.onClickStartIcon(url, objects);
                        }
                    }).build(player);

        }

        /**
         * Also serves as the "refresh_btn" payload bind, so it must reset every view it touches.
         * The collected flag comes from the template module's cache keyed by the service id parsed
         * to long, and it is written back into info so the click handler's isCollection matches
         * the icon.
         */
        public final void bindInfo(AETemplateInfo info) {
            bindAuthor(info);
            previewButton.setVisibility(View.VISIBLE);
            boolean isCollected = CoreService.getInstance().getTemplateModule().containsCache(SafeParser.toLong(info.getServiceId()));
            info.setCollection(isCollected);
            collectionIcon.setVisibility(View.VISIBLE);
            // A row recycled mid-animation goes back to the static icon, with the Lottie view
            // hidden but still taking up space.
            collectionAnimation.setVisibility(View.INVISIBLE);
            collectionIcon.setSelected(isCollected);
            // VIP templates get a different button background and progress colour; both branches
            // set both so a recycled row cannot mix styles.
            if (info.isVipContent()) {
                previewButton.setBackgroundResource(R.drawable.shape_vip_common_background);
                progressButton.setProgressColor(ContextCompat.getColor(previewButton.getContext(), R.color.vip_color));
            } else {
                previewButton.setBackgroundResource(R.drawable.b1_background_normal_6dp);
                progressButton.setProgressColor(ContextCompat.getColor(previewButton.getContext(), R.color.b1_normal_color));
            }
            // Share is enabled only when a video URL exists and no jump URL is set.
            shareIcon.setEnabled(!TextUtils.isEmpty(info.getVideoUrl()) && TextUtils.isEmpty(info.getJumpUrl()));
        }

        /**
         * With no author info, avatar and type icon become INVISIBLE and keep their space, while
         * the name is GONE.
         */
        public final void bindAuthor(AETemplateInfo info) {
            if (info.getAuthorInfo() != null) {
                avatar.setVisibility(View.VISIBLE);
                authorName.setVisibility(View.VISIBLE);
                typeIcon.setVisibility(View.VISIBLE);
                authorName.setText("@" + info.getAuthorInfo().account);
                ImageShow.getInstance().loadImage(authorName.getContext(), info.getAuthorInfo().headUrl, avatar);
                // Only account types 1 and 2 set an icon; any other type leaves whatever image the
                // recycled view last had.
                if (info.getAuthorInfo().accountType == 1) {
                    typeIcon.setImageResource(R.drawable.ve_share_instagram_1);
                } else if (info.getAuthorInfo().accountType == 2) {
                    typeIcon.setImageResource(R.drawable.ve_share_fb_1);
                }
            } else {
                avatar.setVisibility(View.INVISIBLE);
                authorName.setVisibility(View.GONE);
                typeIcon.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * An empty data path means nothing has been downloaded, so the button is left as it is.
         */
        public void bindDownloaded(AETemplateInfo info) {
            if (TextUtils.isEmpty(info.getDataPath())) {
                return;
            }
            showUseButton();
        }


        /**
         * Hides the progress button, resets it and sets its label to the "use" string, then makes
         * the preview button enabled and visible.
         */
        public void showUseButton() {
            progressButton.setVisibility(View.INVISIBLE);
            progressButton.setText(R.string.index_btn_use1);
            progressButton.reset();

            previewButton.setEnabled(true);
            previewButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Non-static so it can call the adapter's getItem. The holder is the one most recently bound
     * to this row.
     */
    public class ItemClickListener extends IndexedClickListener {
        public ViewHolder holder;

        public void setHolder(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onThrottledClick(View v) {
            // The selected position is recorded before the null-listener check, so it updates even
            // when no listener is set.
            selectedPosition = index;
            if (listener == null) {
                return;
            }
            // The branches below that cast listener require it to be a TemplateListener; any other
            // type throws ClassCastException.
            AETemplateInfo entity = getItem(index);
            if (v == holder.previewButton) { //使用
                // Repeat is switched off on the entity before it is handed to onItemChanged.
                entity.setEnableRepeat(false);
                listener.onItemChanged(index, entity);
            } else if (v == holder.vipIcon) { //VIP
                listener.onItemAdded(entity);
            } else if (v == holder.collectionIcon) {
                // Un-collecting deselects the icon at once with no animation, so the toast shows
                // template_txt_collected1 because the icon is no longer selected.
                if (entity.isCollection()) {
                    holder.collectionIcon.setSelected(!entity.isCollection());
                    ToastUtil.showResId(holder.collectionIcon.isSelected() ? R.string.template_txt_collected : R.string.template_txt_collected1);
                } else {
                    holder.collectionAnimation.setVisibility(View.VISIBLE);
                    holder.collectionIcon.setVisibility(View.GONE);
                    // Old listeners are removed first so repeated taps do not stack end callbacks;
                    // when the animation ends, the icon comes back selected and the toast follows.
                    holder.collectionAnimation.removeAllAnimatorListeners();
                    holder.collectionAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            holder.collectionAnimation.setVisibility(View.INVISIBLE);
                            holder.collectionIcon.setSelected(true);
                            holder.collectionIcon.setVisibility(View.VISIBLE);
                            ToastUtil.showResId(holder.collectionIcon.isSelected() ? R.string.template_txt_collected : R.string.template_txt_collected1);
                        }
                    });
                    holder.collectionAnimation.playAnimation();
                }
                // The event reads the entity's flag before onTemplateReset runs; nothing in this
                // method changes it, so a collected template reports "collect_cancel".
                AgentEvent.report(entity.isCollection() ? "collect_cancel" : "collect");
                ((TemplateListener) listener).onTemplateReset(entity);
            } else if (v.getId() == R.id.ivShare) {
                ((TemplateListener) listener).onTemplateSelected(entity);
            } else if (v == holder.avatar || v == holder.authorName) {
                // Avatar and author name share one action and one event name.
                AgentEvent.report("template_author");
                ((TemplateListener) listener).onTemplateApplied(entity);
            } else if (v == holder.typeIcon) {
                AgentEvent.report("template_author_social");
                ((TemplateListener) listener).onTemplateChanged(entity);
            } else if (v.getId() == R.id.ivFeedback) {
                // Feedback is matched by id because the holder has no field for that view.
                AgentEvent.report("template_dislike");
                ((TemplateListener) listener).onTemplateRemoved(entity);
            }
        }
    }
}
