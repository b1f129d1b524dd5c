package com.ralmeto.adoosapp.sync;

import android.content.Context;
import android.net.Uri;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.utils.PreferencesManager;

import java.util.Map;

/**
 * Builds the backend API URLs. The base URL is a setting: pref "apiProd" (developer menu) picks
 * the prod or the dev entry, and each entry is read from the preferences file PREFS (keys
 * PREF_PROD_URL, PREF_DEV_URL), defaulting to the string resources api_url_prod / api_url_dev.
 * The geocoding service, the photo host and the static maps have their base URLs in PREFS too.
 * PREFS is kept apart from the user preferences, so a log out does not reset it.
 */
public enum RalmetoUrls {
    INSTANCE;

    public static final String PREFS = "api_urls";
    public static final String PREF_PROD_URL = "apiUrlProd";
    public static final String PREF_DEV_URL = "apiUrlDev";
    public static final String PREF_GEOCODING_URL = "geocodingUrl";
    public static final String PREF_PHOTOS_URL = "photosUrl";
    public static final String PREF_STATIC_MAPS_URL = "staticMapsUrl";

    public String getBaseAPIUrl() {
        return PreferencesManager.INSTANCE.read().getBoolean("apiProd", true)
                ? setting(PREF_PROD_URL, R.string.api_url_prod)
                : setting(PREF_DEV_URL, R.string.api_url_dev);
    }

    /** Base URL of the geocoding service: setting PREF_GEOCODING_URL, default geocoding_url. */
    public String getGeocodingBaseUrl() {
        return setting(PREF_GEOCODING_URL, R.string.geocoding_url);
    }

    /** Base URL of the host of the static icons and photo directories: setting PREF_PHOTOS_URL, default photos_url. */
    public String getPhotosBaseUrl() {
        return setting(PREF_PHOTOS_URL, R.string.photos_url);
    }

    /** Base URL of the static map images: setting PREF_STATIC_MAPS_URL, default static_maps_url. */
    public String getStaticMapsBaseUrl() {
        return setting(PREF_STATIC_MAPS_URL, R.string.static_maps_url);
    }

    private String setting(String key, int defaultUrl) {
        Context context = RalmetoApplication.getContext();
        String url = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, context.getString(defaultUrl));
        return url.endsWith("/") ? url : url + "/";
    }

    private String api(String path) {
        return getBaseAPIUrl() + path;
    }

    private static String encode(String value) {
        return Uri.encode(value == null ? "" : value);
    }

    /** Appends the params to the url as its query string (null values are left out). */
    public String loadParams(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() == null) continue;
                builder.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
                separator = '&';
            }
        }
        return builder.toString();
    }

    // Items
    public String getItemsUrl() { return api("items"); }
    public String getItemsUrl(String itemId) { return api("items/" + encode(itemId)); }
    public String getItemFlagUrl(String itemId) { return api("items/" + encode(itemId) + "/flag"); }
    public String getPhoneUrl(String itemId) { return api("items/" + encode(itemId) + "/phone"); }
    public String getSendItemUrl() { return api("items/send"); }
    public String getSearchPostListUrl(Map<String, String> query) { return loadParams(api("items/search"), query); }
    public String getSocialSearchPostListUrl(Map<String, String> query) { return loadParams(api("items/social"), query); }
    public String getFavUrl() { return api("users/me/favourites"); }
    public String getFavUrl(String itemId) { return api("users/me/favourites/" + encode(itemId)); }
    public String getCollectionsUrl(int collectionId) { return api("collections/" + collectionId); }
    public String getLandingUrl(String uri) { return api("landing?url=" + encode(uri)); }

    // Users
    public String getUserMe() { return api("users/me"); }
    public String getUserMeAvatar() { return api("users/me/avatar"); }
    public String getUserUrl(String userId) { return api("users/" + encode(userId)); }
    public String getUserLoginUrl() { return api("users/login"); }
    public String getCreateGuestUserUrl() { return api("users/guest"); }
    public String getAutoLoginUrl() { return api("users/autologin"); }
    public String getAutoLoginTokenUrl() { return api("users/me/autologintoken"); }
    public String getFollowUrl(String userId) { return api("users/" + encode(userId) + "/follow"); }
    public String getUnfollowUrl(String userId) { return api("users/" + encode(userId) + "/unfollow"); }
    public String getFollowingUrl() { return api("users/me/following"); }
    public String getUserBlockUrl(String userId) { return api("users/" + encode(userId) + "/block"); }
    public String getUserUnblockUrl(String userId) { return api("users/" + encode(userId) + "/unblock"); }
    public String getUsersBlockedURL() { return api("users/me/blocked"); }
    public String getUserFlagUrl(String userId) { return api("users/" + encode(userId) + "/flag"); }
    public String getSearchUsersUrl() { return api("users/search"); }
    public String getRecommendedUsersUrl() { return api("users/recommended"); }
    public String getSuggestedFriendsUrl() { return api("users/suggested"); }
    public String getPhoneVerificationUrl() { return api("users/me/phone/verification"); }
    public String getMyBalanceUrl() { return api("users/me/balance"); }

    // Likes and offers
    public String getLikesUrl() { return api("likes"); }
    public String getLikesUrl(String likeId) { return api("likes/" + encode(likeId)); }
    public String getMyLikesUrl() { return api("users/me/likes"); }
    public String getReceivedLikesUrl() { return api("users/me/likes/received"); }
    public String getDeleteLikeUrl(String likeId) { return api("likes/" + encode(likeId)); }
    public String getCounterOfferUrl(String likeId) { return api("likes/" + encode(likeId) + "/counteroffer"); }

    // Conversations
    public String getConversationsUrl() { return api("conversations"); }
    public String getConversationUrl(String conversationId) { return api("conversations/" + encode(conversationId)); }
    public String getLayerIdentityTokenUrl() { return api("layer/identity"); }

    // Searches
    public String getSearchesUrl() { return api("searches"); }
    public String getSearchTrackUrl() { return api("searches/track"); }
    public String getAutocompleteUrl() { return api("autocomplete"); }
    public String getPlacesApiAddressUrl(String input) { return api("places/autocomplete?input=" + encode(input)); }

    // Payments, invitations, groups, pages
    public String getPaymentsUrl() { return api("payments"); }
    public String getInvitationsUrl() { return api("invitations"); }
    public String getFBGroupsUrl() { return api("fbgroups"); }
    public String getFBGroupsUrl(double latitude, double longitude) {
        return api("fbgroups?latitude=" + latitude + "&longitude=" + longitude);
    }
    public String getFBGroupShareUrl() { return api("fbgroups/share"); }
    public String getNotificationsPagesUrl(String pageId) { return api("pages/" + encode(pageId)); }
}
