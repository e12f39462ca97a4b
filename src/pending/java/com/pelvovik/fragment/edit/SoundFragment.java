/*
 * Shows sound-effect categories as a horizontal list above a pager that holds one
 * CloudSoundFragment per category, and adds the picked effect to the edit. onCreateView binds the
 * views, then initSoundList asks MoreMusicModel for the sound types. The onSound callback copies
 * the two returned lists and builds the pager. Tapping a category calls selectPage, and swiping
 * the pager highlights the matching category, so the list and pager stay in step. A page's
 * selection callback builds a SoundInfo at the current playback position, hands it to the
 * ParamHandler and closes the screen.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.pelvovik.adapter.SoundSortAdapter;
import com.pelvovik.fragment.CloudSoundFragment;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.IMusicApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.mvp.model.MoreMusicModel;
import com.pelvovik.ui.ExtViewPager;

import app.editor.media.MediaManager;
import app.editor.media.ResourceManager;
import app.editor.listener.AdapterItemListener;
import app.editor.listener.AudioSelectListener;
import app.editor.listener.EditActivityCallback;
import app.editor.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 音效选择页面
 */
public class SoundFragment extends BaseFragment {

    /**
     * Set in onAttach by casting the host context. Hosting this in an activity without
     * EditActivityCallback throws ClassCastException.
     */
    public EditActivityCallback editor;

    public RecyclerView sortRecyclerView;
    public SoundSortAdapter sortAdapter;
    public MoreMusicModel musicModel;

    public ExtViewPager viewPager;
    public SoundPagerAdapter pagerAdapter;
    public int pagePosition = 0;
    /**
     * filterType comes from the "type" argument and musicPath from "data"; both stay null when no
     * arguments are given. filterType goes to getSoundType, and musicPath goes to every page.
     */
    public String filterType;
    public String musicPath;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editor = (EditActivityCallback) context;

        if (getArguments() != null) {
            filterType = getArguments().getString("type");
            musicPath = getArguments().getString("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_sound, container, false);

        // Confirm just closes the screen and adds nothing. Sounds are only added through a page's
        // selection callback.
        $(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.exitEdit(false,false);
            }
        });
        ((TextView)$(R.id.tvTitle)).setText(R.string.edit_menu_sound_effects);
        // initView must run before initSoundList, which uses the sortRecyclerView and viewPager
        // fields that initView assigns.
        initView();

        initSoundList();
        return mRoot;
    }

    /**
     * Filled together in onSound. The pager builds one page per entry of arrayMusicInfos and reads
     * arraySoundItems.get(i) for each one, so arraySoundItems must be at least as long. Index i of
     * arrayMusicInfos is also category i in sortAdapter.
     */
    public ArrayList<String> arraySoundItems = new ArrayList<>();
    public ArrayList<IMusicApi> arrayMusicInfos = new ArrayList<>();

    public final void initSoundList() {
        // The media and resource managers are initialised only while the fragment is attached to
        // an activity.
        if(getActivity() != null){
            MediaManager.getInstance().init(getActivity());
            ResourceManager.getInstance().init(getActivity());
        }

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);

        sortRecyclerView.setLayoutManager(mLayoutManager);
        sortAdapter = new SoundSortAdapter();
        // The id passed to onItemClick is used directly as the pager position.
        sortAdapter.setOnItemClickListener(new AdapterItemListener() {
            @Override
            public boolean isShowSeekBar(int position) {
                return false;
            }

            @Override
            public void onItemClick(int id, Object o) {
                selectPage(id);
            }

            @Override
            public void onItemClickVip(Object o) {

            }

            @Override
            public void onClickDown(int i) {

            }
        });

        sortRecyclerView.setAdapter(sortAdapter);


        //Initialize data
        musicModel = new MoreMusicModel(new MoreMusicModel.IMusicCallBack() {
            @Override
            public void onSuccess(List list) {

            }

            @Override
            public void onRdCloudMusic(ArrayList<IMusicApi> arrayMusicInfos) {
            }

            @Override
            public void onSound(ArrayList<String> arraySoundItems, ArrayList<IMusicApi> arrayMusicInfos) {
                // Both lists are cleared first. If either new list is null or empty, they stay
                // empty and initPager is not called, so the pager keeps whatever adapter it had.
                SoundFragment.this.arraySoundItems.clear();
                SoundFragment.this.arrayMusicInfos.clear();

                if (arraySoundItems != null && arraySoundItems.size() > 0
                        && arrayMusicInfos != null && arrayMusicInfos.size() > 0) {
                    SoundFragment.this.arraySoundItems.addAll(arraySoundItems);
                    SoundFragment.this.arrayMusicInfos.addAll(arrayMusicInfos);
                    sortAdapter.setItems(SoundFragment.this.arrayMusicInfos);

                    initPager();
                }
            }

            @Override
            public void onFailed() {

            }
        });
        // The results arrive later through the callback above; until onSound runs, the list and
        // pager stay empty.
        musicModel.getSoundType(filterType, "audio");
    }

    public final void initPager(){
        // A new adapter is built only when none exists or the old one has no pages, because its
        // pages are fixed in its constructor from the lists at that moment. A later onSound with a
        // non-empty adapter keeps the old pages.
        if(pagerAdapter == null || pagerAdapter.getCount() == 0){
            pagerAdapter = new SoundPagerAdapter(getChildFragmentManager());
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(getMaxLimitSize(arraySoundItems.size()));
        pagePosition = 0;
        // Swiping to page i highlights item i in sortAdapter and scrolls the list to it, the
        // opposite direction from selectPage.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                sortAdapter.setSelectedPosition4(i);
                sortRecyclerView.scrollToPosition(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Called on category taps. position must index an existing page, since switchPage reads both
     * the old and new positions with get.
     */
    public final void selectPage(int position){
        int oldPosition = viewPager.getCurrentItem();
        if(oldPosition != position){
            viewPager.setCurrentItem(position, true);
        }
        // switchPage needs the page shown before the change, so it is read before setCurrentItem.
        // If the old and new positions are equal, the same page is paused and then resumed.
        if(pagerAdapter != null){
            pagerAdapter.switchPage(oldPosition, position);
        }
        pagePosition = position;
    }

    public final void initView() {
        sortRecyclerView = (RecyclerView) $(R.id.rv_sort_sound);
        viewPager = (ExtViewPager) $(R.id.viewpager);
    }

    /**
     * All pages are built once in the constructor from the lists and callbacks current at that
     * moment. getItem returns those same fragment objects, and getCount is the category count.
     */
    public class SoundPagerAdapter extends FragmentPagerAdapter {

        public ArrayList<Fragment> fragments = new ArrayList<>();

        public SoundPagerAdapter(FragmentManager fm) {
            super(fm);

            for (int i = 0; i < arrayMusicInfos.size(); i++) {
                CloudSoundFragment fragment = new CloudSoundFragment();
                // Page i receives arraySoundItems.get(i), the shared musicPath, and the type
                // "audio".
                fragment.setData(arraySoundItems.get(i), musicPath, "audio");
                fragment.setAudioSelectListener(new AudioSelectListener() {
                    @Override
                    public void onAudioSelected(AudioMusicInfo info) {
                        if(info != null){
                            String path = info.getName();
                            SoundInfo musicInfo = new SoundInfo();
                            musicInfo.setName(path);
                            musicInfo.setStart(editor.getCurrentPosition(isRunning));
                            // The end is clamped to the timeline minus the tail. Example: at
                            // position 2000 with an effect of 3000, total 10000 and tail 1000, end
                            // = min(5000, 9000) = 5000; starting at 8000 gives min(11000, 9000) =
                            // 9000.
                            musicInfo.setEnd(Math.min(editor.getCurrentPosition(isRunning) + info.getDuration(), editor.getDuration() - editor.getParamHandler().getTailDuration()));

                            // The trim bounds come from the picked audio's own start and end. They
                            // are separate from its placement on the timeline set above.
                            musicInfo.setTrimStart(info.getStart());
                            musicInfo.setTrimEnd(info.getEnd());
                            musicInfo.setPath(info.getPath());
                            musicInfo.setId(TimeUtils.createId());
                            editor.getParamHandler().addSound(musicInfo, false, true);
                        }
                        // exitEdit runs even when info is null, so a null selection only closes
                        // the screen.
                        editor.exitEdit(false,false);
                    }
                });
                fragments.add(fragment);
            }
        }

        public void switchPage(int old, int select) {
            // Calls onPause and onResume on the page fragments directly. An index outside
            // fragments throws IndexOutOfBoundsException from get.
            Fragment oldFragment = fragments.get(old);
            if (oldFragment != null) {
                oldFragment.onPause();
            }

            Fragment selectFragment = fragments.get(select);
            if (selectFragment != null) {
                selectFragment.onResume();
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
