/*
 * Reorders picture-in-picture items by layer at one timeline position and pushes the new order
 * into the video SDK. getIdsAtPosition collects the ids of items whose span covers a position,
 * walking the list from last to first. indexInPosition finds an item's index in that reversed id
 * list, and getNeighborId and hasNeighbor look one step before or after that index. reorderCollage
 * uses the neighbor id to locate two list indices, shifts the item with moveItem, then removes
 * every media object from the SDK and re-adds them in the new list order. The caller's list is
 * changed in place, and a copy of it is returned.
 */
package app.media;

import com.cylerix.core.VirtualVideo;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.model.CollageInfo;

import app.editor.log.UiLogger;

import java.util.ArrayList;
import java.util.List;

//画中画attachInfo 辅助类
public class CollageUtils {
    /**
     * 重排序画中画，成功以后填充给定的集合
     *
     * @param videoSdk
     * @param curColPos
     * @param collageInfoList
     * @param needEle
     * @param isMoveLast
     * @return
     */
    public static List<CollageInfo> reorderCollage(VirtualVideo videoSdk, int curColPos,
                                                   ArrayList<CollageInfo> collageInfoList, CollageInfo needEle, boolean isMoveLast) {
        // Starts empty, so null or empty input, or a null needEle, yields an empty list rather
        // than the input.
        List<CollageInfo> newResultList = new ArrayList<CollageInfo>();
        if (null == collageInfoList || collageInfoList.isEmpty() || null == needEle) {
            return newResultList;
        }
        // With no neighbor this is -1, so no destination is found (unless an item's id is itself
        // -1) and nothing moves.
        int neighborId = getNeighborId(curColPos, collageInfoList, needEle, isMoveLast);
        int curIndex, destIndex;// 用于记录current colItem and destColItem
        curIndex = destIndex = -1;

        // One pass records where the neighbor and needEle sit and stops as soon as both are known.
        for (int i = 0; i < collageInfoList.size(); i++) {
            CollageInfo info = collageInfoList.get(i);
            if (info.getId() == neighborId) {
                destIndex = i;
                if (curIndex != -1) {
                    break;
                }
            } else {
                if (needEle.getId() == info.getId()) {
                    curIndex = i;
                    if (destIndex != -1) {
                        break;
                    }
                }
            }
        }
        // Both indices must be found; otherwise neither the list nor the SDK is touched.
        if (curIndex != -1 && destIndex != -1) {
            moveItem(collageInfoList, curIndex, destIndex);

            //move element in editor sdk
            videoSdk.removeMediaObjects();
            ArrayList<MediaObject> delMedias = new ArrayList<MediaObject>();
            for (int i = 0; i < collageInfoList.size(); i++) {
                delMedias.add(collageInfoList.get(i).getMediaObject());
            }
            videoSdk.addMediaList(delMedias);

        }
        // Copies the possibly reordered input; moveItem has already changed collageInfoList
        // itself.
        newResultList.addAll(collageInfoList);
        return newResultList;
    }

    /**
     * 获得给定时间轴下所有可用的画中画id，数组倒序排列
     *
     * @param pos
     * @param collageInfoList
     * @return
     */
    public static ArrayList<Integer> getIdsAtPosition(int pos, ArrayList<CollageInfo> collageInfoList) {
        ArrayList<Integer> idsList = new ArrayList<Integer>();
        CollageInfo info;
        // Walking backwards puts the last list entry first. For example, with A(0-10), B(5-20),
        // C(30-40) and pos 8, the result is [B, A].
        for (int i = collageInfoList.size() - 1; i >= 0; i--) {
            info = collageInfoList.get(i);
            // Start is inclusive and end is exclusive, so an item whose end equals pos is left
            // out.
            if (info.getStart() <= pos && info.getEnd() > pos) {
                idsList.add(info.getId());
            }
        }
        return idsList;
    }

    /**
     * 获得给定的画中画在给定的时间轴位置的层级，算法基于getIdsAtPosition()返回的数组索引
     *
     * @param position
     * @param collageInfoList
     * @param needEle
     * @return
     */
    public static int indexInPosition(int position, ArrayList<CollageInfo> collageInfoList, CollageInfo needEle) {
        if (null == collageInfoList || collageInfoList.isEmpty() || null == needEle) {
            return -1;
        }
        // Returns the index in the reversed list from getIdsAtPosition, or -1 when the item does
        // not cover the position.
        ArrayList<Integer> ids = getIdsAtPosition(position, collageInfoList);
        if (ids.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < ids.size(); i++) {
            if (needEle.getId() == ids.get(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获得给定时间轴位置的画中画，包含最后最后一条
     *
     * @param pos
     * @param collageInfoList
     * @param needEle
     * @param filterLast      是否过滤最后一条，true为过滤
     * @return
     */
    public static int getNeighborId(int pos, ArrayList<CollageInfo> collageInfoList,
                                    CollageInfo needEle, boolean filterLast) {
        List<Integer> idsList;
        int neighborId = -1;
        idsList = getIdsAtPosition(pos, collageInfoList);
        int curIndex = indexInPosition(pos, collageInfoList, needEle);
        // If true, takes the entry one step toward the front of the reversed list, which is later
        // in collageInfoList. If false, takes the next entry, which is earlier. For example, with
        // ids [B, A] and needEle A (index 1), true gives B.
        if (filterLast) {
            if (curIndex > 0) {// 排除src及最上层已经有一个的情况
                neighborId = idsList.get(curIndex - 1);
            }
        } else {
            // Needs needEle on the timeline and at least one entry after it.
            if (curIndex != -1 && ((idsList.size() - 1) > curIndex)) {// 在最上层的情况或者后方没有可移动的地方？
                neighborId = idsList.get(curIndex + 1);
            }
        }
        return neighborId;
    }

    /**
     * 获取相应的编辑轨中，curProp是否存在或者能够移动某一层级
     *
     * @param curColPos
     * @param CollageInfoList
     * @param needEle
     * @param filterLast      是否过滤最后一条，true为过滤
     * @return
     */
    public static boolean hasNeighbor(int curColPos, ArrayList<CollageInfo> CollageInfoList,
                                      CollageInfo needEle, boolean filterLast) {
        boolean hasNeighbor = false;
        if (null == CollageInfoList || CollageInfoList.isEmpty() || null == needEle) {
            return false;
        }
        List<Integer> idsList = getIdsAtPosition(curColPos, CollageInfoList);
        int curIndex = indexInPosition(curColPos, CollageInfoList, needEle);
        // Uses the same index tests as getNeighborId, without reading the neighbor's id.
        if (curIndex == -1) {//该画中画不在时间轴上
            return false;
        }
        if (filterLast) {
            UiLogger.logDebug("Level", "Level:curIndex:" + curIndex + " position:" + curColPos + " idsList:" + idsList.size());
            if (curIndex > 0) {// 排除src及最上层已经有一个的情况
                hasNeighbor = true;
            }
        } else {
            if (((idsList.size() - 1) > curIndex)) {// 在最上层的情况或者后方没有可移动的地方？
                hasNeighbor = true;
            }
        }
        return hasNeighbor;
    }

    /**
     * Removes the item at from and reinserts it at to, shifting the items in between by one. For
     * example, [A,B,C,D] with from 1 and to 3 becomes [A,C,D,B]. When from equals to, nothing
     * changes.
     */
    public static void moveItem(List<CollageInfo> items, int from, int to) {
        if (null == items) {
            throw new IllegalStateException("The list can not be empty...");
        }
        CollageInfo temp = items.get(from);
        if (from < to) {
            for (int i = from; i < to; i++) {
                items.set(i, items.get(i + 1));
            }
            items.set(to, temp);
        }
        if (from > to) {
            for (int i = from; i > to; i--) {
                items.set(i, items.get(i - 1));
            }
            items.set(to, temp);
        }
    }

}
