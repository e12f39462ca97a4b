package com.cylerix.function.template.model;

/**
 * Where the template preview pager was opened from: the list position, the sort (or author) id and
 * page to load more from, whether the list has no more pages, and the list type. A templateId other
 * than -1 names one template that the pager fetches by itself.
 */
public class AeDetailsParams {
    public int position;
    public String sortId;
    public int nextPage;
    public boolean isLoadComplete;
    public int dataType;
    public boolean isFromAuthor;
    public int templateId = -1;

    public AeDetailsParams(int position, String sortId, int nextPage, boolean isLoadComplete, int dataType) {
        this.position = position;
        this.sortId = sortId;
        this.nextPage = nextPage;
        this.isLoadComplete = isLoadComplete;
        this.dataType = dataType;
    }

    public AeDetailsParams(int position, String sortId, int nextPage, boolean isLoadComplete, int templateId, int dataType) {
        this(position, sortId, nextPage, isLoadComplete, dataType);
        this.templateId = templateId;
    }

    public AeDetailsParams(int position, String sortId, int nextPage, boolean isLoadComplete, int dataType, boolean isFromAuthor) {
        this(position, sortId, nextPage, isLoadComplete, dataType);
        this.isFromAuthor = isFromAuthor;
    }
}
