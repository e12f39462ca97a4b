/*
 * Gson-mapped chat payload: ChatMsg wraps the "msg_list" array of MsgItem entries and gives the
 * ids of its first and last entries, with "0" returned when the list is null or empty. MsgItem
 * holds one message's id, sender id, text and creation time. createFromContent builds one from
 * typed text with an empty id, and setMsgId and setCreateTime can fill those in later. Items
 * compare by all four fields.
 */
package com.cylerix.core.module.msg.bean;

import android.text.TextUtils;

import com.cylerix.core.utils.DateTimeUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class ChatMsg {

    @SerializedName("msg_list")
    private List<MsgItem> msgList;

    public String getFirstId() {
        return getIdAt(msgList, 0);
    }

    /**
     * For a null list the index falls back to 0, and for an empty list it becomes -1, but getIdAt
     * returns "0" for both before any index is used.
     */
    public String getLastId() {
        return getIdAt(msgList, msgList == null ? 0 : msgList.size() - 1);
    }

    /**
     * Gets the id of the item at the index through MsgItem.idOf. The index is not range-checked,
     * so callers must pass one inside a non-empty list.
     */
    public String getIdAt(List<MsgItem> list, int index) {
        if (list == null || list.size() == 0) {
            return "0";
        }
        return MsgItem.idOf(list.get(index));
    }

    public List<MsgItem> getMsgList() {
        return msgList;
    }

    public static class MsgItem {
        public static String idOf(MsgItem item) {
            return item.msgId;
        }

        public static MsgItem createFromContent(String text) {
            MsgItem msgItem = new MsgItem();
            // An empty id marks a message not yet stored on the server; isIdEmpty reports this
            // state.
            msgItem.msgId = "";
            msgItem.content = text;
            msgItem.createTime = System.currentTimeMillis();
            msgItem.fromUserId = 1;
            return msgItem;
        }

        @SerializedName("create_time")
        private long createTime;

        @SerializedName("content")
        private String content;

        @SerializedName("from_user_id")
        private int fromUserId;

        @SerializedName("id")
        private String msgId;

        public String getContent() {
            return content;
        }

        /**
         * Collapses the sender id to two values: 0 stays 0, and every other id, including the 1
         * set by createFromContent, becomes 1.
         */
        public int getFromUserType() {
            return fromUserId == 0 ? 0 : 1;
        }

        public String formatCreateTime() {
            // Multiplies the stored value by 1000 before formatting, so a createTime of 60 is
            // passed to DateTimeUtil as 60000.
            return DateTimeUtil.formatDateTime(createTime * 1000);
        }

        public boolean isIdEmpty() {
            return TextUtils.isEmpty(msgId);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            MsgItem msgItem = (MsgItem) o;
            return msgId.equals(msgItem.msgId)
                    && fromUserId == msgItem.fromUserId
                    && createTime == msgItem.createTime
                    && content.equals(msgItem.content);
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        /**
         * Hashes the same four fields that equals compares, so items that are equal also hash
         * alike in sets and maps.
         */
        @Override
        public int hashCode() {
            return Objects.hash(msgId, fromUserId, content, createTime);
        }
    }
}
