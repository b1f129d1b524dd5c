/*
 * Settings screen that sends a signed-out user to login and otherwise shows local preferences and
 * account preferences. Each resume re-reads everything: the cache size, the switch positions, the
 * click and switch handlers, whether the escrow section is visible, and the version label. The
 * units choice stays on the device, in PreferencesManager and DistanceManager. The three account
 * switches update the in-memory user and send a PUT to the user-me URL. On success the user is
 * reloaded; on failure the old value is restored and the switches are redrawn. Static helpers
 * measure and recursively delete the internal and external cache directories.
 */
package com.ralmeto.adoosapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.RequestBuilder;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.DistanceManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsNewActivity extends TrackedActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_new);

        if( !RalmetoLoginManager.INSTANCE.isUserLogged() ){
            findViewById(R.id.settings_editprofile).setVisibility(View.GONE);
            findViewById(R.id.settings_logout).setVisibility(View.GONE);
            RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(new OnLoginCompletedCallback() {
                @Override
                public void call(Context context) {
                    startActivity( new Intent( context, SettingsNewActivity.class) );
                    ((Activity) context).finish();
                }
            });
            startActivity( new Intent( this, RalmetoLoginActivity.class));
            finish();
        }

        setSupportActionBar( (Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    protected void onResume() {
        super.onResume();
        initializeCache();
        initializeSwitchers();
        setListeners();
        setEscrowOptionsLayoutVisibility();
        setVersion();
    }

    /**
     * A missing "EscrowVisibility" key reads as false, so the escrow section stays hidden unless
     * the flag has been stored as true.
     */
    private void setEscrowOptionsLayoutVisibility() {
        //Si esta seteado el flag que muestra las opciones de escrow, las muestro.
        if ( PreferencesManager.INSTANCE.read().getBoolean("EscrowVisibility",false) ){
            findViewById(R.id.settings_escrow_layout).setVisibility(View.VISIBLE);
            Log.d( getClass().getName(), "Se muestran opciones de Escrow, el flag esta en true.");
        }else{
            findViewById(R.id.settings_escrow_layout).setVisibility(View.GONE);
            Log.d( getClass().getName(), "Se esconden opciones de Escrow, el flag esta en false.");
        }
    }

    /**
     * Counts taps on the version label for the life of this activity instance. It is never reset
     * on resume, so taps spread over several resumes add up.
     */
    private int tap = 0;
    private void setVersion() {
        try {

            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            TextView textView = (TextView)findViewById(R.id.settings_version);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tap++;
                    // Only the exact fifth tap acts. It stores "appPages" with commit(), a
                    // synchronous write, and reveals the app-pages row. Later resumes show the row
                    // again through the check at the end of setListeners.
                    if( tap == 5 ){
                        //App Pages
                        PreferencesManager.INSTANCE.edit().putBoolean( "appPages", true ).commit();
                        findViewById(R.id.settings_app_pages_layout).setVisibility(View.VISIBLE);
                    }
                }
            });
            textView.setText( "Selio v" + version + " Release " );

            // The build stamp is a fixed epoch-millisecond constant, so the label's second line is
            // the same on every run. SimpleDateFormat renders it in the device's default time
            // zone, so the printed digits can differ between devices.
            long buildDate = 1506624609383L;
            Date buildDateTime = new Date(buildDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMddHHmm" );
            String dateInFormat = dateFormat.format(buildDateTime);
            textView.append( "\n"+ dateInFormat );

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initializeSwitchers() {
        initUnitsSwitcher();
        initWeeklyDigestEmailSwitcher();
        initNotificationSound();
        initEmailOnNewMessage();
    }

    /**
     * Runs on every resume. setOnClickListener and setOnCheckedChangeListener replace any earlier
     * listener, so repeated resumes do not stack handlers.
     */
    private void setListeners() {
        setUnitsListener();
        setWeeklyDigestEmailListener();
        setNotificationSoundListener();
        setEmailOnNewMessageListener();

        findViewById( R.id.settings_clear_cache ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });

        findViewById( R.id.settings_editprofile ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_edit_profile = new Intent(SettingsNewActivity.this, EditProfileActivity.class);
                startActivity(intent_edit_profile);
            }
        });


        findViewById( R.id.settings_blocked_users ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentBlocked = new Intent(SettingsNewActivity.this, UserBlockedListActivity.class);
                startActivity(intentBlocked);
            }
        });

        findViewById( R.id.settings_logout ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout needs confirmation. On the positive button the activity is finished and
                // then the login manager logs out, with this activity as context.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder( SettingsNewActivity.this );
                alertDialog.setMessage( R.string.MTYGT8 );
                alertDialog.setPositiveButton( R.string.M1GV7F, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        finish();
                        RalmetoLoginManager.INSTANCE.logOut(SettingsNewActivity.this);
                    }
                });
                alertDialog.setNegativeButton( R.string.M9V1HB, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        findViewById( R.id.settings_verification ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsNewActivity.this, SelioTrustActivity.class);
                startActivity(intent);
            }
        });

        // The escrow rows get listeners even while their section is hidden; they can only be
        // reached once setEscrowOptionsLayoutVisibility has made the section visible.
        findViewById(R.id.settings_escrow_mypayment).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentOptions = new Intent( SettingsNewActivity.this, MyPaymentsOptionsActivity.class);
                startActivity(intentOptions);
            }

        } );
        findViewById(R.id.settings_escrow_balance).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent( SettingsNewActivity.this, MyBalanceActivity.class);
                startActivity(intent);
            }
        });
        findViewById( R.id.settings_notifications ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( SettingsNewActivity.this, NotificationsSettingsActivity.class);
                startActivity(intent);
            }
        } );

        findViewById( R.id.settings_app_pages ).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent( SettingsNewActivity.this, RalmetoAppPagesActivity.class);
                startActivity(intent);
            }
        });

        // This check only ever shows the row. When the flag is false, the row keeps its layout's
        // default visibility.
        if(PreferencesManager.INSTANCE.read().getBoolean( "appPages",false)){
            findViewById( R.id.settings_app_pages_layout ).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the internal and external cache sizes. getDirSize returns 0 for a null external
     * directory, so unavailable external storage simply adds nothing.
     */
    private void initializeCache() {
        long cacheSize = 0l;
        cacheSize += getDirSize(getCacheDir());
        cacheSize += getDirSize(getExternalCacheDir());
        ((TextView) findViewById(R.id.settings_cache_size)).setText( readableFileSize(cacheSize) );
    }

    /**
     * Recursively sums the lengths of regular files; directories add nothing themselves. A null
     * directory, or one that listFiles cannot read, gives 0. Example: a folder holding a 100-byte
     * file and a subfolder with a 50-byte file gives 150.
     */
    public long getDirSize(File dir) {
        long size = 0;
        //El directorio puede no existir (ej. almacenamiento externo no montado)
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return size;
        for (File file : files) {
            if (file != null && file.isDirectory()) {
                size += getDirSize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Picks the unit from the truncated base-1024 logarithm. Example: 1536 gives
     * log10(1536)/log10(1024) ≈ 1.06, so group 1 and 1536/1024 = 1.5, shown as "1.5 kB". 1023
     * gives group 0 and "1,023 Bytes". Zero and negatives return early because their logarithm
     * gives no usable group.
     */
    public static String readableFileSize(long size) {
        if(size <= 0) return "0 Bytes";
        final String[] units = new String[] { "Bytes", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        // The pattern keeps at most one decimal with half-even rounding, so 1.25 shows as "1.2".
        // Grouping and decimal symbols follow the default locale.
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    /**
     * Re-reads the size after deleting, so the label shows whatever could not be removed.
     */
    private void clearCache() {
        deleteCache( this );
        initializeCache();
    }

    /**
     * Deletes the internal cache, then the external one. Each cache directory is itself deleted
     * once it is empty. Any exception is swallowed and deleteDir's results are ignored, so a
     * partial deletion gives no sign.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
            deleteDir( context.getExternalCacheDir() );
        } catch (Exception e) {}
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. It stops at the
     * first child that fails and returns false, leaving later children in place. It also returns
     * false for null or for a path that is neither a file nor a directory, such as one that no
     * longer exists.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * A stored "MetricSystem" preference takes priority; DistanceManager is asked only when the
     * key is absent. Value 1 checks the switch and shows the R.string.MLL9FT label. Any other
     * value, not only 0, leaves it unchecked with the R.string.MC1FXW label.
     */
    private void initUnitsSwitcher(){

        int metricSystem;
        if ( PreferencesManager.INSTANCE.read().contains( "MetricSystem" ) )
            metricSystem = PreferencesManager.INSTANCE.read().getInt( "MetricSystem", 0 );
        else
            metricSystem = DistanceManager.getMetricSystem();

        //1 = millas, 0 = kilometros
        if ( metricSystem == 1 ){
            ( (SwitchCompat) findViewById(R.id.settings_unit_switch) ).setChecked(true);
            String textToShow = getResources().getString( R.string.M68WCA ) + ": " + getResources().getString( R.string.MLL9FT );
            ( (TextView) findViewById(R.id.settings_unit_textview) ).setText( textToShow );
        }else{
            ( (SwitchCompat) findViewById(R.id.settings_unit_switch) ).setChecked(false);
            String textToShow = getResources().getString( R.string.M68WCA) + ": " + getResources().getString( R.string.MC1FXW );
            ( (TextView) findViewById(R.id.settings_unit_textview) ).setText( textToShow );
        }

    }

    private void initWeeklyDigestEmailSwitcher(){
        // Defaults to on when nobody is logged in; otherwise mirrors the in-memory user's flag.
        boolean isChecked = true;
        if( RalmetoLoginManager.INSTANCE.isUserLogged() ){
            isChecked = RalmetoLoginManager.INSTANCE.getUser().hasWeeklyDigestEmailOn();
        }
        if ( isChecked )
            ( (SwitchCompat) findViewById(R.id.settings_weekly_diggest_switch) ).setChecked(true);
        else
            ( (SwitchCompat) findViewById(R.id.settings_weekly_diggest_switch) ).setChecked(false);
    }

    private void initNotificationSound(){
        // Same pattern as the weekly digest, also defaulting to on when logged out.
        boolean isChecked = true;
        if( RalmetoLoginManager.INSTANCE.isUserLogged() ){
            isChecked = RalmetoLoginManager.INSTANCE.getUser().hasNotificationSoundOn();
        }

        if ( isChecked )
            ((SwitchCompat) findViewById(R.id.settings_notifications_sound_switch)).setChecked(true);
        else
            ((SwitchCompat) findViewById(R.id.settings_notifications_sound_switch)).setChecked(false);
    }

    private void initEmailOnNewMessage(){
        // Unlike the other two account switches, this one defaults to off when logged out.
        boolean isChecked = false;
        if( RalmetoLoginManager.INSTANCE.isUserLogged() ){
            isChecked = RalmetoLoginManager.INSTANCE.getUser().hasEmailOnNewMessageOn();
        }
        if ( isChecked )
            ( (SwitchCompat) findViewById(R.id.settings_email_on_new_message_switch) ).setChecked(true);
        else
            ( (SwitchCompat) findViewById(R.id.settings_email_on_new_message_switch) ).setChecked(false);
    }

    private void setUnitsListener(){

        ( (SwitchCompat) findViewById(R.id.settings_unit_switch) ).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Builds the same label initUnitsSwitcher uses, so both paths show identical text
                // for a given state.
                String textToShow = getResources().getString( R.string.M68WCA) + ": ";

                if ( isChecked )
                    textToShow += getResources().getString( R.string.MLL9FT );
                else
                    textToShow += getResources().getString( R.string.MC1FXW );

                ( (TextView) findViewById(R.id.settings_unit_textview) ).setText( textToShow );

                // The choice is written to preferences with apply(), which writes to disk
                // asynchronously, and to DistanceManager. Units never trigger a server request.
                if ( isChecked ){
                    //Preferencias cambian a MILLAS
                    PreferencesManager.INSTANCE.edit().putInt( "MetricSystem", 1 ).apply();
                    DistanceManager.setMetricSystem( 1 );
                    Log.i( "Settings", "Se seteo sistema metrico de MILLAS");
                }else{
                    PreferencesManager.INSTANCE.edit().putInt( "MetricSystem", 0 ).apply();
                    DistanceManager.setMetricSystem( 0 );
                    Log.i( "Settings", "Se seteo sistema metrico de KILOMETROS");
                }
            }
        });
    }

    private void setWeeklyDigestEmailListener(){

        ( (SwitchCompat) findViewById(R.id.settings_weekly_diggest_switch) ).setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            // The PUT is enqueued first, then the in-memory user is updated at once, before any
            // response arrives. EditionErrorListener undoes that update on failure. The key string
            // must match the one that EditionErrorListener compares against.
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if( isChecked ) {
                    editUserSettings( true, "emailWeeklyDigest" );
                    if( RalmetoLoginManager.INSTANCE.isUserLogged() )
                        RalmetoLoginManager.INSTANCE.getUser().setWeeklyDigestEmail( true );
                    Log.i( "Settings", "Se activo el resumen semanal por email." );
                }else {
                    editUserSettings( false, "emailWeeklyDigest" );
                    if( RalmetoLoginManager.INSTANCE.isUserLogged() )
                        RalmetoLoginManager.INSTANCE.getUser().setWeeklyDigestEmail( false );
                    Log.i( "Settings", "Se desactivo el resumen semanal por email.");
                }
            }
        });
    }

    private void setNotificationSoundListener(){

        ((SwitchCompat) findViewById(R.id.settings_notifications_sound_switch)).setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            // Same flow as the weekly digest switch, under the "notificationSoundOn" key.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( isChecked ) {
                    editUserSettings( true, "notificationSoundOn" );
                    if( RalmetoLoginManager.INSTANCE.isUserLogged() )
                        RalmetoLoginManager.INSTANCE.getUser().setNotificationSound( true );
                    Log.i( "Settings", "Se activo el sonido de las notifications." );
                }else {
                    editUserSettings( false, "notificationSoundOn" );
                    if( RalmetoLoginManager.INSTANCE.isUserLogged() )
                        RalmetoLoginManager.INSTANCE.getUser().setNotificationSound( false );
                    Log.i( "Settings", "Se desactivo el sonido de las notifications.");
                }
            }
        });
    }

    private void setEmailOnNewMessageListener(){

        ( (SwitchCompat) findViewById(R.id.settings_email_on_new_message_switch) ).setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            // Same flow under the "emailOnNewMessage" key.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( isChecked ) {
                    editUserSettings( true, "emailOnNewMessage" );
                    if( RalmetoLoginManager.INSTANCE.isUserLogged() )
                        RalmetoLoginManager.INSTANCE.getUser().setEmailOnNewMessage( true );
                    Log.i( "Settings", "Se activo el recibo de email cuando se inicia un chat con nosotros." );
                }else {
                    editUserSettings( false, "emailOnNewMessage" );
                    if( RalmetoLoginManager.INSTANCE.isUserLogged() )
                        RalmetoLoginManager.INSTANCE.getUser().setEmailOnNewMessage( false );
                    Log.i( "Settings", "Se desactivo el recibo de email cuando se inicia un chat con nosotros.");
                }
            }
        });
    }

    /**
     * Does nothing unless a user is logged in. The boolean is the new value for whichever key
     * nameOfSetting names. It is sent as "1" or "0" in a one-entry PUT body to the user-me URL.
     * Example: turning the sound switch off sends notificationSoundOn=0.
     */
    private void editUserSettings( boolean newEmailWeeklyDigestSetting, String nameOfSetting ){

        if( RalmetoLoginManager.INSTANCE.isUserLogged() ){
            Map<String, String> params = new HashMap<>();
            String isChecked; if ( newEmailWeeklyDigestSetting ){ isChecked = "1"; }else isChecked = "0";
            Log.d( "Settings" ,"Guardo en "+ nameOfSetting +" el string "+ isChecked );
            params.put( nameOfSetting, isChecked );
            RequestBuilder request = new RequestBuilder( Request.Method.PUT,
                    RalmetoUrls.INSTANCE.getUserMe(),
                    params,
                    new EditionResponseListener(),
                    new EditionErrorListener( this, newEmailWeeklyDigestSetting, nameOfSetting ) );
            request.enqueue();
        }
    }

    /**
     * Static, so the pending request holds no activity reference. It ignores the response body and
     * calls getUserAndSave.
     */
    private static class EditionResponseListener implements Response.Listener<JSONObject> {
        @Override
        public void onResponse(JSONObject response) {
            RalmetoLoginManager.INSTANCE.getUserAndSave();
        }
    }

    /**
     * On error the local user gets back the previous value, and the switches are redrawn from it
     * if the screen is still open. The activity is only weakly referenced.
     */
    private static class EditionErrorListener implements Response.ErrorListener {
        private final WeakReference<SettingsNewActivity> activityRef;
        private final boolean previousSetting;
        private final String nameOfSetting;

        EditionErrorListener( SettingsNewActivity activity, boolean requestedSetting, String nameOfSetting ){
            this.activityRef = new WeakReference<>( activity );
            // Stores the inverse of the requested value. For example, turning a switch on (true)
            // records false, which is restored on failure.
            this.previousSetting = !requestedSetting;
            this.nameOfSetting = nameOfSetting;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Only the three keys this screen sends are recognised; any other name restores
            // nothing.
            if( RalmetoLoginManager.INSTANCE.isUserLogged() ){
                if( "emailWeeklyDigest".equals( nameOfSetting ) )
                    RalmetoLoginManager.INSTANCE.getUser().setWeeklyDigestEmail( previousSetting );
                else if( "notificationSoundOn".equals( nameOfSetting ) )
                    RalmetoLoginManager.INSTANCE.getUser().setNotificationSound( previousSetting );
                else if( "emailOnNewMessage".equals( nameOfSetting ) )
                    RalmetoLoginManager.INSTANCE.getUser().setEmailOnNewMessage( previousSetting );
            }
            // By the time the error arrives, the activity may have been collected or be finishing;
            // in that case only the user object is reverted.
            SettingsNewActivity activity = activityRef.get();
            if( activity != null && !activity.isFinishing() )
                activity.refreshServerSwitches();
        }
    }

    /**
     * Listeners are removed before the switches are reset, because setChecked would otherwise fire
     * them and send the reverted value as a new PUT. They are reattached afterwards.
     */
    private void refreshServerSwitches(){
        ( (SwitchCompat) findViewById(R.id.settings_weekly_diggest_switch) ).setOnCheckedChangeListener( null );
        ( (SwitchCompat) findViewById(R.id.settings_notifications_sound_switch) ).setOnCheckedChangeListener( null );
        ( (SwitchCompat) findViewById(R.id.settings_email_on_new_message_switch) ).setOnCheckedChangeListener( null );
        initWeeklyDigestEmailSwitcher();
        initNotificationSound();
        initEmailOnNewMessage();
        setWeeklyDigestEmailListener();
        setNotificationSoundListener();
        setEmailOnNewMessageListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled( true );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch ( item.getItemId() ){
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
