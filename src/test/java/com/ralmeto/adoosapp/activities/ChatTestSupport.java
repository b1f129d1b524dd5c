package com.ralmeto.adoosapp.activities;

import android.app.Activity;

import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.query.Query;
import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import backend.BackendStandIn;

/** Another user of the backend stand-in, talking to its HTTP API as the app's requests do. */
public final class ChatTestSupport {
    public final BackendStandIn backend;
    private final AppTestSupport.BackendClient http;
    public JSONObject me;

    private ChatTestSupport(BackendStandIn backend) {
        this.backend = backend;
        this.http = new AppTestSupport.BackendClient(backend.getBaseUrl());
    }

    /** Signs the app in (its login needs an activity) and waits until its chat client is authenticated. */
    public static void appLogIn(String facebookId, String name) throws Exception {
        AppTestSupport.logIn(Robolectric.buildActivity(Activity.class).setup().get(), facebookId, name);
        AppTestSupport.waitFor(() -> LayerClientWrapper.INSTANCE.getLayerClient().isAuthenticated());
    }

    /** The app's one chat conversation, or null while it has none (or several). */
    @SuppressWarnings("unchecked")
    public static Conversation onlyConversation() {
        List<Conversation> all = LayerClientWrapper.INSTANCE.getLayerClient()
                .executeQuery(Query.builder(Conversation.class).build(), Query.ResultType.OBJECTS);
        return all.size() == 1 ? all.get(0) : null;
    }

    /** Signs in with a Facebook account through POST users/login. */
    public static ChatTestSupport logIn(BackendStandIn backend, String facebookId, String name) throws Exception {
        ChatTestSupport user = new ChatTestSupport(backend);
        user.me = user.call("POST", "users/login", new JSONObject().put("facebookID", facebookId)
                .put("facebookToken", "token-" + facebookId).put("name", name).put("surname", "Seller"));
        return user;
    }

    /** Posts an item (with a photo) as this user and answers its JSON. */
    public JSONObject postItem(String title, String price) throws Exception {
        return call("POST", "items", new JSONObject().put("title", title).put("price", price)
                .put("currency", "USD").put("description", "Barely used " + title)
                .put("image1", Base64.getEncoder().encodeToString(jpeg())));
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Offers 30 USD for the item, as the app's offer screen posts it; answers the backend's conversation id. */
    public String offer(JSONObject item) throws Exception {
        return call("POST", "conversations", new JSONObject().put("postID", item.getString("postId"))
                .put("body", "30 USD").put("amount", "30").put("messageType", "2")).getString("conversationID");
    }

    public JSONObject call(String method, String path, JSONObject body) throws Exception {
        return http.json(method, path, body);
    }
}
