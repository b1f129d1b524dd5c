/*
 * Lists Facebook groups in which a post can be shared, ordering groups already published to first
 * and then by member count, largest first. A row whose group ID is a key of joinedGroups shows a
 * toggle and one join button; other rows show only the second join button. Joining first makes
 * sure a token with publish_actions exists, logging in through LoginManager when not, then sends
 * the share request, marks the group joined and selected and opens it in the Facebook app or
 * browser. Every change to the selected count is pushed to the host activity, so context must be a
 * ShareInGroupsActivity that also implements Shareable.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.ShareInGroupsActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.interfaces.Shareable;
import com.ralmeto.adoosapp.models.FacebookGroup;
import com.ralmeto.adoosapp.viewholders.FBGroupsViewHolder;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FacebookGroupsAdapter extends RecyclerView.Adapter<FBGroupsViewHolder> {

    private Context context;
    private List<FacebookGroup> groups;
    /**
     * A key means the group has been joined and gets a toggle; its value says whether it is
     * selected. The caller's map is written to directly, so it sees these changes.
     */
    private Map<String, Boolean> joinedGroups;
    /**
     * Number of selected groups, changed only through updateSelectedGroupsCount.
     */
    private int selectedGroupsCount = 0;
    private long postId;

    public FacebookGroupsAdapter(Context context,
                                 Map<String, FacebookGroup> groupsById,
                                 Map<Long, List<String>> publishedGroups,
                                 Map<String, Boolean> joinedGroups, long postId) {
        this.context = context;
        this.groups = new ArrayList<>();
        this.groups.addAll(groupsById.values());
        this.joinedGroups = joinedGroups;
        this.postId = postId;

        final Set<String> publishedgroupsIds = new HashSet<>();
        // Group IDs from every post's list are merged, so a group counts as published if any post
        // was shared there.
        for (List<String> posts : publishedGroups.values()) { publishedgroupsIds.addAll(posts); }

        Collections.sort(this.groups, new Comparator<FacebookGroup>() {
            @Override
            public int compare(FacebookGroup lhs, FacebookGroup rhs) {
                boolean containsLeft = publishedgroupsIds.contains(lhs.getId());
                boolean containsRight = publishedgroupsIds.contains(rhs.getId());
                 // Published groups come before unpublished ones; within each set more members
                 // come first. For published C (300 members) and A (100) and unpublished B (5000),
                 // the order is C, A, B.
                 return containsLeft ? (containsRight ? rhs.getMembers().compareTo(lhs.getMembers()) : -1)
                                     : (containsRight ? 1 : rhs.getMembers().compareTo(lhs.getMembers()));
            }
        });

        for (FacebookGroup group : this.groups) {
            // Seeds the count from joined groups marked true; map entries for groups not in
            // groupsById are skipped.
            if(joinedGroups.containsKey(group.getId()) && joinedGroups.get(group.getId()))
                updateSelectedGroupsCount(true);
        }

    }

    @Override
    public FBGroupsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_group_item_view, parent, false);
        FBGroupsViewHolder vh = new FBGroupsViewHolder(mView);
        return vh;
    }

    @Override
    public void onBindViewHolder(FBGroupsViewHolder holder, final int position) {
        final FacebookGroup group = this.groups.get(position);

        if(joinedGroups.containsKey(group.getId())) {
            holder.getToggle().setVisibility(View.VISIBLE);
            holder.getJoinButton1().setVisibility(View.VISIBLE);
            holder.getJoinButton2().setVisibility(View.GONE);
        } else {
            holder.getToggle().setVisibility(View.GONE);
            holder.getJoinButton1().setVisibility(View.GONE);
            holder.getJoinButton2().setVisibility(View.VISIBLE);
        }

        holder.getName().setText(group.getName());

        // The resource text holds a :1 placeholder that is replaced with the formatted member
        // count.
        String membersStr = context.getString(R.string.MEGZG8);
        String members = "";
        try {
            // Formats with locale grouping, so 12345 becomes 12,345 in an English locale.
            members = NumberFormat.getInstance().format(group.getMembers());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        membersStr = membersStr.replace(":1", members);
        holder.getMembers().setText(membersStr);

        View.OnClickListener joinGroupListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // are we logged into Facebook and do we have publish permissions?
                AccessToken token = AccessToken.getCurrentAccessToken();
                // A login is needed when there is no token, it has expired or it lacks
                // publish_actions.
                if(token == null || token.isExpired() || !token.getPermissions().contains("publish_actions")) {
                    LoginManager loginManager = LoginManager.getInstance();
                    // handle the login callback
                    loginManager.registerCallback(((Shareable)context).getFacebookCallbackManager(), new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult result) {
                            // After a successful login the same group and position are joined;
                            // cancel and error leave everything unchanged.
                            joinGroup(group, position);
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException e) {
                        }
                    });
                    // ask for permissions to post with this user
                    loginManager.logInWithPublishPermissions(((Shareable)context).getSharingActivity(), Arrays.asList("publish_actions"));
                }
                else {
                    joinGroup(group, position);
                }
            }
        };
        holder.getJoinButton1().setOnClickListener(joinGroupListener);
        holder.getJoinButton2().setOnClickListener(joinGroupListener);

        toggleSetup(holder, group);
    }

    private void joinGroup(FacebookGroup group, int position) {
        // The share request is only sent for a group not yet in joinedGroups, using the current
        // token.
        if(!joinedGroups.containsKey(group.getId())) {
            ShareInGroupsActivity.sendShareRequestToAPI(AccessToken.getCurrentAccessToken().getToken(), group.getId(), postId);
        }

        // Guards against counting a group twice when it was already selected.
        boolean wasSelected = Boolean.TRUE.equals(joinedGroups.get(group.getId()));
        joinedGroups.put(group.getId(), true);
        group.setSelected(true);
        if(!wasSelected)
            updateSelectedGroupsCount(true);

        context.startActivity(newFacebookIntent(group));
        // Refreshes the row so it now shows the toggle and first join button.
        notifyItemChanged(position);

    }

    /* Toggles */

    private void toggleSetup(FBGroupsViewHolder holder, final FacebookGroup group) {
        SwitchCompat toggle = holder.getToggle();
        // Detached before setChecked so binding, including on a recycled holder, does not trigger
        // the handler below, which would revert the new state.
        toggle.setOnCheckedChangeListener(null);

        // Groups absent from joinedGroups start unchecked.
        boolean value = joinedGroups.containsKey(group.getId()) ? joinedGroups.get(group.getId()) : false;
        toggle.setChecked(value);
        group.setSelected(value);

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // only react to changes made by the user; changes not caused by a press
                // are reverted
                if(buttonView.isPressed()) {
                    if (isChecked) {
                        group.setSelected(true);
                         updateSelectedGroupsCount(true);
                        joinedGroups.put(group.getId(), true);
                    } else {
                        group.setSelected(false);
                        updateSelectedGroupsCount(false);
                        joinedGroups.put(group.getId(), false);
                    }
                } else {
                    if(isChecked) buttonView.setChecked(false);
                    else      buttonView.setChecked(true);
                }
            }
        });
    }

    /**
     * Counts up or down by one and reports the new total to the host activity.
     */
    private void updateSelectedGroupsCount(boolean addOne) {
        if(addOne)
            selectedGroupsCount++;
        else {
            selectedGroupsCount--;
        }

        ((ShareInGroupsActivity)context).onSelectedCountChanged(selectedGroupsCount);
    }

    @Override
    public int getItemCount() {
        return this.groups.size();
    }

    public Intent newFacebookIntent(FacebookGroup group) {

        Map<String, String> params = new HashMap<>();
        params.put("platform", "Android");
        params.put("groupid", group.getId());
        params.put("groupname", group.getName());
        params.put("postid", String.valueOf(postId));
        // Logs a joinGroup event with platform, group and post IDs before the intent is built.
        TrackersManager.INSTANCE.trackEvent("joinGroup", params);

        Intent intent;
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/" + group.getId()));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(group.getUrl()));
        }

        return intent;
    }
}
