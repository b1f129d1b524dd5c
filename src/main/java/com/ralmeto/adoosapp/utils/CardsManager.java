package com.ralmeto.adoosapp.utils;

import android.util.Log;

import com.ralmeto.adoosapp.models.Card;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CardsManager {

    private List<Card> mCards = new ArrayList<>();
    private static CardsManager _instance;

    public CardsManager() {
        checkCards();
    }

    public static CardsManager getInstance(){
        if (_instance == null){
            _instance = new CardsManager();
        }
        return _instance;
    }

    /**
     * This method adds a card object to the preferences.
     *
     * @param card Card object to save.
     */
    public void addCard(Card card) {
        mCards.add(card);

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        PreferencesManager.INSTANCE.edit().putString("cards", gson.toJson(mCards)).apply();
    }

    /**
     * Obtains the cards saved on shared preferences.
     *
     * @return list of Cards.
     */
    public List<Card> getCards() {
        checkCards();
        return mCards;
    }

    public void checkCards() {
        // The cache reloads only when it is empty, so a non-empty list is never refreshed from
        // storage.
        if (mCards.isEmpty()) {
            Type type = new TypeToken<List<Card>>() {
            }.getType();

            String cardJSON = PreferencesManager.INSTANCE.read().getString("cards", "[]");

            Log.d("CardsLog", "Loading saved cards");

            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            JsonParser parser = new JsonParser();
            // Gson builds a new list that replaces the cache.
            mCards = gson.fromJson(parser.parse(cardJSON), type);

        }
    }

    /**
     * Delete the card from the shared preferences saved.
     *
     * @param card: Card to delete.
     */
    public void deleteCard(Card card) {
        // Removal relies on Card.equals. commit() below writes synchronously, unlike addCard's
        // apply().
        mCards.remove(card);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        PreferencesManager.INSTANCE.edit().putString("cards", gson.toJson(mCards)).commit();
    }

    /**
     * Set the default card.
     *
     * @param card: Card to put default
     */
    public void setDefaultCard(Card card) {
        // Every default flag is cleared first, so at most one card in the list stays default. The
        // card should come from getCards(); otherwise its flag is not part of what gets saved.
        for (Card c : mCards) {
            c.setDefaultCard(false);
        }
        card.setDefaultCard(true);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        PreferencesManager.INSTANCE.edit().putString("cards", gson.toJson(mCards)).commit();
    }

    /**
     * get the default card
     *
     * @return the default card
     */
    public Card getDefaultCard() {
        // Returns the first default card, or null if none is marked.
        for (Card card : mCards) {
            if (card.isDefault()) {
                return card;
            }
        }
        return null;
    }

}
