package com.ralmeto.adoosapp.activities;

import android.app.Activity;

import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.query.Query;
import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import backend.BackendStandIn;

/** Another user of the backend stand-in, talking to its HTTP API as the app's requests do. */
public final class ChatTestSupport {
    public final BackendStandIn backend;
    public String cookie;
    public JSONObject me;

    private ChatTestSupport(BackendStandIn backend) {
        this.backend = backend;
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
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        String setCookie = c.getHeaderField("Set-Cookie");
        if (setCookie != null) cookie = setCookie.split(";")[0];
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) text.write(chunk, 0, n);
        if (status >= 400) throw new AssertionError(method + " " + path + ": " + status + " " + text);
        return new JSONObject(text.toString("UTF-8"));
    }
}
