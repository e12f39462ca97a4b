/*
 * Shows a vertical feed of template previews in a RecyclerView. Each row gets a cover sized to the
 * screen width, media counts, author details, a collection toggle and a looping video player.
 * onCreateViewHolder creates one ClickListener per row and stores it as the item view's tag. Each
 * full bind gives that listener the current position and holder, so a click resolves to the row's
 * current template. A bind with a payload refreshes only the action area or the downloaded state
 * and skips cover and player setup. Ad entries get no content binding at all.
 */
package com.pelvovik.template.adapter;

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
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.module.CoreService;
import com.cylerix.framework.widget.ButtonProgressBar;
import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.adapter.BaseRVAdapter;
import com.pelvovik.template.model.AETemplateInfo;
import com.pelvovik.ui.video.VideoPlayer;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.alvaza.base.lib.ui.PreviewFrameLayout;

import base.core.data.id.DownloadIdHelper;
import base.core.ui.toast.ToastUtil;
import base.display.metrics.DensityUtils;
import base.view.listener.EffectClickListener;
import base.view.listener.TemplateActionListener;
import base.view.util.TimeUtils;

import java.util.List;

public class TemplatePreviewAdapter extends BaseRVAdapter<TemplatePreviewAdapter.ViewHolder> {

    /**
     * Stored as passed in, without a copy. appendTemplates and replaceTemplate change this same
     * list, so the caller's list changes with it.
     */
    private List<AETemplateInfo> templates;
    /**
     * Created lazily from the first parent's context and reused for every later row.
     */
    LayoutInflater inflater8;

    public TemplatePreviewAdapter(List<AETemplateInfo> templates) {
        this.templates = templates;
    }

    /**
     * Redraws every row with notifyDataSetChanged instead of notifying only the inserted range.
     */
    public void appendTemplates(List<AETemplateInfo> newAeTemplateInfos) {
        this.templates.addAll(newAeTemplateInfos);
        notifyDataSetChanged();
    }

    /**
     * Ad and template entries share a single view type, so every row inflates the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Returns null for any index outside the list instead of throwing, e.g. -1 or size().
     */
    public AETemplateInfo getTemplate(int position) {
        if (position < 0 || position >= templates.size()) {
            return null;
        }
        return templates.get(position);
    }

    /**
     * Returns the live backing list, so edits through it bypass any notify call.
     */
    public List<AETemplateInfo> getTemplates() {
        return templates;
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag is the listener set in onCreateViewHolder. Position and holder are updated
        // before the ad check, so ad rows also report their current position when clicked.
        ClickListener clickListener = (ClickListener) holder.itemView.getTag();
        clickListener.setPosition(position);
        clickListener.setHolder(holder);
        AETemplateInfo info = templates.get(position);
        if (info.isAdData()) {
            return;
        }

        // Scales the cover to full screen width and keeps its aspect ratio. For example, screen
        // 1080 with a 720x1280 cover gives 1080*1280/720 = 1920. Multiplying before dividing keeps
        // integer precision.
        int height = DensityUtils.getScreenWidth() * info.getCoverHeight() / info.getCoverWidth();
        holder.previewFrame.getLayoutParams().height = height;
        holder.previewFrame.setAspectRatio(info.getCoverAsp());
        holder.bindCover(info);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        AETemplateInfo info = templates.get(position);
        // Ad rows ignore payloads and always take the full bind path.
        if (info.isAdData()) {
            onBindViewHolder(holder, position);
            return;
        }
        // An empty payload list means RecyclerView wants a full rebind.
        if (payloads == null || payloads.size() == 0) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read. The string "refresh_btn" rebinds the author,
            // collection and button area; any other payload only checks the downloaded state.
            Object itemBody = payloads.get(0);
            if (itemBody.toString().equals("refresh_btn")) {
                holder.bindActions(info);
            } else {
                holder.bindDownloaded(info);
            }
        }

    }

    /**
     * One instance per row, reused across rebinds. It tells clicked children apart by view
     * identity or by id.
     */
    public class ClickListener extends EffectClickListener {

        /**
         * Replaced on every full bind, so it always points at the holder currently showing this
         * listener's position.
         */
        ViewHolder holder;

        /**
         * Records the clicked position, then handles the click only when an item listener is set.
         * The branch is chosen by which child view was clicked.
         */
        @Override
        public void onViewClick(View v) {
            // Remember which item was clicked last
            selectedPosition = position;
            if (itemClickListener != null) {
                AETemplateInfo info = getTemplate(selectedPosition);
                // The preview button turns off repeat on the template before forwarding it.
                if (v == holder.previewButton) {
                    info.setEnableRepeat(false);
                    itemClickListener.onItemClick(selectedPosition, info);
                } else if (v == holder.vipIcon) {
                    itemClickListener.onItemClickVip(info);
                } else if (v == holder.collectionIcon) {
                    // Already collected: the icon is deselected at once, because isCollection() is
                    // true and its negation is false. The toast text is picked from the icon's new
                    // selected state, and no animation plays.
                    if (info.isCollection()) {
                        holder.collectionIcon.setSelected(!info.isCollection());
                        ToastUtil.show(holder.collectionIcon.isSelected() ? R.string.template_txt_collected : R.string.template_txt_collected1);
                    } else {
                        // Not yet collected: the animation view replaces the icon until its end
                        // callback restores the icon as selected.
                        holder.collectionAnim.setVisibility(View.VISIBLE);
                        holder.collectionIcon.setVisibility(View.GONE);
                        holder.collectionAnim.e(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The listener removes itself when the animation ends, so a later
                                // run on the same view does not call it again.
                                animation.removeListener(this);
                                holder.collectionAnim.setVisibility(View.INVISIBLE);
                                holder.collectionIcon.setSelected(true);
                                holder.collectionIcon.setVisibility(View.VISIBLE);
                                ToastUtil.show(holder.collectionIcon.isSelected() ? R.string.template_txt_collected : R.string.template_txt_collected1);
                            }
                        });
                        holder.collectionAnim.q();
                    }
                    // The event name uses the collection state from before onCollect runs, so a
                    // collected template reports "collect_cancel". The flag on info is only
                    // refreshed later, from the collection service in bindActions.
                    AgentEvent.report(info.isCollection() ? "collect_cancel" : "collect");

                    ((TemplateActionListener) itemClickListener).onCollect(info);
                } else if (v.getId() == R.id.ivShare) {
                    ((TemplateActionListener) itemClickListener).onShare(info);
                } else if (v == holder.avatar || v == holder.authorName) {
                    // Both the avatar and the author name lead to the same author action. This
                    // branch and the other action branches cast itemClickListener to
                    // TemplateActionListener, so it must implement that interface.
                    AgentEvent.report("template_author");
                    ((TemplateActionListener) itemClickListener).onAuthor(info);
                } else if (v == holder.typeIcon) {
                    AgentEvent.report("template_author_social");
                    ((TemplateActionListener) itemClickListener).onSocial(info);
                } else if (v.getId() == R.id.ivFeedback) {
                    AgentEvent.report("template_dislike");
                    ((TemplateActionListener) itemClickListener).onFeedback(info);
                }
            }

        }
        /**
         * Called from onBindViewHolder on every full bind.
         */
        public void setHolder(ViewHolder vholder) {
            holder = vholder;
        }
    }

    /**
     * Ignores a null template or an out-of-range index. It makes no notify call, so the row shows
     * the new template only on its next bind.
     */
    public void replaceTemplate(int pos, AETemplateInfo templateInfo) {
        if (templateInfo == null) {
            return;
        }
        if (pos < 0 || pos >= templates.size()) {
            return;
        }
        templates.remove(pos);
        templates.add(pos, templateInfo);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater8 == null) {
            inflater8 = LayoutInflater.from(parent.getContext());
        }
        View view = inflater8.inflate(R.layout.item_ae_holder_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // A single listener serves every clickable child of the row. The share and feedback views
        // are found by id and matched by id in onViewClick.
        ClickListener clickListener = new ClickListener();
        holder.previewButton.setOnClickListener(clickListener);
        holder.vipIcon.setOnClickListener(clickListener);
        holder.collectionIcon.setOnClickListener(clickListener);
        holder.avatar.setOnClickListener(clickListener);
        holder.typeIcon.setOnClickListener(clickListener);
        holder.authorName.setOnClickListener(clickListener);
        TimeUtils.findView(holder.itemView, R.id.ivShare).setOnClickListener(clickListener);
        TimeUtils.findView(holder.itemView, R.id.ivFeedback).setOnClickListener(clickListener);
        // Keeps the listener on the item view so onBindViewHolder can fetch it without holding it
        // in the holder.
        view.setTag(clickListener);
        return holder;
    }

    /**
     * Holds the child views of a row; the row is bound by bindCover, bindActions and
     * bindDownloaded.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private PreviewFrameLayout previewFrame;
        TextView title;
        LinearLayout previewButton;
        ButtonProgressBar progressButton;

        ImageView vipIcon, collectionIcon;
        LottieAnimationView collectionAnim;
        ImageView avatar, typeIcon;
        VideoPlayer videoPlayer;
        TextView videoNum, picNum, authorName;

        ImageView shareIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            previewFrame = (PreviewFrameLayout) TimeUtils.findView(itemView, R.id.previewFrame);

            // Player controls are hidden once, when the holder is created, not on each bind.
            videoPlayer = (VideoPlayer) TimeUtils.findView(itemView, R.id.exoPlayer);
            videoPlayer.hideControlView();

            title = (TextView) TimeUtils.findView(itemView, R.id.aeTvTitle);
            authorName = (TextView) TimeUtils.findView(itemView, R.id.tv_author_name);
            avatar = (ImageView) TimeUtils.findView(itemView, R.id.ivAvatar);
            typeIcon = (ImageView) TimeUtils.findView(itemView, R.id.ivType);
            videoNum = (TextView) TimeUtils.findView(itemView, R.id.tvVideoNum);
            picNum = (TextView) TimeUtils.findView(itemView, R.id.tvPicNum);
            progressButton = (ButtonProgressBar) TimeUtils.findView(itemView, R.id.btnPreviewPro);
            previewButton = (LinearLayout) TimeUtils.findView(itemView, R.id.btnPreview);
            vipIcon = (ImageView) TimeUtils.findView(itemView, R.id.ivVip);
            collectionIcon = (ImageView) TimeUtils.findView(itemView, R.id.ivCollection);
            collectionAnim = (LottieAnimationView) TimeUtils.findView(itemView, R.id.animaCollection);
            LinearLayout llBottomBtn = (LinearLayout) TimeUtils.findView(itemView, R.id.llBottomBtn);
            shareIcon = (ImageView) TimeUtils.findView(itemView, R.id.ivShare);
        }

        /**
         * Reads the collection state from the core collection service, keyed by the id built from
         * the template's service id, and writes it back into info. Making the icon visible and the
         * animation view invisible also clears any half-finished collect animation left on a
         * recycled row.
         */
        private void bindActions(AETemplateInfo info) {
            bindAuthor(info);
            previewButton.setVisibility(View.VISIBLE);
            boolean isCollect = CoreService.getInstance().getCollectionService().isCollected(DownloadIdHelper.toId(info.getServiceId()));

            info.setCollection(isCollect);
            collectionIcon.setVisibility(View.VISIBLE);
            collectionAnim.setVisibility(View.INVISIBLE);
            collectionIcon.setSelected(isCollect);

            // VIP templates get the VIP background and progress colour; all others get the default
            // pair.
            if (info.isVipContent()) {
                previewButton.setBackgroundResource(R.drawable.shape_vip_common_background);
                progressButton.setProgressColor(ContextCompat.getColor(previewButton.getContext(), R.color.vip_color));
            } else {
                previewButton.setBackgroundResource(R.drawable.b1_background_normal_6dp);
                progressButton.setProgressColor(ContextCompat.getColor(previewButton.getContext(), R.color.b1_normal_color));
            }
            // Share is enabled only when there is a video URL and no jump URL.
            shareIcon.setEnabled(!TextUtils.isEmpty(info.getVideoUrl()) && TextUtils.isEmpty(info.getJumpUrl()));
        }

        /**
         * Full content bind: cover, title, counts and VIP badge, then the action area, then a
         * freshly built player configuration.
         */
        public void bindCover(AETemplateInfo info) {
            // Uses the template URL as the transition name, so each cover image gets a distinct
            // name.
            ViewCompat.setTransitionName(videoPlayer.getIvCover(), info.getUrl());
            videoPlayer.getIvCover().setVisibility(View.VISIBLE);
            Context context = title.getContext();
            // Loads the cover at half the template's cover dimensions.
            ImageShow.getInstance().loadWithSize(context, info.getIconPath(), info.getIconPath(), info.getCoverWidth() / 2, info.getCoverHeight() / 2, videoPlayer.getIvCover());

            previewButton.setEnabled(true);
            title.setText(info.getName());
            // Hidden first and shown only when the text count is positive, so a recycled row never
            // keeps the previous row's visibility.
            TimeUtils.findView(itemView, R.id.ivText).setVisibility(View.GONE);
            TimeUtils.findView(itemView, R.id.v_line_t).setVisibility(View.GONE);
            if (info.getTextNum() > 0) {
                TimeUtils.findView(itemView, R.id.ivText).setVisibility(View.VISIBLE);
                TimeUtils.findView(itemView, R.id.v_line_t).setVisibility(View.VISIBLE);
            }
            videoNum.setVisibility(info.getVideoNum() > 0 ? View.VISIBLE : View.GONE);
            picNum.setVisibility(info.getPicNum() > 0 ? View.VISIBLE : View.GONE);
            // The divider shows only when both pictures and videos are present. For example, pic 2
            // with video 0 hides it, pic 0 hides it, and pic 2 with video 1 shows it.
            if ((info.getPicNum() > 0 && info.getVideoNum() == 0) || info.getPicNum() == 0) {
                TimeUtils.findView(itemView, R.id.v_line_pic).setVisibility(View.GONE);
            } else {
                TimeUtils.findView(itemView, R.id.v_line_pic).setVisibility(View.VISIBLE);
            }
            // A count above one is shown as a range: 3 becomes "1~3", while 1 stays "1".
            String videoNumInfo = String.valueOf(info.getVideoNum());
            if (info.getVideoNum() > 1) {
                videoNumInfo = String.format("1~%s", info.getVideoNum());
            }
            videoNum.setText(videoNumInfo);
            String picNumInfo = String.valueOf(info.getPicNum());
            if (info.getPicNum() > 1) {
                picNumInfo = String.format("1~%s", info.getPicNum());
            }
            // A nonzero AI flag forces the picture label to "1" whatever the picture count.
            if (info.getAiFlag() != 0) {
                picNum.setText("1");
            } else {
                picNum.setText(picNumInfo);
            }
            vipIcon.setVisibility(info.isVipContent() ? View.VISIBLE : View.GONE);
            bindActions(info);
            // Builds new player options on every full bind: looping playback cached while playing,
            // no touch gestures, rotation, fullscreen or Wi-Fi prompt, and the template's video
            // URL.
            new GSYVideoOptionBuilder()
                    .setIsTouchWiget(false)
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
                        // Changes visibility only on the first tick after the cover has been shown
                        // again. bindCover makes the cover visible at its start, so each rebind
                        // shows the cover until playback advances.
                        @Override
                        public void onProgress(int progress, int secProgress, int currentTime, int totalTime) {
                            // Hide the cover once playback has started
                            if (progress > 0 && videoPlayer.getIvCover().getVisibility() == View.VISIBLE) {
                                videoPlayer.getIvCover().setVisibility(View.GONE);
                            }
                        }
                    })
                    .setVideoAllCallBack(new GSYSampleCallBack() {

                        @Override
                        public void r0(String url, Object... objects) {
                            super.r0(url, objects);

                        }

                        @Override
                        public void Q1(String url, Object... objects) {
                            super.Q1(url, objects);

                        }

                        @Override
                        public void C3(String url, Object... objects) {
                            super.C3(url, objects);

                        }

                        @Override
                        public void f1(String url, Object... objects) {
                            super.f1(url, objects);

                        }
                    })
                    .build(videoPlayer);
        }

        private void bindAuthor(AETemplateInfo info) {

            if (info.getAuthorInfo() != null) {
                avatar.setVisibility(View.VISIBLE);
                authorName.setVisibility(View.VISIBLE);
                typeIcon.setVisibility(View.VISIBLE);
                authorName.setText("@" + info.getAuthorInfo().account);
                ImageShow.getInstance().load(authorName.getContext(), info.getAuthorInfo().headUrl, avatar);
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
         * An empty data path leaves the buttons unchanged.
         */
        public void bindDownloaded(AETemplateInfo info) {
            if (!TextUtils.isEmpty(info.getDataPath())) {
                showUseButton();
            }
        }

        /**
         * Hides and resets the progress bar and gives it the "use" label. The preview button is
         * enabled and shown.
         */
        public void showUseButton() {
            progressButton.setVisibility(View.INVISIBLE);
            progressButton.setText(R.string.index_btn_use1);
            progressButton.reset();
            previewButton.setEnabled(true);
            previewButton.setVisibility(View.VISIBLE);
        }
    }
}
