/*
 * Gson target for a reward table: a list of items, each pairing a type with its reward amount.
 */
package com.cylerix.core.module.benefit.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RewardInfo {
    @SerializedName("list")
    private List<RewardInfoItem> rewardItems;

    public List<RewardInfoItem> getRewardItems() {
        return rewardItems;
    }

    /**
     * One entry of the parsed list; both values are returned exactly as parsed.
     */
    public static class RewardInfoItem {
        @SerializedName("type")
        private int type;
        @SerializedName("reward")
        private int reward;

        public int getReward() {
            return reward;
        }

        public int getType() {
            return type;
        }
    }
}
