/*
 * Supplies the social-search post grid on top of ParallaxItemsFragment. It builds the paged
 * request URL and opens tapped posts in DisplayAdActivity. It also posts an EmptyFollowingsEvent
 * when the first page comes back empty.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Intent;
import android.util.Log;

import com.ralmeto.adoosapp.activities.DisplayAdActivity;
import com.ralmeto.adoosapp.adapters.MainV3PostGridAdapter;
import com.ralmeto.adoosapp.adapters.PostGridWithDistanceAdapter;
import com.ralmeto.adoosapp.events.EmptyFollowingsEvent;
import com.ralmeto.adoosapp.models.RalmetoItem;
import com.ralmeto.adoosapp.sync.RalmetoUrls;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SocialSearchFragment extends ParallaxItemsFragment {

    private MainV3PostGridAdapter adapter;

    @Override
    protected String getPostListRequestUrl(int pastOffset) {
        // Negative offsets become 0. The inherited queryParams map is reused, so these keys
        // overwrite the previous page's values; pastOffset -1 gives offset=0 and
        // limit=minimumScrollItems.
        if (pastOffset >= 0) queryParams.put("offset", String.valueOf(pastOffset));
        else queryParams.put("offset", String.valueOf(0));
        queryParams.put("limit", String.valueOf(minimumScrollItems));

        return RalmetoUrls.INSTANCE.getSocialSearchPostListUrl(queryParams);
    }

    @Override
    public void openPost(RalmetoItem item) {
        // Items without a long ID are skipped, since the activity is started with that ID under
        // "postId".
        if(item!=null&&item.getLongID()!=null) {
            Log.e("POSTID",item.getLongID());
            Intent intent = new Intent(getActivity(),DisplayAdActivity.class);
            intent.putExtra("postId", item.getLongID());
            startActivity(intent);
        }
    }

    @Override
    protected MainV3PostGridAdapter getAdapter() {
        adapter = new PostGridWithDistanceAdapter(this, postList, postListContainer,null, false).setSeeUser(true);
        return adapter;
    }

    @Override
    protected void addItemsToPostList(List<RalmetoItem> result, int offset){
        super.addItemsToPostList(result,offset);

        // Only an empty first page, at offset 0, posts the event; an empty later page posts
        // nothing.
        if(offset == 0 && result.isEmpty()) EventBus.getDefault().post(new EmptyFollowingsEvent());
    }





}
