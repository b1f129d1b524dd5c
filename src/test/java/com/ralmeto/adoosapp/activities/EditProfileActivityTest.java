package com.ralmeto.adoosapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.AppTestSupport;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {
    /**
     * The same id is used for the app login and for the direct backend calls, so both sides refer
     * to one user.
     */
    private static final String FB_ID = "fb-edit";

    @Test
    public void savedProfileAndAvatarReachTheServer() throws Exception {
        BackendStandIn backend = AppTestSupport.startBackend();
        // A plain Activity is enough as host for the login helper; the session it leaves behind is
        // what the settings and editor screens read.
        AppTestSupport.logIn(Robolectric.buildActivity(Activity.class).setup().get(), FB_ID, "Ana");
        SettingsNewActivity settings = Robolectric.buildActivity(SettingsNewActivity.class).setup().get();
        settings.findViewById(R.id.settings_editprofile).performClick();
        // The editor is built from the intent the settings click started, so the test only passes
        // if that menu entry really leads here, with whatever extras it adds.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The prefilled name shows the editor reads the session set up above.
        assertEquals("Ana", ((EditText) edit.findViewById(R.id.editprofile_editname)).getText().toString());

        ((EditText) edit.findViewById(R.id.editprofile_editname)).setText("Marta");
        ((EditText) edit.findViewById(R.id.editprofile_editbio)).setText("Sells bikes");
        edit.findViewById(R.id.editprofile_gender_text).performClick();   // female (2) -> male (1)
        edit.findViewById(R.id.editprofile_editbirth).performClick();
        // The birth field opens a date picker, and no other dialog was shown since, so the latest
        // dialog is that picker.
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 0 is January; the later check expects "Jan 15,
        // 1990".
        birth.updateDate(1990, 0, 15);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the positive-button callback, so the chosen date is in the
        // field before saving.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // Saving is asynchronous; waiting until the session user's name changes shows the server
        // answer was taken in before the backend is queried.
        AppTestSupport.waitFor(() -> "Marta".equals(RalmetoLoginManager.INSTANCE.getUser().getName()));
        // The profile is read straight from the backend, not through the app, so bio and gender
        // are checked as stored.
        JSONObject me = SettingsNewActivityTest.api(backend, FB_ID, "GET", "users/me", null);
        assertEquals("Sells bikes", me.getString("bio"));
        assertEquals(1, me.getInt("gender"));
        // the birth date comes back as the same day when the profile is edited again
        EditProfileActivity again = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // A second editor built with no intent must load the saved date and format it as the same
        // day; a shifted day or month would show here.
        assertEquals("Jan 15, 1990", ((TextView) again.findViewById(R.id.editprofile_editbirth)).getText().toString());

        // a new photo from the camera is uploaded at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The photo area opens the upload options as a dialog fragment tagged "uploadOptions";
        // idling lets that transaction commit before the lookup.
        edit.findViewById(R.id.editprofile_layoutphoto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment options = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("uploadOptions");
        options.getDialog().findViewById(R.id.chat_send_camera_layout).performClick();
        // The camera request is only recorded, so the test acts as the camera itself.
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        // The last entry in the pictures folder is taken as the file the editor created for the
        // shot.
        File[] shots = edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        try (FileOutputStream out = new FileOutputStream(shots[shots.length - 1])) {
            // A 40 by 40 JPEG gives the upload a decodable image.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data intent matches a camera that wrote to a given file, and starts
        // the upload.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The upload counts as done only when the server's photo URL contains "/photos/".
        AppTestSupport.waitFor(() -> SettingsNewActivityTest.api(backend, FB_ID, "GET", "users/me", null)
                .optString("photo").contains("/photos/"));
        // The avatar view also fills in once the new picture loads.
        AppTestSupport.waitFor(() -> ((ImageView) edit.findViewById(R.id.editprofile_changepic)).getDrawable() != null);
    }
}
