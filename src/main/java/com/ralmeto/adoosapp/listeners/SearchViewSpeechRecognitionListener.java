/*
 * Drives a support SearchView from speech recognition. When recognition is ready, the message is
 * shown, the microphone button is activated and onStart is called. An error or a final result runs
 * finish, which undoes both and calls onEnd. Partial results are written into the query field
 * without submitting, and the first final candidate is submitted as the query. onEndOfSpeech does
 * nothing, so listening ends for the host only through onError or onResults.
 */
package com.ralmeto.adoosapp.listeners;

import android.app.Activity;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Voice search in a SearchView: while listening the message is shown; partial results are typed
 * into the field and the final one is submitted as the query. onStart and onEnd tell the host when
 * listening starts and stops.
 */
public abstract class SearchViewSpeechRecognitionListener implements RecognitionListener {

    /**
     * Used only to check isFinishing before a final query is submitted.
     */
    private final Activity activity;
    private final ImageView microphoneButton;
    private final TextView message;
    private final SearchView searchView;

    public SearchViewSpeechRecognitionListener(Activity activity, ImageView microphoneButton, TextView message, SearchView searchView) {
        this.activity = activity;
        this.microphoneButton = microphoneButton;
        this.message = message;
        this.searchView = searchView;
    }

    protected abstract void onStart();

    protected abstract void onEnd();

    @Override
    public void onReadyForSpeech(Bundle params) {
        // The message and the microphone button may both be null, and each is touched only when
        // present.
        if (message != null) {
            message.setVisibility(View.VISIBLE);
        }
        if (microphoneButton != null) {
            microphoneButton.setActivated(true);
        }
        onStart();
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
        finish();
    }

    @Override
    public void onResults(Bundle results) {
        String text = firstResult(results);
        // finish runs before the submit, so onEnd is called even when the results bundle holds no
        // text.
        finish();
        // When the activity is finishing, the query is not submitted.
        if (text != null && !activity.isFinishing()) {
            searchView.setQuery(text, true);
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        String text = firstResult(partialResults);
        // An empty partial result is skipped so that the field is not cleared in the middle of
        // speaking. Passing false writes the text without submitting it.
        if (text != null && !text.isEmpty()) {
            searchView.setQuery(text, false);
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    private void finish() {
        if (message != null) {
            message.setVisibility(View.GONE);
        }
        if (microphoneButton != null) {
            microphoneButton.setActivated(false);
        }
        onEnd();
    }

    private static String firstResult(Bundle results) {
        // A null bundle, a missing list and an empty list all give null, which both callers treat
        // as no result.
        List<String> texts = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return texts == null || texts.isEmpty() ? null : texts.get(0);
    }
}
