/*
 * Holds a context and a list of items but always reports zero items, so RecyclerView never asks it
 * to create or bind a view holder and the list it backs stays empty.
 */
package com.ralmeto.adoosapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralmeto.adoosapp.models.Item;

import java.util.List;

public class SocialSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Item> items;

    public SocialSearchAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
