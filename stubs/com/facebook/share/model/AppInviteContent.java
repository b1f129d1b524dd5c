// Stand-in for the Facebook SDK (com.facebook.share.model.AppInviteContent).
package com.facebook.share.model;

public final class AppInviteContent {

    private final String applinkUrl;

    private AppInviteContent(String applinkUrl) {
        this.applinkUrl = applinkUrl;
    }

    public String getApplinkUrl() {
        return applinkUrl;
    }

    @Override
    public String toString() {
        return "AppInviteContent{" + applinkUrl + "}";
    }

    /**
     * Sets only the app link URL, whereas the SDK builder also sets a preview image and promotion
     * details.
     */
    public static final class Builder {
        private String applinkUrl;

        public Builder setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(applinkUrl);
        }
    }
}
