/*
 * Shows a list of exported works, lets the user open, rename, copy, share and delete them, and
 * keeps the list in step with the presenter. setupViews, which a subclass supplies, runs first and
 * is expected to provide the adapter and the backing list. Then reloadData asks the presenter to
 * observe works, and showWorks fills the list. The works list, selectedWorks and worksCount are
 * shared by the item callbacks, the delete paths and showWorks. Deletes, renames and copies first
 * pass through checkStoragePermission, and the optional StatusListener gets setLevel, reset or
 * release after list changes.
 */
package com.cylerix.videoeditor.ui.main.works;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.PosterBehaviorEvent;
import com.cylerix.core.dao.model.ExportWorksInfo;
import com.cylerix.core.event.ActionEnum;
import com.cylerix.core.event.GlobalEvent;
import com.cylerix.core.module.CoreService;
import com.cylerix.videoeditor.ui.main.adapter.WorksAdapter;
import com.pelvovik.R;
import com.cylerix.play.WorkMacaronActivity;
import com.cylerix.play.WorkVideoPlayActivity;
import app.media.MediaFileUtils;

import app.dialog.Dialogs;
import app.dialog2.TextListAdapter;
import app.permission.AnimatorUtils;
import app.permission2.PermissionManager;
import app.share.ShareUtils;
import app.permission.ToastUtil;
import app.log.ViewIds;
import app.macaron.callback.StatusListener;
import app.works.contract.WorksMenuContract;
import app.works.presenter.WorksPresenter;
import app.editor.log.FileUtils2;
import app.editor.log.KeyboardUtils;
import app.runtime.permission.PermissionRequest;
import app.runtime.permission.core.callback.GrantListener;
import app.runtime.permission.core.callback.RationaleListener;
import app.runtime.permission.core.callback.ResultListener;
import draft.cache.DraftStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class WorksListFragment extends BaseFragment<WorksMenuContract> implements WorksMenuContract.WorksMenuView, WorksAdapter.WorksItemListener {
    /**
     * Request code passed to every storage permission request made from this fragment.
     */
    public final int requestCode = 201;
    /**
     * Lazily created map from view id to looked-up view, filled by _$_findCachedViewById and
     * emptied in onDestroyView.
     */
    public HashMap cachedViews;

    public ArrayList<ExportWorksInfo> getWorksList() {
        return works;
    }

    /**
     * Count of all works the presenter last delivered, before filterWorks. The delete paths
     * overwrite it with the presenter's count, so it can be larger than works.size().
     */
    public Integer worksCount = 0;
    public WorksAdapter adapter;
    public StatusListener callback;
    public ArrayList<ExportWorksInfo> works;
    /**
     * Works ticked while in manage mode. Entries are added and removed by onSelectChanged and
     * cleared when manage mode is left.
     */
    public ArrayList<ExportWorksInfo> selectedWorks = new ArrayList<>();

    @Override
    public boolean canSelect(ExportWorksInfo info) {
        // Uses indexOf, so membership follows ExportWorksInfo.equals rather than identity.
        return selectedWorks.indexOf(info) != -1;
    }

    /**
     * Removes each selected work from the adapter and from storage, then refreshes the count from
     * the presenter. If the visible list is now empty, it reloads so the empty label and the
     * callback state are recomputed.
     */
    public final void deleteSelectedWorks() {
        for (ExportWorksInfo info : selectedWorks) {
            if (adapter != null) {
                adapter.deleteWork(info);
            }
            getSupportPresenter().deleteWork(info);
        }
        worksCount = getSupportPresenter().getWorksCount();
        ToastUtil.show(R.string.index_txt_tips3);
        AgentEvent.report("portfolio_manage_delete");
        StatusListener draftListPresenter = callback;
        if (draftListPresenter != null) {
            draftListPresenter.setLevel(1);
        }
        // Checks the filtered list, not worksCount. A subclass filter that hid the remaining works
        // therefore also triggers the reload.
        if (works != null && works.size() == 0) {
            reloadData();
            StatusListener draftListPresenter1 = callback;
            if (draftListPresenter1 != null) {
                draftListPresenter1.reset();
            }
        }
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public abstract void setupViews();

    @Override
    public WorksMenuContract bindPresenter() {
        return new WorksPresenter(this);
    }

    /**
     * 切换管理模式 显示删除按钮
     */
    public final boolean toggleManageMode() {
        // toggleEditMode's return value is taken as the new mode. With no adapter, m2 stays null
        // and the method falls to the leaving-mode branch.
        Boolean m2 = adapter != null ? adapter.toggleEditMode() : null;
        if (m2 != null && m2) {
            AgentEvent.report("portfolio_manage");
            // 0 is View.VISIBLE and 8 is View.GONE. updateDeleteButton only treats 0 as show.
            updateDeleteButton(0);
        } else {
            selectedWorks.clear();
            updateDeleteButton(8);
        }
        return m2 != null ? m2 : false;
    }

    /**
     * 检查存储空间权限
     */
    public final boolean checkStoragePermission(final Runnable runnable) {
        // Returns true only when both read and write storage are already granted. In that case the
        // caller must run its own action, because runnable is not invoked here.
        boolean hadPermission = PermissionManager.getInstance().checkPermissions(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        if (hadPermission) {
            return true;
        }
        // Runs the deferred action once the grant arrives. Denial and never-ask-again do nothing,
        // so the action is simply dropped.
        GrantListener permissionResultListener = new GrantListener() {
            @Override
            public void onGranted(int code) {
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onDenied(int code) {

            }

            @Override
            public void onNeverAskAgain(int code) {

            }
        };
        // Explains why access is needed, then asks for write permission again with only the
        // request code attached.
        RationaleListener permissionRationaleListener = new RationaleListener() {
            @Override
            public final void onShowRationale(int code) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int n) {
                        dialogInterface.dismiss();
                        PermissionRequest.with(getActivity())
                                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .requestCode(requestCode)
                                .request();
                    }
                };
                Dialogs.showTwoButtons(getContext(), getString(com.cylerix.android.videoeditor.R.string.NSPhotoLibraryUsageDescription), getString(com.cylerix.android.videoeditor.R.string.index_btn_allow), getString(com.cylerix.android.videoeditor.R.string.index_btn_cancel), listener, null).show();
            }
        };
        // Shows a dialog whose confirm button starts the intent the permission library passes in.
        ResultListener permissionSettingListener = new ResultListener() {
            @Override
            public final void onResult(int code, final Intent intent) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int n) {
                        dialogInterface.dismiss();
                        startActivity(intent);
                    }
                };
                Dialogs.showTwoButtons(getContext(), getString(com.cylerix.android.videoeditor.R.string.permission_txt_storage1), getString(com.cylerix.android.videoeditor.R.string.index_btn_setting), getString(com.cylerix.android.videoeditor.R.string.index_btn_cancel), listener, null).show();
            }
        };
        PermissionRequest.with(getActivity())
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .requestCode(requestCode)
                .grantListener(permissionResultListener)
                .rationaleListener(permissionRationaleListener)
                .setStrict(true).resultListener(permissionSettingListener)
                .request();
        // false tells the caller not to run the action now. It may still run later through
        // onGranted.
        return false;
    }

    /**
     * 清空选中项
     */
    public final void clearSelection() {
        // Does something only while the adapter is in edit mode. Then it toggles edit mode off,
        // drops the selection and hides the delete button.
        if (Boolean.TRUE.equals(adapter != null ? Boolean.valueOf(adapter.getEditMode()) : null)) {
            if (adapter != null) {
                adapter.toggleEditMode();
            }
            selectedWorks.clear();
            updateDeleteButton(8);
        }
    }

    /**
     * Treats a null read flag as already read (1), so only works explicitly marked 0 are saved and
     * redrawn. For example, isRead 0 becomes 1 and is persisted; null or 1 leaves everything
     * untouched.
     */
    public final void markRead(ExportWorksInfo info) {
        Integer isRead = info.getIsRead();
        if ((isRead != null ? isRead : 1) == 0) {
            info.setIsRead(1);
            CoreService.getInstance().getWorksModule().saveWorkInfo(info, false);
            if (adapter != null) {
                adapter.refreshItem(info);
            }
        }
    }

    /**
     * Lets a subclass choose which of the delivered works appear. Null or an empty result leaves
     * the visible list empty.
     */
    public abstract List<ExportWorksInfo> filterWorks(List<? extends ExportWorksInfo> list);

    public final Integer getWorksCount() {
        return this.worksCount;
    }

    public final void setAdapter(WorksAdapter worksAdapter) {
        adapter = worksAdapter;
    }

    public final WorksAdapter getAdapter() {
        return this.adapter;
    }

    public final void setWorksList(ArrayList<ExportWorksInfo> worksList) {
        this.works = worksList;
    }

    public abstract View createContentView(LayoutInflater inflater);

    /**
     * setupViews must run before the delete button lookup and before reloadData, because both
     * depend on views and state it prepares. The button starts disabled until something is
     * selected.
     */
    public final void initView(View view) {
        setupViews();
        ImageView imageView = (AppCompatImageView) _$_findCachedViewById(ViewIds.ivWorkDelete);
        imageView.setEnabled(false);
        reloadData();
    }

    @Override
    public void onSelectChanged(boolean isSelected, ExportWorksInfo videoInfo) {
        if (isSelected) {
            selectedWorks.add(videoInfo);
        } else {
            selectedWorks.remove(videoInfo);
        }
        ImageView imageView = (AppCompatImageView) _$_findCachedViewById(ViewIds.ivWorkDelete);
        imageView.setEnabled(selectedWorks.size() > 0);
    }

    @Override
    public void onItemClick(final ExportWorksInfo videoInfo) {
        // createType 4, with null read as 0, opens WorkMacaronActivity and silently ignores an
        // invalid path. Every other type with a missing file is removed from the adapter and from
        // storage. A valid file opens the player.
        try {
            final Integer createType = videoInfo.getCreateType();
            if ((createType != null ? createType : 0) == 4) {
                // 视频不存在
                if (!MediaFileUtils.isValidPath(videoInfo.getVideoPath())) {
                    return;
                }
                markRead(videoInfo);
                // 跳转到预览界面
                WorkMacaronActivity.Companion.launch(getSafeActivity(), videoInfo);
            }
            // 视频不存在
            else if (!MediaFileUtils.isValidPath(videoInfo.getVideoPath())) {
                if (adapter != null) {
                    adapter.showErrorAndDelete(videoInfo);
                }
                // 删除数据记录
                getSupportPresenter().deleteWork(videoInfo);
            }
            // 跳转到预览界面
            else {
                WorkVideoPlayActivity.Companion.launch(getSafeActivity(), videoInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (adapter != null) {
                adapter.showErrorAndDelete(videoInfo);
            }
            getSupportPresenter().deleteWork(videoInfo);
        }
    }

    @Override
    public void onItemLongClick(final ExportWorksInfo videoInfo) {
        AgentEvent.report("portfolio_menu");
        // The order of items fixes the switch positions below: 0 rename, 1 copy, 2 share, 3
        // delete.
        String[] items = {getString(com.cylerix.android.videoeditor.R.string.index_btn_rename), getString(com.cylerix.android.videoeditor.R.string.index_btn_copy), getString(com.cylerix.android.videoeditor.R.string.index_btn_share), getString(com.cylerix.android.videoeditor.R.string.index_btn_delete)};
        // This local adapter shadows the WorksAdapter field for the rest of the method.
        TextListAdapter adapter = new TextListAdapter(getContext(), items);
        Dialog dialog = Dialogs.showList(getContext(), null, adapter, new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0: {
                        AgentEvent.report("portfolio_rename");
                        Runnable runnable = new Runnable() {
                            @Override
                            public final void run() {
                                showRenameDialog(videoInfo);
                            }
                        };
                        // Rename runs at once when permission is already held. Otherwise it runs
                        // only after a later grant. markRead runs right away in either case.
                        if (checkStoragePermission(runnable)) {
                            runnable.run();
                        }
                        markRead(videoInfo);
                        break;
                    }
                    case 1: {
                        AgentEvent.report("portfolio_copy");
                        final Runnable runnable1 = new Runnable() {
                            @Override
                            public final void run() {
                                // The copy entry goes through the presenter's refreshWork;
                                // showWorkUpdated then handles the finished work.
                                getSupportPresenter().refreshWork(videoInfo);
                            }
                        };
                        if (checkStoragePermission(runnable1)) {
                            runnable1.run();
                        }
                        markRead(videoInfo);
                        break;
                    }
                    case 2: {
                        AgentEvent.report("portfolio_share");
                        // Share needs no permission check and passes the stored video path
                        // straight to the chooser.
                        ShareUtils.shareFileChooser(getContext(), null, videoInfo.getVideoPath());
                        markRead(videoInfo);
                        break;
                    }
                    case 3: {
                        AgentEvent.report("portfolio_delete");
                        showDeleteConfirmDialog(videoInfo);
                        markRead(videoInfo);
                        break;
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    public void showWorks(List<? extends ExportWorksInfo> worksList) {
        // 播放列表动画
        final boolean hasAnimation = adapter != null && adapter.getItemCount() == 0;
        if (works != null) {
            works.clear();
        }
        // The unfiltered size is kept separately from the visible list. For example, 10 delivered
        // works with a filter keeping 3 gives worksCount 10 and works.size() 3.
        worksCount = worksList.size();
        List<ExportWorksInfo> list = filterWorks(worksList);
        if (list != null && !list.isEmpty()) {
            if (works != null) {
                works.addAll(list);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (hasAnimation) {
            ((RecyclerView) _$_findCachedViewById(ViewIds.recyclerList)).scheduleLayoutAnimation();
        }
        // The empty label appears only when the visible list exists and is empty. A null list
        // hides the label.
        if (works != null && works.size() == 0) {
            TextView textView = (TextView) _$_findCachedViewById(ViewIds.tvWorksEmpty);
            textView.setVisibility(View.VISIBLE);
        } else {
            TextView textView = (TextView) _$_findCachedViewById(ViewIds.tvWorksEmpty);
            textView.setVisibility(View.GONE);
        }
        // The callback is reset immediately and raised to level 1 after 200 ms, which gives the
        // list time to lay out.
        StatusListener draftListPresenter = callback;
        if (draftListPresenter != null) {
            draftListPresenter.reset();
        }
        ((RecyclerView) _$_findCachedViewById(ViewIds.recyclerList)).postDelayed(new Runnable() {
            @Override
            public final void run() {
                StatusListener draftListPresenter1 = callback;
                if (draftListPresenter1 != null) {
                    draftListPresenter1.setLevel(1);
                }
            }
        }, 200L);
    }

    /**
     * Wires the bulk delete button. Clicking asks for confirmation, then checks storage
     * permission, then deletes every selected work, hides the button and releases the callback.
     */
    public final void setDeleteClickListener() {
        ImageView imageView = (AppCompatImageView) _$_findCachedViewById(ViewIds.ivWorkDelete);
        imageView.setEnabled(false);
        ((AppCompatImageView) _$_findCachedViewById(ViewIds.ivWorkDelete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int n) {
                        dialogInterface.dismiss();
                        Runnable runnable = new Runnable() {
                            @Override
                            public final void run() {
                                deleteSelectedWorks();
                                updateDeleteButton(8);
                                StatusListener draftListPresenter = callback;
                                if (draftListPresenter != null) {
                                    draftListPresenter.release();
                                }
                            }
                        };
                        if (checkStoragePermission(runnable)) {
                            runnable.run();
                        }
                    }
                };
                Dialogs.showTwoButtons(getContext(), getString(com.cylerix.android.videoeditor.R.string.index_txt_guide5), getString(com.cylerix.android.videoeditor.R.string.index_btn_confirm), getString(com.cylerix.android.videoeditor.R.string.index_btn_cancel), listener, null).show();
            }
        });
    }

    /**
     * Rename dialog that was shown last. Its listeners and onPause read it to reach the text field
     * and hide the keyboard.
     */
    public Dialog dialog;

    public void onSelectionChanged(int selectionCount) {
    }

    @Override
    public void showWorkUpdated(ExportWorksInfo exportWorksInfo) {
        PosterBehaviorEvent.onEventWorkAdd();
        DraftStore.getInstance().reportAsync();
        ToastUtil.show(com.cylerix.android.videoeditor.R.string.index_txt_tips4);
        if (exportWorksInfo != null) {
            ((RecyclerView) _$_findCachedViewById(ViewIds.recyclerList)).smoothScrollToPosition(0);
            final String video = MediaFileUtils.saveVideoToGallery(getContext(), exportWorksInfo.getVideoPath(), null);
            // Only when the gallery returns a different, non-empty path is the old file deleted
            // and the record repointed. Otherwise the original path is kept.
            if (!TextUtils.isEmpty(video) && !video.equals(exportWorksInfo.getVideoPath())) {
                FileUtils2.deletePath(exportWorksInfo.getVideoPath());
                exportWorksInfo.setVideoPath(video);
                getSupportPresenter().saveWork(exportWorksInfo);
            }
            // Reloads the list whenever a work was given, whether or not the path changed.
            getSupportPresenter().observeWorks();
        }
    }

    public final void showRenameDialog(final ExportWorksInfo info) {
        // The dialog is assigned to the field before either button can be pressed. That is why the
        // listeners can find edt_pwd through it.
        dialog = Dialogs.showInputDialog(getContext(), R.string.index_txt_name, com.cylerix.android.videoeditor.R.string.index_btn_confirm, com.cylerix.android.videoeditor.R.string.index_btn_cancel, false, 50, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int n) {
                // 关闭键盘
                KeyboardUtils.hideKeyboard(dialog == null ? null : (EditText) dialog.findViewById(com.cylerix.android.videoeditor.R.id.edt_pwd));
                dialogInterface.dismiss();
                EditText nameText = dialog == null ? null : (EditText) dialog.findViewById(com.cylerix.android.videoeditor.R.id.edt_pwd);
                // renameWork decides whether the name is accepted. Only success shows the success
                // toast and redraws the item.
                String name = String.valueOf(nameText == null ? null : nameText.getText());
                boolean voResult = getSupportPresenter().renameWork(info, name);
                if (voResult) {
                    ToastUtil.show(com.cylerix.android.videoeditor.R.string.index_txt_success);
                    AgentEvent.report("portfolio_rename_success");
                    if (adapter != null) {
                        adapter.refreshItem(info);
                    }
                } else {
                    ToastUtil.show(com.cylerix.android.videoeditor.R.string.index_txt_faild);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int n) {
                KeyboardUtils.hideKeyboard(dialog == null ? null : (EditText) dialog.findViewById(com.cylerix.android.videoeditor.R.id.edt_pwd));
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        if (dialog != null) {
            dialog.show();
        }
        final EditText edit_text = dialog == null ? null : (EditText) dialog.findViewById(com.cylerix.android.videoeditor.R.id.edt_pwd);
        // The field is prefilled with the current name and the cursor placed at its end.
        if (edit_text != null) edit_text.setText(info.getTempVideoName(""));
        if (edit_text != null) edit_text.requestFocus();
        if (edit_text != null && edit_text.getText() != null) edit_text.setSelection(edit_text.getText().length());
        if (edit_text != null) {
            // The keyboard is shown after 200 ms rather than at once, after the dialog has been
            // shown.
            edit_text.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    KeyboardUtils.showKeyboard(edit_text);
                }
            }, 200);
        }
        // Filters are set after the prefill, so they limit later typing to 50 characters and
        // reject leading blank input, but they do not touch the initial text.
        final InputFilter[] filters = {BlankInputFilter.INSTANCE, new InputFilter.LengthFilter(50)};
        if (edit_text != null) edit_text.setFilters(filters);
    }

    /**
     * 显示删除确认对话框
     */
    public final void showDeleteConfirmDialog(final ExportWorksInfo info) {
        // Same flow as deleteSelectedWorks but for one work. It confirms, checks permission,
        // deletes from adapter and storage, refreshes the count, and reloads when the visible list
        // becomes empty.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int n) {
                dialogInterface.dismiss();
                final Runnable runnable = new Runnable() {
                    @Override
                    public final void run() {
                        if (adapter != null) {
                            adapter.deleteWork(info);
                        }
                        getSupportPresenter().deleteWork(info);
                        worksCount = getSupportPresenter().getWorksCount();
                        ToastUtil.show(R.string.index_txt_tips3);
                        AgentEvent.report("portfolio_delete_success");
                        StatusListener draftListPresenter = callback;
                        if (draftListPresenter != null) {
                            draftListPresenter.setLevel(1);
                        }
                        if (works != null && works.size() == 0) {
                            reloadData();
                            StatusListener draftListPresenter1 = callback;
                            if (draftListPresenter1 != null) {
                                draftListPresenter1.reset();
                            }
                        }
                    }
                };
                if (checkStoragePermission(runnable)) {
                    runnable.run();
                }
            }
        };
        Dialogs.showTwoButtons(getContext(), getString(com.cylerix.android.videoeditor.R.string.index_txt_guide5), getString(com.cylerix.android.videoeditor.R.string.index_btn_confirm), getString(com.cylerix.android.videoeditor.R.string.index_btn_cancel), listener, null).show();
    }

    @Override
    public void refreshView() {
    }

    /**
     * 是否显示删除按钮
     */
    public final Boolean isDeleteVisible() {
        // A missing view counts as hidden.
        if (_$_findCachedViewById(ViewIds.ivWorkDelete) == null) {
            return false;
        }
        ImageView imageView = (AppCompatImageView) _$_findCachedViewById(ViewIds.ivWorkDelete);
        // Requires VISIBLE (0) and a non-zero alpha, because updateDeleteButton fades the button
        // in from alpha 0.
        return imageView.getVisibility() == 0 && ((AppCompatImageView) _$_findCachedViewById(ViewIds.ivWorkDelete)).getAlpha() > 0;
    }

    /**
     * 重新加载数据
     */
    public final void reloadData() {
        getSupportPresenter().observeWorks();
    }

    /**
     * Checks the filtered list first. If it is empty, it falls back to the presenter's total, so
     * it can be true even when the filter hides every work.
     */
    public final boolean hasWorks() {
        boolean result = works != null && works.size() > 0;
        if (result) {
            return true;
        }
        result = getSupportPresenter().getWorksCount() > 0;
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return createContentView(inflater);
    }

    /**
     * Both teardown paths unregister only if still registered, because registration happens once
     * per view in onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cached views belong to the destroyed view tree and must not be reused by the next one.
        _$_clearFindViewByIdCache();
    }

    /**
     * Delivered on the main thread. Only MACARON actions trigger a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(GlobalEvent globalEvent) {
        if (globalEvent.getAction() == ActionEnum.MACARON) {
            reloadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard of the last rename dialog, if there is one, when the fragment leaves
        // the foreground.
        KeyboardUtils.hideKeyboard(dialog == null ? null : (EditText) dialog.findViewById(com.cylerix.android.videoeditor.R.id.edt_pwd));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Views are set up and data requested before the delete listener is attached and before
        // EventBus events can arrive.
        initView(view);
        setDeleteClickListener();
        EventBus.getDefault().register(this);
    }

    /**
     * Looks up a view once and reuses it afterwards. It returns null before a root view exists,
     * and in that case caches nothing.
     */
    public View _$_findCachedViewById(int iD) {
        if (cachedViews == null) {
            cachedViews = new HashMap();
        }
        View view = (View) cachedViews.get(iD);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(iD);
            cachedViews.put(iD, view);
        }
        return view;
    }

    public final void updateDeleteButton(int visibility) {
        ImageView imageView = (AppCompatImageView) _$_findCachedViewById(ViewIds.ivWorkDelete);
        // The button is made visible first. For 0 it then fades alpha from 0 to 1 over 300 ms; any
        // other value disables the button and sets it to GONE.
        imageView.setVisibility(View.VISIBLE);
        if (visibility == 0) {
            AnimatorUtils.fadeIn((AppCompatImageView) _$_findCachedViewById(ViewIds.ivWorkDelete), 300L, null, 0.0F, 1.0F);
        } else {
            ImageView imageView2 = (AppCompatImageView) _$_findCachedViewById(ViewIds.ivWorkDelete);
            imageView2.setEnabled(false);
            ImageView imageView3 = (AppCompatImageView) _$_findCachedViewById(ViewIds.ivWorkDelete);
            imageView3.setVisibility(View.GONE);
        }
    }

    /**
     * The listener receives setLevel, reset and release from the list and delete flows.
     */
    public final void setListener(StatusListener listener) {
        callback = listener;
    }
}
