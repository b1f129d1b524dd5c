/*
 * Prepares a camera-capture intent that writes its photo into an empty JPEG created in advance in
 * the app's external Pictures directory. The constructor creates the file. getPhotoActivityRequest
 * shares it through a FileProvider content URI, and getPhotoPathBundle and getImagePath give its
 * path for reading the photo afterwards. If the file cannot be created, it stays null and a toast
 * is shown; the intent and bundle methods then throw.
 */
package com.ralmeto.adoosapp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraImageHandler {

    private Context context;
    private File storageDir;
    private File imageFile;

    public CameraImageHandler(Context c){
        this.context=c;
        // The timestamp changes only once per second, but createTempFile adds a random number to
        // the name, so handlers built within the same second still get separate files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        initialize("RalmetoPic_" + timeStamp);
    }


    private void initialize(String fileName){
        // getExternalFilesDir returns null when storage is unavailable, and createTempFile then
        // uses the default temporary directory.
        storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Log.e("Cam Handler", "ruta: " + storageDir);
        try {
            imageFile = File.createTempFile(fileName,".jpg",storageDir);

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            imageFile = null;
        }

    }


    public Intent getPhotoActivityRequest() throws Exception{

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


        if (imageFile != null){

            // The authority must match a provider declared as the package name plus ".provider";
            // otherwise getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later, the flag on the intent grants write access to the
                // EXTRA_OUTPUT URI. Earlier versions need an explicit grant to each camera app
                // that can handle the intent.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }

        }else{
            Toast.makeText(context, "Error: Cant't Create File", Toast.LENGTH_SHORT).show();
            throw new Exception("can't create file");
        }

        return intent;
    }

    public Bundle getPhotoPathBundle() throws Exception{
        Bundle b= new Bundle();
        if (imageFile != null){
            b.putString(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile).toString());
        }else {
            Toast.makeText(context, "Error: Cant't Create File", Toast.LENGTH_SHORT).show();
            throw new Exception("can't create file");
        }
        return b;
    }

    public String getImagePath(){
        // Returns an empty string when the file could not be created.
        return imageFile != null ? imageFile.getAbsolutePath() : "";
    }

}
