// Stand-in for a Leanplum inbox message (com.leanplum.NewsfeedMessage): a subtitle, a delivery time
// and a read flag; reading it tells the inbox's change handlers.
package com.leanplum;

import java.util.Date;

public class NewsfeedMessage {

    private final String subtitle;
    private final Date deliveryTimestamp;
    private boolean read;

    public NewsfeedMessage(String subtitle, Date deliveryTimestamp) {
        this.subtitle = subtitle;
        this.deliveryTimestamp = deliveryTimestamp;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Date getDeliveryTimestamp() {
        return deliveryTimestamp;
    }

    public boolean isRead() {
        return read;
    }

    public void read() {
        if (!read) {
            read = true;
            Leanplum.getInbox().changed();
        }
    }
}
