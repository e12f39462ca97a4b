package com.cylerix.videoeditor.ui.benefits;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.module.CoreService;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.Walk;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.editor.log.DeviceUtil;
import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The benefits screen from the home's gift: the day's sign-in, the tasks, a wrong and a friend's invite code (its entry then
 * hidden for the account, shown on the friend's phone), the history, the invite link; a reward bought with points, and the
 * hint when they are short.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class BenefitTest extends AppStartTest {

    @Test
    public void signsInAndTakesOnlyAFriendsInviteCode() throws Exception {
        FragmentActivity main = startToMain();
        pastOffer(main);
        BenefitActivity benefits = openBenefits(main);
        TextView points = benefits.findViewById(R.id.tv_benefit_points);
        click(benefits.findViewById(R.id.sbv_benefit_sign));
        waitFor(() -> "5".contentEquals(points.getText()));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_benefit_congrate_down_btn)); // the points kept, not doubled
        shot(benefits);

        click(benefits.findViewById(R.id.layer_benefit_task_invite_enter_code));
        BenefitInvitationCodeActivity invite = follow(benefits, BenefitInvitationCodeActivity.class);
        EditText field = invite.findViewById(R.id.edt_benefit_invite_code);
        field.setText("NOPE0000");
        click(invite.findViewById(R.id.btn_next));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(invite.getString(R.string.task_txt_invitecode4), ShadowToast.getTextOfLatestToast());
        assertFalse(invite.isFinishing());
        field.setText("   "); // only spaces: the prompt for a code, nothing sent
        click(invite.findViewById(R.id.btn_next));
        assertEquals(invite.getString(R.string.task_txt_invitecode1), ShadowToast.getTextOfLatestToast());
        server.init(JsonParser.parseString("{\"device_id\": \"friend-phone\"}").getAsJsonObject());
        field.setText(AppServer.inviteCode(server.usersByDevice.get("friend-phone")));
        Dialog shown = ShadowDialog.getLatestDialog();
        click(invite.findViewById(R.id.btn_next));
        waitFor(() -> ShadowDialog.getLatestDialog() != shown);
        assertEquals("+ 50", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_benefit_congats_dlg_award_value)).getText().toString());
        // the award closed: the code's screen closes and brings back the benefits screen below it, without the entry
        click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_benefit_congrate_up_btn));
        assertTrue(invite.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(benefits, shadowOf(invite).getNextStartedActivity());
        Walk.layout(benefits);
        assertFalse(benefits.findViewById(R.id.tv_benefit_task_invite_enter_code).isShown());
        assertEquals(Arrays.asList("Invitation reward +50", "Daily sign-in +5"), history(benefits));

        click(benefits.findViewById(R.id.layer_benefit_task_invite_friend));
        BenefitInviteFriendActivity friends = follow(benefits, BenefitInviteFriendActivity.class);
        TextView code = friends.findViewById(R.id.tv_benefit_invite_code);
        waitFor(() -> code.getText().length() > 0);
        shot(friends);
        click(Walk.row(friends.findViewById(R.id.benefit_invite_shareList_recyclerView), 0));
        Intent chooser = shadowOf(friends).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(code.getText()));

        // the gift opened again from the home screen: the account's code is taken, its entry stays hidden
        click(benefits.findViewById(R.id.ib_benefit_back));
        assertFalse(tasks(openBenefits(main)).isShown());
        // the friend's phone, whose account entered no code: the entry shows there
        DeviceUtil.idProvider = context -> "friend-phone";
        try {
            assertEquals(0, init());
            assertTrue(tasks(openBenefits(main)).isShown());
        } finally {
            DeviceUtil.idProvider = null;
        }
    }

    @Test
    public void exchangesPointsForADayOfVip() throws Exception {
        FragmentActivity main = startToMain();
        pastOffer(main);
        AppServer.addPoints(server.user(CoreService.getInstance().getAccountModule().getUserId()), 2, 30); // tasks done before
        BenefitActivity benefits = openBenefits(main);
        TextView points = benefits.findViewById(R.id.tv_benefit_points);
        assertEquals("30", points.getText().toString());
        ArrayList<View> tab = new ArrayList<>();
        benefits.findViewById(R.id.magicIndicator).findViewsWithText(tab, benefits.getString(R.string.gift_txt_reward), View.FIND_VIEWS_WITH_TEXT);
        click(tab.get(0));
        frames(points, 700); // the pager turns to the rewards
        RecyclerView rewards = benefits.findViewById(R.id.rv_benefit_reward_List);
        waitFor(() -> rewards.getAdapter() != null && rewards.getAdapter().getItemCount() > 0);
        assertReadable((TextView) rewards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_benefit_reward_disc_value)); // the basic card's word
        exchange(rewards);
        waitFor(() -> "0".contentEquals(points.getText()));
        shot(benefits);
        assertTrue(CoreService.getInstance().getAccountModule().hasVipPrivilege());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_benefit_reward_hint_close));

        // the same reward again, with no points left: the app's hint
        Dialog gift = exchange(rewards);
        waitFor(() -> ShadowDialog.getLatestDialog() != gift);
        TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.tv_benefit_reward_hint_title);
        assertEquals(benefits.getString(R.string.gift_txt_gift6), hint.getText().toString());
        shot(benefits, "BenefitActivity-hint");
        assertEquals(Arrays.asList("Exchange -30", "Task reward +30"), history(benefits));
    }

    /** The first reward tapped and its exchange confirmed; returns the confirmed dialog. */
    private Dialog exchange(RecyclerView rewards) {
        click(rewards.findViewHolderForAdapterPosition(0).itemView);
        Dialog gift = ShadowDialog.getLatestDialog();
        click(gift.findViewById(R.id.tv_benefit_reward_hint_confirm));
        return gift;
    }

    /** The entry for a friend's invitation code, once the benefits screen's tasks have come. */
    private View tasks(BenefitActivity benefits) throws Exception {
        TextView first = benefits.findViewById(R.id.tv_points_share_video);
        waitFor(() -> "+ 10".contentEquals(first.getText()));
        Walk.layout(benefits);
        shot(benefits, "BenefitActivity-tasks");
        return benefits.findViewById(R.id.tv_benefit_task_invite_enter_code);
    }

    /** The details' history page, newest first: each line's label and points. */
    private List<String> history(BenefitActivity benefits) throws Exception {
        click(benefits.findViewById(R.id.ib_benefit_detail));
        BenefitDetailActivity detail = follow(benefits, BenefitDetailActivity.class);
        ((ViewPager) detail.findViewById(R.id.viewVideoPage)).setCurrentItem(1, false);
        RecyclerView list = detail.findViewById(R.id.benefit_rv_data);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        shot(detail);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertReadable(first.findViewById(R.id.tv_benefit_his_action_name));
        assertReadable(first.findViewById(R.id.tv_benefit_his_reward_value));
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Walk.row(list, i);
            lines.add(((TextView) row.findViewById(R.id.tv_benefit_his_action_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_benefit_his_reward_value)).getText());
        }
        return lines;
    }

    /** The home's gift opens the benefits screen, shown once its sign-in data has come. */
    private BenefitActivity openBenefits(FragmentActivity main) {
        click(main.findViewById(R.id.benefitEntranceView));
        BenefitActivity benefits = follow(main, BenefitActivity.class);
        TextView points = benefits.findViewById(R.id.tv_benefit_points);
        waitFor(() -> {
            Walk.layout(benefits);
            return points.getText().length() > 0 && benefits.findViewById(R.id.layer_benefit_task_invite_enter_code) != null;
        });
        return benefits;
    }
}
