/*
 * Holds an id and a string map for one menu entry; get returns a value only when the key exists
 * and its text is not the literal "null".
 */
package com.ralmeto.adoosapp.utils;

import java.util.HashMap;

public class MockItem {
    private String mockItemBaseID ;
    private HashMap<String, String> mockItemData;

    public MockItem(String contactBaseID )
    {
        this.mockItemBaseID = contactBaseID;
    }

    public void setMockItemData(HashMap<String, String> mockItemData)
    {
        this.mockItemData  = mockItemData;
    }

    public String itemID()
    {
        return mockItemBaseID;
    }

    public String get(String key)
    {
        // setMockItemData must run first, since get reads the map directly.
        if(mockItemData.containsKey(key) && !mockItemData.get(key).equals("null"))
            return mockItemData.get(key);
        else
            return null;
    }
}
