/*
 * Lists the payment cards held by the CardsManager singleton and lets the user add a new card
 * through AddCardActivity. The list is reloaded from the manager on creation and on every resume.
 * Bus events either add a new card directly to the list or close the screen once a payment method
 * is picked.
 */
package com.ralmeto.adoosapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.adapters.PaymentCardsAdapter;
import com.ralmeto.adoosapp.models.Card;
import com.ralmeto.adoosapp.utils.CardsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MyPaymentsOptionsActivity extends TrackedActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final int LOAD_MASKED_WALLET_REQUEST_CODE = 1000;
    private static final int LOAD_FULL_WALLET_REQUEST_CODE = 1001;

    private GoogleApiClient googleApiClient;
    private PaymentCardsAdapter cardsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypayments);
        setSupportActionBar( (Toolbar) findViewById(R.id.toolbar));
        setListeners();
        initCardsAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list so that cards added elsewhere appear when the user comes back, for
        // example from AddCardActivity.
        loadCards();
    }

    private void initCardsAdapter() {
        cardsAdapter = new PaymentCardsAdapter(this);
        ((ListView) findViewById(R.id.mypayments_cards_listview)).setAdapter(cardsAdapter);
        loadCards();
    }

    public void loadCards() {
        // Clears the adapter before adding, so running this on both creation and resume does not
        // list any card twice.
        List<Card> cardList = CardsManager.getInstance().getCards();
        cardsAdapter.clearCards();
        cardsAdapter.addCards(cardList);
    }

    private void setListeners() {
        findViewById(R.id.mypayments_add_card_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewCard();
            }
        });
    }

    private void addNewCard() {
        startActivity(new Intent(this, AddCardActivity.class));
    }

    /**
     * With no thread mode given, EventBus runs this on the thread that posted the event. The card
     * goes straight into the adapter without passing through CardsManager.
     */
    @Subscribe
    public void onEvent(AddCardActivity.CardAddedEvent event) {
        cardsAdapter.addCard(event.getCardSelio());
    }

    @Subscribe
    public void onEvent(PaymentCardsAdapter.PaymentMethodSelectedEvent event) {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                MyPaymentsOptionsActivity.this.onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /******** GOOGLE HOOKS *********/


    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

}
