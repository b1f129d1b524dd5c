/*
 * Reports a synchronization outcome as one of two enum results, and each result carries a fixed
 * description text.
 */
package com.ralmeto.adoosapp.events;

import android.support.annotation.NonNull;

public class LayerSyncEvent {

    public SyncResult syncResult;

    public LayerSyncEvent(@NonNull SyncResult syncResult) {
        this.syncResult = syncResult;
    }

    public enum SyncResult {
        SUCCESS("Layer synchronization success"),
        ERROR("Layer synchronization error");

        private final String desc;

        SyncResult(String desc) {
            this.desc = desc;
        }

        /**
         * Returns the description rather than the constant name, so concatenating a result into a
         * log message yields the readable phrase.
         */
        @Override
        public String toString() {
            return desc;
        }
    }
}
