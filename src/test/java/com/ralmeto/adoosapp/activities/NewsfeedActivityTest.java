/*
 * Checks the newsfeed against the Leanplum inbox: two messages an hour apart are added straight to
 * the inbox, the list must show two rows with the newer one first, and clicking that row marks
 * only it as read.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.leanplum.Leanplum;
import com.leanplum.NewsfeedMessage;
import com.ralmeto.adoosapp.R;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsfeedActivityTest {

    @Test
    public void newsfeedListsTheInboxNewestFirstAndATapMarksARead() {
        // 3,600,000 ms is one hour, so this message is older than the next.
        NewsfeedMessage older = new NewsfeedMessage("Your item got 10 views", new Date(System.currentTimeMillis() - 3600000));
        NewsfeedMessage newer = new NewsfeedMessage("New offers near you", new Date());
        Leanplum.getInbox().add(older);
        Leanplum.getInbox().add(newer);

        NewsfeedActivity activity = Robolectric.buildActivity(NewsfeedActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.newsfeed_list);
        assertEquals(2, list.getAdapter().getCount());
        // getView builds the row for position 0 without a layout pass, so its text can be read
        // directly.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("New offers near you", ((TextView) first.findViewById(R.id.newsfeed_message_subtitle)).getText().toString());

        // Position 0 is the newer message, because the list is ordered newest first.
        list.performItemClick(first, 0, 0);
        assertTrue(newer.isRead());
        assertFalse(older.isRead());
    }
}
