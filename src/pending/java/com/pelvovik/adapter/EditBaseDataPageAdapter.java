/*
 * Builds one DataSelectionFragment per sort entry up front and serves them as pager pages in list
 * order. Each fragment gets the same width and callback; the constructors differ only in the
 * titles they pass on, which the first and third leave null. Most other methods take a page
 * position, skip it when it is out of range or the fragment is not a SortPageListener, and
 * otherwise forward the call to that fragment. Callers therefore drive each page through this
 * adapter by index, and setPrimaryItem tracks which fragment the pager currently shows.
 */
package com.pelvovik.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.sticker.StickerGifItemFragment;
import com.pelvovik.sticker.StickerHistoryItemFragment;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import core.base.util.Logger;
import core.editor.page.EditCallback;
import core.editor.page.SortPageListener;

import java.util.ArrayList;

public class EditBaseDataPageAdapter extends FragmentStatePagerAdapter{

    /**
     * Only the constructors fill this list. The page count and every position used below refer to
     * it.
     */
    public ArrayList<BaseFragment> fragments=new ArrayList<>();

    public Fragment primaryFragment;
    public Fragment getPrimaryFragment(){
        return primaryFragment;
    }

    /**
     * Creates every page at once, one per entry of data, so a long list creates that many
     * fragments immediately.
     */
    public EditBaseDataPageAdapter(FragmentManager fm,ArrayList<ISortApi> data, int width, EditCallback callback) {
        super(fm);
        for (int i=0;i<data.size();i++){
            BaseFragment fragment=createSimpleFragment(data,null,null,width,callback,i);
            fragments.add(fragment);
        }
    }

    public EditBaseDataPageAdapter(FragmentManager fm,ArrayList<ISortApi> data,String title,String galleryTitle, int width,EditCallback callback) {
        super(fm);
        for (int i=0;i<data.size();i++){
            BaseFragment fragment=createSimpleFragment(data,title,galleryTitle,width,callback,i);
            fragments.add(fragment);
        }
    }

    public BaseFragment createSimpleFragment(ArrayList<ISortApi> data,String title,String galleryTitle, int width,EditCallback callback,int index){
        // galleryTitle is passed before title in the newInstance call. The fragment receives the
        // callback before it is returned.
        BaseFragment fragment= DataSelectionFragment.newInstance(galleryTitle,title,data.get(index),index, width);
        ((DataSelectionFragment)fragment).setCallback(callback);
        return  fragment;
    }

    public EditBaseDataPageAdapter(FragmentManager fm,ArrayList<ISortApi> data, int width, int edge, EditCallback callback) {
        super(fm);
        for (int i=0;i<data.size();i++){
            BaseFragment fragment=createFragment(data,null,null,width,edge,callback,i);
            fragments.add(fragment);
        }
    }

    public BaseFragment createFragment(ArrayList<ISortApi> data,String title,String galleryTitle, int width, int edge,EditCallback callback,int index){
        BaseFragment fragment=DataSelectionFragment.newInstance(galleryTitle,title,data.get(index),index,width);
        ((DataSelectionFragment)fragment).setCallback(callback);
        return  fragment;
    }

    /**
     * Returns null for positions at or past the end. The other methods here check that position >=
     * 0 before calling this.
     */
    public BaseFragment getFragment(int position){
        if(null==fragments||position>=fragments.size()){
            return null;
        }
        return fragments.get(position);
    }

    /**
     * Left empty, so the base class neither removes a page's fragment nor saves its state when the
     * pager drops it. Every fragment stays in the adapter's list.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }

    /**
     * Returns null when the position is out of range or the page is not a SortPageListener, so
     * callers cannot tell these cases apart from a null value.
     */
    public Object queryFragmentValue(int position, int what, boolean isAudio) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof SortPageListener) {
                return ((SortPageListener) fragment).getValue(what, isAudio);
            }
        }

        return null;
    }

    /**
     * Returns -1 for the same cases in which queryFragmentValue returns null: an out-of-range
     * position or a page that is not a SortPageListener.
     */
    public int queryFragmentResult(int position, int what) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof SortPageListener) {
                return ((SortPageListener) fragment).getResult(what);
            }
        }
        return -1;
    }

    public void setFragmentValue(int position, int value) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof SortPageListener) {
                // GIF sticker pages take the value through their own setValue. Every other
                // listener page goes through the SortPageListener method.
                if(fragment instanceof StickerGifItemFragment){
                    ((StickerGifItemFragment)fragment).setValue(value);
                }else{
                    ((SortPageListener) fragment).setValue(value);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        Logger.debug("Fragment getItem " + position);
        return fragments.get(position);
    }

    //重写此方法，notify的时候，不会调用缓存中的fragment
    @Override
    public int getItemPosition(@NonNull Object object){
        return FragmentStatePagerAdapter.POSITION_NONE;
    }

    /**
     * Only GIF sticker pages reload; other pages are left as they are.
     */
    public void refreshGifStickers(){
        for (int i=0;i<fragments.size();i++){
            BaseFragment  fragment=getFragment(i);
            if(fragment instanceof StickerGifItemFragment){
                ((StickerGifItemFragment) fragment).loadData();
            }
        }
    }

    public void refreshHistoryStickers(){
        for (int i=0;i<fragments.size();i++){
            BaseFragment  fragment=getFragment(i);
            if(fragment instanceof StickerHistoryItemFragment){
                ((StickerHistoryItemFragment) fragment).loadData();
            }
        }
    }

    public void setFragmentFlag(int position, int what, boolean isAudio) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof SortPageListener) {
                ((SortPageListener) fragment).setFlag(what, isAudio);
            }
        }
    }

    /**
     * Selecting a page is the flag call with what 0 and isAudio false.
     */
    public void selectFragment(int position) {
        setFragmentFlag(position, 0, false);
    }

    public void stopFragment(int position) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof SortPageListener) {
                ((SortPageListener) fragment).stop();
            }
        }
    }

    /**
     * Both indices are first clamped into 0..size-1. For example, with 3 pages,
     * switchFragments(-1, 5) pauses page 0 and resumes page 2. With no pages, clamping yields -1
     * and nothing is paused or resumed.
     */
    public void switchFragments(int preIndex, int curIndex) {
        if (preIndex < 0) {
            preIndex = 0;
        } else if (preIndex >= fragments.size()) {
            preIndex = fragments.size() - 1;
        }

        if (curIndex < 0) {
            curIndex = 0;
        } else if (curIndex >= fragments.size()) {
            curIndex = fragments.size() - 1;
        }

        if (curIndex >= 0 && curIndex < fragments.size()) {
            Fragment frag = fragments.get(preIndex);
            if (frag != null) {
                frag.onPause();
            }
        }

        if (curIndex >= 0 && curIndex < fragments.size()) {
            Fragment frag = fragments.get(curIndex);
            if (frag != null) {
                frag.onResume();
            }
        }

        // The page before the new one is stopped, and the page after it gets the select flag. At
        // either end the index falls outside the list and that call does nothing; e.g. curIndex 2
        // of 3 stops page 1, and selectFragment(3) is ignored.
        stopFragment(curIndex - 1);
        selectFragment(curIndex + 1);
    }

    public void sendFragmentMessage(int position, int what, Object value) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof SortPageListener) {
                ((SortPageListener) fragment).sendMessage(what, value);
            }
        }
    }

    public void setFragmentString(int position, String str, int resultCode) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof  SortPageListener) {
                ((SortPageListener) fragment).setString(str, resultCode);
            }
        }
    }

    /**
     * Every listener page receives the string, not only the one that matches. If several return
     * true, the last such index wins, and -1 means none did.
     */
    public int findFragmentIndex(String str, int requestCode)  {
        int selected = -1;
        for (int i = 0; i < fragments.size(); i++)   {
            BaseFragment fragment = getFragment(i);

            if (fragment instanceof  SortPageListener) {
                boolean ret = ((SortPageListener) fragment).setString(str, requestCode);
                if (ret) {
                    selected = i;
                }
            }
        }
        return selected;
    }

    public void setFragmentLevel(int position, int lv) {
        if (position >= 0 && position < fragments.size()) {
            BaseFragment fragment = getFragment(position);
            if (fragment instanceof  SortPageListener) {
                ((SortPageListener) fragment).setLevel(lv);
            }
        }
    }

    /**
     * All listener pages share the same preview view and video.
     */
    public void bindVideoToFragments(VirtualVideoView previewView, VirtualVideo video) {
        for (int i=0;i<fragments.size();i++) {
            BaseFragment fragment = getFragment(i);
            if (fragment instanceof  SortPageListener) {
                ((SortPageListener) fragment).bindVideo(previewView, video);
            }
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Records the page the pager currently shows, for getPrimaryFragment, before handing on to
        // the base class.
        if(null!=object&&object instanceof Fragment){
            this.primaryFragment=(Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }
}
