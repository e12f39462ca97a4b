/*
 * Opens the message thread from My Works, sends a message and waits for the thread to grow, using
 * the same start-up and navigation helpers as the works tests.
 */
package com.cylerix.videoeditor.ui.msg;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.Walk;
import com.cylerix.videoeditor.ui.main.works.MyWorksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/** The message thread, opened from my works. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ChatTest extends AppStartTest {

    @Test
    public void aSentMessageShowsInTheThread() throws Exception {
        FragmentActivity main = startToMain();
        pastOffer(main);
        click(main.findViewById(R.id.ivGoMe));
        MyWorksActivity works = follow(main, MyWorksActivity.class);
        click(works.findViewById(R.id.iv_msg));
        ChatActivity chat = follow(works, ChatActivity.class);
        RecyclerView thread = chat.findViewById(R.id.rv_chat_list);
        // The row count before sending, because the thread may already hold messages.
        int before = thread.getAdapter().getItemCount();
        ((EditText) chat.findViewById(R.id.edt_chat_input)).setText("Where is my export?");
        click(chat.findViewById(R.id.ibtn_chat_send));
        // The thread updates after the tap rather than at once, so the test waits for any growth
        // past the earlier count instead of expecting an exact number.
        waitFor(() -> thread.getAdapter().getItemCount() > before);
        shot(chat);
    }
}
