/*
 * Lists the user's payment cards and turns row gestures into card actions. A tap makes the row's
 * card the default through the CardsManager singleton and posts a PaymentMethodSelectedEvent on
 * the default EventBus. A long press asks for confirmation and, on yes, deletes the card from
 * CardsManager and then from this adapter's own list.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.models.Card;
import com.ralmeto.adoosapp.utils.CardsManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PaymentCardsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The adapter's own list, created empty in the constructor and separate from whatever
     * CardsManager holds, which is why the delete dialog updates both.
     */
    private List<Card> cards;

    public PaymentCardsAdapter(Context context) {
        this.cards = new ArrayList<>();
        this.context = context;
    }

    /**
     * Adds a card
     * @param card Card to be added
     */
    public void addCard(Card card) {
        cards.add(card);
        notifyDataSetChanged();
    }

    public void addCards(List<Card> cards) {
        // Each card goes through addCard, so attached views are notified once per card rather than
        // once for the whole batch.
        for (Card c: cards) {
            addCard(c);
        }
    }

    public void clearCards() {
        cards.clear();
        // Unlike the add paths, clearing signals invalidation instead of a plain change.
        notifyDataSetInvalidated();
    }


    @Override
    /** Returns number of elements in this Adapter */
    public int getCount() {
        return cards.size();
    }

    @Override
    /** Returns element at given position */
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    /** Returns position given as parameter */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.payment_card_row, parent, false);
        }

        // Final so the click and long-click listeners below capture this bind's card; a recycled
        // row gets fresh listeners on every bind.
        final Card currentCard = cards.get(position);

        ((TextView)convertView.findViewById(R.id.paymentcard_name)).setText(currentCard.getFormattedNumber());
        ((TextView)convertView.findViewById(R.id.paymentcard_type)).setText(currentCard.getType().getDisplayName());
        // View.GONE takes no space, so rows for non-default cards collapse the marker's slot.
        convertView.findViewById(R.id.paymentcard_default).setVisibility(currentCard.isDefault() ? View.VISIBLE : View.GONE);

        int imageResource = currentCard.getImageResource();

        // A value of -1 means the card has no logo resource, and the logo assignment is skipped.
        if (imageResource != -1) {
            ((ImageView) convertView.findViewById(R.id.paymentcard_type_logo)).setImageResource(imageResource);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Updates the default in CardsManager, then hands the same card to EventBus
                // subscribers inside a PaymentMethodSelectedEvent.
                CardsManager.getInstance().setDefaultCard(currentCard);
                PaymentMethodSelectedEvent paymentMethodSelectedEvent = new PaymentMethodSelectedEvent(currentCard);
                EventBus.getDefault().post(paymentMethodSelectedEvent);

            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteCardDialog(currentCard);
                // Returning true consumes the long press, so it does not also count as a tap that
                // would select the card.
                return true;
            }
        });

        return convertView;

    }

    /**
     * Shows a yes/cancel dialog; yes deletes the card in CardsManager, removes it from this
     * adapter's list by equality and refreshes the rows, while cancel only dismisses the dialog.
     */
    public void showDeleteCardDialog(final Card currentCard) {
        new AlertDialog.Builder(context)
                .setMessage("Do you want to delete this card?*")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CardsManager.getInstance().deleteCard(currentCard);
                        PaymentCardsAdapter.this.cards.remove(currentCard);
                        PaymentCardsAdapter.this.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .show();

    }

    /**
     * Event carrying the card the user tapped, posted on the default EventBus from each row's
     * click handler.
     */
    public static class PaymentMethodSelectedEvent {
        private Card mCurrentCard;

        public PaymentMethodSelectedEvent(Card currentCard) {
            this.mCurrentCard = currentCard;
        }

        public Card getCurrentCard() {
            return mCurrentCard;
        }
    }
}
