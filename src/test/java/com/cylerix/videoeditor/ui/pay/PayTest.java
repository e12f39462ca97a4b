package com.cylerix.videoeditor.ui.pay;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.module.CoreService;
import com.cylerix.videoeditor.AppStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;

/** The subscription screen from the Edit tab's VIP tag: the server's prices, and a purchase that stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class PayTest extends AppStartTest {

    @Test
    public void aPurchaseLeavesTheAccountNotVip() throws Exception {
        FragmentActivity main = startToMain();
        main.findViewById(R.id.vipTag).performClick();
        PayVipTwoActivity pay = follow(main, PayVipTwoActivity.class);
        RecyclerView prices = pay.findViewById(R.id.mRvCommonList);
        waitFor(() -> prices.getAdapter().getItemCount() > 0);
        shot(pay);
        pay.findViewById(R.id.tvPayGo).performClick();
        idle();
        assertFalse(CoreService.getInstance().getAccountModule().hasVipPrivilege());
    }
}
