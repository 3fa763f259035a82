package com.teltefen.org.model;

/**
 * One city of the events filter, and whether it is chosen.
 */
public class EventFilter {

    private String cityName;
    private boolean selected;

    public EventFilter(String cityName, boolean selected) {
        this.cityName = cityName;
        this.selected = selected;
    }

    public String getcityName() {
        return cityName;
    }

    public boolean isSelected() {
        return selected;
    }
}
