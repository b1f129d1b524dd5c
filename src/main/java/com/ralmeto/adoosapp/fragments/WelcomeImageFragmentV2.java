/*
 * Renders one page of the welcome flow from values packed into its arguments: title, image, button
 * text and its position among the pages. The first page can also show the logo and Facebook and
 * Google sign-in buttons, which launch login activities for a result. When either login returns
 * anything other than cancelled, the buttons hide and the host activity is told to move to the
 * next page.
 */
package com.ralmeto.adoosapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.FacebookLoginActivity;
import com.ralmeto.adoosapp.activities.GoogleLoginActivity;
import com.ralmeto.adoosapp.activities.WelcomeActivityV2;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;

public class WelcomeImageFragmentV2 extends Fragment {

    private static final String TAG = "WelcomeImageFragment";
    /**
     * Request codes that tie results in onActivityResult back to the Facebook (21) and Google (22)
     * login screens.
     */
    private final int FB_LOGIN_REQ_CODE = 21;
    private final int GOOGLE_LOGIN_REQ_CODE = 22;

    private String title;
    private String content;
    private String buttonText;
    private int imageRes;
    private int position;

    private View fragmentView;

    /**
     * The values go into arguments rather than fields, so they survive when the system recreates
     * the fragment.
     */
    public static WelcomeImageFragmentV2 newInstance(String title, String content, int imageRes, String buttonText, int position) {
        WelcomeImageFragmentV2 f = new WelcomeImageFragmentV2();
        Bundle b = new Bundle();
        b.putString("title",title);
        b.putString("content",content);
        b.putInt("imageRes",imageRes);
        b.putString("buttonText",buttonText);
        b.putInt("position",position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before the views are filled, since every value set below comes from the fields
        // it reads.
        loadInfo();
        fragmentView = inflater.inflate(R.layout.fragment_welcomeviewv2, container, false);

        fragmentView.findViewById(R.id.welcome_facebook_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), FacebookLoginActivity.class), FB_LOGIN_REQ_CODE);
            }
        });

        fragmentView.findViewById(R.id.welcome_gmail_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), GoogleLoginActivity.class), GOOGLE_LOGIN_REQ_CODE);
            }
        });

        // Position 0 is the first page. It shows the logo and is the only page that can show login
        // buttons, while later pages center the title.
        if(position == 0) {
            fragmentView.findViewById(R.id.ralmeto_logo_welcome).setVisibility(View.VISIBLE);
        }

        ((TextView) fragmentView.findViewById(R.id.welcome_title)).setText(title);

        if(position>0){
            ((TextView) fragmentView.findViewById(R.id.welcome_title)).setGravity(Gravity.CENTER);
        }

        ((Button) fragmentView.findViewById(R.id.next_button)).setText(buttonText);
        ((ImageView) fragmentView.findViewById(R.id.welcome_image)).setImageResource(imageRes);

        // Login buttons appear only when all three hold: no user is logged in, the "welcomeLogin"
        // preference is true (false when absent), and this is the first page.
        if (!RalmetoLoginManager.INSTANCE.isUserLogged() && PreferencesManager.INSTANCE.read().getBoolean("welcomeLogin",false) && position == 0) {
            fragmentView.findViewById(R.id.welcome_loginbuttons_layout).setVisibility(View.VISIBLE);
            Log.d(TAG, "El usuario no esta loggeado. Se muestran los botones de login en la primer screen del welcome.");
        }

        return fragmentView;
    }

    private void loadInfo(){
        // Missing int keys fall back to 0, which makes the page behave as the first page.
        position = getArguments().getInt("position",0);
        title = getArguments().getString("title");
        content = getArguments().getString("content");
        imageRes = getArguments().getInt("imageRes", 0);
        buttonText = getArguments().getString("buttonText");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED from either login screen counts as done. The
        // buttons hide and the host moves to position + 1, so the host must be a
        // WelcomeActivityV2.
        if(resultCode != Activity.RESULT_CANCELED && (requestCode == FB_LOGIN_REQ_CODE || requestCode == GOOGLE_LOGIN_REQ_CODE)){
            fragmentView.findViewById(R.id.welcome_loginbuttons_layout)
                    .setVisibility(View.GONE);
            ((WelcomeActivityV2) getActivity()).move(position + 1);
        }
    }
}
