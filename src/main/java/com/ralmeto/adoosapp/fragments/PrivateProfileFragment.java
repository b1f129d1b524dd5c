/*
 * Builds a single-page private profile from the logged-in user held by RalmetoLoginManager:
 * avatar, name and item, follower and following counts, plus the app version and buttons for edit,
 * settings, help and phone verification. A stored preference decides whether the balance row
 * appears. When it is on, a GET request fetches the balance and shows the USD amount. The host
 * activity must be an AppCompatActivity, because its action bar is replaced with this layout's
 * toolbar.
 */
package com.ralmeto.adoosapp.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.EditProfileActivity;
import com.ralmeto.adoosapp.activities.SettingsNewActivity;
import com.ralmeto.adoosapp.models.Balance;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendesk.sdk.support.SupportActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-page private profile. It shows the user data held by RalmetoLoginManager, the app version
 * and the navigation options. When escrow is enabled it also shows the USD balance.
 */
@Deprecated
public class PrivateProfileFragment extends Fragment {

    /**
     * Filled from the "EscrowVisibility" preference in onCreateView and false by default, so the
     * balance stays hidden unless the flag is stored as true.
     */
    private boolean isEscrowVisible = false;

    private Toolbar toolbar;
    private View rootView;
    private View balanceView;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without this call, onCreateOptionsMenu is never invoked and the action bar would keep
        // its default home icon and title.
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.fragment_private_profile, container, false);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.M7GKDC);


        balanceView = rootView.findViewById(R.id.user_balance_layout);
        // Must be read before loadUserData, which uses it to decide between hiding the balance row
        // and requesting it.
        isEscrowVisible = PreferencesManager.INSTANCE.read().getBoolean("EscrowVisibility", false);

        loadUserData();
        setVersion();
        setListeners();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void loadUserData() {
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.user_default_avatar)
                .build();
        // The same photo URL feeds both the round picture and the background. The default avatar
        // is shown while each one loads.
        ImageLoader.getInstance().displayImage(RalmetoLoginManager.INSTANCE.getUser().getPhotoUrl(),
                (ImageView) rootView.findViewById(R.id.user_pic), displayOptions);
        ImageLoader.getInstance().displayImage(RalmetoLoginManager.INSTANCE.getUser().getPhotoUrl(),
                (ImageView) rootView.findViewById(R.id.userpic_background), displayOptions);

        ((TextView) rootView.findViewById(R.id.user_name)).setText(RalmetoLoginManager.INSTANCE.getUser().getCompleteName());

        ((TextView) rootView.findViewById(R.id.items_count)).setText(String.valueOf(RalmetoLoginManager.INSTANCE.getUser().getItemsCount()));
        ((TextView) rootView.findViewById(R.id.followers_count)).setText(String.valueOf(RalmetoLoginManager.INSTANCE.getUser().getNumberOfFollowers()));
        ((TextView) rootView.findViewById(R.id.following_count)).setText(String.valueOf(RalmetoLoginManager.INSTANCE.getUser().getNumberOfFollowings()));

        // When escrow is off, the whole balance layout is removed from the view and no network
        // request is made.
        if(!isEscrowVisible){
            balanceView.setVisibility(View.GONE);
        } else { // Pull balance only if Escrow is enabled
            loadBalance();
        }
    }

    private void setVersion() {
        try {
            // The versionName comes from the package manager for this package. If the lookup
            // fails, the trace is printed and the version text keeps its layout default.
            String appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            TextView versionView = (TextView) rootView.findViewById(R.id.app_version);
            // The version sits between a fixed prefix and the suffix " Release", so versionName
            // 2.3 ends with "v2.3 Release".
            versionView.setText("Selio v"+appVersion+" Release");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    private void setListeners() {
        rootView.findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Go to profile edit.
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.settings_option).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Go to settings
                Intent intent = new Intent(getActivity(), SettingsNewActivity.class);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.help_option).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Open ZenDesk
                new SupportActivity.Builder().show(getActivity());

            }
        });

        rootView.findViewById(R.id.phone_verification_option).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // Phone Verification Dialog
                new AccountVerificationDialog().show(getChildFragmentManager(), AccountVerificationDialog.class.getSimpleName());

            }
        });
    }

    private void loadBalance() {
        // The request is built with the balance URL and two callbacks, and sent with enqueue. Only
        // the callbacks below touch the view.
        new RequestBuilder( Request.Method.GET, RalmetoUrls.INSTANCE.getMyBalanceUrl(),
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject response) {
                        Log.d(PrivateProfileFragment.class.getSimpleName(), response.toString());

                        try {
                            // The "balance" object is turned back into a string and parsed again
                            // with Gson into Balance. If the key is missing, a JSONException is
                            // caught below and the view is left as it was.
                            String json = response.getJSONObject("balance").toString();
                            Gson gson = new Gson();
                            JsonElement element = new JsonParser().parse(json);


                            Balance userBalance = gson.fromJson(element, Balance.class);

                            // A null result leaves the balance text untouched and hidden.
                            if (userBalance == null) {
                                return;
                            }

                            // Stays 0.0 when no entry has the currency "USD", so the view then
                            // shows "0.0 USD".
                            Float balanceUSD = 0.0f;
                            // The loop does not stop at a match, so with several USD entries the
                            // last one wins. For totals [EUR 5.0, USD 12.5], the text becomes
                            // "12.5 USD".
                            for (Balance.BalanceByCurrency balanceByCurrency : userBalance.getTotal()) {
                                if (balanceByCurrency.getCurrency().equals("USD")) {
                                    balanceUSD = balanceByCurrency.getAmount();
                                }
                            }

                            TextView userBalance2 = (TextView) rootView.findViewById(R.id.user_balance);
                            userBalance2.setText(balanceUSD.toString() + " USD");
                            userBalance2.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                Log.e(PrivateProfileFragment.class.getSimpleName(), String.valueOf(error.getMessage()));
                // Only the balance TextView is hidden here. The surrounding balance layout stays
                // visible.
                rootView.findViewById(R.id.user_balance).setVisibility(View.GONE);
            }
        }).enqueue();
    }

}
