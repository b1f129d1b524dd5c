/*
 * Lists contacts with search and endless scrolling and lets the user send invitations. Each
 * restart builds a new contacts list and adapter, then runs a RetrieveContactsTask that receives
 * that list, the adapter and the yesgraph flag. Later pages run new tasks on the same list, and
 * lastPageLoaded counts the pages. Submitting a search or clearing the query restarts the list
 * with the new name filter. inviteContact marks a contact as invited before posting and undoes the
 * mark on failure. The two check methods fetch the server's invitation and following lists and
 * flag contacts with a matching email.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.ContactListAdapter2;
import com.ralmeto.adoosapp.adapters.EndlessListViewScrollListener;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.interfaces.InvitationsHandler;
import com.ralmeto.adoosapp.models.Contact;
import com.ralmeto.adoosapp.models.Invitation;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.tasks.RetrieveContactsTask;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactListFragment extends Fragment {

	//Contact list components
	protected ArrayList<Contact> contacts;
	protected ContactListAdapter2 contactAdapter;
    private RetrieveContactsTask contactsTask;
	
	private View rootView;
	private String nameFilter = "";
	/**
	 * Page counter: each load-more call increments it before starting a task, and
	 * getLastPageLoaded exposes it.
	 */
	private int lastPageLoaded = 0;
	/**
	 * Read when each RetrieveContactsTask is created, so a change through setYesgraph affects only
	 * tasks created afterwards.
	 */
	protected Boolean	yesgraph		= false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_contact_list, container, false);
		SearchView searchView = (SearchView) rootView.findViewById(R.id.invite_contacts_searchview);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{ 
		    public boolean onQueryTextSubmit(String query)
		    {
		        // An empty submitted query is ignored; clearing the text is handled in
		        // onQueryTextChange, which restarts with an empty filter.
		        if (!query.equals("")) {
                    restartContactList(query);
                }
		        return true;
		    }

		    public boolean onQueryTextChange(String newText)
		    {
		    	if (newText.equals("")){
		    		restartContactList(newText);
		    		return true;
		    	}
		        // Typing non-empty text does not search, because the list is refiltered only on
		        // submit; returning false leaves the event to the SearchView's default handling.
		        return false;
		    }
		});
		
		//Asignamos evento para cargar más items al recibir scroll hasta el final
		getListView().setOnScrollListener(new EndlessListViewScrollListener() {
        	@Override
			public void onLoadMore() {
        		lastPageLoaded ++;
        		// getRetrieveContactsTask builds a new task on each call, tied to the contacts
        		// list and adapter that are current at that moment.
        		getRetrieveContactsTask().execute(nameFilter);
			}
		});
        // Every new view starts unfiltered, even if a filter was active before the view was
        // recreated.
        nameFilter = "";
        populateContactList(nameFilter);
        return rootView;
    }
	
	private void restartContactList(String nameFilter) {
		lastPageLoaded = -1; //Se hará que la próxima página cargada sea la nº 0
		this.nameFilter = nameFilter;
		// A new scroll listener replaces the old one for the restarted list; its onLoadMore reads
		// the nameFilter field at call time, so later pages use the new filter.
		getListView().setOnScrollListener(new EndlessListViewScrollListener() {
        	@Override
			public void onLoadMore() {
        		lastPageLoaded ++;
                    getRetrieveContactsTask().execute(ContactListFragment.this.nameFilter);
			}
		});
        this.populateContactList(nameFilter);
	}
	
	public int getLastPageLoaded(){
		return lastPageLoaded;
	}

    public ListView getListView(){
        // Looks the view up on every call, so it works only after onCreateView has set rootView.
        return (ListView) rootView.findViewById(R.id.contacts_listview);
    }
	
	//adapter's onclick listener
	public void inviteContact(final View view) {
		ArrayList<String> toMails = new ArrayList<String>();
		// The clicked view must carry its Contact as its tag, and setInvited changes that same
		// object, so the invited flag appears in the list.
		final Contact contact = (Contact) view.getTag();
		toMails.add(contact.getEmail());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", contact.getEmail());
        params.put("name", contact.getName());

		//Indicamos que el contacto con el que se manipula este ítem es una invitación enviada
		setInvited(view, true);

		// The POST sends only the email and the name, and the contact already shows as invited
		// while the request is pending.
		new RequestBuilder(Request.Method.POST, RalmetoUrls.INSTANCE.getInvitationsUrl(), params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(ContactListFragment.this.getClass().getName(), "Invitación enviada con éxito");

                        if ( TrackersManager.INSTANCE != null ){
                            TrackersManager.INSTANCE.trackEvent("invite_social", null);
                        } else {
                            Log.e(ContactListFragment.this.getClass().getName(), "no se trackeo el evento 'invite social'");
                        }

                        if ( getActivity() != null  ) {

                            // Once the "invited30" preference is true, the activity is no longer
                            // asked to check the invitation count; the cast requires the host
                            // activity to implement InvitationsHandler.
                            if ( ! PreferencesManager.INSTANCE.read().getBoolean("invited30", false)) {
                                ((InvitationsHandler) getActivity()).checkNumberOfInvitations();
                            }

                            Toast.makeText(getActivity(), "*Invitation sent*", Toast.LENGTH_LONG).show();
                        }
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						//Indicamos que el contacto con el que se manipula este ítem es una invtación no enviada (por error)
						setInvited(view, false);
                        if ( error != null && error.networkResponse != null ) {
                            Log.e(ContactListFragment.this.getClass().getName(), "ErrorN°: "+ error.networkResponse.statusCode);
                        }
                        TrackersManager.INSTANCE.trackEvent("error_invitation", null);
					}
				}
		).enqueue();
	}
	
	protected void setInvited(View view, boolean isInvited) {
		// Changes the flag on the Contact held in the view tag, then redraws the list through the
		// adapter.
		Contact contact = (Contact) view.getTag();
		contact.setInvited(isInvited);
		contactAdapter.notifyDataSetChanged();
	}

	public void checkAlreadyInvitedContacts() {
        new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getInvitationsUrl(), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Gson serializer = new Gson();
						Type collectionType = new TypeToken<List<Invitation>>(){}.getType();
						List<Invitation> invitations = null;
						try {
							JsonParser parser = new JsonParser();
							// A response without "invitations" throws JSONException, and the
							// handler returns without marking anything.
							invitations = serializer.fromJson( parser.parse(response.get("invitations").toString()) , collectionType);
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}
						// Matches by exact, case-sensitive email, and each contact stops at its
						// first matching invitation. Only contacts already in the list when the
						// response arrives are marked.
						for (Contact contact : contacts) {
							for (Invitation invitation : invitations) {
								if (contact.getEmail().equals(invitation.getEmail())){
									contact.setInvited(true);
									break;
								}
							}
						}
						contactAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
                        if ( error != null && error.networkResponse != null ) {
                            Log.e(ContactListFragment.class.getName(),
                                    "ErrorN°: " + error.networkResponse.statusCode);
                        }
                        TrackersManager.INSTANCE.trackEvent("error_invitation_list", null);
					}
				}
		).enqueue();
	}
	
	public void checkAlreadyFollowingContacts() {
		new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getFollowingUrl(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Gson serializer = new Gson();
						Type collectionType = new TypeToken<List<User>>(){}.getType();
						List<User> following = null;
						try {
							JsonParser parser = new JsonParser();
							// Same shape as the invitations check: the "users" array is parsed,
							// and contacts with an equal email are flagged as followed.
							following = serializer.fromJson( parser.parse(response.get("users").toString()) , collectionType);
						} catch (JSONException e1) {
							e1.printStackTrace();
							return;
						}
						for (Contact contact : contacts) {
							for (User user : following) {
								if (contact.getEmail().equals(user.getEmail())){
									contact.setFollowing(true);
									break;
								}
							}
						}
						contactAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
                        if ( error != null && error.networkResponse != null ) {
                            Log.e(ContactListFragment.class.getName(),
                                    "ErrorN°: " + error.networkResponse.statusCode);
                        }
						// Failures are reported under the same event name as the invitations
						// check.
						TrackersManager.INSTANCE.trackEvent("error_invitation_list", null);
					}
				}
		).enqueue();
	}
	
	
	//global method to call when populating contact list
	private void populateContactList(String filter) {
		// The new list must exist before the adapter and the task are built, because both receive
		// it.
		contacts = new ArrayList<Contact>();
		contactAdapter = getAdapter();
		getListView().setAdapter(contactAdapter);
        // Only this first task is kept in contactsTask; tasks started from onLoadMore are not
        // stored, so onPause deals only with this one.
        contactsTask = getRetrieveContactsTask();
		contactsTask.execute(filter);
	}

    protected RetrieveContactsTask getRetrieveContactsTask(){
        return new RetrieveContactsTask(this, contacts, contactAdapter, yesgraph);
    }

    protected ContactListAdapter2 getAdapter(){
        return new ContactListAdapter2(contacts, getActivity(), true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes this task's progress dialog if it is still showing when the fragment pauses.
        ProgressDialog dialog = contactsTask.getProgressDialog();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // drop the task's reference to the dialog
        contactsTask.setProgressDialog(null);
    }

	// Flag handed to the contact retrieval task
	public void setYesgraph(Boolean value) {
		// Must be called before onCreateView to affect the first load, because the flag is read
		// when each task is created.
		yesgraph = value;
	}

}
