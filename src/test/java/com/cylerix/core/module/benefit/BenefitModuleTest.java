/*
 * Checks the benefit module against the local test server: daily sign-in, redeeming an invite
 * code, and spending the points on a VIP day. Each test first needs init() to return 0. Requests
 * report through Result objects, whose await() gives the status code and leaves the answer in
 * value, and the tests treat 0 as success. The requests in a test run one after another, so each
 * later check sees the server state left by the earlier ones.
 */
package com.cylerix.core.module.benefit;

import android.os.SystemClock;

import com.cylerix.core.CoreServerTest;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.benefit.bean.SignInResponse;
import com.cylerix.core.module.benefit.bean.ExchangeRewardResponse;
import com.cylerix.core.module.benefit.bean.SignInfo;
import com.cylerix.core.module.benefit.bean.SubmitInviteCodeResponse;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BenefitModuleTest extends CoreServerTest {

    @Test
    public void signInIsKeptByTheServerOncePerDay() {
        assertEquals(0, init());
        BenefitModule benefit = CoreService.getInstance().getBenefitModule();
        Result<SignInfo> before = new Result<>();
        benefit.requestSignInfo(before);
        assertEquals(0, before.await());
        // A fresh account starts at zero sign-in days, so the count of 1 checked below can only
        // come from the sign-in that follows.
        assertEquals(0, before.value.days);

        Result<SignInResponse> sign = new Result<>();
        benefit.signIn(sign, false);
        assertEquals(0, sign.await());
        Result<SignInfo> after = new Result<>();
        benefit.requestSignInfo(after);
        assertEquals(0, after.await());
        assertEquals(1, after.value.days);
        // After one sign-in the stub server reports 5 points, and the test pins that amount.
        assertEquals(5, after.value.point);

        Result<SignInResponse> again = new Result<>();
        benefit.signIn(again, false);
        // A second sign-in on the same day must be refused with a nonzero code, even though the
        // first one succeeded.
        assertNotEquals(0, again.await());
    }

    @Test
    public void signingOnTheDeviceKeepsTheServerClockInStep() {
        assertEquals(0, init());
        Result<SignInfo> info = new Result<>();
        CoreService.getInstance().getBenefitModule().requestSignInfo(info);
        assertEquals(0, info.await());
        // Lets a minute of device time pass, so any drift between the stored server time and the
        // device clock would show. The derived server time must move by less than 1000 ms across
        // the local sign(false).
        SystemClock.sleep(60_000);
        long before = info.value.getCurrentServerTimeMillis();
        info.value.sign(false);
        assertEquals(before, info.value.getCurrentServerTimeMillis(), 1000);
    }

    @Test
    public void inviteCodeIsRedeemedOnceAndItsPointsBuyAVipDay() {
        assertEquals(0, init());
        // Registers a second device as another user; the main account then redeems that user's
        // invite code.
        server.init(JsonParser.parseString("{\"device_id\": \"friend-phone\"}").getAsJsonObject());
        String code = AppServer.inviteCode(server.usersByDevice.get("friend-phone"));
        BenefitModule benefit = CoreService.getInstance().getBenefitModule();
        Result<SubmitInviteCodeResponse> redeemed = new Result<>();
        benefit.submitInviteCode(redeemed, code);
        assertEquals(0, redeemed.await());
        Result<SignInfo> info = new Result<>();
        benefit.requestSignInfo(info);
        info.await();
        // Redeeming the code credits exactly AppServer.INVITE_POINTS, the only points this fresh
        // account has.
        assertEquals(AppServer.INVITE_POINTS, info.value.point);

        Result<SubmitInviteCodeResponse> again = new Result<>();
        benefit.submitInviteCode(again, code);
        // The same code cannot be redeemed a second time.
        assertNotEquals(0, again.await());

        Result<ExchangeRewardResponse> vipDay = new Result<>();
        // Reward 1 costs no more than the invite points, so the first exchange makes the account
        // VIP. The identical second exchange must then fail for lack of points.
        benefit.exchangeReward(vipDay, 1);
        assertEquals(0, vipDay.await());
        assertTrue(CoreService.getInstance().getAccountModule().isVip());
        Result<ExchangeRewardResponse> tooFewPoints = new Result<>();
        benefit.exchangeReward(tooFewPoints, 1);
        assertNotEquals(0, tooFewPoints.await());
    }
}
