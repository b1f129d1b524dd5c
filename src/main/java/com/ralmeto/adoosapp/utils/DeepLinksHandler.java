/*
 * Turns an incoming deep-link URI into an Intent for the matching screen, keyed mostly on the URI
 * host and, for some hosts, on the first path segment. getIntentFromURI first records UTM campaign
 * data through saveSource, then picks a target activity and extras; any unmatched or null result
 * falls back to MainActivity and gets the same task flags. Some hosts ("likes" with an id, and
 * landing URLs handled by handleLandingUrls) fire an asynchronous request whose callback starts an
 * activity itself. checkFacebookAppLink feeds a deferred Facebook app link into the same routine.
 * Every activity is started from the application context.
 */
package com.ralmeto.adoosapp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.activities.CollectionsLandingActivity;
import com.ralmeto.adoosapp.activities.CounterOfferActivity;
import com.ralmeto.adoosapp.activities.DisplayAdActivity;
import com.ralmeto.adoosapp.activities.DisplayMyAdVintageActivity;
import com.ralmeto.adoosapp.activities.FollowFriendsFromFacebookActivity;
import com.ralmeto.adoosapp.activities.LayerChatActivity;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.activities.MessagesLikesTabActivity;
import com.ralmeto.adoosapp.activities.MyAdsActivity;
import com.ralmeto.adoosapp.activities.MyFavsActivity;
import com.ralmeto.adoosapp.activities.NewPostAdActivity;
import com.ralmeto.adoosapp.activities.NewsfeedActivity;
import com.ralmeto.adoosapp.activities.NotificationsWithHTMLActivity;
import com.ralmeto.adoosapp.activities.PublicProfileActivity;
import com.ralmeto.adoosapp.activities.RecommendedUsersActivity;
import com.ralmeto.adoosapp.activities.ReferredSignedUpActivity;
import com.ralmeto.adoosapp.activities.SavedSearchActivity;
import com.ralmeto.adoosapp.activities.SearchFriendsActivity;
import com.ralmeto.adoosapp.activities.ShareInGroupsActivity;
import com.ralmeto.adoosapp.activities.SocialSearchActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.models.Like;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.applinks.AppLinkData;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinksHandler {

    /**
     * Used both as the "bannersell" host value and as the preference key set to true when that
     * host is opened.
     */
    public static final String BANNERSELL = "bannersell";
    /**
     * Holds the application context, not the caller's, so the handler can outlive any activity;
     * activities started from it need FLAG_ACTIVITY_NEW_TASK, which every started or returned
     * intent here gets.
     */
    private Context context;

    public DeepLinksHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns null only for "likes" with an id segment, where the screen is started later by the
     * request callback; callers must check for null before starting it.
     */
    public Intent getIntentFromURI(Uri uri) {

        Intent intent;

        String action = uri.getHost();
        Log.d("DeepLink Action: ", action);

        //Analitycs. Store info about deep link.
        saveSource(uri);


        switch (action) {

            case "main":

                intent = getDefaultIntent();
                break;

            case "posting":
            case "postinghome":

                // Opens MainActivity and asks it, through the "openInPostAd" extra, to start in
                // the posting flow; both posting hosts share this branch.
                intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("openInPostAd", true);
                break;

            case "signup":

                // A logged-in user is logged out first, so the login screen is shown for a fresh
                // account.
                if (RalmetoLoginManager.INSTANCE.isUserLogged()) {
                    RalmetoLoginManager.INSTANCE.logOut(context);
                }

                intent = new Intent(context, RalmetoLoginActivity.class);

                break;

            case "invitefriend":

                intent = new Intent(context, SearchFriendsActivity.class);
                break;

            case "onboarding":

                // "onboardingLaunch" tells the post-ad screen it was opened from onboarding rather
                // than from the app's own menus.
                intent = new Intent(context, NewPostAdActivity.class);
                intent.putExtra("onboardingLaunch", true);
                break;


            case "myads":

                intent = new Intent(context, MyAdsActivity.class);

                break;

            case "favourites":

                intent = new Intent(context, MyFavsActivity.class);

                break;

            case "following":

                intent = new Intent(context, SocialSearchActivity.class);
                break;

            case "followfriendsfacebook":

                intent = new Intent(context, FollowFriendsFromFacebookActivity.class);
                break;

            case "recommendedusers":

                intent = new Intent(context, RecommendedUsersActivity.class);
                break;

            case "searchcontacts":

                intent = new Intent(context, SearchFriendsActivity.class);
                break;

            case BANNERSELL:
                // commit() writes synchronously, so the flag is stored before MainActivity is
                // started and can read it.
                PreferencesManager.INSTANCE.edit().putBoolean(BANNERSELL, true).commit();
                intent = getDefaultIntent();
                break;

            case "newsfeed":

                intent = new Intent(context, NewsfeedActivity.class);

                break;

            case "likes":
                // With no path segment the likes tab opens at the buyers tab; with a segment, that
                // segment is the like id to fetch.
                if (uri.getPathSegments().size() == 0) {
                    intent = new Intent(context, MessagesLikesTabActivity.class);
                    intent.putExtra("tab_id", MessagesLikesTabActivity.BUYERS_TAB_ID);
                } else {
                    String id = uri.getPathSegments().get(0);
                    // Fetches the like, stores it as the only entry in LikesManager, then starts
                    // CounterOfferActivity from the callback; on a request error nothing opens.
                    new RequestBuilder(
                            Request.Method.GET,
                            RalmetoUrls.INSTANCE.getLikesUrl(id),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Like like = new Gson().fromJson(new JsonParser().parse(response.toString()), Like.class);
                                    LikesManager.getInstance().setLikes(Collections.singletonList(like));
                                    Intent intentLike = new Intent(context, CounterOfferActivity.class);
                                    intentLike.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intentLike.putExtra("like", like);
                                    context.startActivity(intentLike);
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }).enqueue();
                    // Returning here skips the MainActivity fallback below, so no screen opens
                    // until the response arrives.
                    return null;
                }
                break;

            case "com.ralmeto.adoosapp": {
                Log.d("deeplink", "android app " + uri.toString().replace("android-app://com.ralmeto.adoosapp/https:/", "https://").replace("android-app://com.ralmeto.adoosapp/https/", "https://"));
                String rebuilt = uri.toString().replace("android-app://com.ralmeto.adoosapp/https:/", "https://").replace("android-app://com.ralmeto.adoosapp/https/", "https://");
                // If neither prefix matched, the string is unchanged and recursing would loop
                // forever on the same host, so MainActivity opens instead.
                if (rebuilt.equals(uri.toString())) {
                    intent = getDefaultIntent();
                    break;
                }
                // The recursive call runs saveSource again on the rebuilt URI, so the deep-link
                // event is tracked a second time.
                return getIntentFromURI(Uri.parse(rebuilt));
            }

            default:
                if (uri.getPathSegments() != null) {
                    if (uri.getPathSegments().size() == 0) {
                        // A host not matched above with no path segment is left null and replaced
                        // by MainActivity at the end.
                        intent = null;
                    } else {
                        // Only the first segment is used as the parameter for most hosts; e.g.
                        // "post/555" gives param "555".
                        String param = uri.getPathSegments().get(0);
                        Log.d("DeepLink Path 1: ", param);
                        switch (action) {

                            case "conversation":
                                intent = new Intent(context, LayerChatActivity.class);
                                intent.putExtra("conversation_id", "layer:///conversations/" + param);
                                break;

                            case "post":
                            case "item":
                            case "contact":
                                intent = new Intent(context, DisplayAdActivity.class);
                                intent.putExtra("postId", param);
                                intent.putExtra("deeplink", true);
                                // The "contact" host opens the same ad screen as "post" and
                                // "item", with the extra asking it to open the contact dialog.
                                if (action.equals("contact")) {
                                    intent.putExtra("openContactDialog", true);
                                }
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                // Returns early with its own flags, so the fallback and the shared
                                // setFlags at the end are skipped.
                                return intent;

                            case "ownitem":
                                intent = new Intent(context, DisplayMyAdVintageActivity.class);
                                // "ralmeto_preload" and "ad_id" are the extras this screen reads
                                // for the user's own ad.
                                intent.putExtra("ralmeto_preload", true);
                                intent.putExtra("ad_id", param);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                return intent;

                            case "list":

                                intent = new Intent(context, MainActivity.class);
                                // ACTION_SEARCH with a "query" extra makes MainActivity run a
                                // search for the segment text.
                                intent.setAction(Intent.ACTION_SEARCH);
                                intent.putExtra("query", param);

                                break;

                            case "listcategory":

                                // Only MainActivity is opened here; Integer.parseInt below throws
                                // NumberFormatException when the segment is not numeric.
                                intent = new Intent(context, MainActivity.class);
                                if (TaxonomiesManager.INSTANCE.findTaxonomy(Integer.parseInt(param)).inheritatesFrom(6) ||
                                        !TaxonomiesManager.INSTANCE.findTaxonomy(Integer.parseInt(param)).inheritatesFrom(8)) {
                                }

                                break;

                            case "collection":
                            case "collections":

                                intent = new Intent(context, CollectionsLandingActivity.class);
                                intent.putExtra(CollectionsLandingActivity.COLLECTION_ID, param);

                                break;

                            case "page":

                                intent = new Intent(context, NotificationsWithHTMLActivity.class);
                                intent.putExtra("page_id", param);

                                break;

                            case "user":

                                intent = new Intent(context, PublicProfileActivity.class);
                                intent.putExtra("user_id", param);

                                break;

                            case "referredSignedUp":

                                intent = new Intent(context, ReferredSignedUpActivity.class);
                                // Integer.valueOf throws NumberFormatException for a non-numeric
                                // segment, so this host needs a numeric user id.
                                intent.putExtra("userNumericId", Integer.valueOf(param));

                                break;

                            case "savedsearch":

                                intent = new Intent(context, SavedSearchActivity.class);
                                // The saved search id and the saved flag are passed together in
                                // one Bundle.
                                Bundle b = new Bundle();
                                b.putString("searchId", param);
                                b.putBoolean("searchIsSaved", true);
                                intent.putExtras(b);

                                break;

                            case "sharegroup":

                                intent = new Intent(context, ShareInGroupsActivity.class);
                                intent.putExtra("itemIdToShare", param);

                                break;

                            case "promohome":

                                // Only an "invite" segment sets the banner flag; apply() writes it
                                // asynchronously.
                                if (param.equals("invite")) {
                                    PreferencesManager.INSTANCE.edit().putBoolean("showInviteBanner", true).apply();
                                }

                            // With no break above, "promohome" also runs this check, e.g.
                            // "promohome/invite" compares "invite" with "item", gets null, and
                            // ends on MainActivity.
                            case "selio.com":
                                // For "selio.com/item/42", segment 0 is "item" and segment 1,
                                // "42", is the post id, so an "item" link needs two segments.
                                if (uri.getPathSegments().get(0).equals("item")) {
                                    intent = new Intent(context, DisplayAdActivity.class);
                                    intent.putExtra("postId", uri.getPathSegments().get(1));
                                } else {
                                    intent = null;
                                }
                                break;

                            case "pt.selio.com":
                            case "ar.selio.com":
                            case "cl.selio.com":
                            case "es.selio.com":
                            case "it.selio.com":
                            case "www.selio.com":
                                // handleLandingUrls assigns an intent on every branch, so setFlags
                                // here never receives null.
                                intent = handleLandingUrls(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                return intent;

                            default:

                                // Any other host containing "www" is treated as an ad link whose
                                // id is the first run of digits in the whole URI string.
                                if (action.contains("www")) {
                                    String dataList = uri.toString();
                                    Pattern emailRegex =
                                            Pattern.compile("(\\D+)(\\d+)(.*)");
                                    Matcher regexMatcher = emailRegex.matcher(dataList);
                                    if (regexMatcher.find()) {
                                        intent = new Intent(context, DisplayAdActivity.class);
                                        intent.putExtra("postId", regexMatcher.group(2));
                                        break;
                                    } else {
                                        // No digits in the URI means no match; the null intent
                                        // becomes MainActivity at the end.
                                        intent = null;
                                    }
                                }  else {
                                    intent = getDefaultIntent();
                                }
                        }
                    }
                } else {
                    intent = null;
                }
        }

        // Every path that falls through the switch without an intent ends on the main screen.
        if (intent == null) {
            intent = getDefaultIntent();
        }
        // setFlags replaces any flags set earlier; NEW_TASK lets the intent start from the
        // application context, and CLEAR_TOP with SINGLE_TOP reuses an existing instance of the
        // target instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;

    }

    /**
     * Stores the UTM parameters only when utm_source is present and always tracks a
     * "deepLinkOpened" event carrying the source.
     */
    private void saveSource(Uri uri) {
        String source, content, term, campaign, medium;
        source = uri.getQueryParameter("utm_source");
        content = uri.getQueryParameter("utm_content");
        term = uri.getQueryParameter("utm_term");
        campaign = uri.getQueryParameter("utm_campaign");
        medium = uri.getQueryParameter("utm_medium");
        // All five keys are written together so values from an older link are not mixed with new
        // ones; the other four may be null when the URI lacks them.
        if (source != null) {
            Log.d("DeepLink Source: ", source);
            PreferencesManager.INSTANCE.edit().putString("utm_source", source).commit();
            PreferencesManager.INSTANCE.edit().putString("utm_content", content).commit();
            PreferencesManager.INSTANCE.edit().putString("utm_term", term).commit();
            PreferencesManager.INSTANCE.edit().putString("utm_campaign", campaign).commit();
            PreferencesManager.INSTANCE.edit().putString("utm_medium", medium).commit();
        } else {
            // An empty source marks a link without campaign data in the tracked event.
            source = "";
        }
        Map<String, String> params = new HashMap<>();
        params.put("utm_source", source);
        TrackersManager.INSTANCE.trackEvent("deepLinkOpened", params);

    }

    /**
     * Asks the Facebook SDK for a deferred app link saved for this install and, if one is found,
     * routes its target URI through getIntentFromURI.
     */
    public void checkFacebookAppLink() {
        AppLinkData.fetchDeferredAppLinkData(context,
                context.getString(R.string.facebook_app_id),
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData != null) {
                            try {
                                Log.d("DeferredAppLink", "Trying to open deep link");
                                // Exceptions from routing, such as a missing host or a non-numeric
                                // id, are caught below so the SDK callback does not crash the app.
                                Intent intent = getIntentFromURI(appLinkData.getTargetUri());
                                // Null is returned for the "likes" request case, where the
                                // callback opens the screen itself.
                                if (intent != null) {
                                    context.startActivity(intent);
                                }
                            } catch (Exception e) {
                                Log.e("DeferredAppLink", "Error Deferred deep link");
                                e.printStackTrace();
                            }
                        } else {
                            Log.d("DeferredAppLink", "No Deferred deep link");
                        }
                    }
                }
        );
    }

    /**
     * Returns a MainActivity intent with no flags; callers add the task flags themselves.
     */
    @NonNull
    private Intent getDefaultIntent() {
        Intent intent = new Intent(context, MainActivity.class);
        return intent;
    }

    /**
     * Routes web landing URLs by the first path segment: "item", "user" and "conversations" read
     * the id from the second segment; anything else queries the landing endpoint with the full
     * URI.
     */
    private Intent handleLandingUrls(Uri uri) {
        String action = uri.getHost();
        String param = uri.getPathSegments().get(0);
        // Every branch below assigns a non-null intent, which the caller relies on.
        Intent intent = null;
        if (param.equals("item")) {
            intent = new Intent(context, DisplayAdActivity.class);
            intent.putExtra("postId",  uri.getPathSegments().get(1));
            intent.putExtra("search_item_category", true);
            intent.putExtra("deeplink", true);
            if (action.equals("contact")) {
                intent.putExtra("contact", true);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        } else if (param.equals("user")){
            intent = new Intent(context, PublicProfileActivity.class);
            intent.putExtra("user_id", uri.getPathSegments().get(1));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (param.equals("conversations")) {
            intent = new Intent(context, LayerChatActivity.class);
            // Unlike the other branches no flags are set here; the caller sets them on return.
            intent.putExtra("conversation_id", "layer:///conversations/" + uri.getPathSegments().get(1));
        } else {
            // The landing data is parsed but not used yet; the main screen is opened.
            new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getLandingUrl(uri.toString()),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Map<String, String> map = new HashMap<>();
                            try {
                                map.put("query", response.getString("query"));
                                map.put("taxonomyID", response.getString("category"));
                                // The range id is fixed rather than read from the response.
                                map.put("rangeID", "1000000");
                                map.put("CountryID", response.getString("country"));
                                map.put("CityName", response.getString("locality"));
                                map.put("RegionName", response.getString("administrativeAreaLevel1"));
                                map.put("SubregionName", response.getString("administrativeAreaLevel2"));
                                map.put("Title", response.getString("title"));
                                map.put("Description", response.getString("description"));
                            } catch (JSONException e) {
                                Log.e(DeepLinksHandler.class.getSimpleName(), "Landing intent: JSON Exception");
                                e.printStackTrace();
                            }
                            Intent listIntent = new Intent(context, MainActivity.class);
                            listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(listIntent);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only a log line is written; the screen already opened from the
                    // returned default intent stays.
                    Log.e(DeepLinksHandler.class.getSimpleName(), "Landing intent: error");
                }
            }).enqueue();
            intent = getDefaultIntent();
        }
        return intent;
    }
}
