/*
 * Listens to a speech recognizer for the post-ad fragment and dictates into its description field.
 * When recognition is ready the microphone button turns red; the end of speech, an error or a
 * result each turn it back to dark grey through stopListening. On a result, the first recognised
 * text is appended to the description and the cursor is moved to the end.
 */
package com.ralmeto.adoosapp.listeners;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;

import com.ralmeto.adoosapp.R;
import com.ralmeto.adoosapp.fragments.PostAdStage4Fragment;

import java.util.List;

/**
 * Dictation into the ad's description: the microphone turns red while listening, and the text
 * recognised is added at the end of the description.
 */
public class PostAdSpeechRecognitionListener implements RecognitionListener {

    private final PostAdStage4Fragment fragment;

    public PostAdSpeechRecognitionListener(PostAdStage4Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        // The isAdded guard skips the colour change when a callback arrives after the fragment has
        // been detached.
        if (fragment.isAdded()) {
            fragment.setMicrophoneButtonColor(R.color.red);
        }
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
        stopListening();
    }

    @Override
    public void onError(int error) {
        stopListening();
    }

    @Override
    public void onResults(Bundle results) {
        // The button is reset first, so it goes grey even when the bundle has no text or the
        // fragment has no view.
        stopListening();
        List<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        View root = fragment.getView();
        if (texts == null || texts.isEmpty() || root == null) {
            return;
        }
        EditText description = (EditText) root.findViewById(R.id.item_description);
        // Existing text is trimmed before joining, so "Red bike  " plus "for sale" gives "Red bike
        // for sale". An empty field takes the recognised text alone, and only the first candidate
        // is used.
        String current = description.getText().toString().trim();
        description.setText(current.isEmpty() ? texts.get(0) : current + " " + texts.get(0));
        // The cursor moves to the end so that typing continues after the dictated words.
        description.setSelection(description.getText().length());
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    private void stopListening() {
        if (fragment.isAdded()) {
            fragment.setMicrophoneButtonColor(R.color.darker_gray);
        }
    }
}
