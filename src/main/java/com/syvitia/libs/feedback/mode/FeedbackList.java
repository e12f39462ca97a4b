/*
 * Holds a feedback response made of a numeric code, a message and a list of entries. Each entry
 * carries its id, type, status, attachment, text, add time and its own list of replies. All three
 * types only store and return values through plain getters and setters, with no checks, so any
 * list or string may be null until it is set.
 */
package com.syvitia.libs.feedback.mode;

import java.util.List;

@Deprecated
public class FeedbackList {

    private int code;
    private String msg;
    /**
     * Stays null until setObj is called; the getter hands back the same list that was stored.
     */
    private List<FeedbackDetailList> obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<FeedbackDetailList> getObj() {
        return obj;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(List<FeedbackDetailList> obj) {
        this.obj = obj;
    }


    /**
     * This is an inner class, not a static one, so each instance is tied to an enclosing
     * FeedbackList and can only be built through one.
     */
    public class FeedbackDetailList {
        private int id;
        private int type;
        private int status;
        private String attach;
        private String content;
        private long addTime;
        /**
         * Like obj above, it is null until set and is returned as stored.
         */
        private List<ReplyList> replyList;


        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }

        public String getAttach() {
            return attach;
        }

        public String getContent() {
            return content;
        }

        public long getAddTime() {
            return addTime;
        }

        public List<ReplyList> getReplyList() {
            return replyList;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setAttach(String attach) {
            this.attach = attach;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setAddTime(long addTime) {
            this.addTime = addTime;
        }

        public void setReplyList(List<ReplyList> replyList) {
            this.replyList = replyList;
        }
    }

    /**
     * This is also a non-static inner class of FeedbackList, so a reply instance needs an
     * enclosing FeedbackList.
     */
    public class ReplyList {
        private long addTime;
        private String content;
        private int fid;
        private int id;
        private int status;


        public long getAddTime() {
            return addTime;
        }

        public String getContent() {
            return content;
        }

        public int getFid() {
            return fid;
        }

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }


        public void setAddTime(long addTime) {
            this.addTime = addTime;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setFid(int fid) {
            this.fid = fid;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setStatus(int status) {
            this.status = status;
        }

    }
}
