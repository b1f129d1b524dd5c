/*
 * MessageChatData is a single chat message. It holds the body, sender and recipient IDs, a
 * creation time in seconds, and flags for sent from this device, still sending and failed. The
 * two-argument constructor starts a message in the sending state with the current time, and
 * setSending(false) restamps that time.
 */
package com.ralmeto.adoosapp.models;

import java.util.Calendar;

public class MessageChatData {

    public String getMessage() {
        return body;
    }

    public boolean isMessageFromMe(String apiId) {
        // This variant compares the stored sender ID with the given one, while the no-argument
        // variant returns the sentFromMe flag instead.
        return userIdFrom.equals(apiId);
    }

    public boolean isMessageFromMe() {
        return sentFromMe;
    }

    public long getTime() {
        // dataCreate is in seconds, and this returns milliseconds.
        return dataCreate*1000;
    }

    public String getUserIdFrom() {
        return userIdFrom;
    }

    public void setMessage(String message) {
        this.body = message;
    }

    public void setSentFromMe(boolean sentNow) {
        this.sentFromMe = sentNow;
    }

    public boolean isSending() {
        return sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
        if (!sending) {
            // The time is reset to the moment sending is switched off, so the shown time is not
            // the moment the message was created.
            dataCreate = Calendar.getInstance().getTimeInMillis() / 1000;
        }
    }

    private String userIdTo;
    private String userIdFrom;
    private long dataCreate;
    private String body;
    private boolean sentFromMe = false;
    private boolean sending = false;
    private boolean error = false;

    public MessageChatData(String body) {
        this.body = body;
    }

    public boolean isError() {
        return error;
    }

    public MessageChatData(String body, boolean sentFromMe) {
        this.body = body;
        this.sentFromMe = sentFromMe;
        this.sending = true;
        this.dataCreate = Calendar.getInstance().getTimeInMillis() / 1000;
    }



    public void setError(Boolean error) {
        this.error = error;
    }







}
