/*
 * Checks that the first purchases tab lists the open purchases and that tapping one opens its
 * order status. The test polls the fragment manager until the visible MyPurchasesFragment has a
 * list with rows. It then clicks the first row, reads the Purchase carried in the queued intent,
 * and builds the status screen from that intent to check its banner.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.MyPurchasesFragment;
import com.ralmeto.adoosapp.models.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPurchasesActivityTest {

    @Test
    public void pendingPurchasesOpenTheirOrderStatus() throws Exception {
        // No purchases are created in this test, so the three rows come from what the backend
        // holds when it starts.
        AppTestSupport.startBackend();
        MyPurchasesActivity purchases = Robolectric.buildActivity(MyPurchasesActivity.class).setup().get();
        // A one-element array lets the wait's lambda store the list it finds, since a lambda
        // cannot assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        AppTestSupport.waitFor(() -> {
            for (Fragment f : purchases.getSupportFragmentManager().getFragments()) {
                // Several purchase fragments can exist at once; getUserVisibleHint picks the tab
                // on screen, and getView is null until a fragment's view has been created.
                if (f instanceof MyPurchasesFragment && f.getUserVisibleHint() && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.mainv2_postlist_container);
                }
            }
            return list[0] != null && list[0].getChildCount() > 0;
        });
        // The first tab keeps the purchases that are not completed yet.
        assertEquals(3, list[0].getAdapter().getItemCount());
        list[0].getChildAt(0).performClick();
        Intent status = shadowOf(purchases).getNextStartedActivity();
        assertEquals(DisplayOrderStatusActivity.class.getName(), status.getComponent().getClassName());
        // The tapped purchase travels as a Serializable extra under "purchase".
        Purchase purchase = (Purchase) status.getSerializableExtra("purchase");
        DisplayOrderStatusActivity shown = Robolectric.buildActivity(DisplayOrderStatusActivity.class, status).setup().get();
        assertEquals("awaitingShipping", purchase.getStatus());
        assertEquals(android.view.View.VISIBLE, shown.findViewById(R.id.banner_in_progress).getVisibility());
        assertEquals("Order in progress", ((TextView) shown.findViewById(R.id.banner_in_progress)).getText().toString());
    }
}
