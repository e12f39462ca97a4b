/*
 * Hosts a two-tab speed editor inside a view pager with swiping turned off: page 0 is the plain
 * speed page and page 1 is the speed-curve page, and both act on the hosting EditorView.
 * onCreateView builds the views, tabs and listeners in that order. Before editing it takes a copy
 * of the media being edited, either the collage media for edit modes 5 and 20 or the current
 * scene's first media in sceneMediaMap, and then switchScene picks the starting tab. Cancel
 * replays those copies through applySceneSpeed, confirm may report usage events before leaving,
 * and hiding the fragment clears the copies and title flags so the next showing starts fresh.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.editor.host.EditorView;
import app.sort.ui.SortTabAdapter;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.pelvovik.R;
import com.pelvovik.fragment.adapter.SpeedTotalPageAdapter;
import com.cylerix.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.cylerix.model.ISortApi;
import com.cylerix.model.VideoOb;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.function.speed.SpeedFragment;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class SpeedTotalFragment extends BaseFragment {
  public ImageView sureView;
  public TextView titleView;

  public RtlViewPager viewPager;
  public MagicIndicator magicIndicator;
  public SpeedTotalPageAdapter pageAdapter;
  /**
   * Holds the pages in tab order, speed at index 0 and curve at index 1; pageIndex and the tab
   * positions rely on this order.
   */
  public ArrayList<Fragment> fragments = new ArrayList<>();
  public LinearLayout subTopLayout;
  public RelativeLayout bottomLayout;
  public SpeedFragment speedFragment;
  public SpeedCurveFragment curveFragment;
  public EditorView editor;
  public int pageIndex = 0;

  public FragmentManager fragmentManager;
  public SortTabAdapter navigatorAdapter;
  public CollageInfo collageInfo;
  public MediaObject collageMedia;
  /**
   * Stays true until refreshFromMedia first runs, which then reports "speedrate" once and picks
   * the starting tab.
   */
  public boolean firstEnter = true;

  /**
   * Keeps one copy of each scene's first media, taken before editing; saveOriginalMedia only adds
   * a scene that has no entry, so the earliest copy wins, and cancel restores from it.
   */
  public ConcurrentHashMap<Scene, MediaObject> sceneMediaMap = new ConcurrentHashMap<>();
  /**
   * Holds the last value accepted by applyCurveMode, so a repeated call with the same value does
   * nothing.
   */
  public boolean curveMode = false;
  /**
   * titleShown limits updateTitleBar to one pass until switchScene or hiding resets it;
   * titlePending stays true until step 36 has been recorded outside the collage modes.
   */
  public boolean titleShown = false;
  public boolean titlePending = true;

  /**
   * Lets the curve page record the title step before applying, show the sub-panel bar with a tip,
   * and read the saved copies used for restoring.
   */
  public SpeedCurveFragment.CurveCallback curveListener = new SpeedCurveFragment.CurveCallback() {
    @Override
    public void onBeforeApply() {
      updateTitleBar();
    }

    @Override
    public void onSubPanelShown(String tip) {
      // A null or empty tip keeps the current title text.
      if (!TextUtils.isEmpty(tip)) {
        titleView.setText(tip);
      }
      setButtonsVisible(true);
    }

    @Override
    public ConcurrentHashMap<Scene, MediaObject> getSceneMediaMap() {
      return sceneMediaMap;
    }

    @Override
    public MediaObject getCollageMediaObject() {
      return collageMedia;
    }
  };

  /**
   * In mode 1 it checks the current scene's first media and in modes 5 and 20 the collage media. A
   * curve with a nonzero id is reported by the curve page; otherwise speed events are reported
   * only when the speed page's initial and current speeds differ. Other modes report nothing, and
   * every path ends in onBackPressed.
   */
  private void confirmAndExit(View view) {
    if (editor.getTimeline().getEditMode() == 1) {
      MediaObject mediaObject = editor.getCurrentScene().getAllMedia().get(0);
      if (mediaObject != null) {
        Object tag = mediaObject.getTag();
        if (tag instanceof VideoOb) {
          CurveInfo curveInfo = ((VideoOb) tag).getCurveInfo();
          if (curveInfo != null && curveInfo.getId() != 0) {
            curveFragment.reportUsage();
          } else if (speedFragment.initialSpeed != speedFragment.currentSpeed) {
            AgentEvent.report("trim_use", true);
            AgentEvent.report("speedrate_use");
          }
        }
      }
    } else if (editor.getTimeline().getEditMode() == 5 || editor.getTimeline().getEditMode() == 20) {
      MediaObject mediaObject = collageInfo.getMediaObject();
      if (mediaObject != null) {
        Object tag = mediaObject.getTag();
        if (tag instanceof VideoOb) {
          CurveInfo curveInfo = ((VideoOb) tag).getCurveInfo();
          if (curveInfo != null && curveInfo.getId() != 0) {
            curveFragment.reportUsage();
          } else if (speedFragment.initialSpeed != speedFragment.currentSpeed) {
            AgentEvent.report("trim_use", true);
            AgentEvent.report("speedrate_use");
          }
        }
      }
    }
    onBackPressed();
  }

  /**
   * Leaves the curve sub-panel without applying it and brings the main bottom bar back.
   */
  private void discardEdit(View view) {
    if (editor.isPlaying()) {
      editor.onVideoPause();
    }
    setButtonsVisible(false);
    curveFragment.hideSubPanel();
  }

  /**
   * Pauses playback and hides the sub-panel first, then applies the curve from the sub-panel's
   * page.
   */
  private void applyCurveEdit(View view) {
    if (editor.isPlaying()) {
      editor.onVideoPause();
    }
    setButtonsVisible(false);
    curveFragment.hideSubPanel();
    curveFragment.applyFromSubFragment();
  }

  /**
   * Moves the pager only when the target differs from the shown page, so tapping the current tab
   * does not animate; pageIndex is set either way.
   */
  private void selectPage(int position) {
    if (viewPager.getCurrentItem() != position) {
      viewPager.setCurrentItem(position, true);
    }
    pageIndex = position;
  }

  public static SpeedTotalFragment newInstance() {
    SpeedTotalFragment fragment = new SpeedTotalFragment();
    return fragment;
  }

  /**
   * Acts only when the mode changes. A media item with a curve whose id is nonzero passes the flag
   * to the curve page and reapplies that curve; any other video media passes it to the speed page
   * as trimmed. The fragment then backs out.
   */
  public void applyCurveMode(final boolean apply) {
    if (curveMode != apply) {
      curveMode = apply;

      MediaObject mediaObject = editor.getCurrentScene().getAllMedia().get(0);
      if (mediaObject != null) {
        Object tag = mediaObject.getTag();
        if (tag instanceof VideoOb) {
          CurveInfo curveInfo = ((VideoOb) tag).getCurveInfo();
          if (curveInfo != null && curveInfo.getId() != 0) {
            curveFragment.setApplyToAllScenes(curveMode);
            curveFragment.applyCurve(true, curveInfo, false, false);
          } else {
            speedFragment.setTrimmed(curveMode);
          }
        }
      }

      onBackPressed();
    }
  }

  // Edit modes 5 and 20 work on the collage item, the other modes on the current scene
  public final void updateTitleBar() {
    // Records a timeline step labeled with the speed text. Collage modes use kind 5, and only when
    // collageInfo is set; other modes use kind 36, and only once until hiding resets titlePending.
    // titleShown is set even when nothing is recorded.
    if (!titleShown) {
      if (editor.getTimeline().getEditMode() == 5 || editor.getTimeline().getEditMode() == 20) {
        if (collageInfo != null) {
          editor.getTimeline().recordStep(getString(R.string.index_txt_speed), 5);
        }
      } else {
        if (titlePending) {
          editor.getTimeline().recordStep(getString(R.string.index_txt_speed), 36);
          titlePending = false;
        }
      }
      titleShown = true;
    }
  }

  /**
   * Returns null while the curve page has not been built.
   */
  public int[] getCurveValues() {
    if (curveFragment != null) {
      return curveFragment.getCurveRange();
    }
    return null;
  }

  /**
   * Returns -1 while the curve page has not been built.
   */
  public int getCurveIndex() {
    if (curveFragment != null) {
      return curveFragment.getSubFragmentIndex();
    }
    return -1;
  }

  /**
   * Rebuilds both pages on every call, but the pager adapter is created only on the first call and
   * reused afterwards.
   */
  public final void initViews() {
    subTopLayout = (LinearLayout) $(R.id.llSubTop);
    bottomLayout = (RelativeLayout) $(R.id.rlTotalBottom);
    sureView = (ImageView) $(R.id.ivSure);
    sureView.setVisibility(View.VISIBLE);
    titleView = (TextView) $(R.id.tvTitle);
    titleView.setVisibility(View.VISIBLE);
    titleView.setTextSize(16f);
    magicIndicator = (MagicIndicator) $(R.id.tabTotalTopView);
    viewPager = (RtlViewPager) $(R.id.viewpager);

    // Clearing first keeps the list at exactly two pages when views are rebuilt.
    fragments.clear();
    speedFragment = SpeedFragment.newInstance();
    fragments.add(speedFragment);
    curveFragment = SpeedCurveFragment.newInstance();
    fragments.add(curveFragment);
    // The manager is null unless setFragmentManager ran before onCreateView.
    curveFragment.setFragmentManager(fragmentManager);
    curveFragment.setCallback(curveListener);
    if (collageInfo != null) {
      curveFragment.setCollageInfo(collageInfo);
    }

    if (pageAdapter == null) {
      pageAdapter = new SpeedTotalPageAdapter(fragments, getChildFragmentManager(), 1);
    }
    viewPager.requestFocus();
    pageIndex = 0;
    viewPager.setAdapter(pageAdapter);
    viewPager.setCurrentItem(pageIndex, false);
    // With swiping off, pages change only through selectPage from the tabs and through
    // setCurrentItem in refreshFromMedia.
    viewPager.setNoScroll(true);
    // A limit of 2 keeps both pages alive, so their state survives tab switches.
    viewPager.setOffscreenPageLimit(2);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        pageIndex = position;
        // Switching to the curve tab syncs it with the clip; any switch pauses playback.
        if (pageIndex == 1) {
          curveFragment.refreshMedia();
        }
        if (editor.isPlaying()) {
          editor.onVideoPause();
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    // Starts with the main bottom bar shown and the sub-panel bar hidden.
    setButtonsVisible(false);
  }

  public final void initListeners() {
    $(R.id.ivTotalSure).setVisibility(View.VISIBLE);
    $(R.id.ivTotalSure).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirmAndExit(v);
      }
    });

    $(R.id.ivTotalCancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Collage modes restore from the collage copy; if collageMedia is null, applySceneSpeed
        // does nothing. Step 5 is shown only when the title pass ran in this showing.
        if (editor.getTimeline().getEditMode() == 5 || editor.getTimeline().getEditMode() == 20) {
          applySceneSpeed(null, collageMedia);
          if (titleShown) {
            editor.getTimeline().showStep(getString(R.string.index_txt_speed), 5, true);
          }
        } else {
          // Restores every scene that was copied during this showing, not just the current one.
          if (sceneMediaMap.size() > 0) {
            for (Object item : sceneMediaMap.entrySet()) {
              Map.Entry entry = (Map.Entry) item;
              applySceneSpeed((Scene) entry.getKey(), (MediaObject) entry.getValue());
            }
          }
          // A false titlePending means step 36 was recorded, so it is shown as part of cancelling.
          if (!titlePending) {
            editor.getTimeline().showStep(getString(R.string.index_txt_speed), 36, true);
          }
        }
        onBackPressed();
      }
    });

    sureView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        applyCurveEdit(v);
      }
    });
    $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        discardEdit(v);
      }
    });
  }

  /**
   * Builds the two tab labels in page order and binds the indicator to the pager so that tabs and
   * pages stay in sync.
   */
  public final void initView() {
    ArrayList<ISortApi> list = new ArrayList<>();
    ISortApi iSortApi = new ISortApi();
    iSortApi.setName(getString(R.string.speed_txt_common));
    list.add(iSortApi);

    iSortApi = new ISortApi();
    iSortApi.setName(getString(R.string.speed_txt_curve));
    list.add(iSortApi);

    CommonNavigator commonNavigator = new CommonNavigator(getContext());
    navigatorAdapter = new SortTabAdapter(position -> selectPage(position));
    commonNavigator.setAdapter(navigatorAdapter);
    magicIndicator.setNavigator(commonNavigator);
    ViewPagerHelper.bind(magicIndicator, viewPager);
    navigatorAdapter.setItems(list);

    // The copy is taken here, before switchScene, so cancel can restore the media as it was on
    // entry.
    if (editor.getTimeline().getEditMode() == 5 || editor.getTimeline().getEditMode() == 20) {
      if (collageInfo != null) {
        collageMedia = collageInfo.getMediaObject().copy();
        setCollage(collageInfo);
      }
    } else {
      saveOriginalMedia();
    }
    switchScene();
  }

  /**
   * Media with a curve whose id is nonzero rebinds only the curve page. Video media without such a
   * curve resets only the speed page to the media's speed. Media whose tag is not a VideoOb resets
   * both pages. Null media is ignored, and a null scene is how the collage media is restored.
   */
  public final void applySceneSpeed(Scene scene, MediaObject mediaObject) {
    if (mediaObject != null) {
      Object tag = mediaObject.getTag();
      if (tag instanceof VideoOb) {
        CurveInfo curveInfo = ((VideoOb) tag).getCurveInfo();
        if (curveInfo != null && curveInfo.getId() != 0) {
          curveFragment.bindMedia(scene, mediaObject);
        } else {
          speedFragment.scene = scene;
          speedFragment.applySpeed(true, mediaObject.getSpeed());
        }
      } else {
        curveFragment.bindMedia(scene, mediaObject);
        speedFragment.scene = scene;
        speedFragment.applySpeed(true, mediaObject.getSpeed());
      }
    }
  }

  /**
   * Ignores null. Pages that already exist get the collage directly; otherwise initViews later
   * passes it to the curve page only.
   */
  public void setCollage(CollageInfo collage) {
    if (collage != null) {
      collageInfo = collage;
      collageMedia = collageInfo.getMediaObject().copy();
      if (curveFragment != null) {
        curveFragment.setCollageInfo(collageInfo);
      }
      if (speedFragment != null) {
        speedFragment.setCollageInfo(collageInfo);
      }
    }
  }

  /**
   * Takes a copy only when the editor is attached and the current scene has no entry yet, so
   * re-entering a scene keeps its first copy.
   */
  public final void saveOriginalMedia() {
    if (this.editor != null) {
      Scene scene = this.editor.getCurrentScene();
      MediaObject mediaObject = scene.getAllMedia().get(0);
      if (this.sceneMediaMap.get(scene) == null) {
        this.sceneMediaMap.put(scene, mediaObject.copy());
      }
    }
  }

  public void setFragmentManager(FragmentManager manager) {
    this.fragmentManager = manager;
  }

  public void setFirstEnter(boolean firstEnter) {
    this.firstEnter = firstEnter;
  }

  /**
   * Exactly one of the two bars is visible: true shows the sub-panel bar, false shows the main
   * bottom bar.
   */
  public void setButtonsVisible(boolean visible) {
    if (visible) {
      subTopLayout.setVisibility(View.VISIBLE);
      bottomLayout.setVisibility(View.GONE);
    } else {
      subTopLayout.setVisibility(View.GONE);
      bottomLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * True while the curve page's sub-panel is open.
   */
  public boolean hasCurveChanges() {
    return curveFragment != null && curveFragment.isSubPanelVisible();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The hosting activity must implement EditorView, or this cast throws
    // ClassCastException.
    this.editor = (EditorView) context;
  }

  /**
   * The first back press closes an open curve panel; a later one forwards to the curve page and
   * hides the editor's panel state. It always returns -1.
   */
  @Override
  public int onBackPressed() {
    if (curveFragment.isPanelVisible()) {
      curveFragment.hideSubPanel();
    } else {
      curveFragment.onBackPressed();
      this.editor.setVisibleState(false, false);
    }
    return -1;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // initViews must run first, because initView and initListeners use the pager, indicator and
    // sure view it looks up.
    mRoot = inflater.inflate(R.layout.fragment_edit_speed_total, container, false);
    initViews();
    initView();
    initListeners();
    return mRoot;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Resets only when hidden, so showing again starts with no copies, fresh title flags and curve
    // mode off.
    if (hidden) {
      this.sceneMediaMap.clear();
      this.titleShown = false;
      this.titlePending = true;
      this.collageMedia = null;
      this.curveMode = false;
      setButtonsVisible(false);
    }
  }

  /**
   * A video with any curve info, even an id of 0, opens the curve tab on first entry, refreshes
   * the curve page and reloads the speed page, then returns. A video without curve info refreshes
   * the curve page and falls through to open the speed tab on first entry. For example, on first
   * entry a clip with curve info opens tab 1; later calls leave the tab as it is.
   */
  public final void refreshFromMedia(MediaObject mediaObject) {
    if (mediaObject != null) {
      Object tag = mediaObject.getTag();
      if (tag instanceof VideoOb) {
        CurveInfo curveInfo = ((VideoOb) tag).getCurveInfo();
        if (curveInfo != null) {
          if (this.firstEnter) {
            this.firstEnter = false;
            AgentEvent.report("speedrate");
            this.viewPager.setCurrentItem(1);
          }

          if (curveFragment != null) {
            curveFragment.refreshMedia();
          }
          if (this.speedFragment != null) {
            if (this.curveFragment != null) {
              // Resetting the last scene index to -1 makes switchScene reload even when the scene is
              // unchanged.
              this.speedFragment.lastSceneIndex = -1;
              this.speedFragment.switchScene();
            }
          }

          return;
        } else if (this.curveFragment != null) {
          this.curveFragment.refreshMedia();
        }
      }
    }

    if (this.firstEnter) {
      this.firstEnter = false;
      AgentEvent.report("speedrate");
      this.viewPager.setCurrentItem(0);
    }
    // The speed page is reloaded only when both pages exist.
    if (this.speedFragment != null) {
      if (this.curveFragment != null) {
        this.speedFragment.lastSceneIndex = -1;
        this.speedFragment.switchScene();
      }
    }
  }

  /**
   * Resetting titleShown lets the title step be recorded again for the new scene. Mode 1 copies
   * the new scene before refreshing, and modes other than 1, 5 and 20 do nothing.
   */
  @Override
  public void switchScene() {
    if (this.editor != null) {
      this.titleShown = false;
      if (this.editor.getTimeline().getEditMode() == 1) {
        saveOriginalMedia();
        refreshFromMedia(this.editor.getCurrentScene().getAllMedia().get(0));
      } else if (this.editor.getTimeline().getEditMode() == 5 || this.editor.getTimeline().getEditMode() == 20) {
        // This path needs collageInfo to have been set beforehand.
        refreshFromMedia(collageInfo.getMediaObject());
      }
    }
  }

}
