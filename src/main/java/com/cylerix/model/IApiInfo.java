package com.cylerix.model;

/**
 * A downloadable material of the filter, effect and transition panels: its url, cover, name and
 * local file once downloaded, sort, server content id and pay status (2 VIP). Its id is the
 * url's hash, the key the downloads and drafts use.
 */
public class IApiInfo {
    private final String url;
    private final String cover;
    private final String name;
    private String localPath;
    private final long time;
    private String staticCover;
    private String sortId;
    private String contentId;
    private int payStatus;

    public IApiInfo(String url, String cover, String name, String localPath, long time) {
        this.url = url;
        this.cover = cover;
        this.name = name;
        this.localPath = localPath;
        this.time = time;
    }

    public int getId() {
        return url == null ? 0 : url.hashCode();
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    /**
     * The material's file on the server: the url its download reads.
     */
    public String getFile() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getStaticCover() {
        return staticCover;
    }

    public void setStaticCover(String staticCover) {
        this.staticCover = staticCover;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }
}
