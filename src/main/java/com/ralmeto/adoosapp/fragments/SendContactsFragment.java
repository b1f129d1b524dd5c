/*
 * Sends an item to contacts and marks which contacts already received it, on top of the list
 * behaviour inherited from ContactListFragment. inviteContact reads the Contact stored as the
 * tapped view's tag and the Item from the host activity's intent. It marks the row invited at
 * once, then posts the invitation, and a failed request clears the mark again.
 * checkAlreadyInvitedContacts fetches earlier invitations from the same URL with GET, sets the
 * invited flag on matching contacts, then refreshes contactAdapter. Both methods work on the
 * inherited contacts list.
 */
package com.ralmeto.adoosapp.fragments;

import android.util.Log;
import android.view.View;

import com.ralmeto.adoosapp.adapters.ContactListAdapter2;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.models.Contact;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.SendFriend;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendContactsFragment extends ContactListFragment {

    @Override
    protected ContactListAdapter2 getAdapter() {
        // Wraps the inherited contacts list for display in the current activity.
        return new ContactListAdapter2(contacts, getActivity(), false);
    }

    @Override
    public void inviteContact(final View view) {
        // The tapped view must carry its Contact as its tag; any other tag type makes this cast
        // fail.
        final Contact contact = (Contact) view.getTag();

        HashMap<String, String> queryParams = new HashMap<>();
        // Array-style keys such as "emails[]" and "phones[]" send one email and, when there is
        // one, one phone per request.
        queryParams.put("emails[]", contact.getEmail());
        queryParams.put("name", contact.getName());

        // The item being sent comes from the host activity's launch intent, so this fragment needs
        // an activity started with an "item" extra.
        Item item = (Item) getActivity().getIntent().getSerializableExtra("item");

        queryParams.put("postBaseID", item.getLongID());
        String phone = contact.getPhone();
        // Null or empty phones are left out, so in that case the request carries only the email.
        if (phone != null && !phone.equals("")) {
            queryParams.put("phones[]", phone);
        }

        // The row is marked invited before the response arrives, for immediate feedback;
        // onErrorResponse reverts it.
        setInvited(view, true);

        new RequestBuilder(
                Request.Method.POST,
                RalmetoUrls.INSTANCE.getSendItemUrl(),
                queryParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        Log.d(SendContactsFragment.this.getClass().getName(), "Invitación enviada con éxito");

                        // The response can arrive after the fragment has detached; then
                        // getActivity() returns null and the missed event is only logged.
                        if (getActivity() != null) {
                            TrackersManager.INSTANCE.trackEvent("send_friend", null);

                        } else {
                            Log.e(SendContactsFragment.this.getClass().getName(), "No se trackeo el evento 'send_friend'");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Undo the mark set before the request, so the contact shows as not
                        // invited and can be tried again.
                        setInvited(view, false);

                        if (error != null && error.networkResponse != null) Log.e(SendContactsFragment.this.getClass().getName(), "ErrorN°: " + error.networkResponse.statusCode);
                        TrackersManager.INSTANCE.trackEvent("ErrorInvitation",null);
                    }
                }).enqueue();
    }



    @Override
    public void checkAlreadyInvitedContacts() {

        new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getSendItemUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                // Skip all work if the fragment detached while the GET was in flight, because the
                // matching loop reads the activity's intent.
                if (getActivity() == null) return;
                Type itemListType;
                itemListType = new TypeToken<List<SendFriend>>() {}.getType();
                List<SendFriend> friendList;
                Gson googleJson = new Gson ();
                try {
                    // The "invitations" value is turned back into text and mapped by Gson into
                    // SendFriend objects; a missing key throws JSONException and no flags change.
                    friendList = googleJson.fromJson (new JsonParser().parse(object.get("invitations").toString()), itemListType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // For each contact, invitations are scanned in order. A contact is marked when its
                // email equals the first email of an invitation whose post ID equals the current
                // item's long ID. Example: contact a@x and invitation {emails:[a@x], postID:
                // item's ID} gives invited=true, and the break stops the scan for that contact.
                for (Contact contact : contacts)
                    for (SendFriend friend : friendList) {
                        if (contact != null && friend != null && contact.getEmail().equals(friend.getEmails().get(0)))
                        {
                            if (friend.getPostID().equals(((Item) getActivity().getIntent().getSerializableExtra("item")).getLongID())) {
                                contact.setInvited(true);
                                break;
                            }
                        }
                    }
                // One refresh after all flags are set, rather than one per match.
                contactAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP response came back, so no status code can
                // be logged.
                if (error.networkResponse != null)
                    Log.e(ContactListFragment.class.getName(), "ErrorN°: " + error.networkResponse.statusCode);
                else Log.e(ContactListFragment.class.getName(), "Error (networkResponse nulo, no se puede mostrar statusCode");
                TrackersManager.INSTANCE.trackEvent("ErrorInvitationList",null);
            }
        }).enqueue();
    }
}
