/*
 * Checks, against the local test server, that a newly initialised account has no sound-text wealth
 * and no VIP status. It then checks that verifying a purchase token the server never recorded as
 * paid fails without granting VIP. Both the fetch and the verification report through Result,
 * where 0 marks success.
 */
package com.cylerix.core.module.pay;

import com.cylerix.core.CoreServerTest;
import com.cylerix.core.api.entities.UserWealthRs;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.account.AccountModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class PayModuleTest extends CoreServerTest {

    @Test
    public void accountIsNotVipAndAnUnpaidPurchaseIsRefused() {
        assertEquals(0, init());
        PayModule pay = CoreService.getInstance().getPayModule();
        AccountModule account = CoreService.getInstance().getAccountModule();
        Result<UserWealthRs> wealth = new Result<>();
        pay.fetchUserWealth(wealth);
        assertEquals(0, wealth.await());
        // The wealth answer must belong to the account that init() logged in.
        assertEquals(account.getUserId(), wealth.value.userId);
        assertEquals(0, wealth.value.userWealth.soundTextCount);
        assertFalse(account.isVip());
        assertFalse(account.hasVipPrivilege());

        Result<UserWealthRs> verify = new Result<>();
        // The server has no payment for "token-1", so verification must return a nonzero code and
        // isVip() must stay false afterwards.
        pay.verifyGooglePurchase("com.cylerix.android.videoeditor", "vip_month", "token-1", 0, verify);
        assertNotEquals(0, verify.await());
        assertFalse(account.isVip());
    }
}
