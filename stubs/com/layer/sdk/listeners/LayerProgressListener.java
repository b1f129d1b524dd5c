// Stand-in for the Layer SDK's com.layer.sdk.listeners.LayerProgressListener: upload and download
// progress of message parts.
package com.layer.sdk.listeners;

import com.layer.sdk.messaging.MessagePart;

public interface LayerProgressListener {
    enum Operation {UPLOAD, DOWNLOAD}

    void onProgressStart(MessagePart part, Operation operation);

    void onProgressUpdate(MessagePart part, Operation operation, long bytes);

    void onProgressComplete(MessagePart part, Operation operation);

    void onProgressError(MessagePart part, Operation operation, Throwable e);
}
