/*
 * Builds a two-button dialog on a Robolectric activity. Checks its texts, that its neutral button
 * is hidden, and that tapping a button runs only that button's listener.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ui.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void twoButtonDialogShowsItsTextsAndCallsTheTappedButtonsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> taps = new ArrayList<>();
        Dialog dialog = Dialogs.showTwoButtonsWithMessage(activity, "Title", "Body", "Yes", "No",
                (d, which) -> taps.add("yes"), (d, which) -> taps.add("no"));
        dialog.show();

        // The title is shown in the view ViewIds.bodyText, and the message in ViewIds.messageText.
        assertEquals("Title", ((TextView) dialog.findViewById(ViewIds.bodyText)).getText().toString());
        assertEquals("Body", ((TextView) dialog.findViewById(ViewIds.messageText)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(ViewIds.neutralButton).getVisibility());
        // Only "no" may be recorded. A "yes" entry would mean the negative click reached the
        // positive listener.
        dialog.findViewById(ViewIds.negativeButton).performClick();
        assertEquals("[no]", taps.toString());
    }
}
