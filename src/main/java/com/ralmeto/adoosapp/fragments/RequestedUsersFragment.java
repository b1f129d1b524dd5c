/*
 * Lists a given set of users in a ListView through SearchUsersAdapter. The list is read only in
 * onCreateView, so setUsers has to run before the view is built; the constructor's empty list lets
 * the view build without it, and a null from setUsers leaves the ListView without an adapter.
 */
package com.ralmeto.adoosapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.SearchUsersAdapter;
import com.ralmeto.adoosapp.models.User;

import java.util.ArrayList;

public class RequestedUsersFragment extends Fragment {

    private ArrayList<User> requestedUsers;

    public RequestedUsersFragment() {
        requestedUsers = new ArrayList<User>();
    }

    public void setUsers(ArrayList<User> requestedUsers) {
        this.requestedUsers = requestedUsers;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_requested_users, container, false);
        if (this.requestedUsers != null) {
            SearchUsersAdapter adapter = new SearchUsersAdapter(getActivity(), this.requestedUsers);
            ListView userList = (ListView)view.findViewById(R.id.searched_users_listview);
            userList.setAdapter(adapter);
        }
        return view;
    }
}
