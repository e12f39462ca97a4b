/*
 * Presents several image lists as one list by merging their items on dateTaken. The merge runs
 * once, on the first call that needs it, and is cached in merged; getCount and getImage both read
 * from that cache. close closes every sublist and drops the cache, so a later call merges again
 * from whatever the sublists then return. Bucket maps are joined from all sublists in list order.
 */
package com.cylerix.core.gallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Several lists (pictures and videos) read as one, merged by date taken: newest first unless
 * ascending.
 */
public class CompositeImageList implements IImageList {
    public final IImageList[] lists;
    public final boolean ascending;
    /**
     * Null until merged() first runs, and set back to null by close.
     */
    public ArrayList<IImage> merged;

    public CompositeImageList(IImageList[] lists, int sort, boolean ascending) {
        this.lists = lists;
        // Ascending if either the flag or the sort code asks for it; otherwise the merge picks
        // newest first.
        this.ascending = ascending || sort == BaseImageList.SORT_ASCENDING;
    }

    /**
     * Works as a k-way merge: next[i] is the next unread position in list i. Each round scans the
     * head of every list, takes the earliest item (or the latest one when descending) and moves
     * only that list forward. The output is fully ordered only if every sublist is already ordered
     * in the same direction. Because the comparison is strict, ties go to the list with the lower
     * index. Example, descending, list0 = [9, 5] and list1 = [7]: the picks are 9, 7, 5. A null
     * from getImage stops that list from adding anything further to the merge.
     */
    public final ArrayList<IImage> merged() {
        if (merged == null) {
            merged = new ArrayList<>();
            int[] next = new int[lists.length];
            while (true) {
                int pick = -1;
                IImage best = null;
                for (int i = 0; i < lists.length; i++) {
                    IImage image = next[i] < lists[i].getCount() ? lists[i].getImage(next[i]) : null;
                    if (image != null && (best == null || (ascending ? image.getDateTaken() < best.getDateTaken()
                            : image.getDateTaken() > best.getDateTaken()))) {
                        best = image;
                        pick = i;
                    }
                }
                // No list produced a candidate this round, so every list is used up or blocked by
                // a null.
                if (pick < 0) {
                    return merged;
                }
                merged.add(best);
                next[pick]++;
            }
        }
        return merged;
    }

    @Override
    public int getCount() {
        // The first call loads every item of every sublist to build the merge.
        return merged().size();
    }

    @Override
    public IImage getImage(int index) {
        // Out-of-range indexes, negative ones included, return null instead of throwing.
        return index >= 0 && index < getCount() ? merged().get(index) : null;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public void close() {
        for (IImageList list : lists) {
            list.close();
        }
        merged = null;
    }

    @Override
    public HashMap<String, String> getBuckets() {
        // LinkedHashMap keeps the order in which lists were visited. When two lists share a key,
        // the later list's value wins.
        HashMap<String, String> buckets = new LinkedHashMap<>();
        for (IImageList list : lists) {
            buckets.putAll(list.getBuckets());
        }
        return buckets;
    }

    @Override
    public HashMap<String, String> getDcimBuckets() {
        HashMap<String, String> buckets = new LinkedHashMap<>();
        for (IImageList list : lists) {
            buckets.putAll(list.getDcimBuckets());
        }
        return buckets;
    }
}
