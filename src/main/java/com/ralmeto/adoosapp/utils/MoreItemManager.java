/*
 * Builds the fixed list of six entries for a More menu. Each entry is a MockItem with an id from 1
 * to 6, a text label and a src string in drawable-reference form. populateMoreItems must be called
 * before getmoreItemList, which otherwise returns null.
 */
package com.ralmeto.adoosapp.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreItemManager {

    private ArrayList<MockItem> moreItemList;

    /**
     * Each call builds a new list, so a reference returned earlier by getmoreItemList keeps the
     * old entries.
     */
    public void populateMoreItems() {

        loadMoreItemList();
    }

    private void loadMoreItemList()
    {
        // A fresh list is created every time, so repeated loads never duplicate entries.
        moreItemList = new ArrayList<>();

        HashMap<String ,String> profileData = new HashMap<>();
        MockItem mockItem = new MockItem("1");
        profileData.put("text","Profile");
        // The src values are plain strings; nothing here resolves them to drawable ids.
        profileData.put("src","@drawable/ic_profile");
        mockItem.setMockItemData(profileData);

        HashMap<String ,String> settingsData = new HashMap<>();
        MockItem mockItem1 = new MockItem("2");
        settingsData.put("text","Settings");
        settingsData.put("src","@drawable/ic_settings");
        mockItem1.setMockItemData(settingsData);

        HashMap<String ,String> problemData = new HashMap<>();
        MockItem mockItem2 = new MockItem("3");
        problemData.put("text","Report a Problem");
        problemData.put("src","@drawable/ic_report");
        mockItem2.setMockItemData(problemData);

        HashMap<String ,String> policyData = new HashMap<>();
        MockItem mockItem3 = new MockItem("4");
        policyData.put("text","Policy");
        policyData.put("src","@drawable/ic_policy");
        mockItem3.setMockItemData(policyData);

        HashMap<String ,String> adpageData = new HashMap<>();
        MockItem mockItem4 = new MockItem("5");
        adpageData.put("text","App Pages");
        adpageData.put("src","@drawable/ic_app_pages");
        mockItem4.setMockItemData(adpageData);

        HashMap<String ,String> logoutData = new HashMap<>();
        MockItem mockItem5 = new MockItem("6");
        logoutData.put("text","Log Out");
        logoutData.put("src","@drawable/ic_log_out");
        mockItem5.setMockItemData(logoutData);

        // List order follows the ids 1 to 6: Profile, Settings, Report a Problem, Policy, App
        // Pages, Log Out.
        moreItemList.add(mockItem);
        moreItemList.add(mockItem1);
        moreItemList.add(mockItem2);
        moreItemList.add(mockItem3);
        moreItemList.add(mockItem4);
        moreItemList.add(mockItem5);
    }

    public ArrayList<MockItem> getmoreItemList()
    {
        // Returns the list itself, not a copy; it is null until populateMoreItems has run.
        return moreItemList;
    }

}
