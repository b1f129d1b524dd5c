/*
 * Defines the string keys that callers pass to trackEvent, plus one factory per service that maps
 * a subset of those keys to the TrackerEvent sent to that service. Each factory builds a new
 * HashMap on every call, so trackers built from separate calls do not share a map. A tracker
 * consults only its own map, through getAnalyticEventToTrack, so a key absent from that map is
 * dropped without notice. The same key can therefore reach one service, several or none, and under
 * a different outgoing name for each.
 */
package com.ralmeto.adoosapp.analytics;

import java.util.HashMap;
import java.util.Map;

public class RalmetoAnalyticsEvents {

    /**
     * Values in this first group are mixed-case phrases with spaces. A caller must pass exactly
     * this text, because keys are matched by String equality, not by constant name.
     */
    public final static String PURCHASE_START = "Purchase Start";
    public final static String PURCHASE_SUCCESS = "Purchase Success";
    public final static String POSTING_PAGE = "Posting Page";
    public final static String HOME_LIST = "Home List";
    public final static String GENERAL_LIST = "General List";
    public final static String FRIDAYS_FINDS = "Fridays Finds";

    public final static String SEARCH_CATEGORY_LIST = "Search Category List";
    public final static String CATEGORY_LIST = "Category List";
    /**
     * BOOST holds "Boost", which is a key distinct from BOOST_START's "boostStart"; HashMap lookup
     * is exact in text and case, so near matches never stand in for each other.
     */
    public final static String BOOST = "Boost";
    public final static String SHARE_APP = "Share App";
    public final static String POST_REPORT = "Post Report";
    public final static String POST_DELETE = "Post Delete";


    //Share
    public final static String INVITE_FRIEND_PAGE = "Invite Friend Page";
    /**
     * Keys differ by their full text, so "Invite Friend Page" never matches an entry filed under
     * "Invite Friend".
     */
    public final static String INVITE_FRIEND = "Invite Friend";

    /**
     * These keys switch to lowercase snake_case, unlike the phrase-style keys above; each value is
     * matched only as a whole string, so the style carries no meaning for lookup.
     */
    public final static String INVITE_FACEBOOK = "invite_facebook";
    public final static String INVITE_SOCIAL = "invite_social";
    public final static String INVITE_VIP = "invite_vip";

    // LOGIN
    public final static String EMAIL_LOGIN = "email_login";
    public final static String FACEBOOK_LOGIN = "facebook_login";
    /**
     * LOGIN_KAHUNA holds "login", while LOGIN further down holds "Log In". They are different
     * keys, so an entry added for one is not found through the other.
     */
    public final static String LOGIN_KAHUNA = "login";
    public final static String REGISTRATION = "registration";
    public final static String SIGNUP = "signup";
    public final static String GOOGLE_LOGIN = "google_login";
    public final static String ACCOUNTKIT_LOGIN = "accountkit_login";
    /**
     * googleAnalyticsTrackerEvents files its "Registration" entry under this key, not under
     * REGISTRATION's "registration".
     */
    public final static String CREATE_USER = "create_user"; //TAMBIEN SE USA POR GOOGLE


    public final static String SEARCH = "search";
    public final static String TAB = "tab"; //DEL AMPLITUDE TRACKETRS
    public final static String VIEW_ITEM = "view_item";
    /**
     * Values switch to camelCase from here; the Amplitude map sends this one unchanged as
     * "nextItem".
     */
    public final static String NEXT_ITEM = "nextItem";
    public final static String CONVERSATION_CONNECT = "conversation_connect";
    public final static String BOOST_START = "boostStart";
    /**
     * BOOST_START_FB is the key the Facebook factory uses, yet it sends the name "boostStart",
     * which is the name the Amplitude and Leanplum factories send for BOOST_START. Callers
     * therefore choose which services receive the event by picking the key.
     */
    public final static String BOOST_START_FB = "boostStartFB";
    public final static String LIST_HOME = "listHome";
    public final static String POST_START = "postStart";
    public final static String MESSAGE_START = "messageStart";
    /**
     * Same pattern for messages: MESSAGE_START_FB reaches the Facebook map as "messageStart",
     * while MESSAGE_START reaches the Amplitude and Leanplum maps under that same name.
     */
    public final static String MESSAGE_START_FB = "messageStartFB";

    public final static String LIST_FOLLOW = "listFollow";
    /**
     * One key with three outgoing names: the Google Analytics and AppsFlyer maps send "Share", and
     * the Leanplum map sends lowercase "share".
     */
    public final static String SHARE = "share"; //TAMBIEN SE USA PARA LEANPLUMC NUEVO
    public final static String LIKE = "like";
    public final static String DELAY_LOGIN = "delayLogin";
    public final static String SCROLL = "scroll";
    /**
     * Listed in the Amplitude, Facebook and Leanplum maps, and sent as "userView" in each.
     */
    public final static String USER_VIEW = "userView";
    public final static String INVITE_FRIENDS_START = "inviteFriendsStart";


    public final static String INVITE = "invite";
    public final static String FAVORITE_ITEM = "favorite_item";
    public final static String POST_PREMIUM = "post_premium";
    /**
     * The suffix keeps this key apart from POST_VIEW. The Amplitude map drops it and sends
     * "postView", the name the Leanplum map sends for POST_VIEW.
     */
    public final static String POST_VIEW_AMPLITUDE = "postView [Amplitude]";
    /**
     * The Amplitude factory likewise maps this key to plain "share".
     */
    public final static String SHARE_AMPLITUDE = "share [Amplitude]";

    // CUSTOM EVENTS
    public final static String POST_NEW = "post_new";
    /**
     * Only the AdWords factory maps this key.
     */
    public final static String MESSAGE_NEW = "message_new";
    public final static String SEND_POST = "Send Post";
    /**
     * Mapped only by the Google Analytics factory, which sends it as "Favourite".
     */
    public final static String FAV_POST = "fav_post";
    public final static String UNFAV_POST = "unfav_post";
    /**
     * FOLLOW, URGENT and SUPER_SELLER appear only in the Google Analytics map, where SUPER_SELLER
     * becomes "SuperSeller".
     */
    public final static String FOLLOW = "follow";
    public final static String URGENT = "urgent";
    public final static String SUPER_SELLER = "super_seller";
    /**
     * The Amplitude map turns this key into "invite", which is the name the Leanplum map sends for
     * INVITE.
     */
    public final static String INVITE_AMPLITUDE = "inviteAmplitude";


    /**
     * Listed only in the Leanplum map.
     */
    public final static String INSTALL = "install";
    /**
     * Google Analytics maps MESSAGE, not MESSAGE_NEW, to "Message".
     */
    public final static String MESSAGE = "message";
    public final static String SHARE_FRIEND = "share_friend"; //ES DIFERENTE E INDEPENDIENTE DE SHARE
    public final static String FOLLOW_USER = "follow_user";
    public final static String START_CONVERSATION = "start_conversation";
    public final static String LIKE_POST = "like_post"; //ES DIFERENTE E INDEPENDIENTE DE LIKE
    public final static String MESSAGE_REPLY = "message_reply";
    public final static String POST_NEXT = "postNext";
    public final static String RATE_APP_START = "rateAppStart";
    public final static String RATE_APP = "rateApp";
    /**
     * PURCHASE and FEATURE_UNLOCK are mapped the same way by the Amplitude and Leanplum factories,
     * so both services receive them under the same names.
     */
    public final static String PURCHASE = "purchase";
    public final static String FEATURE_UNLOCK= "featureUnlock";
    public static final String JOIN_GROUP = "joinGroup";
    public static final String SHARE_GROUP = "shareGroup";
    public static final String EDIT_PROFILE = "edit_profile";
    public static final String SEND_FRIEND = "send_friend";
    public final static String POST_VIEW = "postView";
    public final static String LAUNCH_APP = "app_launch";
    public final static String DEEP_LINK_OPEN = "deepLinkOpened";
    public final static String SESSION = "session";
    /**
     * This holds the same text as SESSION, so both constants reach the Amplitude map's "session"
     * entry, and a map lookup cannot tell them apart.
     */
    public final static String SESSION_WITH_SOURCE = "session";
    public static final String PUSH_OPENED = "pushed_opened";
    public final static String MAKE_OFFER = "make_offer";

    // Login And Logout
    public final static String LOGIN = "Log In";
    public final static String LOGOUT = "Log Out";
    public final static String SHARE_MY_ITEM = "share_my_item";
    public final static String START_POST_ITEM = "start_post_item";
    public final static String SUCCESFUL_LOGIN = "succesful_login";
    public final static String USER_LOGOUT = "user_logout";


    // Tracking for error responses
    public final static String ERROR_SAVE_SEARCH = "error_save_search";
    public final static String ERROR_GET_SEARCH = "error_get_search";
    public final static String ERROR_DELETE_SEARCH = "error_delete_search";
    public final static String ERROR_LOGIN = "error_login";
    public final static String ERROR_INVITATION = "error_invitation";
    public final static String ERROR_INVITATION_LIST = "error_invitation_list";

    //MESSAGE FUNNEL BUTTON
    public final static String MESSAGE_FUNNEL_BUTTON = "messageFunnel1Button";
    public final static String MESSAGE_FUNNEL_REGISTER = "messageFunnel3Register";
    public final static String MESSAGE_FUNNEL_SEND = "messageFunnel2SendMessage";

    //Posting Funnel
    public final static String POSTING_FUNNEL_BUTTON_ONBOARD = "postingFunnel1ButtonOnboard";

    public final static String POSTING_FUNNEL_BUTTON_LIST = "postingFunnel1ButtonList";
    public final static String POSTING_FUNNEL_PHOTO_TAKEN = "postingFunnel2PhotoTaken";
    public final static String POSTING_FUNNEL_PHOTO_TAKEN_BUTTON = "postingFunnel2PhotoTakenButton";
    public final static String POSTING_FUNNEL_REGISTER = "postingFunnel3Register";
    public final static String POSTING_FUNNEL_PHOTO_UPLOAD = "postingFunnel4PhotoUpload";
    public final static String POSTING_FUNNEL_ADD_DESCRIPTION = "postingFunnel5AddDescription";

    //NEW POSTING PROCESS Funnel
    public final static String POST_FUNNEL_START_BUTTON = "postFunnel1Button";
    public final static String POST_FUNNEL_PHOTO_SELECTED = "postFunnel2PhotoTake";
    public final static String POST_FUNNEL_PHOTO_NEXT_STAGE = "postFunnel3PhotoNext";
    public final static String POST_FUNNEL_TITLE = "postFunnel4Title";
    public final static String POST_FUNNEL_PRICE = "postFunnel5Price";
    public final static String POST_FUNNEL_POST_BUTTON = "postFunnel6ButtonPost";
    public static final String POST_FUNNEL_REGISTER_CHOICE = "postFunnel6bRegisterChoice";
    public static final String POST_FUNNEL_REGISTER_RESULT = "postFunnel6cRegisterResult";
    public static final String POST_FUNNEL_REGISTER_AND_POST = "postFunnel7RegisterAndPost";

    //FACEBOOK REQUESTS - CONNECTION PROBLEMS
    public final static String POST_FUNNEL_FB_NO_INTERNET = "noConnectionForFBDataLoading";
    public final static String POST_FUNNEL_FB_ME_REQUEST = "noConnectionForFBMeDataLoading";

    //EXTRA SMS Verification
    public final static String SMS_BUTTON = "smsButton";
    public final static String SMS_CODE = "smsCode";

    /**
     * These two API sign-in keys are also sent unchanged by the Amplitude map.
     */
    public final static String API_SIGNIN_REQUEST = "apiSignInRequest";
    public final static String API_SIGNIN_RESULT = "apiSignInResult";

    /**
     * Trackers Initializers
     */

    public static Map<String, TrackerEvent> googleAnalyticsTrackerEvents() {

        // Builds a fresh map of eight entries. Each entry passes the outgoing name as both the
        // first and the fourth TrackerEvent argument, with empty strings between them.
        Map<String, TrackerEvent> trackerEvents = new HashMap<>();

        // Example: trackEvent(CREATE_USER, ...) on a tracker holding this map finds the entry
        // named "Registration", while trackEvent(REGISTRATION, ...) finds nothing.
        trackerEvents.put(RalmetoAnalyticsEvents.CREATE_USER, new TrackerEvent("Registration", "", "", "Registration"));
        trackerEvents.put(RalmetoAnalyticsEvents.MESSAGE, new TrackerEvent("Message", "", "", "Message"));
        trackerEvents.put(RalmetoAnalyticsEvents.POST_NEW, new TrackerEvent("Post", "", "", "Post"));
        trackerEvents.put(RalmetoAnalyticsEvents.FAV_POST, new TrackerEvent("Favourite", "", "", "Favourite"));
        trackerEvents.put(RalmetoAnalyticsEvents.SHARE, new TrackerEvent("Share", "", "", "Share"));
        trackerEvents.put(RalmetoAnalyticsEvents.FOLLOW, new TrackerEvent("Follow", "", "", "Follow"));
        trackerEvents.put(RalmetoAnalyticsEvents.URGENT, new TrackerEvent("Urgent", "", "", "Urgent"));
        trackerEvents.put(RalmetoAnalyticsEvents.SUPER_SELLER, new TrackerEvent("SuperSeller", "", "", "SuperSeller"));

        return trackerEvents;

    }

    public static Map<String, TrackerEvent> firebaseAnalyticsTrackerEvents() {

        // Holds a single entry, so a tracker using this map ignores every key except POST_NEW,
        // which it sends as "postNew".
        Map<String, TrackerEvent> trackerEvents = new HashMap<>();

        trackerEvents.put(RalmetoAnalyticsEvents.POST_NEW, new TrackerEvent("postNew", "", "", ""));

        return trackerEvents;

    }

    public static Map<String, TrackerEvent> appsFlyerTrackerEvents() {

        // Only SHARE is mapped, to "Share"; that name is non-empty, so it gets past the empty-name
        // checks in AppsFlyerTracker and AdWordsTracker.
        Map<String, TrackerEvent> trackerEvents = new HashMap<>();

        trackerEvents.put(RalmetoAnalyticsEvents.SHARE, new TrackerEvent("Share", "", "", ""));

        return trackerEvents;
    }

    public static Map<String, TrackerEvent> branchTrackerEvents() {

        // Returns an empty map. getAnalyticEventToTrack treats size 0 as no match, so every lookup
        // against it yields null.
        Map<String, TrackerEvent> trackerEvents = new HashMap<>();

        return trackerEvents;

    }

    public static Map<String, TrackerEvent> amplitudeTrackerEvents() {
        // This is the largest factory. Most entries send their key text unchanged; the exceptions
        // are POST_VIEW_AMPLITUDE, SHARE_AMPLITUDE and INVITE_AMPLITUDE, whose suffixes are
        // dropped.
        Map<String, TrackerEvent> trackerEvents = new HashMap<>();

        // Example: looking up "postView [Amplitude]" finds this entry and resolves to the outgoing
        // name "postView".
        trackerEvents.put(RalmetoAnalyticsEvents.POST_VIEW_AMPLITUDE, new TrackerEvent("postView", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.SHARE_AMPLITUDE, new TrackerEvent("share", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.INVITE_AMPLITUDE, new TrackerEvent("invite", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.SEARCH, new TrackerEvent("search", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.USER_VIEW, new TrackerEvent("userView", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.LIST_HOME, new TrackerEvent("listHome", "", "", ""));
        // SESSION_WITH_SOURCE has the same text, so it also resolves to this entry.
        trackerEvents.put(RalmetoAnalyticsEvents.SESSION, new TrackerEvent("session", "", "", ""));

        trackerEvents.put(RalmetoAnalyticsEvents.DEEP_LINK_OPEN, new TrackerEvent("deepLinkOpened", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.MESSAGE_START, new TrackerEvent("messageStart", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.BOOST_START, new TrackerEvent("boostStart", "", "", ""));
        // Both key and name are "Boost" with a capital B. BOOST_START is a separate entry with its
        // own lowercase name.
        trackerEvents.put(RalmetoAnalyticsEvents.BOOST, new TrackerEvent("Boost", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.LIKE, new TrackerEvent("like", "", "", ""));
        // Custom Events
        trackerEvents.put(RalmetoAnalyticsEvents.JOIN_GROUP, new TrackerEvent("joinGroup", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.SHARE_GROUP, new TrackerEvent("shareGroup", "", "", ""));

        // Purchase Events
        trackerEvents.put(RalmetoAnalyticsEvents.PURCHASE, new TrackerEvent("purchase", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.FEATURE_UNLOCK, new TrackerEvent("featureUnlock", "", "", ""));

        trackerEvents.put(RalmetoAnalyticsEvents.POST_NEXT, new TrackerEvent("postNext", "", "", ""));

        trackerEvents.put(RalmetoAnalyticsEvents.DELAY_LOGIN, new TrackerEvent("delayLogin", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.NEXT_ITEM, new TrackerEvent("nextItem", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.SCROLL, new TrackerEvent("scroll", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.TAB, new TrackerEvent("tab", "", "", ""));

        // NEW WORKFLOW TRACKING
        trackerEvents.put(RalmetoAnalyticsEvents.POSTING_FUNNEL_BUTTON_ONBOARD, new TrackerEvent("postingFunnel1ButtonOnboard", "", "", ""));

        trackerEvents.put(RalmetoAnalyticsEvents.POSTING_FUNNEL_BUTTON_LIST, new TrackerEvent("postingFunnel1ButtonList", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.POSTING_FUNNEL_PHOTO_TAKEN, new TrackerEvent("postingFunnel2PhotoTaken", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.POSTING_FUNNEL_PHOTO_TAKEN_BUTTON, new TrackerEvent("postingFunnel2PhotoTakenButton", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.POSTING_FUNNEL_REGISTER, new TrackerEvent("postingFunnel3Register", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.POSTING_FUNNEL_PHOTO_UPLOAD, new TrackerEvent("postingFunnel4PhotoUpload", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.POSTING_FUNNEL_ADD_DESCRIPTION, new TrackerEvent("postingFunnel5AddDescription", "", "", ""));

        // These are listed in the order 1, 3, 2, as declared above; HashMap keeps no insertion
        // order, so the listing order has no effect.
        trackerEvents.put(RalmetoAnalyticsEvents.MESSAGE_FUNNEL_BUTTON, new TrackerEvent("messageFunnel1Button", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.MESSAGE_FUNNEL_REGISTER, new TrackerEvent("messageFunnel3Register", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.MESSAGE_FUNNEL_SEND, new TrackerEvent("messageFunnel2SendMessage", "", "", ""));

        // NEW POSTING FUNNEL TRACKING
        trackerEvents.put(RalmetoAnalyticsEvents.POST_FUNNEL_START_BUTTON, new TrackerEvent("postFunnel1Button", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.POST_FUNNEL_PHOTO_SELECTED, new TrackerEvent("postFunnel2PhotoTake", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.POST_FUNNEL_PHOTO_NEXT_STAGE, new TrackerEvent("postFunnel3PhotoNext", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.POST_FUNNEL_TITLE, new TrackerEvent("postFunnel4Title", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.POST_FUNNEL_PRICE, new TrackerEvent("postFunnel5Price", "", "", ""));

        trackerEvents.put(RalmetoAnalyticsEvents.POST_FUNNEL_POST_BUTTON, new TrackerEvent("postFunnel6ButtonPost", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.POST_FUNNEL_REGISTER_CHOICE, new TrackerEvent("postFunnel6bRegisterChoice", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.POST_FUNNEL_REGISTER_RESULT, new TrackerEvent("postFunnel6cRegisterResult", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.POST_FUNNEL_REGISTER_AND_POST, new TrackerEvent("postFunnel7RegisterAndPost", "", "", ""));

        trackerEvents.put(RalmetoAnalyticsEvents.POST_FUNNEL_FB_NO_INTERNET, new TrackerEvent("noConnectionForFBDataLoading", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.POST_FUNNEL_FB_ME_REQUEST, new TrackerEvent("noConnectionForFBMeDataLoading", "", "", ""));

        //SMS VERIFICATION OPTION
        trackerEvents.put(RalmetoAnalyticsEvents.SMS_BUTTON, new TrackerEvent("smsButton", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.SMS_CODE, new TrackerEvent("smsCode", "", "", ""));

        trackerEvents.put(RalmetoAnalyticsEvents.API_SIGNIN_REQUEST, new TrackerEvent("apiSignInRequest", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.API_SIGNIN_RESULT, new TrackerEvent("apiSignInResult", "", "", ""));

        // Every put above uses distinct key text, so none overwrites another. A new entry reusing
        // an existing value, as SESSION_WITH_SOURCE would, replaces the "session" entry.
        return trackerEvents;

    }

    public static Map<String, TrackerEvent> facebookTrackerEvents() {
        // Six entries. Two of them use the _FB keys and send the names that other maps use for the
        // matching keys without _FB, so "boostStart" or "messageStart" can come from different
        // caller keys.
        Map<String, TrackerEvent> trackerEvents = new HashMap<>();

        trackerEvents.put(RalmetoAnalyticsEvents.USER_VIEW, new TrackerEvent("userView", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.LIST_HOME, new TrackerEvent("listHome", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.BOOST_START_FB, new TrackerEvent("boostStart", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.BOOST, new TrackerEvent("Boost", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.MESSAGE_START_FB, new TrackerEvent("messageStart", "", "", ""));
        // POST_START appears here and in the Leanplum map, and each sends "postStart".
        trackerEvents.put(RalmetoAnalyticsEvents.POST_START, new TrackerEvent("postStart", "", "", ""));

        return trackerEvents;

    }

    public static Map<String, TrackerEvent> leanplumTrackerEvents() {
        // Seventeen entries, each sending exactly its key text. This is the only factory that maps
        // INSTALL, INVITE, LIST_FOLLOW, RATE_APP_START and RATE_APP.
        Map<String, TrackerEvent> trackerEvents = new HashMap<>();

        trackerEvents.put(RalmetoAnalyticsEvents.INSTALL, new TrackerEvent("install", "", "", ""));
        // Basic Events
        trackerEvents.put(RalmetoAnalyticsEvents.INVITE, new TrackerEvent("invite", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.SEARCH, new TrackerEvent("search", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.POST_VIEW, new TrackerEvent("postView", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.USER_VIEW, new TrackerEvent("userView", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.LIST_FOLLOW, new TrackerEvent("listFollow", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.POST_START, new TrackerEvent("postStart", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.MESSAGE_START, new TrackerEvent("messageStart", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.RATE_APP_START, new TrackerEvent("rateAppStart", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.RATE_APP, new TrackerEvent("rateApp", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.BOOST_START, new TrackerEvent("boostStart", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.BOOST, new TrackerEvent("Boost", "", "", ""));
        // This sends lowercase "share", while the Google Analytics and AppsFlyer maps send "Share"
        // for the same key.
        trackerEvents.put(RalmetoAnalyticsEvents.SHARE, new TrackerEvent("share", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.SHARE_GROUP, new TrackerEvent("shareGroup", "", "", ""));

        // Purchase Events
        trackerEvents.put(RalmetoAnalyticsEvents.PURCHASE, new TrackerEvent("purchase", "", "", ""));
        trackerEvents.put(RalmetoAnalyticsEvents.FEATURE_UNLOCK, new TrackerEvent("featureUnlock", "", "", ""));

        // Custom Events
        trackerEvents.put(RalmetoAnalyticsEvents.JOIN_GROUP, new TrackerEvent("joinGroup", "", "", ""));
        return trackerEvents;
    }

    public static Map<String, TrackerEvent> adWordsTrackerEvents() {

        // Both entries share the same first argument and differ only in the second; the fourth
        // argument, "true", is text that Boolean.valueOf reads as true.
        Map<String, TrackerEvent> trackerEvents = new HashMap<>();

        trackerEvents.put(RalmetoAnalyticsEvents.POST_NEW, new TrackerEvent("YOUR_ADWORDS_CONVERSION_ID", "YOUR_ADWORDS_POST_NEW_LABEL", "0.00", "true"));
        trackerEvents.put(RalmetoAnalyticsEvents.MESSAGE_NEW, new TrackerEvent("YOUR_ADWORDS_CONVERSION_ID", "YOUR_ADWORDS_MESSAGE_NEW_LABEL", "0.00", "true"));

        return trackerEvents;
    }


}
