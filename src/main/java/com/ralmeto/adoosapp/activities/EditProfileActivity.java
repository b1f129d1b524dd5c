/*
 * Lets the signed-in user edit the profile kept in preferences as JSON: onCreate wires the click
 * listeners, then loadUserData fills the form, the birth-date fields bYear/bMonth/bDay and the
 * avatar from that JSON. Birth date comes from a DatePickerDialog, gender toggles between 1 and 2,
 * and the avatar comes from the camera or the gallery, with a runtime permission request first on
 * API 23 and later. Loading a chosen picture immediately POSTs it as Base64, while the text fields
 * go out as a PUT only when the save menu item is tapped; returning from phone editing triggers a
 * GET of the user. The Volley listeners are static classes that hold the activity through weak
 * references and touch the screen only while it is still reachable.
 */
package com.ralmeto.adoosapp.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.fragments.PictureUploadOptionsDialog;
import com.ralmeto.adoosapp.helpers.BitmapLoader;
import com.ralmeto.adoosapp.helpers.MenuTint;
import com.ralmeto.adoosapp.interfaces.SelectPicture;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.CameraImageHandler;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.PhoneVerificationManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Modificacion de los datos de perfil del usuario
 */
public class EditProfileActivity extends TrackedActivity implements DatePickerDialog.OnDateSetListener, SelectPicture {

    /**
     * Parsed in loadUserData; getDateDialog also reads its stored birth date, so it must be set
     * before the date row can be tapped.
     */
    private User user;
    private TextView displayDate;
    /**
     * Birth date parts with a zero-based month, as Calendar and DatePicker use them. They stay 0
     * until a stored date or a pick fills them, and editProfile reads a 0 year or day as no date.
     */
    public int bYear = 0, bMonth = 0, bDay = 0;
    /**
     * Holds only 1 or 2, since setSex is the only writer after this default and it accepts nothing
     * else.
     */
    private int gender = 1;
    /**
     * File path of the picture to show and upload. For the camera it is fixed before the capture
     * intent starts, because the result is read from this field rather than from the returned
     * intent.
     */
    private String profilePicturePath;
    /**
     * Request codes are kept distinct so onActivityResult and onRequestPermissionsResult can tell
     * the flows apart.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int PHONE_EDITION_REQUEST = 3;
    static final int REQUEST_IMAGE_SELECTION = 2;
    static final int CAM_PERMISSIONS_REQUEST = 11;
    static final int STORAGE_PERMISSIONS_REQUEST = 22;
    /**
     * Shown by updateUserData and cancelled by whichever of the two update listeners answers.
     */
    private ProgressDialog mConnectionProgressDialog;

    private Toolbar mainToolbar;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app can run while this activity is destroyed and recreated; saving the path
        // here lets onCreate restore it before onActivityResult loads the photo.
        outState.putString("profilePicturePath", profilePicturePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editprofile);
        if (savedInstanceState != null) {
            profilePicturePath = savedInstanceState.getString("profilePicturePath");
        }

        ((ImageView)findViewById(R.id.editprofile_changepic)).setImageResource(R.drawable.default_avatar2);


        // Inicializar el escuchador del botón del layout
        setListeners();

        // Must run after setListeners, which assigns displayDate; with a stored birth date,
        // loadUserData would otherwise call setText on null.
        loadUserData();

        mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
    }

    private void loadUserData(){
        SharedPreferences sharedPref = PreferencesManager.INSTANCE.read();
        Log.d("Preference", sharedPref.getString("user", "{}") );
        Gson gson = new Gson();
        // With no stored user the "{}" default yields a User whose fields are null, which is why
        // every field below is guarded.
        user = gson.fromJson(sharedPref.getString("user", "{}"), User.class);
        if(user.getName() != null)
            ((TextView)findViewById(R.id.editprofile_editname)).setText(user.getName());
        if(user.getSurname() != null)
            ((TextView)findViewById(R.id.editprofile_editname2)).setText(user.getSurname());
        if(user.getBio() != null)
            ((TextView)findViewById(R.id.editprofile_editbio)).setText(user.getBio());
        if(user.getPhotoUrl() != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .resetViewBeforeLoading(true)
                    .build();

            // Universal Image Loader fetches the URL asynchronously into the avatar view, clearing
            // the view first and caching the bitmap in memory.
            ImageLoader.getInstance().displayImage(user.getPhotoUrl(), (ImageView)findViewById(R.id.editprofile_changepic), options);

        }
        // 0 means no gender is stored, so the default of 1 is kept.
        if(user.getGender() != 0)
            setSex(user.getGender());
        // The stored value is taken as epoch milliseconds and split into local calendar fields, so
        // editProfile sends a date even if the picker is never opened.
        if(user.getDateOfBirth() != null && user.getDateOfBirth() != 0){
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(user.getDateOfBirth()));
            bYear  = cal.get(Calendar.YEAR);
            bMonth = cal.get(Calendar.MONTH);
            bDay   = cal.get(Calendar.DAY_OF_MONTH);

            // Gives labels such as "Mar 05, 1990", with the month name in the default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
            formatter.setTimeZone(TimeZone.getDefault());

            displayDate.setText(formatter.format(user.getDateOfBirth()));
        }
        if(user.getPhone() != null){
            TextView phoneTextView = (TextView)findViewById(R.id.editprofile_editphone_textview);
            phoneTextView.setText(user.getPhone());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editprofile, menu);

        // Relies on the toolbar installed by setSupportActionBar in onCreate.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int color = ContextCompat.getColor(this, R.color.action_items_color);
        // Tints every menu icon with the shared action color.
        MenuTint.on(menu).setMenuItemIconColor(color).apply(this);

        return true;
    }

    // Muestra la fecha seleccionada
    private void updateDisplay(int dayOfMonth, int monthOfYear, int year) {
        // Stores the pick so editProfile can send it. The day is forced to 1 before the month is
        // set so the lenient Calendar cannot roll over: on the 31st, setting February would
        // otherwise move to March and the label would read "Mar". The label then reads, for
        // example, "Feb 5, 1990", with no zero padding.
        bDay = dayOfMonth;
        bMonth = monthOfYear;
        bYear = year;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, monthOfYear);
        displayDate.setText(
                new StringBuilder()
                        .append(cal.getDisplayName(Calendar.MONTH,Calendar.SHORT, Locale.getDefault()))
                        .append(" ")
                        .append(bDay)
                        .append(", ")
                        .append(bYear));

    }

    // Crear exitencia de los listeners
    private void setListeners(){
        findViewById(R.id.editprofile_gender_text).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 1 becomes 2 and any other value becomes 1, so repeated taps alternate.
                        setSex(gender == 1 ? 2 : 1);
                    }
                });

        displayDate = (TextView) findViewById(R.id.editprofile_editbirth);


        // Each tap builds a fresh dialog through getDateDialog.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDateDialog().show();
            }
        };
        findViewById(R.id.editprofile_editbirth).setOnClickListener(listener);
        displayDate.setOnClickListener(listener);

        findViewById(R.id.editprofile_layoutphoto).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the chooser whose callbacks are uploadPictureFromCamera and
                        // uploadPictureFromGallery.
                        showPictureUploadOptions();
                    }
                });

        findViewById(R.id.editprofile_editphone_textview).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The phone screen is started for a result; a RESULT_OK under
                        // PHONE_EDITION_REQUEST makes onActivityResult refetch the user.
                        PhoneVerificationManager.INSTANCE.requestPhoneNumberEdition(EditProfileActivity.this, PHONE_EDITION_REQUEST);
                    }
                });
    }


    // Se asigna el valor del sexo.
    protected void setSex(int sex){
        // Values other than 1 and 2 fall to default and change neither the field nor the label.
        switch (sex) {
            case 1:
                gender = sex;
                ((TextView)findViewById(R.id.editprofile_gender_text)).setText(R.string.MLDKA4);
                break;

            case 2:
                gender = sex;
                ((TextView)findViewById(R.id.editprofile_gender_text)).setText(R.string.MWRVJE);
                break;

            default:
                break;
        }
    }

    private void loadThumbnail(final String picturePath, ImageView thumbnail) {
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The tag keeps the path with the view; BitmapLoader gets the view's layout width and
        // height as the target size.
        thumbnail.setTag(picturePath);

        BitmapLoader.INSTANCE.loadBitmapFromFile(picturePath, thumbnail, this, thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height, false);
        // Each thumbnail load is followed by an avatar upload, so a picked picture is sent at
        // once, without the save button.
        updateAvatar();
    }

    @Override
    public void showPictureUploadOptions() {
        PictureUploadOptionsDialog pictureUploadOptions = new PictureUploadOptionsDialog();
        // The dialog reports back through this activity's SelectPicture methods.
        pictureUploadOptions.setListener(this);
        pictureUploadOptions.show(getSupportFragmentManager(), "uploadOptions");
    }

    @Override
    public void uploadPictureFromCamera() {
        // Below API 23 permissions are granted at install, so capture starts directly; otherwise a
        // missing grant goes through requestPermissions and onRequestPermissionsResult resumes
        // with loadPictureFromCamera.
        if(Build.VERSION.SDK_INT>=23){
            if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAM_PERMISSIONS_REQUEST);
            }else{
                loadPictureFromCamera();
            }
        }else{
            loadPictureFromCamera();
        }
    }

    public void loadPictureFromCamera(){
        try {
            CameraImageHandler camera = new CameraImageHandler(this);
            // The path is taken before the intent starts, so onActivityResult knows where the
            // photo lands.
            profilePicturePath = camera.getImagePath();

            Log.d("CAMARA", profilePicturePath);

            Intent takePictureIntent = camera.getPhotoActivityRequest();
            // These extras ask camera apps to open the front lens; the receiving app decides
            // whether to honour them.
            takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            takePictureIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            takePictureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        } catch (Exception e) {
            Log.d("CAMARA", "ERROR");
            e.printStackTrace();
        }
    }

    @Override
    public void uploadPictureFromGallery() {
        // Same permission flow as the camera, for READ_EXTERNAL_STORAGE.
        if(Build.VERSION.SDK_INT>=23){
            if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSIONS_REQUEST);
            }else{
                loadPictureFromGallery();
            }
        }else{
            loadPictureFromGallery();
        }
    }

    public void loadPictureFromGallery(){
        try {
            // ACTION_PICK with an image MIME type; the chosen item comes back as a content URI in
            // the result intent.
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            startActivityForResult(i, REQUEST_IMAGE_SELECTION);
        } catch (Exception e) {
            Log.d("GALERIA", "ERROR");
            e.printStackTrace();
        }
    }

    @Override
    public void removeThumbnailPath(String filePath) {

    }


    @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which occurs when the request is interrupted, is treated
        // like a denial; a denial only logs, and the user can tap again.
        switch (requestCode) {
            case CAM_PERMISSIONS_REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadPictureFromCamera();
                } else {
                    Log.e("PostAd", "No se garantizaron los permisos para el manejo de la camara, se sale de la actividad");
                }
                break;
            }
            case STORAGE_PERMISSIONS_REQUEST:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadPictureFromGallery();
                } else {
                    Log.e("PostAd", "No se garantizaron los permisos para el acceso a la galería, se sale de la actividad");
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("CAMARA", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled capture, are ignored.
        if(resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                ImageView thumbnailView = (ImageView) findViewById(R.id.editprofile_changepic);
                thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Uses the path stored in loadPictureFromCamera or restored in onCreate.
                loadThumbnail(profilePicturePath, thumbnailView);
                Log.d("CAMARA", "onActResult picturePath: "+ profilePicturePath);
            }
            else if (requestCode == REQUEST_IMAGE_SELECTION) {
                ImageView thumbnailView = (ImageView) findViewById(R.id.editprofile_changepic);
                thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The content URI is resolved to a file path; when that yields null, updateAvatar
                // uploads nothing.
                profilePicturePath = getPathFromGalleryImage(data.getData());
                loadThumbnail(profilePicturePath, thumbnailView);
                Log.d("GALERIA", "onActResult picturePath: "+ profilePicturePath);
            } else if (requestCode == PHONE_EDITION_REQUEST){
                // GET of the current user so the phone row shows the number held by the server.
                RequestBuilder request = new RequestBuilder(Request.Method.GET, RalmetoUrls.INSTANCE.getUserMe(), new PhoneEditionResponseListener(this), new PhoneEditionErrorListener());

                request.enqueue();
            }
        }
    }

    private String getPathFromGalleryImage(Uri imageUri){
        String picturePath = null;
        try{
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Asks the content resolver for the MediaStore DATA column of the picked URI and reads
            // it from the first row. Any exception is logged and null is returned; the inner
            // finally closes the cursor even if reading fails.
            Cursor cursor = getContentResolver().query(imageUri,filePathColumn, null, null, null);
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        } catch (Exception e){
            Log.d("GALERIA", "ERROR al obtener el path");
            e.printStackTrace();
        }
        return picturePath;
    }

    // Enviar los datos ingresados
    public void editProfile() {
        // With no connection a Snackbar is shown and nothing is tracked or sent.
        hideKeyboard();

        if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
            Snackbar.make(findViewById(R.id.main_frame_notification),
                    InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Snackbar.LENGTH_SHORT).show();
            return;
        }

        String name = ((EditText) findViewById(R.id.editprofile_editname))
                .getText().toString();
        String bio = ((EditText) findViewById(R.id.editprofile_editbio))
                .getText().toString();
        String last_name = ((EditText) findViewById(R.id.editprofile_editname2))
                .getText().toString();
        // Computed every time but added below only when a date exists; for example bYear 1990,
        // bMonth 1, bDay 5 becomes the seconds of local midnight on 5 February 1990.
        String date = String.valueOf(componentTimeToTimestamp(bYear, bMonth, bDay, 0, 0));

        Map<String, String> params = new HashMap<>();

        params.put("name", name);
        params.put("surname", last_name);
        params.put("gender", String.valueOf(gender));
        params.put("bio", bio);
        // El mes es 0 para enero, por lo que no sirve para saber si hay fecha
        if(bYear != 0 && bDay != 0)
            params.put("dateOfBirth", date);
        // Locale.toString gives forms such as "en_US".
        params.put("language", Locale.getDefault().toString());

        // The same map goes to analytics and, as form fields, to the PUT.
        TrackersManager.INSTANCE.trackEvent("edit_profile", params);
        updateUserData(params);
    }

    // Funcionalidad para editar los datos de usuario
    private void updateUserData(Map<String, String> params) {
        // Touching outside does not close the dialog; only the update listeners cancel it.
        mConnectionProgressDialog = new ProgressDialog(this, R.style.Theme_MyDialog);
        mConnectionProgressDialog.setCanceledOnTouchOutside(false);
        mConnectionProgressDialog.show();
        // Hacer la llamada para actualizar los datos
        RequestBuilder request = new RequestBuilder(Request.Method.PUT,
                RalmetoUrls.INSTANCE.getUserMe(), params,
                new UpdateDataResponseListener(this),
                new UpdateDataErrorListener(this));

        // Enviar la solicitud de datos de usuario
        request.enqueue();
    }

    private static class PhoneEditionErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed phone refetch is only logged; the row keeps its previous text.
            VolleyLog.e(EditProfileActivity.class.getSimpleName(), error);
        }
    }

    private static class PhoneEditionResponseListener implements Response.Listener<JSONObject> {
        private final WeakReference<Activity> activityWeakReference;

        public PhoneEditionResponseListener(Activity context) {
            activityWeakReference = new WeakReference<>(context);
        }

        @Override
        public void onResponse(JSONObject response) {
            // Nothing is done once the activity is gone. Otherwise the reply is parsed into a
            // User, its phone fills the row, and getUserAndSave runs.
            if (activityWeakReference.get() != null) {
                JsonParser jsonparser = new JsonParser();
                JsonElement element = jsonparser.parse(response.toString());
                User profile = new Gson().fromJson(element, User.class);
                TextView phoneTextView = (TextView)activityWeakReference.get().findViewById(R.id.editprofile_editphone_textview);
                phoneTextView.setText(profile.getPhone());
                RalmetoLoginManager.INSTANCE.getUserAndSave();
            }
        }
    }
    // Funcionalidad para actualizar el avatar del usuario
    private void updateAvatar(){
        // No path means no upload. The file is sent as a Base64 string, with the full path as
        // filename, in a POST to the avatar endpoint.
        if(profilePicturePath != null) {
            String image = BitmapLoader.INSTANCE.imageToBase64(profilePicturePath);
            Map<String, String> params = new HashMap<>();

            params.put("file", image);
            params.put("filename", profilePicturePath);

            RequestBuilder request = new RequestBuilder(Request.Method.POST,
                    RalmetoUrls.INSTANCE.getUserMeAvatar(), params, new UpdateAvatarResponseListener(this),
                    new UpdateAvatarErrorListener(this));

            // Enviar la solicitud del avatar
            request.enqueue();
        }
    }

    private static class UpdateDataResponseListener implements Response.Listener<JSONObject> {

        private final WeakReference<Activity> activityWeakReference;

        public UpdateDataResponseListener(Activity context) {
            activityWeakReference = new WeakReference<>(context);
        }

        @Override
        public void onResponse(JSONObject response) {
            // These two calls run whether or not the activity still exists; only the Snackbar and
            // the dialog need it.
            RalmetoLoginManager.INSTANCE.getUserAndSave();
            TrackersManager.INSTANCE.identifyUser(RalmetoLoginManager.INSTANCE.getUser());
            if (activityWeakReference.get() != null) {
                Snackbar.make(activityWeakReference.get().findViewById(R.id.main_frame_notification), "User updated*", Snackbar.LENGTH_SHORT).show();
                // Cancelling is wrapped because dismissing a dialog whose window is no longer
                // attached can throw; the exceptions are only printed, so the reply still
                // completes.
                try {
                    ((EditProfileActivity) activityWeakReference.get()).mConnectionProgressDialog.cancel();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static class UpdateDataErrorListener implements Response.ErrorListener {
        private final WeakReference<Activity> activityWeakReference;

        public UpdateDataErrorListener(Activity context) {
            activityWeakReference = new WeakReference<>(context);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The dialog is closed before the error Snackbar so the message is not hidden behind
            // it.
            Log.d("PostUser", "Error: " + error.getMessage());
            if (activityWeakReference.get() != null) {
                try {
                    ((EditProfileActivity) activityWeakReference.get()).mConnectionProgressDialog.cancel();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                Snackbar.make(activityWeakReference.get().findViewById(R.id.main_frame_notification), "Error: Try again later*", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    private static class UpdateAvatarResponseListener implements Response.Listener<JSONObject> {

        private final WeakReference<Activity> activityWeakReference;

        public UpdateAvatarResponseListener(Activity context) {
            activityWeakReference = new WeakReference<>(context);
        }

        @Override
        public void onResponse(JSONObject response) {
            // Runs before the activity check, so it happens even after the screen is gone.
            RalmetoLoginManager.INSTANCE.getUserAndSave();
            if (activityWeakReference.get() != null) {
                Snackbar.make(activityWeakReference.get().findViewById(R.id.main_frame_notification), "Avatar changed succesfully*", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    private static class UpdateAvatarErrorListener implements Response.ErrorListener {

        private final WeakReference<Activity> activityWeakReference;

        public UpdateAvatarErrorListener(Activity context) {
            activityWeakReference = new WeakReference<>(context);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The path is kept, so a later pick simply uploads again.
            Log.d("PostUserAvatar", "Error: " + error.getMessage());
            if (activityWeakReference.get() != null) {
                Snackbar.make(activityWeakReference.get().findViewById(R.id.main_frame_notification), "Error Uploading Avatar: Try again later*", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Convert date components to a timestamp in seconds
     */
    long componentTimeToTimestamp(int year, int month, int day, int hour, int minute)
    {
        // Starts from the current instant and overwrites every field down to milliseconds, so only
        // the arguments shape the result. All fields are set before the calendar recomputes, so
        // out-of-range parts are normalized together; for example (2000, 0, 1, 0, 0) in a UTC
        // default zone gives 946684800.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // HOUR_OF_DAY is the 24-hour field, so setting it to 0 gives midnight of the picked
        // day.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis()/1000;
    }

    // Obtención de la respuesta para la fecha
    private DatePickerDialog getDateDialog(){
        // Fecha de nacimiento o, si no hay, la fecha actual
        Calendar c = Calendar.getInstance();
        // Opens at the stored birth date, or today when none is stored; a pick made earlier on
        // this screen is not used as the start.
        if(user.getDateOfBirth() != null)
            c.setTime(new Date(user.getDateOfBirth()));
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // This activity is both context and OnDateSetListener, so a confirmed pick goes through
        // onDateSet to updateDisplay.
        DatePickerDialog datepick = new DatePickerDialog(
                this, android.R.style.Theme_Holo_Light_Dialog,
                this, year, month, day);

        return datepick;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                          int dayOfMonth) {
        // Note the order change: updateDisplay takes day, month, year.
        updateDisplay(dayOfMonth, monthOfYear, year);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back without saving; the save item runs editProfile; any other item goes to
        // the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Volver atras
                onBackPressed();
                break;

            case R.id.action_save:
                editProfile();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
