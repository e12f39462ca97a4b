package com.cylerix.model;

/**
 * A row of the date- or folder-grouped media lists: type 1 is a header (date or folder name,
 * folder id and item count), type 2 an item.
 */
public class ImageDateItem {
    public int type;
    public String date;
    public long fileId;
    public long itemId;
    public int count;
    public ImageItem imageItem;
    // An item whose file is gone: kept in the list, left out of its header count.
    public boolean isDel;
}
