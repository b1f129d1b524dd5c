/*
 * First step of posting or editing an ad. The user picks photos by camera or gallery, may choose a
 * category, and then moves on to PostAdActivity. Photos are held in the shared PhotosPostAdManager
 * singleton, not in this fragment, and loadImages rebuilds the previews from it on each resume,
 * activity result and removal. The screen switches between a buttons panel when there are no
 * photos and a previews panel when there is at least one, and the back gesture, toolbar and host
 * bottom bar follow that state. Edition mode is chosen by an "itemForEdition" intent extra; it
 * seeds the singleton from the item and finishes the host once the edit flow returns OK.
 */
package com.ralmeto.adoosapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.CameraTakePhotosActivity;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.activities.MultiPhotoSelectActivity;
import com.ralmeto.adoosapp.activities.PostAdActivity;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.interfaces.PostAdFragmentState;
import com.ralmeto.adoosapp.interfaces.SelectPicture;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.utils.ABTestingManager;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.PhotosPostAdManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragmento para preguntar los datos mas basicos necesarios para la publicacion
 */
public class PostAdStage1Fragment extends Fragment implements PostAdFragmentState, SelectPicture {

    // REQUEST CODES
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Codes 1, 2 and 3 are matched in onActivityResult, and 11 and 22 in
     * onRequestPermissionsResult. Values within each group must stay distinct.
     */
    static final int REQUEST_IMAGE_SELECTION = 2;
    static final int CAM_PERMISSIONS_REQUEST = 11;
    static final int STORAGE_PERMISSIONS_REQUEST = 22;
    static final int REQUEST_POST_EDITION = 3;

    // References
    private View rootView;
    /**
     * Only one of these two panels is shown at a time. buttonsLayout shows while there are no
     * photos, and previewsLayout once there is at least one; loadImages and backToButtonsLayout do
     * the switching.
     */
    private View buttonsLayout;
    private View previewsLayout;
    /**
     * Seven thumbnail slots, extra_pic1 to extra_pic7. Slot i shows manager image i, while image 0
     * goes to main_picture.
     */
    private ImageView[] extraPreviews;

    // Temporary references
    private String lastPicturePath;
    /**
     * Indica si, al llamar al método onResume, quedó pendiente mostrar el diálogo
     * para que el usuario otorgue permisos para usar la camara del dispositivo.
     */
    private boolean isCameraPermissionsDialogPending = false;
    /**
     * Indica si, al llamar al método onResume, quedó pendiente mostrar el diálogo
     * para que el usuario otorgue permisos para usar la galeria del dispositivo.
     */
    private boolean isStoragePermissionsDialogPending = false;

    // Edition members
    private boolean isEditionMode = false;
    /**
     * Read in onCreateView from the intent extra. In edition mode it seeds the photos and is
     * passed on to PostAdActivity.
     */
    private Item itemForEdition;
    /**
     * Starts at 1, meaning no category has been chosen. The category tiles only ever assign values
     * above 1, and nextPressed tests for that before forwarding it.
     */
    private int taxonomySelected = 1;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process restart.
     */
    public PostAdStage1Fragment() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the host activity's options menu include this fragment's items, through the support
        // action bar set up in onCreateView.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate de layout para el Fragment
        rootView = inflater.inflate(R.layout.fragment_postad_stage1, container, false);
        
        // Makes the layout's own toolbar the activity's action bar and hides the default title and
        // home/up affordances. The custom title view and the toolbar buttons are set up by hand
        // instead.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.MKZ4S7);
        // All three toolbar buttons start hidden. loadImages reveals only cancel, once a photo
        // exists, and prev and next stay hidden in this class.
        toolbar.findViewById(R.id.btn_toolbar_prev).setVisibility(View.GONE);
        toolbar.findViewById(R.id.btn_toolbar_next).setVisibility(View.GONE);
        toolbar.findViewById(R.id.btn_toolbar_cancel).setVisibility(View.GONE);

        // Cached because loadImages and backToButtonsLayout toggle these panels on every refresh.
        buttonsLayout = rootView.findViewById(R.id.buttons_layout);
        previewsLayout = rootView.findViewById(R.id.previews_layout);
        // The array length of 7 must match the number of extra_pic views, because
        // backToButtonsLayout indexes 0 to 6 directly.
        extraPreviews = new ImageView[7];
        extraPreviews[0] = (ImageView) previewsLayout.findViewById(R.id.extra_pic1);
        extraPreviews[1] = (ImageView) previewsLayout.findViewById(R.id.extra_pic2);
        extraPreviews[2] = (ImageView) previewsLayout.findViewById(R.id.extra_pic3);
        extraPreviews[3] = (ImageView) previewsLayout.findViewById(R.id.extra_pic4);
        extraPreviews[4] = (ImageView) previewsLayout.findViewById(R.id.extra_pic5);
        extraPreviews[5] = (ImageView) previewsLayout.findViewById(R.id.extra_pic6);
        extraPreviews[6] = (ImageView) previewsLayout.findViewById(R.id.extra_pic7);

        // Cambio de color a icono de tomar foto y subir foto
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Index 0 of getCompoundDrawables is the left drawable, and the null check skips a
            // button that has none. MULTIPLY blends the blue with the icon's own pixels, so
            // transparent areas stay transparent. This tint runs only below API 23.
            Drawable[] btnCameraDrawables = ((Button) rootView.findViewById(R.id.btn_take_pic)).getCompoundDrawables();
            if (btnCameraDrawables[0] != null) {
                btnCameraDrawables[0].setColorFilter(ContextCompat.getColor(getActivity(),
                        R.color.widgets_blue), PorterDuff.Mode.MULTIPLY);
            }

            Drawable[] btnSelectPicDrawables = ((Button) rootView.findViewById(R.id.btn_select_pic)).getCompoundDrawables();
            if (btnSelectPicDrawables[0] != null) {
                btnSelectPicDrawables[0].setColorFilter(ContextCompat.getColor(getActivity(),
                        R.color.widgets_blue), PorterDuff.Mode.MULTIPLY);
            }
        }

        // Edition mode is decided once, by whether the extra is present. The serialized Item is
        // read back and its photos go into the shared manager before onResume calls loadImages.
        isEditionMode = getActivity().getIntent().hasExtra("itemForEdition");
        if (isEditionMode) {
            itemForEdition = (Item) getActivity().getIntent().getSerializableExtra("itemForEdition");
            loadPicturesForEdition();
        }
        else {   // Es flujo normal
            // A new post first sets up the A/B variant, then clears any photos left in the manager
            // from an earlier flow.
            setupABTest();

            PhotosPostAdManager.getInstance().reset();
        }

        // Must come after the findViewById calls above, because the listeners reference rootView
        // children.
        setListeners();

        // Se hace focusable el layout principal para interceptar el keyevent que captura el gesto BACK
        // Ademas se le asigna un onKeyListener para capturar el gesto back
        rootView.setFocusableInTouchMode(true);
        // The root view must be focusable and hold focus to receive key events at all; without
        // this the listener below never sees BACK.
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both DOWN and UP arrive for one press, so only ACTION_UP is handled to act once.
                // Returning true consumes the event, so the activity's default back handling does
                // not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * Picks the first-screen variant from experiment "PostFirstPage". "splash_direct" shows
     * StartSellingDialog when preference "StartSellingShowed" is true, which is also the default
     * when it was never written. "no_splash_categories" shows the category grid, and any other
     * value leaves the plain screen.
     */
    private void setupABTest() {
        switch (ABTestingManager.getAltenativeFromTest("PostFirstPage")) {
            case "splash_direct":
                if(PreferencesManager.INSTANCE.read().getBoolean("StartSellingShowed", true)) {
                    StartSellingDialog dialog = new StartSellingDialog();
                    dialog.show(getFragmentManager(), StartSellingDialog.class.getName());
                }

                break;

            case "no_splash_categories":
                showCategoriesSelector();
                break;

            case "no_splash_direct":
            default:
                // El flujo normal no requiere ninguna configuracion adicional
                break;
        }
    }

    /**
     * Shows the category grid. Each of the nine tiles stores its fixed taxonomy id in
     * taxonomySelected and hides the grid, so one tap makes the choice. Example: tapping
     * layout_category_5 sets 27, which nextPressed then sends as "taxonomyID".
     */
    private void showCategoriesSelector() {
        rootView.findViewById(R.id.postad1_categories_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layout_category_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxonomySelected = 2;
                hideCategoriesSelector();
            }
        });

        rootView.findViewById(R.id.layout_category_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxonomySelected = 4;
                hideCategoriesSelector();
            }
        });

        rootView.findViewById(R.id.layout_category_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxonomySelected = 997;
                hideCategoriesSelector();
            }
        });

        rootView.findViewById(R.id.layout_category_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxonomySelected = 996;
                hideCategoriesSelector();
            }
        });

        rootView.findViewById(R.id.layout_category_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxonomySelected = 27;
                hideCategoriesSelector();
            }
        });

        rootView.findViewById(R.id.layout_category_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxonomySelected = 23;
                hideCategoriesSelector();
            }
        });

        rootView.findViewById(R.id.layout_category_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxonomySelected = 338;
                hideCategoriesSelector();
            }
        });

        rootView.findViewById(R.id.layout_category_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxonomySelected = 33;
                hideCategoriesSelector();
            }
        });

        rootView.findViewById(R.id.layout_category_9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxonomySelected = 3;
                hideCategoriesSelector();
            }
        });
    }

    /**
     * Uses GONE rather than INVISIBLE, so the grid gives up its space in the layout.
     */
    private void hideCategoriesSelector() {
        rootView.findViewById(R.id.postad1_categories_layout).setVisibility(View.GONE);
    }

    /**
     * Wires every clickable view once per view creation. Each of the seven thumbnail listeners
     * either adds or removes, depending on whether its slot shows an image.
     */
    private void setListeners() {
        // Botón siguiente
        rootView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPressed();
            }
        });

        // Botón previo (dentro del AppBar)
        rootView.findViewById(R.id.btn_toolbar_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Botón cancelar (dentro del AppBar)
        rootView.findViewById(R.id.btn_toolbar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToPreviousActivity();
            }
        });

        // Botón para subir imagen de la camara
        rootView.findViewById(R.id.btn_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPictureFromCamera();
            }
        });

        // Botón para subir imagen de la galeria
        rootView.findViewById(R.id.btn_select_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPictureFromGallery();
            }
        });

        // Botón para publicar un producto sin imagenes
        rootView.findViewById(R.id.btn_offer_without_pics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting without photos asks for confirmation first; the negative button only
                // dismisses the dialog.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.M5MKXF)
                        .setNegativeButton(getString(R.string.MSJB94), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getString(R.string.MNY0K6), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // "isWithoutImages" tells PostAdActivity that no photos follow. In edition
                        // mode the item is forwarded. Otherwise, for logged-out users only, two
                        // funnel events fire back to back: "nopic" for the photo step, then the
                        // next step.
                        Intent intent = new Intent(getActivity(), PostAdActivity.class);
                        intent.putExtra("isWithoutImages", true);
                        if(isEditionMode) {
                            intent.putExtra("itemForEdition", itemForEdition);
                        }
                        else if(!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                            Map<String, String> map = new HashMap<>();
                            map.put("type", "nopic");
                            TrackersManager.INSTANCE.trackEvent("postFunnel2PhotoTake", map);
                            TrackersManager.INSTANCE.trackEvent("postFunnel3PhotoNext", null);
                        }
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                }).show();
            }
        });

        // Botón para eliminar la imagen mostrada
        rootView.findViewById(R.id.btn_delete_thumbnail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the delete button's tag as the index to remove; see removePicture.
                removePicture(v);
            }
        });

        rootView.findViewById(R.id.extra_pic1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty slot is the "add another" slot that loadImages leaves visible, so
                // tapping it offers camera or gallery. Tapping a filled slot removes the image at
                // that slot's tag index.
                if (((ImageView) v).getDrawable() == null) {
                    showPictureUploadOptions();
                } else {
                    removePicture(v);
                }
            }
        });

        rootView.findViewById(R.id.extra_pic2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((ImageView) v).getDrawable() == null) {
                    showPictureUploadOptions();
                } else {
                    removePicture(v);
                }
            }
        });

        rootView.findViewById(R.id.extra_pic3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((ImageView) v).getDrawable() == null) {
                    showPictureUploadOptions();
                } else {
                    removePicture(v);
                }
            }
        });

        rootView.findViewById(R.id.extra_pic4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((ImageView) v).getDrawable() == null) {
                    showPictureUploadOptions();
                } else {
                    removePicture(v);
                }
            }
        });

        rootView.findViewById(R.id.extra_pic5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((ImageView) v).getDrawable() == null) {
                    showPictureUploadOptions();
                } else {
                    removePicture(v);
                }
            }
        });

        rootView.findViewById(R.id.extra_pic6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((ImageView) v).getDrawable() == null) {
                    showPictureUploadOptions();
                } else {
                    removePicture(v);
                }
            }
        });

        rootView.findViewById(R.id.extra_pic7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((ImageView) v).getDrawable() == null) {
                    showPictureUploadOptions();
                } else {
                    removePicture(v);
                }
            }
        });

    }

    /**
     * In edition mode, PostAdActivity starts for a result with REQUEST_POST_EDITION, so
     * onActivityResult can finish this activity when editing completes. A new post starts it
     * plainly and forwards the category only if one was picked. The slide transition is applied
     * after either start.
     */
    private void nextPressed() {
        Intent intent = new Intent(getActivity(), PostAdActivity.class);
        if (isEditionMode) {
            intent.putExtra("itemForEdition", itemForEdition);
            startActivityForResult(intent, REQUEST_POST_EDITION);
        }
        else {
            // Funnel events are sent only for logged-out users, here and in every other trackEvent
            // call in this class.
            if(!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                TrackersManager.INSTANCE.trackEvent("postFunnel3PhotoNext", null);
            }

            if(taxonomySelected > 1) {
                intent.putExtra("taxonomyID", taxonomySelected);
            }

            startActivity(intent);
        }

        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Called from the back key and the toolbar prev button. With the buttons panel showing there
     * is nothing to undo, so it leaves the flow. With previews showing it discards every photo in
     * the manager and returns to the buttons panel instead of leaving.
     */
    public void onBackPressed() {
        View buttonsLayout = rootView.findViewById(R.id.buttons_layout);
        if (buttonsLayout != null && buttonsLayout.getVisibility() == View.VISIBLE) {
            backToPreviousActivity();
        }
        else {
            PhotosPostAdManager.getInstance().reset();
            backToButtonsLayout();
        }
    }

    /**
     * Rebuilds the previews from the manager on every resume, which is how photos added by the
     * camera or gallery screens appear. It also shows any permission dialog that
     * onRequestPermissionsResult deferred.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d("Postad1", "onResume");

        // Si el container es NULL, mostrar las fotos directamente
        View container = getActivity().findViewById(R.id.bottom_navigation);
        // When the host has a bottom navigation bar, the work runs only while the sell tab is
        // selected. Without a bar, the same dialogs and refresh always run.
        if(container != null) {
            BottomNavigationView imgixNavigation = (BottomNavigationView) container;

            if(imgixNavigation.getSelectedItemId() == R.id.action_sell) {
                // Si quedó pendiente el diálogo de confirmación para permitir el uso de la cámara, mostrarlo
                if (isCameraPermissionsDialogPending) {
                    showCameraPermissionsConfirmationDialog();
                }

                // Si quedó pendiente el diálogo de confirmación para permitir el uso de la galería
                // del dispositivo, mostrarlo
                if (isStoragePermissionsDialogPending) {
                    showStoragePermissionsConfirmationDialog();
                }

                loadImages();

                // The manager's shouldGoNext flag auto-advances a new post once. It is cleared
                // right after nextPressed so a later resume does not advance again.
                if(!isEditionMode && PhotosPostAdManager.getInstance().shouldGoNext()) {
                    nextPressed();
                    PhotosPostAdManager.getInstance().setShouldGoNext(false);
                }
            }
        }
        else {
            // Si quedó pendiente el diálogo de confirmación para permitir el uso de la cámara, mostrarlo
            if (isCameraPermissionsDialogPending) {
                showCameraPermissionsConfirmationDialog();
            }

            // Si quedó pendiente el diálogo de confirmación para permitir el uso de la galería
            // del dispositivo, mostrarlo
            if (isStoragePermissionsDialogPending) {
                showStoragePermissionsConfirmationDialog();
            }

            loadImages();
        }
    }

    /**
     * Clears the pending flag before showing, so the dialog appears once per denial instead of on
     * every resume. The child fragment manager ties the dialog to this fragment.
     */
    private void showCameraPermissionsConfirmationDialog() {
        isCameraPermissionsDialogPending = false;
        CameraPermissionsDialog dialog = new CameraPermissionsDialog();
        dialog.show(getChildFragmentManager(), dialog.getClass().getName());
    }

    private void showStoragePermissionsConfirmationDialog() {
        isStoragePermissionsDialogPending = false;
        StoragePermissionDialog dialog = new StoragePermissionDialog();
        dialog.show(getChildFragmentManager(), dialog.getClass().getName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant goes straight on to the camera or gallery screen. A denial, or the empty result
        // of a cancelled request, only sets the pending flag so onResume shows the explanation
        // dialog.
        switch (requestCode) {
            case CAM_PERMISSIONS_REQUEST:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadPictureFromCamera();
                } else {
                    Log.e("PostAd", "No se garantizaron los permisos para el manejo de la camara, se sale de la actividad");
                    isCameraPermissionsDialogPending = true;
                }
                break;

            case STORAGE_PERMISSIONS_REQUEST:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadPictureFromGallery();
                } else {
                    Log.e("PostAd", "No se garantizaron los permisos para el acceso a la galería, se sale de la actividad");
                    isStoragePermissionsDialogPending = true;
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("Postad1", "onActivityResult");

        // Any result other than RESULT_OK is only logged. For capture and selection, funnel events
        // record the source ("camera" or "gallery") and loadImages redraws. For the edition code
        // the host activity finishes, ending the edit flow.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                Log.d(this.getClass().getSimpleName(), "onActivityResult lastPicturePath: " + lastPicturePath);
                if(!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("type", "camera");
                    TrackersManager.INSTANCE.trackEvent("postFunnel2PhotoTake", map);
                }

                loadImages();
            }
            else if (requestCode == REQUEST_IMAGE_SELECTION) {
                // Turns the returned content Uri into a filesystem path through MediaStore and
                // adds the file scheme prefix.
                lastPicturePath = "file://" + getPathFromGalleryImage(data.getData());
                Log.d(this.getClass().getSimpleName(), "onActivityResult lastPicturePath: " + lastPicturePath);

                if(!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("type", "gallery");
                    TrackersManager.INSTANCE.trackEvent("postFunnel2PhotoTake", map);
                }

                loadImages();
            }
            else if(requestCode == REQUEST_POST_EDITION) {
                getActivity().finish();
            }
            else {
                Log.e(this.getClass().getSimpleName(), "RESULT_OK not handled. Request Code: " + requestCode);
            }
        }
        else {
            Log.e(this.getClass().getSimpleName(), "onActivityResult resultCode: " + resultCode);
        }
    }

    /**
     * Opens the in-app camera screen, adding "has_other_photos" only when the manager already
     * holds images. On API 23 and above, call this only after the camera permission is granted.
     */
    public void loadPictureFromCamera() {
        Intent intent = new Intent(getActivity(), CameraTakePhotosActivity.class);
        if(PhotosPostAdManager.getInstance().hasImages()) {
            intent.putExtra("has_other_photos", true);
        }

        startActivity(intent);
    }

    /**
     * Same pattern as loadPictureFromCamera, for the multi-select gallery screen and the storage
     * permission.
     */
    public void loadPictureFromGallery() {
        Intent intent = new Intent(getActivity(), MultiPhotoSelectActivity.class);
        if(PhotosPostAdManager.getInstance().hasImages()) {
            intent.putExtra("has_other_photos", true);
        }

        startActivity(intent);
    }

    /**
     * Runtime permissions exist from API 23 (M); below that the manifest grant is enough and the
     * camera opens directly. On 23 and above without the grant, the answer arrives in
     * onRequestPermissionsResult under CAM_PERMISSIONS_REQUEST.
     */
    @Override
    public void uploadPictureFromCamera() {
        // Si la versión del API es 23 o superior, solicitar permisos para usar la camara del dispositivo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Si la aplicación aún no tiene los permisos para usar la cámara, solicitarlos al usuario
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAM_PERMISSIONS_REQUEST);
            } else {
                // Si la aplicación ya cuenta con los permisos para usar la camara, mostrar cámara
                loadPictureFromCamera();
            }
        } else {
            // Si la versión del API es menor a 23, entonces cargar la cámara directamente
            loadPictureFromCamera();
        }
    }

    /**
     * Same flow as uploadPictureFromCamera for READ_EXTERNAL_STORAGE, answered under
     * STORAGE_PERMISSIONS_REQUEST.
     */
    @Override
    public void uploadPictureFromGallery() {
        // Si la versión del API es 23 o superior, solicitar permisos para usar la galería del dispositivo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Si la aplicación aún no tiene los permisos para acceder al almacenamiento externo, solicitarlos al usuario
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, STORAGE_PERMISSIONS_REQUEST);
            } else {
                // Si la aplicación ya cuenta con los permisos para acceder al almacenamiento externo, abrir galeria
                loadPictureFromGallery();
            }
        } else {
            // Si la versión del API es menor a 23, entonces abrir la galería del dispositivo directamente
            loadPictureFromGallery();
        }
    }

    /**
     * Passes only when the manager holds at least one image. Otherwise it returns false and shows
     * a toast, which is skipped when the fragment is detached or its activity is finishing, so no
     * toast is built without a live context.
     */
    @Override
    public boolean isMandatoryDataFulfilled() {
        boolean result = true;
        if (PhotosPostAdManager.getInstance().getImagesCount() == 0) {
            result = false;
            String msjMissedValues = "*You must upload at least one picture of the item*";
            if (getActivity() != null && !getActivity().isFinishing()) {
                Toast.makeText(getActivity(), msjMissedValues, Toast.LENGTH_LONG).show();
            }
        }
        return result;
    }

    @Override
    public void loadData() {

    }

    /**
     * "taxonomyID" is written on every call, because taxonomySelected is never 0; with no category
     * chosen, the default 1 is sent.
     */
    @Override
    public Bundle gatherData() {
        Bundle gatheredData = new Bundle();

        if(taxonomySelected != 0) {
            gatheredData.putInt("taxonomyID", taxonomySelected);
        }

        return gatheredData;
    }

    @Override
    public void removeThumbnailPath(String path) {

    }

    /**
     * Reads the MediaStore DATA column of the first row. Any exception, including the one from a
     * null cursor, is caught and logged, and the method then returns null. The inner finally
     * closes the cursor whenever one was obtained.
     */
    private String getPathFromGalleryImage(Uri imageUri) {
        String imgPath = null;
        try {
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = getActivity().getContentResolver().query(imageUri,
                    projection, null, null, null);
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(projection[0]);
                imgPath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            Log.d(this.getClass().getSimpleName(), "ERROR al obtener el path");
            e.printStackTrace();
        }

        return imgPath;
    }

    /**
     * Resets to the buttons panel first so removed photos leave no stale previews. It then fills
     * slots through a switch that falls through from the image count down to 1. Example with 3
     * images: case 3 puts image 2 in extra_pic2 and shows an empty extra_pic3 as the add slot;
     * case 2 puts image 1 in extra_pic1 and shows extra_pic2; case 1 puts image 0 in main_picture
     * and switches panels. A count of 0 keeps the buttons panel.
     */
    private void loadImages() {
        backToButtonsLayout();

        switch (PhotosPostAdManager.getInstance().getImagesCount()) {
            case 0:
                break;
            default:
                // With 8 or more images, only indexes 0 to 7 are displayed. Image 7 fills the last
                // slot, so no add slot is left.
                PhotosPostAdManager.getInstance().getImages().get(7).loadImageView((ImageView) rootView.findViewById(R.id.extra_pic7));
            case 7:
                PhotosPostAdManager.getInstance().getImages().get(6).loadImageView((ImageView) rootView.findViewById(R.id.extra_pic6));
                rootView.findViewById(R.id.extra_pic7).setVisibility(View.VISIBLE);
            case 6:
                PhotosPostAdManager.getInstance().getImages().get(5).loadImageView((ImageView) rootView.findViewById(R.id.extra_pic5));
                rootView.findViewById(R.id.extra_pic6).setVisibility(View.VISIBLE);
            case 5:
                PhotosPostAdManager.getInstance().getImages().get(4).loadImageView((ImageView) rootView.findViewById(R.id.extra_pic4));
                rootView.findViewById(R.id.extra_pic5).setVisibility(View.VISIBLE);
            case 4:
                PhotosPostAdManager.getInstance().getImages().get(3).loadImageView((ImageView) rootView.findViewById(R.id.extra_pic3));
                rootView.findViewById(R.id.extra_pic4).setVisibility(View.VISIBLE);
            case 3:
                PhotosPostAdManager.getInstance().getImages().get(2).loadImageView((ImageView) rootView.findViewById(R.id.extra_pic2));
                rootView.findViewById(R.id.extra_pic3).setVisibility(View.VISIBLE);
            case 2:
                PhotosPostAdManager.getInstance().getImages().get(1).loadImageView((ImageView) rootView.findViewById(R.id.extra_pic1));
                rootView.findViewById(R.id.extra_pic2).setVisibility(View.VISIBLE);
            case 1:
                PhotosPostAdManager.getInstance().getImages().get(0).loadImageView((ImageView) rootView.findViewById(R.id.main_picture));
                // Reached for every count of 1 or more. It swaps panels, shows cancel and next,
                // and hides the host's bottom_layout with INVISIBLE, which keeps its space in the
                // layout.
                buttonsLayout.setVisibility(View.GONE);
                previewsLayout.setVisibility(View.VISIBLE);

                rootView.findViewById(R.id.btn_toolbar_cancel).setVisibility(View.VISIBLE);

                View container = getActivity().findViewById(R.id.bottom_layout);
                if(container != null) {
                    container.setVisibility(View.INVISIBLE);
                }

                rootView.findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Replaces the manager's photos with the item's. It runs during onCreateView, before onResume,
     * so the first loadImages shows them.
     */
    private void loadPicturesForEdition() {
        PhotosPostAdManager.getInstance().setImagesFromItem(itemForEdition.getImgixPhotos());
    }

    /**
     * The view's tag must be a String holding a decimal index into the manager's list; a missing
     * or non-numeric tag throws. loadImages then redraws every slot from the manager's updated
     * list.
     */
    private void removePicture(View removeBtn) {
        // Obtener el tag con elindex
        int index = Integer.valueOf((String) removeBtn.getTag());
        PhotosPostAdManager.getInstance().removeAtPosition(index);

        loadImages();
    }

    /**
     * True only for a slot inside the array that is visible but has no image, which is the state
     * loadImages leaves for the add slot.
     */
    private boolean isPreviewEmptyAndVisible(int index) {
        return index < extraPreviews.length &&
                extraPreviews[index].getDrawable() == null &&
                extraPreviews[index].getVisibility() == View.VISIBLE;
    }

    /**
     * Undoes everything loadImages sets. It hides next and cancel, swaps back to the buttons
     * panel, restores the host bottom bar and clears the cached picture path.
     */
    private void backToButtonsLayout() {
        rootView.findViewById(R.id.btn_next).setVisibility(View.GONE);

        previewsLayout.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.VISIBLE);

        // Limpiar el path de la imagen temporal
        lastPicturePath = null;

        // Limpiamos y ocultamos las previsualizaciones
        extraPreviews[0].setImageDrawable(null);

        // All seven drawables are cleared, but only slots 1 to 6 are hidden. This class never
        // changes extraPreviews[0]'s visibility, so extra_pic1 stays as the layout declares it.
        extraPreviews[1].setImageDrawable(null);
        extraPreviews[2].setImageDrawable(null);
        extraPreviews[3].setImageDrawable(null);
        extraPreviews[4].setImageDrawable(null);
        extraPreviews[5].setImageDrawable(null);
        extraPreviews[6].setImageDrawable(null);

        extraPreviews[1].setVisibility(View.INVISIBLE);
        extraPreviews[2].setVisibility(View.INVISIBLE);
        extraPreviews[3].setVisibility(View.INVISIBLE);
        extraPreviews[4].setVisibility(View.INVISIBLE);
        extraPreviews[5].setVisibility(View.INVISIBLE);
        extraPreviews[6].setVisibility(View.INVISIBLE);

        View container = getActivity().findViewById(R.id.bottom_layout);
        if(container != null) {
            container.setVisibility(View.VISIBLE);
        }

        rootView.findViewById(R.id.btn_toolbar_cancel).setVisibility(View.GONE);
    }

    /**
     * Edition mode simply finishes the host activity. A new post goes to MainActivity with
     * NEW_TASK and SINGLE_TOP, so an instance already on top of its task is reused instead of
     * stacking a new one.
     */
    private void backToPreviousActivity() {
        if(isEditionMode) {
            getActivity().finish();
        }
        else {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Passes this fragment, as SelectPicture, to the dialog as its listener, and shows the dialog
     * through the child fragment manager.
     */
    @Override
    public void showPictureUploadOptions() {
        PictureUploadOptionsDialog dialog = new PictureUploadOptionsDialog();
        dialog.setListener(PostAdStage1Fragment.this);

        dialog.show(getChildFragmentManager(), PictureUploadOptionsDialog.class.getSimpleName());
    }

}
