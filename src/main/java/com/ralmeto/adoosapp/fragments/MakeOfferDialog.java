package com.ralmeto.adoosapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmeto.adoosapp.RalmetoApplication;
import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.RalmetoLoginActivity;
import com.ralmeto.adoosapp.activities.MainActivity;
import com.ralmeto.adoosapp.analytics.FacebookTracker;
import com.ralmeto.adoosapp.analytics.TrackersManager;
import com.ralmeto.adoosapp.interfaces.OnLoginCompletedCallback;
import com.ralmeto.adoosapp.models.Item;
import com.ralmeto.adoosapp.models.User;
import com.ralmeto.adoosapp.sync.RalmetoJsonObjectRequest;
import com.ralmeto.adoosapp.sync.RalmetoUrls;
import com.ralmeto.adoosapp.sync.HTTPRequester;
import com.ralmeto.adoosapp.utils.RalmetoLoginManager;
import com.ralmeto.adoosapp.utils.GeolocationManager;
import com.ralmeto.adoosapp.utils.InternetConnectionManager;
import com.ralmeto.adoosapp.utils.LikesManager;
import com.ralmeto.adoosapp.utils.PreferencesManager;
import com.ralmeto.adoosapp.utils.TopUserCategoriesManager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows either a price offer or a plain message for one item. Call setItem and, for message mode,
 * hideOffer before the dialog is created, since both are read while the view is built.
 */
public class MakeOfferDialog extends DialogFragment {
    public static final String PREF_FIRST_MESSAGE = "alreadySentFirstMessage";
    /**
     * Distancia en metros considerada lejana.
     */
    public static final long farAwayMilestoneInMeters = 500000L; // ~500 Kms.
    /**
     * Defaults to offer mode. It is read when the view is built, when the buttons are wired and
     * when the request is sent, so change it only through hideOffer and before showing.
     */
    private boolean offer = true;
    /**
     * Registra si se envió el mensaje o no. Evita el envío del evento likesMakeOfferDesist cuando sí se envió el mensaje
     */
    private boolean messageSent = false;
    /**
     * May be null. The view setup skips item data in that case, and sending shows an error toast
     * and dismisses instead of sending.
     */
    private Item item;
    View rootview;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater i = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        // The parent is null because the AlertDialog hosts the view. rootview must be assigned
        // before setButtonListeners, which looks up every button through it.
        rootview = i.inflate(R.layout.dialog_makeoffer, null);
        builder.setView(rootview);

        setButtonListeners();

        //Si es un mensaje en vez de una oferta se esconde el área de input y se cambia la pregunta
        if (!offer) {
            // Only the amount area is hidden. The amount field below is still filled with the item
            // price and still checked for emptiness when sending, so message mode depends on that
            // prefill.
            rootview.findViewById(R.id.makeoffer_offerlayout).setVisibility(View.GONE);

            //Actualizando el título del dialog
            if (item != null && item.getUser() != null) {
                ((TextView) rootview.findViewById(R.id.makeoffer_title)).setText(
                        getString(R.string.MWACC2).replace(":user", (item.getUser().getName() != null) ? item.getUser().getName() : ""));
            }
        } else {
            // The quick-reply buttons only get listeners in message mode, so they stay hidden for
            // offers.
            rootview.findViewById(R.id.prefab_msg_buttons).setVisibility(View.GONE);
        }

        //Importando los datos del item
        if (item != null) {
            ((TextView) rootview.findViewById(R.id.makeoffer_currency)).setText(item.getCurrency());
            ((EditText) rootview.findViewById(R.id.makeoffer_amount)).setText(item.getPrice());
            //Foto del user
            if (item.getUser() != null && item.getUser().getPhotoUrl() != null &&
                    !item.getUser().getPhotoUrl().isEmpty()) {

                item.getUser().loadUserImage((ImageView) rootview.findViewById(R.id.makeoffer_userpic));
            }
        }

        AlertDialog dialog = builder.create();

        //Forzar que el teclado se active
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                InputMethodManager.SHOW_FORCED, 0);

        //Si es oferta se selecciona por defecto el precio para hacerlo más rápido
        if (offer) {
            ((EditText) rootview.findViewById(R.id.makeoffer_amount)).setSelectAllOnFocus(true);
        }

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before onCreateDialog builds the dialog, or it has no
        // effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.InviteDialog);
    }

    private void setButtonListeners() {
        //Listeners for makeoffer action
        View.OnClickListener sendButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Colgando la llamada al tracker que representa el contacto del usuario con el anunciante
                if (!offer && !RalmetoLoginManager.INSTANCE.isUserLogged()) {
                    TrackersManager.INSTANCE.trackEvent("messageFunnel2SendMessage", null);
                }
                //Cerrando el keyboard
                closeKeyboard();
                //Se llama a la función que revisa si existe o no una conversación con este item y se encarga de enviar el mensaje.
                try {
                    // NumberFormatException comes from parsing the amount or the item price in the
                    // low-offer check. A comma decimal like "12,5" is read as "12.5".
                    checkIfChatExistsAndSend();
                } catch (NumberFormatException e) {
                    //El monto o el precio no tienen un formato numérico válido
                    Toast.makeText(getActivity(), R.string.MYWQGT, Toast.LENGTH_LONG).show();
                }
            }
        };
        View.OnClickListener discardButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        //Prefab buttons
        View.OnClickListener prefabButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String prefabMsg = ((Button) v).getText().toString();

                //Rellenando el area de texto con el botón presionado
                EditText msgInput = (EditText) rootview.findViewById(R.id.makeoffer_body);
                msgInput.setText(prefabMsg);
                // Moves the cursor to the end so the user can keep typing after the inserted text.
                msgInput.setSelection(prefabMsg.length());
            }
        };

        rootview.findViewById(R.id.makeoffer_ok).setOnClickListener(sendButtonListener);
        rootview.findViewById(R.id.makeoffer_cancel).setOnClickListener(discardButtonListener);
        rootview.findViewById(R.id.makeoffer_close_button).setOnClickListener(discardButtonListener);
        // In offer mode these buttons are hidden, so they get no listeners.
        if (!offer) {
            rootview.findViewById(R.id.msg_interest_btn).setOnClickListener(prefabButtonListener);
            rootview.findViewById(R.id.msg_want_it_btn).setOnClickListener(prefabButtonListener);
            rootview.findViewById(R.id.msg_is_negotiable_btn).setOnClickListener(prefabButtonListener);
        }
    }

    /**
     * Intenta cerrar el teclado
     */
    private void closeKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(rootview.getWindowToken(), 0);
    }

    private void checkIfChatExistsAndSendPrefab(final String prefabMessage) {
        //Si no hay conexión se le notifica al user
        if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
            Toast.makeText(getActivity(), InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        } else {
            //Checking if the field amount is filled
            final String offerText = ((EditText) rootview.findViewById(R.id.makeoffer_amount)).getText().toString();
            if (offerText.isEmpty()) {
                Toast.makeText(getActivity(), R.string.MA0FR8, Toast.LENGTH_LONG).show();
            }
            //Verificando que el cuerpo de texto no sea vacío
            else if (TextUtils.isEmpty(prefabMessage)) {
                ((EditText) rootview.findViewById(R.id.makeoffer_body)).setError(getString(R.string.MS2KI0));
            } else {
                //Para mostrar al usuario que se está cargando la respuesta
                final ProgressDialog mConnectionProgressDialog = new ProgressDialog(getActivity(), R.style.Theme_MyDialog);
                //Used to send the message after a successful login
                final OnLoginCompletedCallback loguedCallback = new OnLoginCompletedCallback() {
                    @Override
                    public void call(Context context) {
                        TrackersManager.INSTANCE.trackEvent("messageFunnel3Register", null);
                        sendMessage(prefabMessage, offerText, mConnectionProgressDialog);
                        if (context != null)
                            ((Activity) context).finish();
                    }
                };

                //Si no está logueado se debe mostrar la actividad de registro
                if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                    RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(loguedCallback); //Callback para enviar el mensaje tras el login
                    Intent i = new Intent(getActivity(), RalmetoLoginActivity.class);
                    i.putExtra("showAsDialog", true); //Esta actividad será mostrada como un diálogo modal
                    i.putExtra("message", getString(R.string.MPJ6GA)); //Mensaje informando al user que debe crearse una cuenta antes de hacer una oferta
                    i.putExtra("referrer", "message");
                    startActivity(i);
                }
                //Si ya está logueado se envía directamente
                else {
                    sendMessage(prefabMessage, offerText, mConnectionProgressDialog);
                }
            }
        }
    }

    /**
     * Usado para originar el envío del mensaje/oferta a la función que hará las revisiones y envíos
     */
    private void checkIfChatExistsAndSend() {
        //Si no hay conexión se le notifica al user
        if (!InternetConnectionManager.INSTANCE.isThereConnection()) {
            Toast.makeText(getActivity(), InternetConnectionManager.INSTANCE.NO_CONNECTION_MESSAGE, Toast.LENGTH_LONG).show();
        }
        //Verificando que no falte nada
        else if (item == null) {
            Toast.makeText(getActivity(), "*Error: null item*", Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            EditText msgInput = (EditText) rootview.findViewById(R.id.makeoffer_body);
            String body = msgInput.getText().toString();
            final String offerText = ((EditText) rootview.findViewById(R.id.makeoffer_amount)).getText().toString().replace(',', '.');

            //Checking if the amount of the offer field is filled
            if (offerText.isEmpty()) {
                Toast.makeText(getActivity(), R.string.MA0FR8, Toast.LENGTH_LONG).show();
            } else {
                if (offer) {
                    // Wraps the user's text in the offer template: ":1" becomes amount plus
                    // currency, for example "150 USD", and ":2" becomes the typed text. So an
                    // empty body is allowed for offers.
                    body = getString(R.string.MNGUL8).replace(":1", offerText + " " + item.getCurrency()).replace(":2", body);

                    //Revisando que la oferta no sea de un monto demasiado bajo (25% del precio o menos)
                    if (offerText.contains(".") || offerText.contains(",")) {
                        // The limit is inclusive. With price 1000, an offer of 250 is rejected and
                        // 251 is accepted.
                        if (Float.valueOf(offerText) <= (Float.valueOf(item.getPrice()) * 0.25)) {
                            ((EditText) rootview.findViewById(R.id.makeoffer_amount)).setError(getString(R.string.M1N6LB));
                            return;
                        }
                    } else if (Integer.valueOf(offerText) <= (Float.valueOf(item.getPrice()) * 0.25)) {
                        ((EditText) rootview.findViewById(R.id.makeoffer_amount)).setError(getString(R.string.M1N6LB));
                        return;
                    }
                } else if (TextUtils.isEmpty(body)) {
                    //Verificando que el cuerpo de texto no sea vacío
                    ((EditText) rootview.findViewById(R.id.makeoffer_body)).setError(getString(R.string.MS2KI0));
                    return;
                }
                //Para mostrar al usuario que se está cargando la respuesta
                final ProgressDialog mConnectionProgressDialog = new ProgressDialog(getActivity(), R.style.Theme_MyDialog);

                // A final copy is needed because body was reassigned above and the anonymous
                // callback can only capture effectively final values.
                final String finalBody = body;

                //Used to send the message after a successful login
                final OnLoginCompletedCallback loguedCallback = new OnLoginCompletedCallback() {
                    @Override
                    public void call(Context context) {
                        TrackersManager.INSTANCE.trackEvent("messageFunnel3Register", null);
                        sendMessage(finalBody, offerText, mConnectionProgressDialog);
                        if (context != null)
                            ((Activity) context).finish();
                    }
                };

                //Si no está logueado se debe mostrar la actividad de registro
                if (!RalmetoLoginManager.INSTANCE.isUserLogged()) {
                    // The callback is registered before the login activity starts so that it is in
                    // place when login completes.
                    RalmetoLoginManager.INSTANCE.setOnLoginCompletedCallback(loguedCallback); //Callback para enviar el mensaje tras el login
                    Intent i = new Intent(getActivity(), RalmetoLoginActivity.class);
                    i.putExtra("showAsDialog", true); //Esta actividad será mostrada como un diálogo modal
                    i.putExtra("message", getString(R.string.MPJ6GA)); //Mensaje informando al user que debe crearse una cuenta antes de hacer una oferta
                    i.putExtra("referrer", "message");
                    startActivity(i);
                }
                //Si ya está logueado se envía directamente
                else {
                    sendMessage(finalBody, offerText, mConnectionProgressDialog);
                }
            }
        }
    }

    /**
     * The parameter offer is the amount text and hides the boolean field, so the message type
     * below uses this.offer.
     */
    private void sendMessage(final String finalBody, final String offer, final ProgressDialog connectionProgressDialog) {
        Log.d("MakeOfferDialog", "Armando mensaje...");

        //Preparing parameters for the request
        Map<String, String> params = new HashMap<>();
        params.put("postID", String.valueOf(item.getShortID()));
        params.put("body", finalBody);
        params.put("amount", offer);

        // Location is optional; the coordinates are only sent when a fix exists.
        if (GeolocationManager.INSTANCE.getActualLocation() != null) {
            params.put("latitude", String.valueOf(GeolocationManager.INSTANCE.getActualLocation().getLatitude()));
            params.put("longitude", String.valueOf(GeolocationManager.INSTANCE.getActualLocation().getLongitude()));
        }

        if (this.offer) {
            params.put("messageType", "2");
        } else {
            params.put("messageType", "1");
        }

        //Adding the advertising ID
        try {
            String advertisingId = RalmetoLoginManager.INSTANCE.getAttributionId(getActivity().getContentResolver());
            Log.d("AdvID", advertisingId);
            params.put("advertiserID", advertisingId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //cerrando el diálogo si es que sigue existiendo
        try {
            // messageSent must be set before dismiss, because onDismiss reads it to decide whether
            // to send the desist event. If dismiss throws, for example when called from the login
            // callback after the state was saved, the request still goes out.
            messageSent = true;
            dismiss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        //Mostrando un toast en vez del dialog
        if (getActivity() != null)
            showMessageSentMessage();

        // The request is queued after the dialog is gone, so both listeners avoid the fragment's
        // views. Tracking happens only on a successful response.
        RalmetoJsonObjectRequest ralmetoRequest = new RalmetoJsonObjectRequest(Request.Method.POST,
                RalmetoUrls.INSTANCE.getConversationsUrl(),
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJSON) {
                trackOfferSent(offer, finalBody);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /*Tratando de mostrar un toast con el mensaje de error. Se usa un try para
                manejar el caso en que se pierda el acceso a la activity y provoque un null pointer exception*/
                try {
                    // Uses the application context because the dialog's activity may no longer
                    // exist when the error arrives.
                    Toast.makeText(RalmetoApplication.getContext(), R.string.MKII4C, Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                    Log.e(MakeOfferDialog.class.getName(), "Activity nula, no se muestra el toast");
                    e.printStackTrace();
                }
            }
        });

        //Use the HTTPRequester to add the request to the global requestQueue
        HTTPRequester.INSTANCE.addToRequestQueue(ralmetoRequest);
    }

    public void setItem(Item item) {
        this.item = item;
    }

    /**
     * Este método se encarga de todos los trackers
     */
    private void trackOfferSent(String offer, String body) {
        try {
            //Tracking last offer send, to generate recomendations
            Map<String, String> userAttributes = new HashMap<>();

            // Day-level date in the device's default time zone.
            DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
            Date today = new Date();

            User user = RalmetoLoginManager.INSTANCE.getUser();
            //Enviando el userNumericId para poder filtrar en segmentation
            if (user != null && !TextUtils.isEmpty(user.getUserNumericID())) {
                userAttributes.put("user_numeric_id", user.getUserNumericID());
            }

            userAttributes.put("date_make_offer_last", dateFormatter.format(today));
            userAttributes.put("item_name_made_offer_last", item.getTitle());
            userAttributes.put("item_id_made_offer_last", item.getLongID());
            userAttributes.put("item_image_url_made_offer_last", item.getPhotoUrl());
            userAttributes.put("offer_price_viewed_last", offer);

            TrackersManager.INSTANCE.trackEvent("make_offer", userAttributes);
            //Incrementa un contador en la taxonomía de la oferta
            TopUserCategoriesManager.getInstance().trackCategory(item.getTaxonomyID1(), 5);

            //Enviando el evento message
            Map<String, String> params = new HashMap<>();
            params.put("postBaseID", item.getLongID());
            params.put("body", body);

            //Añadiendo la geolocalización actual
            Double lat = GeolocationManager.INSTANCE.getActualLocation() != null ? GeolocationManager.INSTANCE.getActualLocation().getLatitude() : null;
            Double lon = GeolocationManager.INSTANCE.getActualLocation() != null ? GeolocationManager.INSTANCE.getActualLocation().getLongitude() : null;

            if (lat != null && lon != null) {
                params.put("latitude", lat.toString());
                params.put("longitude", lon.toString());
            }

            TrackersManager.INSTANCE.trackEvent("message", params);

        } catch (NullPointerException e) {
            //Si alguno de los datos es null se registra la traza en su lugar
            e.printStackTrace();
        }

        //Registrando el mensaje en Facebook
        if (!PreferencesManager.INSTANCE.read().getBoolean(PREF_FIRST_MESSAGE, false)) {
            FacebookTracker.getLogger().logEvent("fb_mobile_achievement_unlocked");
            PreferencesManager.INSTANCE.edit().putBoolean(PREF_FIRST_MESSAGE, true).apply();
        }

        Bundle params = new Bundle();
        params.putInt("fb_num_items", 1);
        params.putString("fb_currency", item.getCurrency());
        params.putString("fb_content_type", "product"); //FB referencia a un item como "product"
        params.putString("fb_content_id", Long.toString(item.getShortID()));
        params.putString("fb_description", item.getTitle());

        // The reported value is the listing price, not the offered amount. This line is outside
        // the try, so a non-numeric price throws here.
        FacebookTracker.getLogger().logEvent("fb_mobile_purchase", Double.valueOf(item.getPrice()), params);
    }

    /**
     * Esconde las opciones de oferta y sólo deja las de mensaje
     */
    public void hideOffer() {
        // Must be called before the dialog is created; later calls leave the already built view in
        // offer mode.
        offer = false;
    }

    /**
     * Sends the chat-start like event unless a message was sent, then restarts MainActivity if the host was
     * opened only to show this dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        //Cancelando el tracker de contactar usuario, si no se llegó a enviar el mensaje
        /*Si messageSent es true, significa que el usuario envió el mensaje, por lo que se omite el envio de desistimiento del
        evento enviado al contactar el usuario*/
        if (!messageSent) {
            LikesManager.getInstance().sendLikeEvent(LikesManager.LIKE_TYPE_CHAT_START, item);
        }
        if (getActivity() != null && !getActivity().isFinishing() && getActivity().getIntent().hasExtra("openContactDialog")) {
            //Creando el Intent.
            Intent intent = new Intent(getActivity(), MainActivity.class);
            //Limpiando el stack de activities cuando se cierra el dialog
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            //Pasando el extra openInPostAd
            intent.putExtra("openInPostAd", true);
            //Cerrando la activity y re-lanzándola con el intent
            startActivity(intent);
            getActivity().finish();
        }
        // Called last so that the activity checks above run while the fragment is still attached.
        super.onDismiss(dialog);
    }

    private void showMessageSentMessage(){
        // Uses getActivity without a check, so callers must make sure an activity is attached.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_message_sent, (ViewGroup)rootview.findViewById(R.id.custom_toast_container));
        // Uses the application context so the toast outlives the dismissed dialog.
        Toast toast = new Toast(RalmetoApplication.getContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();

    }


}
