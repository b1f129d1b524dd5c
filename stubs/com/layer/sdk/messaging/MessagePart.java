// Stand-in for the Layer SDK's com.layer.sdk.messaging.MessagePart: one MIME-typed part of a message.
// Parts live in this process, so they are always complete; download() only reports completion.
package com.layer.sdk.messaging;

import android.os.Handler;
import android.os.Looper;

import com.layer.sdk.listeners.LayerProgressListener;

public class MessagePart {
    public enum TransferStatus {
        AWAITING_UPLOAD, AWAITING_UPLOAD_BLOCKED, UPLOADING, READY_FOR_DOWNLOAD,
        AWAITING_DOWNLOAD_BLOCKED, DOWNLOADING, COMPLETE
    }

    private final String mimeType;
    private final byte[] data;
    Message message;

    public MessagePart(String mimeType, byte[] data) {
        this.mimeType = mimeType;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getData() {
        return data;
    }

    public long getSize() {
        return data.length;
    }

    public TransferStatus getTransferStatus() {
        return TransferStatus.COMPLETE;
    }

    public Message getMessage() {
        return message;
    }

    public void download(final LayerProgressListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Store.report(MessagePart.this, LayerProgressListener.Operation.DOWNLOAD, listener);
            }
        });
    }
}
