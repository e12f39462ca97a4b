/*
 * Ordered group of visual items that lays its children out in time and mirrors their native
 * handles into native array 7. Items detached by removal or clearing collect in removedChildren
 * and are mirrored into array 8 until setReleased drops them. Children are added through
 * addChildAt, which rejects duplicates and items already in a group. Its lastOne argument lets
 * callers recompute the layout once, after a batch. Parcel reading and writing go through a Bundle
 * of children plus the darkness value, and size changes and state resets are passed down to every
 * child.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.ByteWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 轨道（集合）
 *
 */
public class MGroup extends com.alvaza.internal.editor.modal.VisualM {

    /**
     * Play order; updateLayout walks it to assign time ranges.
     */
    private ArrayList<com.alvaza.internal.editor.modal.VisualM> children = new ArrayList<>();
    /**
     * Id-keyed index of the same children; membership checks in add and remove go through it, so
     * ids must be unique within the group.
     */
    private SparseArray<com.alvaza.internal.editor.modal.VisualM> childrenById = new SparseArray<>();
    /**
     * Detached children kept so their handles can be passed to native array 8; cleared only by
     * setReleased.
     */
    private ArrayList<com.alvaza.internal.editor.modal.VisualM> removedChildren = new ArrayList<>();

    public MGroup(List<com.alvaza.internal.editor.modal.VisualM> children) {
        super();
        setChildren(children);
    }

    @Override
    public com.alvaza.internal.editor.modal.M copy() {
        return new MGroup(this);
    }

    public MGroup(com.alvaza.internal.editor.modal.VisualM... children) {
        // Copies the varargs into a list so setChildren can treat both constructors alike; the id
        // is forced to 0 afterwards.
        ArrayList<com.alvaza.internal.editor.modal.VisualM> list = new ArrayList<com.alvaza.internal.editor.modal.VisualM>(
                children.length);
        Collections.addAll(list, children);
        setChildren(list);
        setId(0);
    }

    private MGroup(Parcel in) {
        super();
        readFields(in);
    }

    /**
     * Copied, parcelled, and used by getDisAspectRatio as a fallback ratio when positive.
     */
    private float darkness = 0;

    private MGroup(MGroup other) {
        super(other);
        darkness = other.darkness;
        int cnt = other.children.size();
        // Each child is deep-copied and appended with layout and callbacks off; updateLayout then
        // runs once for the whole copy.
        for (int i = 0; i < cnt; ++i) {
            com.alvaza.internal.editor.modal.VisualM o = other.children.get(i);
            addChildAt((com.alvaza.internal.editor.modal.VisualM) o.copy(), children.size(), false, false);
        }
        updateLayout();
    }

    public MGroup setFlat(boolean flat) {
        if (flat) {
            addFlags(8L);
        } else {
            removeFlags(8L);
        }
        return this;
    }

    public boolean isNested() {
        return hasFlags(1024L);
    }

    /**
     * Created lazily by setKeyFrames and reused on later calls.
     */
    private List<com.alvaza.internal.editor.modal.VisualM.KeyFrame> keyFrames;

    @Override
    public int getType() {
        return 4;
    }

    /**
     * Copies the entries, so later changes to the caller's list are not seen. Null clears the
     * list. The count and then each frame are written to native slot 65542, followed by change 1.
     */
    public MGroup setKeyFrames(List<com.alvaza.internal.editor.modal.VisualM.KeyFrame> keyFrames) {
        if (this.keyFrames == null) {
            this.keyFrames = new ArrayList<>();
        } else {
            this.keyFrames.clear();
        }
        if (keyFrames != null) {
            this.keyFrames.addAll(keyFrames);
        }
        ByteWriter bw = ByteWriter.obtain();
        bw.writeInt(this.keyFrames.size());
        for (int i = 0; i < this.keyFrames.size(); i++) {
            this.keyFrames.get(i).write(bw);
        }
        native_setData(65542, bw.toBytes());
        bw.close();
        notifier.post(1L);
        return this;
    }

    public void setDarkness(float darkness) {
        this.darkness = darkness;
    }

    @Override
    public void onSizeChanged(int width, int height, EnhanceVideoEditor p) {
        // Children are resized before the group itself, so the group's own mapping happens after
        // theirs.
        for (com.alvaza.internal.editor.modal.VisualM vis : children) {
            vis.onSizeChanged(width, height, p);
        }
        // The group takes the viewport size when size mode is 0 or its width was never set.
        if (getSizeMode() == 0 || getWidthInternal() == 0) {
            setWidth(width);
            setHeight(height);
        }
        // Once a rect has been mapped, later size changes no longer reset it to the full viewport.
        if (!sizeFixed) {
            setRect(new Rect(0, 0, width, height));
        }
        super.onSizeChanged(width, height, p);
    }

    @Override
    public void onRectMapped(Rect orgin, Rect target) {
        super.onRectMapped(orgin, target);
        sizeFixed = true;
    }

    @Override
    public void onRectFMapped(RectF orgin, RectF target) {
        super.onRectFMapped(orgin, target);
        sizeFixed = true;
    }

    /**
     * Set by either rect-mapping callback; nothing in this class clears it.
     */
    private boolean sizeFixed;

    /**
     * 按顺序排布子项的起止时间，并同步到底层
     */
    private void updateLayout() {
        // Walks children in order with a running offset. An item not yet laid out that has an in
        // or out point keeps its range: the offset moves to at least its out point, or, if only
        // the in point is set, grows by in point plus duration. Any other item gets [offset,
        // offset + duration] and is marked done. Durations 3000 and 2000 with nothing set give
        // [0,3000] and [3000,5000], and a group duration of 5000.
        int offset = 0;
        // Array 7 is rebuilt from scratch, so its handle order always matches children.
        native_removeArrayData(7);
        for (com.alvaza.internal.editor.modal.VisualM item : children) {
            if (!item.layoutDone && (item.getInPoint() > 0 || item.getOutPoint() > 0)) {
                offset = Math.max(offset, item.getOutPoint());
                if (item.getOutPoint() <= 0) {
                    offset += item.getInPoint() + item.getDuration();
                }
            } else {
                item.setRange(offset, offset + item.getDuration());
                item.layoutDone = true;
                offset += item.getDuration();
            }
            long handle = item.m_lNativeHandle;
            native_setArrayData(7,
                    -1, handle);
        }
        setDuration(offset);
        // Array 8 is rebuilt the same way from the removed list.
        native_removeArrayData(8);
        for (com.alvaza.internal.editor.modal.VisualM removed : removedChildren) {
            native_setArrayData(8, -1, removed.m_lNativeHandle);
        }
    }

    private boolean addChildAt(com.alvaza.internal.editor.modal.VisualM child, int location, boolean lastOne, boolean callback) {
        synchronized (this) {
            // Rejects null, an id already present, an item that belongs to any group, and the
            // group itself.
            if (child == null || childrenById.get(child.getId()) != null || child.getGroup() != null || child == this) {
                return false;
            }
            // Out-of-range positions are clamped: -3 becomes 0, and 99 with two children becomes
            // 2.
            location = Math.min(Math.max(0, location), children.size());
            children.add(location, child);
            childrenById.put(child.getId(), child);
            // In a nested group, child groups get auto-range turned on.
            if (child instanceof MGroup && isNested()) {
                ((MGroup) child).setAutoRange(true);
            }
            child.setGroup(this);
            child.notifier.post();
            // Callers adding a batch pass true only for the last item, so the layout is computed
            // once.
            if (lastOne) {
                updateLayout();
            }
            if (callback) {
                notifier.post(4L, child.getId());
            }
        }
        return true;
    }

    /**
     * 将{@link com.alvaza.internal.editor.modal.VisualM}追加到集合中
     *
     * @param closely 贴序播放
     * @return true 成功
     * @see #addChild(com.alvaza.internal.editor.modal.VisualM, com.alvaza.internal.editor.modal.VisualM, boolean)
     */
    public boolean addChild(com.alvaza.internal.editor.modal.VisualM mediaItem, boolean closely) {
        return addChild(mediaItem, null, closely);
    }

    /**
     * 将{@link VisualM}插入到active所在位置
     *
     * @param add    欲插入的对象
     * @param active 参考对象
     * @return true 成功
     */
    public boolean addChild(com.alvaza.internal.editor.modal.VisualM add, com.alvaza.internal.editor.modal.VisualM active) {
        return addChild(add, active, true);
    }

    /**
     * Inserts before active when active is a member, otherwise appends. closely becomes lastOne,
     * so false skips the layout pass. The added-child notification (4) is always posted.
     */
    public boolean addChild(com.alvaza.internal.editor.modal.VisualM add, com.alvaza.internal.editor.modal.VisualM activie, boolean closely) {
        int location = children.size();
        if (activie != null) {
            com.alvaza.internal.editor.modal.VisualM child = childrenById.get(activie.getId());
            if (child != null) {
                int location2 = children.indexOf(child);
                if (location2 >= 0) {
                    location = location2;
                }
            }
        }
        return addChildAt(add, location, closely, true);
    }

    public int getChildCount() {
        return children.size();
    }

    public com.alvaza.internal.editor.modal.VisualM getChild(int location) {
        if (location < 0 || location >= getChildCount()) {
            throw new IndexOutOfBoundsException("Invalid child index "
                    + location + ", size is " + getChildCount());
        }
        return children.get(location);
    }

    @Override
    public void readFields(Parcel in) {
        super.readFields(in);
        // The class loader lets the Bundle rebuild child items of this package.
        Bundle array = new Bundle(getClass().getClassLoader());
        array.readFromParcel(in);
        ArrayList<com.alvaza.internal.editor.modal.VisualM> list = array.getParcelableArrayList("child");
        // Existing children are dropped without a notification before the parcelled ones are
        // added, with layout only on the last. Each added child still posts notification 4.
        clearChildren(false);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                addChild((com.alvaza.internal.editor.modal.VisualM) list.get(i), (i == list.size() - 1 ? true : false));
            }
        }
        array.clear();
        // Read last to match writeToParcel, which writes it after the Bundle.
        darkness = in.readFloat();

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        Bundle array = new Bundle();
        // The cast assumes every child is Parcelable; children are stored under the same "child"
        // key readFields reads.
        array.putParcelableArrayList("child", (ArrayList<? extends Parcelable>) children);
        array.writeToParcel(out, flags);
        array.clear();
        out.writeFloat(darkness);
    }

    public void setAutoRange(boolean enable) {
        if (enable) {
            addFlags(8192L);
        } else {
            removeFlags(8192L);
        }
    }

    /**
     * 在轨道集合中，添加轨道
     *
     * @param mediaItem 待添加轨道
     */
    public boolean addChild(com.alvaza.internal.editor.modal.VisualM mediaItem) {
        return addChild(mediaItem, true);
    }

    public void setNested(boolean simulcast) {
        if (simulcast) {
            addFlags(1024L);
        } else {
            removeFlags(1024L);
        }
    }

    @Override
    public void setLooped(boolean loop) {
        // The argument is ignored; groups are always looped.
        super.setLooped(true);
    }

    @Override
    public boolean setRange(int fastInfo, int fastLength) {
        // Children are laid out again before the group's own range changes.
        updateLayout();
        return super.setRange(fastInfo, fastLength);
    }

    /**
     * 手动刷新动画数据设置
     */
    public void invalidate() {
        setDirty(2);
    }

    public static final Parcelable.Creator<MGroup> CREATOR = new Parcelable.Creator<MGroup>() {

        public MGroup createFromParcel(Parcel in) {
            return new MGroup(in);
        }

        public MGroup[] newArray(int size) {
            return new MGroup[size];
        }

    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }


    @Override
    public com.alvaza.internal.editor.modal.M markReleased(boolean released) {
        return setReleased(released);
    }

    @Override
    public float getDisAspectRatio(float def) {
        // Fallback order: the inherited ratio if non-zero and not NaN (Float.compare treats NaN as
        // equal to NaN). Then a single child's ratio, then a positive darkness. Otherwise the
        // ratio is computed over a copy of the children.
        float ratio = super.getDisAspectRatio(def);
        if (ratio != 0 && Float.compare(ratio, Float.NaN) != 0) {
            return ratio;
        }
        if (children.size() == 1) {
            return children.get(0).getDisAspectRatio(def);
        }
        if (darkness > 0) {
            return darkness;
        }
        return EnhanceVideoEditor.computeAspectRatio(new ArrayList<>(children), null, def, 640, false, false);
    }

    /**
     * 重置轨道中的显示状态
     */
    @Override
    public void resetState() {
        super.resetState();
        for (com.alvaza.internal.editor.modal.VisualM item : children) {
            item.resetState();
        }
    }

    /**
     * 清空轨道中视频片段及图片
     */
    public void removeAll() {
        clearChildren(true);
    }

    private void clearChildren(boolean callback) {
        // Every indexed child is detached and recorded as removed so a later updateLayout can list
        // it in array 8. Notification 5 is posted before the lists are emptied. The duration drops
        // to 0 and array 7 is cleared.
        synchronized (MGroup.this) {
            for (com.alvaza.internal.editor.modal.VisualM item : children) {
                item.setGroup(null);
            }
            for (int i = 0; i < childrenById.size(); ++i) {
                com.alvaza.internal.editor.modal.VisualM vis = childrenById.valueAt(i);
                removedChildren.add(vis);
                vis.setGroup(null);
            }
            if (callback) {
                notifier.post(5L);
            }
            children.clear();
            childrenById.clear();
            setDuration(0);
            native_removeArrayData(7);
        }
    }

    public void setCollapsed(boolean collapsed) {
        if (collapsed) {
            addFlags(4096L);
        } else {
            removeFlags(4096L);
        }
    }

    public synchronized MGroup setReleased(boolean released) {
        // Children are marked before the group. Afterwards the removed list and array 8 are
        // emptied, so released items are no longer tracked.
        for (com.alvaza.internal.editor.modal.VisualM item : children) {
            item.markReleased(released);
        }
        super.markReleased(released);
        native_removeArrayData(8);
        removedChildren.clear();
        return this;

    }

    private void setChildren(List<com.alvaza.internal.editor.modal.VisualM> children) {
        if (children != null) {
            for (int i = 0; i < children.size(); ++i) {
                com.alvaza.internal.editor.modal.VisualM child = children.get(i);
                // Layout runs only after the last item. A nested child group turns this group
                // nested once that child has been added. The group is then always set flat and
                // looped.
                addChildAt(child, this.children.size(), (i == children.size() - 1) ? true : false, false);
                if (child instanceof MGroup && ((MGroup) child).isNested()) {
                    this.setNested(true);
                }
            }
        }
        setFlat(true);
        setLooped(true);
    }

    public VisualM findChildById(int id, boolean recursive) {
        // Direct-child lookup first; with recursive set, child groups are searched depth-first and
        // the first match wins.
        VisualM vis = childrenById.get(id);
        if (vis == null && recursive) {
            for (VisualM child : children) {
                if (child instanceof MGroup) {
                    vis = ((MGroup) child).findChildById(id, true);
                    if (vis != null) {
                        break;
                    }
                }
            }
        }
        return vis;
    }

    public VisualM findChild(int id) {
        // Depth-first by id, testing each child before descending into it when it is a group.
        for (VisualM item : children) {
            if (item.getId() == id) {
                return item;
            } else if (item instanceof MGroup) {
                VisualM found = ((MGroup) item).findChild(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 从轨道的集合中，移除某轨道
     *
     * @param remove 指定元素/轨道
     * @return 是否成功
     */
    public boolean removeChild(VisualM remove) {
        synchronized (MGroup.this) {
            if (remove == null) {
                return false;
            }
            // Matches by id, so a different object with a member's id removes that member. The
            // removed item is recorded, notified, detached and laid out again, and then
            // notification 5 with its id is posted.
            VisualM obj = childrenById.get(remove.getId());
            if (obj == null) {
                return false;
            }
            childrenById.remove(remove.getId());
            children.remove(obj);
            removedChildren.add(obj);
            obj.notifier.post();
            obj.setGroup(null);
            updateLayout();
            notifier.post(5L, remove.getId());

            return true;
        }
    }

    @Override
    public void release() {
        // Children are detached and recorded without a notification before the group's own
        // release.
        clearChildren(false);
        super.release();
    }

    @Override
    public void mapRect(Rect srcRect, Rect dstRect) {
        super.mapRect(srcRect, dstRect);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s,gray apng path:%s,childCount(%d)", super.toString(), getGrayApngPath(), getChildCount());
    }
}
