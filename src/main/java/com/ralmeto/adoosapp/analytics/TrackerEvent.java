package com.ralmeto.adoosapp.analytics;

/**
 * One entry of a tracker's events map: the name the tracker sends, and the screen, category and
 * action some trackers also send.
 */
public class TrackerEvent {

    private final String name;
    private final String screen;
    private final String category;
    private final String action;

    public TrackerEvent(String name, String screen, String category, String action) {
        this.name = name;
        this.screen = screen;
        this.category = category;
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public String getScreen() {
        return screen;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }
}
