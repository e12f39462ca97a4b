/*
 * Hosts a three-page music picker (featured, local and collected lists) in a swipeable pager with
 * a tab strip, and hands the chosen result back to the activity that started it through setResult.
 * The pages and the activity talk through EventBus MusicChangeNotifi posts keyed by a numeric
 * type: this class posts 1 or 2 on page changes, 4 before asking for storage access and 5 once
 * access is held, and it reacts to 3 (return the picked music and finish) and 7 (leave editing).
 * The featured page reports an editing mode through a callback; while it is on, the tab strip is
 * hidden and back or cancel only leave editing instead of closing. Callers launch it through the
 * Companion helpers with startActivityForResult, using the intent keys set in the static
 * initializer.
 */
package com.pelvovik.music;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.res.view.indicator.CommonCustomNavigator;
import com.cylerix.common.res.view.indicator.WrapPagerCustomIndicator;
import com.cylerix.common.widget.indicators.ScaleTransitionPagerTitleView;
import com.cylerix.core.api.entities.MusicCategory;
import com.pelvovik.R;
import com.pelvovik.adapter.VideoPageAdapter;
import com.pelvovik.model.WebMusicInfo;
import com.pelvovik.music.model.MusicChangeNotifi;
import com.pelvovik.music.viewpager.CustomMusicViewPager;
import com.dordavia.edit.music.fragment.MusicChoiceFragment;
import com.dordavia.edit.music.fragment.MusicCollectFragment;
import com.dordavia.edit.music.fragment.MusicSubLocalFragment;

import lib.core.ui.dialog.DialogUtil;
import lib.tools.display.DensityUtils;
import lib.permission.request.callback.PermissionCallback;
import lib.feature.music.presenter.MusicPresenter;
import lib.feature.music.presenter.impl.MusicPresenterImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import lib.core.ui.DrawableTintUtil;
import lib.core.util.permission.PermissionChecker;
import lib.permission.request.PermissionRequest;

public final class MusicActivity extends BaseActivity<MusicPresenter> implements MusicPresenter.MusicView,
        PermissionCallback.GrantListener, PermissionCallback.DenyListener, PermissionCallback.RationaleListener {
    /**
     * Intent extra keys and type constants; all are assigned in the static initializer at the end
     * of the class, which runs on class load before any Companion helper can read them.
     */
    public static String musicInfoKey;
    public static final String menuKey;
    public static String canAddKey;
    public static String gotoPageKey;
    public static String isSpeechKey;
    public static final int typeTwo;
    public static final int typeThree;
    public static final int typeFour;
    public static final int typeFive;
    public static final int typeSix;
    public static String editIdKey;
    public static final Companion Companion;

    /**
     * Must match the position of localFragment in fragments (added second, so 1); selecting this
     * page triggers the storage permission check.
     */
    public final int localPageIndex = 1;
    public String[] titles;
    public MusicSubLocalFragment localFragment;
    public MusicChoiceFragment choiceFragment;
    public MusicCollectFragment collectFragment;
    /**
     * Raw map from boxed view id to View, created lazily by findCachedViewById so repeated lookups
     * skip findViewById.
     */
    public HashMap viewCache;

    /**
     * List order is the page order: 0 featured, 1 local, 2 collected, and the titles array is
     * built in the same order so tab text matches its page.
     */
    public final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    public VideoPageAdapter pageAdapter;
    /**
     * Stays -1 until the pager reports its first page selection.
     */
    public int currentPage = -1;

    /**
     * Set by choiceCallback and cleared by resetEditingState; decides whether back and the cancel
     * button leave editing or close the screen.
     */
    public boolean isEditing;
    /**
     * Compared with the selected page to choose event type 1 or 2; as an int field it starts at 0,
     * so unless it is changed page 0 posts type 1 and pages 1 and 2 post type 2.
     */
    public int tabIndex;
    public boolean isSpeech;
    /**
     * Read from the launch intent and echoed back in both result paths (the type-3 music result
     * and the forwarded album result).
     */
    public int editId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_layout);
        // After recreation the fragment manager restores the old fragments, but setupViews builds
        // fresh instances; removing the restored ones keeps stale copies from sitting alongside
        // the new pages.
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            for (Fragment fragment : fragmentManager.getFragments()) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        // Registering before the pager is wired means any event posted once pages exist can
        // already reach onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // setupViews must run before readIntentExtras, because jumping to a page needs the pager
        // adapter to be set.
        setupViews();
        setupCancelButton();
        readIntentExtras();
    }

    public final void readIntentExtras() {
        getIntent().getBooleanExtra(canAddKey, true);
        editId = getIntent().getIntExtra(editIdKey, 0);
        // A positive index switches the pager to that page, so 1 opens the local list; 0 or a
        // missing extra leaves the featured page showing.
        int pageIndex = getIntent().getIntExtra(gotoPageKey, 0);
        if (pageIndex > 0) {
            ((CustomMusicViewPager) findCachedViewById(R.id.viewVideoPage)).setCurrentItem(pageIndex);
        }
    }

    /**
     * While editing, the cancel button behaves like back: it resets the editing state instead of
     * closing.
     */
    public final void setupCancelButton() {
        ((AppCompatImageView) findCachedViewById(R.id.ivCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditing) {
                    resetEditingState();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    public final void setupViews() {
        // Defaults to false when the extra is absent; only the local page receives this flag.
        isSpeech = this.getIntent().getBooleanExtra(isSpeechKey, false);
        titles = new String[]{getString(R.string.index_txt_featured), getString(R.string.music_txt_local),
                getString(R.string.template_txt_collect)};
        choiceFragment = new MusicChoiceFragment();
        localFragment = new MusicSubLocalFragment();
        if (localFragment != null) {
            localFragment.setIsSpeech(isSpeech);
        }
        collectFragment = new MusicCollectFragment();
        // choiceCallback is a field initializer, so it is already built when onCreate reaches this
        // line.
        choiceFragment.setICallback(choiceCallback);
        fragments.clear();
        fragments.add(choiceFragment);
        fragments.add(localFragment);
        fragments.add(collectFragment);
        pageAdapter = new VideoPageAdapter(titles, fragments, getSupportFragmentManager(), 1);
        ((CustomMusicViewPager) findCachedViewById(R.id.viewVideoPage)).setAdapter(pageAdapter);

        CommonCustomNavigator navigator = new CommonCustomNavigator(this);
        navigator.setIndicatorHeight(DensityUtils.dp2px(6));
        navigator.setScrollPivotX(0.35f);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count comes from titles, which has the same length as fragments, so each
                // tab maps to one page.
                return titles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                WrapPagerCustomIndicator indicator = new WrapPagerCustomIndicator(context);
                indicator.setGradientColor(ContextCompat.getColor(context, R.color.c5_tran70), ContextCompat.getColor(context, R.color.c5));
                indicator.setHorizontalPadding(DensityUtils.dp2px(3));
                indicator.setVerticalPadding(0);
                indicator.setRoundRadius(DensityUtils.dp2px(3));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView view = new ScaleTransitionPagerTitleView(context);
                view.setNormalColor(ContextCompat.getColor(context, R.color.t3));
                view.setSelectedColor(ContextCompat.getColor(context, R.color.t1));
                // Guards against titles being unset; index is always below titles.length because
                // getCount returns that length.
                view.setText(titles != null ? titles[index] : null);
                view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                view.setTextSize(16);
                view.setPadding(0, 0, 0, 0);
                view.setMinScale(0.75f);
                // index is captured as final so each tab title scrolls smoothly to its own page
                // when tapped.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CustomMusicViewPager) findCachedViewById(R.id.viewVideoPage)).setCurrentItem(index, true);
                    }
                });
                return view;
            }
        });

        // Adjust mode makes the tabs share the strip width instead of scrolling.
        navigator.setAdjustMode(true);
        ((MagicIndicator) findCachedViewById(R.id.tabTopView)).setNavigator(navigator);
        // Binding forwards the pager's scroll and selection to the indicator so the highlighted
        // tab follows swipes as well as taps.
        ViewPagerHelper.bind((MagicIndicator) findCachedViewById(R.id.tabTopView),
                (CustomMusicViewPager) findCachedViewById(R.id.viewVideoPage));
        ((CustomMusicViewPager) findCachedViewById(R.id.viewVideoPage)).setOffscreenPageLimit(fragments.size());
        ((CustomMusicViewPager) findCachedViewById(R.id.viewVideoPage)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Updated before the checks below so they compare the newly selected position.
                currentPage = position;
                if (position == localPageIndex) {
                    // 滚动到本地页面时请求存储权限
                    requestStoragePermission();
                }
                if (currentPage == -1) {
                    return;
                }
                // Type 1 when the selected page equals tabIndex, otherwise type 2; e.g. with
                // tabIndex 0, swiping to page 2 posts type 2 and returning to page 0 posts type 1.
                if (currentPage == tabIndex) {
                    MusicChangeNotifi notifi = new MusicChangeNotifi();
                    notifi.type = 1;
                    EventBus.getDefault().post(notifi);
                } else {
                    MusicChangeNotifi notifi = new MusicChangeNotifi();
                    notifi.type = 2;
                    EventBus.getDefault().post(notifi);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void getMusicCategoryList(@NonNull List<? extends MusicCategory> musicCategorys) {
        // Required empty implementation
    }

    @Override
    public MusicPresenter createPresenter() {
        return new MusicPresenterImpl(this);
    }

    @Override
    public void onGetMusicList(boolean bool, @Nullable ArrayList<WebMusicInfo> arrayList) {
        // Required empty implementation
    }

    /**
     * MAIN thread mode delivers the event on the UI thread whatever thread posted it, so
     * setResult, finish and the view changes in resetEditingState run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(@NonNull MusicChangeNotifi event) {
        int type = event.type;
        // Type 3 carries the picked music: it is returned with editId as RESULT_OK and the screen
        // closes. Type 7 only leaves editing; other types are ignored here.
        if (type == 3) {
            Intent intent = new Intent();
            intent.putExtra(musicInfoKey, event.getMTempWebMusic());
            intent.putExtra(editIdKey, editId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (type == 7) {
            resetEditingState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is the value of Activity.RESULT_OK; cancelled child screens are ignored.
        if (resultCode == -1) {
            if (requestCode != 616) {
                // Request code 103 only refreshes the local list and keeps this screen open; 616
                // forwards the child's album result to this activity's caller.
                if (requestCode == 103) {
                    if (localFragment != null) {
                        localFragment.refreshLocalMusic();
                    }
                }
            } else {
                ArrayList<String> resultPathList = data.getStringArrayListExtra("album_result");
                // Without a path list nothing is forwarded and this screen stays open.
                if (resultPathList == null) {
                    return;
                }
                String resultName = data.getStringExtra("extract_name_result");

                // Copies the child's paths and name into a new intent and adds editId, so the
                // caller receives them under the same keys plus the edit id.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("album_result", resultPathList);
                intent.putExtra("extract_name_result", resultName);
                intent.putExtra(editIdKey, editId);
                setResult(-1, intent);
                finish();
            }
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Checks both read and write access even though only write was requested, and posts type 5
        // only when both are held.
        boolean granted = PermissionChecker.getInstance().hasPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        if (granted) {
            MusicChangeNotifi notifi = new MusicChangeNotifi();
            notifi.type = 5;
            EventBus.getDefault().post(notifi);
        }
    }

    @Override
    public void onPermissionPermanentlyDenied(int i, @Nullable Intent intent) {
        // Shown after a permanent denial; the confirm button dismisses the dialog and starts the
        // intent passed in by the permission library.
        Dialog dialog = DialogUtil.createDialog(this,
                getString(R.string.permission_txt_storage1),
                getString(R.string.index_btn_setting),
                getString(R.string.index_btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int index) {
                        dialogInterface.dismiss();
                        startActivity(intent);
                    }
                },
                null);
        dialog.show();
    }

    @Override
    public void onPermissionCanceled(int i) {
        // Required empty implementation
    }

    @Override
    public void onShowRationale(int i) {
        // Explains why storage access is needed before the system prompt; confirming re-requests
        // write access with the rationale skipped, so this dialog is not shown again for that
        // request.
        Dialog dialog = DialogUtil.createDialog(this,
                getString(R.string.permission_txt_storage1),
                getString(R.string.index_btn_allow),
                getString(R.string.index_btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int index) {
                        dialogInterface.dismiss();
                        // Only the grant listener is attached to this second request, so a further
                        // denial does not reach onPermissionDenied or
                        // onPermissionPermanentlyDenied.
                        PermissionRequest.with(MusicActivity.this).skipRationale().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).grantListener(MusicActivity.this).requestCode(101).request();
                    }
                },
                null);
        dialog.show();
    }

    @Override
    public void onPermissionDenied(int i) {
        // Required empty implementation
    }

    @Override
    public void onDelMusic() {
        // Required empty implementation
    }

    @Override
    public void onRefreshItem(@NonNull WebMusicInfo info) {
        // Required empty implementation
    }

    @Override
    public void onBackPressed() {
        // Back first leaves editing; only a second back returns RESULT_CANCELED and closes.
        if (isEditing) {
            resetEditingState();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Tells the featured page to leave editing, restores the close icon, shows the tabs again and
     * hides the delete icon; unlike the callback's non-editing branch, it also hides ivDel.
     */
    public final void resetEditingState() {
        if (choiceFragment != null) {
            choiceFragment.setRestEditing();
        }
        isEditing = false;
        ((AppCompatImageView) findCachedViewById(R.id.ivCancel)).setImageResource(R.drawable.svg_close_1);
        DrawableTintUtil.tint((AppCompatImageView) findCachedViewById(R.id.ivCancel), R.color.t1);
        ((MagicIndicator) findCachedViewById(R.id.tabTopView)).setVisibility(View.VISIBLE);
        ((AppCompatImageView) findCachedViewById(R.id.ivDel)).setVisibility(View.GONE);
    }

    public final void requestStoragePermission() {
        // When both permissions are already held nothing is posted or requested.
        boolean hasPermission = PermissionChecker.getInstance().hasPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        if (!hasPermission) {
            MusicChangeNotifi notifi = new MusicChangeNotifi();
            // Type 4 is posted before the request so listeners hear of the missing access while
            // the system prompt is pending.
            notifi.type = 4;
            EventBus.getDefault().post(notifi);

            // Request code 101 is shared with the rationale path; grant, deny and rationale
            // results come back to this activity's listener methods.
            PermissionRequest.with(this).showRationale(true).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).requestCode(101).denyListener(this).rationaleListener(this).grantListener(this).request();
        }
    }

    /**
     * Looks a view up once and caches it, e.g. the first call for ivCancel runs findViewById and
     * stores the view, later calls return the stored one. A null result is stored too, but since
     * get then returns null the next call searches again.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            viewCache = new HashMap();
        }
        View vc = (View) this.viewCache.get(id);
        if (vc == null) {
            vc = findViewById(id);
            viewCache.put(id, vc);
        }
        return vc;
    }

    /**
     * Reports edit mode from the featured page: editing shows a return arrow and hides the tabs,
     * leaving editing shows the close icon and the tabs again.
     */
    public final MusicChoiceFragment.ICallback choiceCallback = new MusicChoiceFragment.ICallback() {
        @Override
        public void onEditing(boolean editing) {
            if (editing) {
                ((AppCompatImageView) findCachedViewById(R.id.ivCancel)).setImageResource(R.drawable.svg_titlebar_return_24);
                DrawableTintUtil.tint((AppCompatImageView) findCachedViewById(R.id.ivCancel), R.color.t1);
                ((MagicIndicator) findCachedViewById(R.id.tabTopView)).setVisibility(View.GONE);
            } else {
                ((AppCompatImageView) findCachedViewById(R.id.ivCancel)).setImageResource(R.drawable.svg_close_1);
                DrawableTintUtil.tint((AppCompatImageView) findCachedViewById(R.id.ivCancel), R.color.t1);
                ((MagicIndicator) findCachedViewById(R.id.tabTopView)).setVisibility(View.VISIBLE);
            }
            // Stored after the views change so back and the cancel button see the new mode.
            MusicActivity.this.isEditing = editing;
        }
    };

    /**
     * Static accessors for the intent keys and type constants, plus two launchers that start the
     * activity for a result.
     */
    public static final class Companion {
        public final String getGotoPageKey() {
            return gotoPageKey;
        }

        public final String getCanAddKey() {
            return canAddKey;
        }

        public final String getEditIdKey() {
            return editIdKey;
        }

        public final String getIsSpeechKey() {
            return isSpeechKey;
        }

        public final String getMusicInfoKey() {
            return musicInfoKey;
        }

        public final String getMenuKey() {
            return menuKey;
        }

        public final int getTypeFive() {
            return typeFive;
        }

        public final int getTypeSix() {
            return typeSix;
        }

        public final int getTypeFour() {
            return typeFour;
        }

        public final int getTypeThree() {
            return typeThree;
        }

        public final int getTypeTwo() {
            return typeTwo;
        }

        /**
         * Opens the picker on a chosen page with the speech flag; context must be an Activity,
         * since the cast throws ClassCastException otherwise.
         */
        public final void startWithOptions(@NotNull Context context, int gotoIndex, int editId, boolean isSpeech, int requestCode) {
            Intent intent = new Intent(context, MusicActivity.class);
            // Every launch sets the menu extra to typeTwo (2).
            intent.putExtra(getMenuKey(), getTypeTwo());
            intent.putExtra(getGotoPageKey(), gotoIndex);
            intent.putExtra(getEditIdKey(), editId);
            intent.putExtra(getIsSpeechKey(), isSpeech);

            Activity activity = (Activity)context;
            activity.startActivityForResult(intent, requestCode);
            // The slide transition is applied right after starting so it animates this launch.
            activity.overridePendingTransition(R.anim.push_bottom_in,R.anim.push_top_out);

        }

        /**
         * Leaves out the page and speech extras, so the picker opens on page 0 with isSpeech
         * false, and adds the canAdd flag.
         */
        public final void startWithCanAdd(@NotNull Context context, boolean canAdd, int editId, int requestCode){
            Intent intent = new Intent(context, MusicActivity.class);
            intent.putExtra(getMenuKey(), getTypeTwo());
            intent.putExtra(getCanAddKey(), canAdd);
            intent.putExtra(getEditIdKey(), editId);

            Activity activity = (Activity)context;
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.push_bottom_in,R.anim.push_top_out);
        }
    }

    static {
        // Keys and constants are assigned before the Companion instance is created, so its
        // accessors never read an unassigned field.
        musicInfoKey = "musicinfo.....";
        menuKey = "menu";
        canAddKey = "iscanadd";
        gotoPageKey = "goto_page";
        isSpeechKey = "is_speech";
        typeTwo = 2;
        typeThree = 3;
        typeFour = 4;
        typeFive = 5;
        typeSix = 6;
        editIdKey = "iseditId";
        MusicActivity.Companion companion = new MusicActivity.Companion();
        Companion = companion;
    }
}
