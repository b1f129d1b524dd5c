/*
 * Caches the views of one group row: its name, member count text, two join buttons and a toggle
 * switch. Each is found by id when the holder is built, so the adapter can bind text and listeners
 * without repeated lookups.
 */
package com.ralmeto.adoosapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;

public class FBGroupsViewHolder extends RecyclerView.ViewHolder {
    private TextView name, members;
    private Button joinButton1, joinButton2;
    private SwitchCompat toggle;

    public FBGroupsViewHolder(View view) {
        super(view);
        name = (TextView) view.findViewById(R.id.group_name);
        members = (TextView) view.findViewById(R.id.group_members);
        joinButton1 = (Button) view.findViewById(R.id.group_join_btn_1);
        joinButton2 = (Button) view.findViewById(R.id.group_join_btn_2);
        // SwitchCompat is the support library switch; the view with this id must be that type or
        // the cast fails.
        toggle = (SwitchCompat) view.findViewById(R.id.toggle);
    }

    public TextView getName() {
        return name;
    }

    public TextView getMembers() {
        return members;
    }

    public Button getJoinButton1() {
        return joinButton1;
    }

    public Button getJoinButton2() {
        return joinButton2;
    }

    public SwitchCompat getToggle() {
        return toggle;
    }
}
