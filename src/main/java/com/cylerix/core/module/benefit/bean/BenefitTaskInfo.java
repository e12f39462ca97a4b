/*
 * Gson target for a task list; callers look tasks up by 1-based position and count progress
 * locally on the parsed items.
 */
package com.cylerix.core.module.benefit.bean;

import com.google.auto.value.AutoValue;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@AutoValue
public class BenefitTaskInfo {
    @SerializedName("list")
    public List<TaskItem> taskList;

    /**
     * Uses benefitType as a 1-based list position, not as a match on TaskItem.type: with three
     * tasks, 2 returns the second task, and 0 or 4 return null.
     */
    public TaskItem getTaskItem(int benefitType) {
        if (null == this.taskList) {
            return null;
        }
        if (benefitType < 1 || benefitType > taskList.size()) {
            return null;
        }
        return taskList.get(benefitType - 1);
    }

    public boolean hasNoTasks() {
        return null == taskList || taskList.isEmpty();
    }

    public static class TaskItem {
        @SerializedName("type")
        public int type;
        @SerializedName("reward")
        public int reward;
        @SerializedName("complete")
        public int complete;
        @SerializedName("complete_count")
        public int completeCount;
        @SerializedName("total_count")
        public int totalCount;

        /**
         * Only an argument of 2 changes state: with totalCount 3 and completeCount 2, one call
         * makes the count 3 and sets complete to 1; any other argument does nothing.
         */
        public void advance(int benefitType) {
            // only tasks of type 2 are counted up locally
            switch (benefitType) {
                case 2:
                    completeCount ++;
                    if (completeCount >= totalCount) {
                        this.complete = 1;
                    }
                    break;
            }
        }

        public boolean isComplete() {
            return this.complete == 1;
        }
    }
}
