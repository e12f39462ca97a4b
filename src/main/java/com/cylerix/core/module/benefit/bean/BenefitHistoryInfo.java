/*
 * Gson target for a points history reply: a list of items, each carrying a type, a point value, a
 * content value and a creation time in seconds.
 */
package com.cylerix.core.module.benefit.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BenefitHistoryInfo {
    @SerializedName("list")
    private List<BenefitHistoryItem> historyItems;

    public List<BenefitHistoryItem> getHistoryItems() {
        return historyItems;
    }

    public static class BenefitHistoryItem {
        @SerializedName("type")
        private int type;
        @SerializedName("point")
        private int point;
        @SerializedName("content")
        private int content;
        @SerializedName("create_time")
        private int createTime;

        public int getContent() {
            return content;
        }

        /**
         * Multiplying by 1000L widens to long before the product, so a seconds value of
         * 1,700,000,000 gives 1,700,000,000,000 instead of overflowing int.
         */
        public long getCreateTimeMillis() {
            return createTime * 1000L;
        }

        public int getPoint() {
            return point;
        }

        public int getType() {
            return type;
        }
    }
}
