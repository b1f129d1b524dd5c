/*
 * Sends two kinds of attachment through an open chat and checks what the chat service and the
 * message list hold. A seller posts an item and the buyer makes an offer, which creates the single
 * conversation the chat opens with one message. For the camera, the test writes a JPEG to the path
 * the chat stored and returns OK. The photo becomes the second message, and tapping it yields the
 * intent for the image viewer, which is built last and must load the picture. A place returned
 * from the picker is stored as a JSON message that the inbox previews with a fixed string.
 */
package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.models.MessageThread;
import com.ralmeto.adoosapp.utils.LayerClientWrapper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class LayerChatActivityAttachmentsTest {

    @Test
    public void cameraPhotoAndPickedLocationAreSentToTheChat() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        JSONObject item = ChatTestSupport.logIn(backend, "fb-seller", "Sam").postItem("Red bike", "100");
        ChatTestSupport.appLogIn("fb-buyer", "Bea");
        ChatTestSupport.logIn(backend, "fb-buyer", "Bea").offer(item);
        // The offer reaches the chat service asynchronously, so the conversation exists only after
        // this wait.
        AppTestSupport.waitFor(() -> ChatTestSupport.onlyConversation() != null);
        Conversation conversation = ChatTestSupport.onlyConversation();
        // Camera permission is granted first so the camera button launches the capture intent.
        shadowOf(RalmetoApplication.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Intent intent = new Intent(RalmetoApplication.getContext(), LayerChatActivity.class)
                .putExtra("conversation_id", conversation.getId().toString());
        LayerChatActivity chat = Robolectric.buildActivity(LayerChatActivity.class, intent).setup().get();
        ListView list = chat.findViewById(R.id.chat_message_list);
        // The offer itself is the first message, so the list starts with one row.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);

        // The camera writes its photo where the chat asked, and answers OK.
        chat.findViewById(R.id.chat_send_camera_layout).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String path = ((String) ReflectionHelpers.getField(chat, "picturePath")).replace("file://", "");
        // A 64 by 48 JPEG is written at that path, as the camera app would, before the result
        // arrives.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        // Both the chat service and the adapter must reach two messages; checking only one could
        // pass before the list refreshes.
        AppTestSupport.waitFor(() -> LayerClientWrapper.INSTANCE.getLayerClient().getMessages(conversation).size() == 2
                && list.getAdapter().getCount() == 2);
        Message photo = conversation.getLastMessage();
        // The image is expected as the second part of the photo message.
        assertEquals("image/jpeg", photo.getMessageParts().get(1).getMimeType());
        // Row 1 is the photo; building it from the adapter gives a view whose image can be
        // clicked.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.image_me).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        // The viewer is opened by message id, and this intent is kept to build the viewer at the
        // end.
        assertEquals(photo.getId().toString(), open.getStringExtra("messageId"));

        // A picked place goes as a location message; the inbox previews it as a location.
        chat.findViewById(R.id.chat_send_location_layout).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(SelectLocationActivity.class.getName(), pick.getComponent().getClassName());
        // The values 40.5 and -3.5 are exact in float, so they appear unchanged in the JSON
        // checked below.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("latitude", 40.5f).putExtra("longitude", -3.5f).putExtra("is_mock_location", true));
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        // The location message's first part is JSON holding only latitude then longitude, compared
        // as exact text.
        assertEquals("{\"latitude\":40.5,\"longitude\":-3.5}",
                new String(conversation.getLastMessage().getMessageParts().get(0).getData(), "UTF-8"));
        // Turned into its inbox row, the conversation previews a location message with a fixed
        // string rather than the JSON.
        assertEquals(chat.getString(R.string.MWTBH1), MessageThread.createFromConversation(conversation).getBodyLastMessage());

        // The viewer is built from the intent the photo tap produced and loads the image for that
        // message id.
        ChatImageViewerActivity viewer = Robolectric.buildActivity(ChatImageViewerActivity.class, open).setup().get();
        ImageView shown = viewer.findViewById(R.id.image_viewer_zoom);
        AppTestSupport.waitFor(() -> shown.getDrawable() != null);
        assertNotNull(shown.getDrawable());
    }
}
