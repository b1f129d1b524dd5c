/*
 * Shows transactions in a RecyclerView with the last list entry at the top. Each row shows the
 * item photo, date, price and a title sentence that depends on the transaction type. A tap on a
 * purchase opens ReceiptActivity with the transaction as an extra, and rows of every other type
 * are made non-clickable. The list is held by reference and read on every bind.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.activities.ReceiptActivity;
import com.ralmeto.adoosapp.models.Transaction;
import com.ralmeto.adoosapp.viewholders.TransactionViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TransactionsAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    private final List<Transaction> mTransactions;

    public TransactionsAdapter(Context context, List<Transaction> transactions) {
        mContext = context;
        mTransactions = transactions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransactionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TransactionViewHolder transactionViewHolder = (TransactionViewHolder) holder;

        // newest transactions are shown first
        final Transaction transaction = mTransactions.get(mTransactions.size() - 1 - position);
        // Logs the photo URL on every bind; the "" + form prints a null URL as "null".
        Log.d(TransactionsAdapter.class.getSimpleName(), "" + transaction.getItem().getPhotoUrl());
        ImageLoader.getInstance().displayImage(transaction.getItem().getPhotoUrl(), transactionViewHolder.getImage());
        transactionViewHolder.getDate().setText(transaction.getDate());
        transactionViewHolder.getPrice().setText(transaction.getPricePayed());
        // Putting the constant first means a null type goes to the else branch instead of
        // throwing.
        if (Transaction.TYPE_PURCHASE.equals(transaction.getType())) {
            transactionViewHolder.getTitle().setText("You paid " + transaction.getSeller().getName() + " for " + transaction.getItem().getTitle());
            transactionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ReceiptActivity.class);
                    // The whole transaction travels as an intent extra for the receipt screen.
                    intent.putExtra("transaction", transaction);
                    mContext.startActivity(intent);
                }
            });
        } else {
            transactionViewHolder.getTitle().setText("Payment from " + transaction.getSeller().getName() + " for your "+ transaction.getItem().getTitle());
            // A recycled holder may still carry a purchase's listener from an earlier bind, so it
            // is cleared here. A null listener does not reset clickability, which is why
            // setClickable(false) follows.
            transactionViewHolder.itemView.setOnClickListener(null);
            transactionViewHolder.itemView.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        return mTransactions.size();
    }
}
