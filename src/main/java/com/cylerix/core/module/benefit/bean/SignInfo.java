/*
 * Models a daily sign-in calendar parsed by Gson and keeps server time moving on the device.
 * markUptimeBase anchors the server time in seconds to SystemClock.elapsedRealtime, and
 * getCurrentServerTimeMillis extends it forward for the reset countdown and for sign times. The
 * current day's item is found from days and the last sign time. sign() marks that item, adds its
 * reward to point and recounts days, and markSigned re-anchors the server time each time it stamps
 * an item.
 */
package com.cylerix.core.module.benefit.bean;

import android.os.SystemClock;
import android.util.Log;

import com.cylerix.core.utils.DateTimeUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class SignInfo {
    public static final String TAG = "SignInfo";

    public static String getTag() {
        return TAG;
    }

    /**
     * Sign time of the item at position days, the latest signed day; days must be at least 1,
     * since getSignListItem indexes days - 1.
     */
    public static long getCurrentSignTime(SignInfo signInfo) {
        return getSignListItem(signInfo, signInfo.days).getSignTimeMillis();
    }

    // days is 1-based
    public static SignListItem getSignListItem(SignInfo signInfo, int days) {
        return signInfo.signList.get(days - 1);
    }

    /**
     * With days 3 and the third item signed on the same day as the stored server_time (not the
     * elapsed-adjusted time), today is 3; if it was signed on an earlier day, today is 4; with
     * days 0, today is 1. DateTimeUtil.isSameDay makes the same-day test.
     */
    public static int getCurrentDayIndex(SignInfo signInfo) {
        return signInfo.days > 0 ?
                (DateTimeUtil.isSameDay(getCurrentSignTime(signInfo), signInfo.getServerTimeMillis())
                        ? signInfo.days : signInfo.days + 1)
                : 1;
    }

    public static SignInfo.SignListItem getCurrentSignListItem(SignInfo signInfo) {
        if (signInfo == null) {
            return null;
        } else {
            return getSignListItem(signInfo, getCurrentDayIndex(signInfo));
        }
    }

    public static boolean isCurrentDay(SignInfo signInfo, SignInfo.SignListItem signListItem) {
        return getCurrentDayIndex(signInfo) == signListItem.index;
    }

    @SerializedName("server_time")
    public long serverTime;
    @SerializedName("days")
    public int days;
    @SerializedName("point")
    public int point;
    @SerializedName("notice")
    public String notice;
    @SerializedName("sign_list")
    public List<SignListItem> signList;

    public long baseUptimeMillis;

    /**
     * Server time at markUptimeBase plus the time elapsed since then, sleep included, so device wall-clock
     * changes do not shift it. markUptimeBase must run after server_time is set.
     */
    public long getCurrentServerTimeMillis() {
        long uptimeMillis = SystemClock.elapsedRealtime() - baseUptimeMillis;
        long currentServerTimeMillis = getServerTimeMillis() + uptimeMillis;
        return currentServerTimeMillis;
    }

    public long getMillisUntilReset() {
        long curServerInMIlls = getCurrentServerTimeMillis();
        long resetTimeInLocalInMills = getNextResetTimeMillis(curServerInMIlls);

        Log.i(TAG, "curServerInMIlls: " + DateTimeUtil.formatDateTime(curServerInMIlls));
        Log.i(TAG, "resetTimeInLocalInMills: " + DateTimeUtil.formatDateTime(resetTimeInLocalInMills));

        return resetTimeInLocalInMills - curServerInMIlls;
    }

    /**
     * Returns the next UTC midnight after the given instant: 15:30 UTC moves to 00:00 UTC of the
     * next day, so getMillisUntilReset yields 30,600,000 ms. An instant of exactly 00:00 also
     * moves a full day ahead.
     */
    public long getNextResetTimeMillis(long serverTimeMills) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(serverTimeMills);
        cal.add(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public long getServerTimeMillis() {
        return serverTime * 1000;
    }

    /**
     * Drops the sub-second part: 1,700,000,001,999 ms is stored as 1,700,000,001 s.
     */
    public void setServerTimeMillis(long serverTimeMillis) {
        serverTime = serverTimeMillis / 1000;
    }

    /**
     * @return 0: 未签到, 1: 已签到, 2: 双倍签到
     */
    public int getSignStatus() {
        // Double is checked first because markSigned also sets signed to 1 on a double sign, so a
        // doubled item would otherwise report 1.
        SignInfo.SignListItem signListItem = SignInfo.getCurrentSignListItem(this);
        if(signListItem.isDouble()) {
            return 2;
        }
        return signListItem.isSigned() ? 1 : 0;
    }

    public void markUptimeBase() {
        this.baseUptimeMillis = SystemClock.elapsedRealtime();
    }

    public void sign(boolean isDouble) {
        // The reward is read before markSigned, because once the item is signed getRewardForSign
        // no longer doubles it. days is then recounted from the signed flags, so it matches the
        // list instead of being incremented.
        SignListItem item = getCurrentSignListItem(this);
        // 今日应得金币
        int todayReward = item.getRewardForSign(isDouble);
        item.markSigned(isDouble, this);

        this.point += todayReward;
        this.days = getServerSignedDays();
    }

    /**
     * Counts the items with signed == 1; a null list gives 0.
     */
    private int getServerSignedDays() {
        int signedDaysOnServer = 0;
        if (this.signList != null) {
            for (int i=0; i<this.signList.size(); i++) {
                if (signList.get(i).isSigned())
                    signedDaysOnServer++;
            }
        }
        return signedDaysOnServer;
    }

    public static class SignListItem {
        @SerializedName("index")
        public int index;
        @SerializedName("reward")
        public int reward;
        @SerializedName("signed")
        public int signed;
        @SerializedName("sign_time")
        public long signTime;
        @SerializedName("is_double")
        public int isDouble;

        public long getSignTimeMillis() {
            return signTime * 1000;
        }

        /**
         * @param isDouble 今天是否双倍领取
         * @return 该签到项对应的签到金币
         */
        public int getRewardForSign(boolean isDouble) {
            // With reward 10, an unsigned item pays 20 when isDouble is passed and 10 otherwise;
            // an item that is already signed or doubled pays 10 either way.
            if (isSigned() || isDouble()) {
                // 该补签项已领取过
                return reward;
            } else {
                if (isDouble) {
                    return reward * 2;
                } else {
                    return reward;
                }
            }
        }

        public boolean isDouble() {
            return this.isDouble == 1;
        }

        public boolean isSigned() {
            return this.signed == 1;
        }

        public void setSignTime(long signTimeMillis) {
            this.signTime = signTimeMillis / 1000;
        }

        public void markSigned(boolean isDouble, SignInfo signInfo) {
            this.isDouble = isDouble ? 1 : 0;
            this.signed = 1;
            // The same instant becomes both the sign time and the new stored server time.
            // markUptimeBase then restarts the elapsed count, so time already folded into
            // server_time is not added again.
            long currentServerTimeMillis = signInfo.getCurrentServerTimeMillis();
            this.setSignTime(currentServerTimeMillis);
            signInfo.setServerTimeMillis(currentServerTimeMillis);
            signInfo.markUptimeBase();
            Log.i(SignInfo.getTag(), "setSigned: " + DateTimeUtil.formatDateTime(signTime * 1000));
        }
    }
}
