package com.cylerix.videoeditor.ui.benefits;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.module.CoreService;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.Walk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The benefits screen from the home's gift: the day's sign-in, the tasks, a wrong invite code, the details, the invite link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class BenefitTest extends AppStartTest {

    @Test
    public void signsInAndRefusesAWrongInviteCode() throws Exception {
        BenefitActivity benefits = openBenefits(startToMain());
        TextView points = benefits.findViewById(R.id.tv_benefit_points);
        benefits.findViewById(R.id.sbv_benefit_sign).performClick();
        waitFor(() -> "5".contentEquals(points.getText()));
        shot(benefits);

        benefits.findViewById(R.id.layer_benefit_task_invite_enter_code).performClick();
        BenefitInvitationCodeActivity invite = follow(benefits, BenefitInvitationCodeActivity.class);
        ((EditText) invite.findViewById(R.id.edt_benefit_invite_code)).setText("NOPE0000");
        invite.findViewById(R.id.btn_next).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(invite.getString(R.string.index_txt_tips25), ShadowToast.getTextOfLatestToast());
        assertFalse(invite.isFinishing());

        benefits.findViewById(R.id.ib_benefit_detail).performClick();
        shot(follow(benefits, BenefitDetailActivity.class));

        benefits.findViewById(R.id.layer_benefit_task_invite_friend).performClick();
        BenefitInviteFriendActivity friends = follow(benefits, BenefitInviteFriendActivity.class);
        TextView code = friends.findViewById(R.id.tv_benefit_invite_code);
        waitFor(() -> code.getText().length() > 0);
        shot(friends);
        Walk.row(friends.findViewById(R.id.benefit_invite_shareList_recyclerView), 0).performClick();
        Intent chooser = shadowOf(friends).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(code.getText()));
    }

    @Test
    public void exchangesPointsForADayOfVip() throws Exception {
        FragmentActivity main = startToMain();
        AppServer.addPoints(server.user(CoreService.getInstance().getAccountModule().getUserId()), 2, 30); // tasks done before
        BenefitActivity benefits = openBenefits(main);
        TextView points = benefits.findViewById(R.id.tv_benefit_points);
        assertEquals("30", points.getText().toString());
        ((ViewPager) benefits.findViewById(R.id.viewMainPager)).setCurrentItem(1);
        RecyclerView rewards = benefits.findViewById(R.id.rv_benefit_reward_List);
        waitFor(() -> rewards.getAdapter() != null && rewards.getAdapter().getItemCount() > 0);
        Walk.row(rewards, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_benefit_reward_hint_confirm).performClick();
        waitFor(() -> "0".contentEquals(points.getText()));
        shot(benefits);
        assertTrue(CoreService.getInstance().getAccountModule().hasVipPrivilege());
    }

    /** The home's gift opens the benefits screen, shown once its sign-in data has come. */
    private BenefitActivity openBenefits(FragmentActivity main) {
        main.findViewById(R.id.benefitEntranceView).performClick();
        BenefitActivity benefits = follow(main, BenefitActivity.class);
        TextView points = benefits.findViewById(R.id.tv_benefit_points);
        waitFor(() -> {
            Walk.layout(benefits);
            return points.getText().length() > 0 && benefits.findViewById(R.id.layer_benefit_task_invite_enter_code) != null;
        });
        return benefits;
    }
}
