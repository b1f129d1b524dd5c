// Stand-in for Firebase App Indexing's com.google.firebase.appindexing.Action: a user action on a
// named, addressed object.
package com.google.firebase.appindexing;

public class Action {
    private final String type;
    private final String name;
    private final String url;

    private Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return type + " " + name + " " + url;
    }

    public static class Builder {
        private final String type;
        private String name;
        private String url;

        public Builder(String actionType) {
            this.type = actionType;
        }

        public Builder setObject(String name, String url) {
            this.name = name;
            this.url = url;
            return this;
        }

        public Action build() {
            return new Action(type, name, url);
        }
    }
}
