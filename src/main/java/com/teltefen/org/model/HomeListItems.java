/*
 * Immutable event value. The constructor takes 29 arguments in the backend's order but keeps 18.
 * The other 11, such as createdDate, registrationLastDate and tags, are dropped, and
 * EventDbAdapter passes 0 or an empty string for them. Every field is set once and only read
 * through getters.
 */
package com.teltefen.org.model;

/**
 * One event. Of the backend's fields it keeps those that the list and the detail screen show.
 */
public class HomeListItems {

    private String eventId, name, organizer, location, shortDesc, longDesc, convenor, convenorNo,
            coConvenor, coConvenorNo, speakers, courseFees, link;
    /**
     * Epoch milliseconds. They are formatted for display and compared with the current time to
     * count past events.
     */
    private long startDate, endDate;
    /**
     * Latitude and longitude, which the detail screen puts into the directions query as daddr.
     */
    private double lat, lng;
    /**
     * 1 means attending, as the detail screen's checkbox reads it. It is stored in the willAttend
     * column.
     */
    private int isAttending;

    public HomeListItems(String eventId, String name, String organizer, long createdDate, long startDate,
                         long endDate, String location, Double lat, Double lng, long registrationLastDate,
                         String shortDesc, String longDesc, String registerLink, String eventStatus,
                         String image, String createdBy, String convenor, String convenorNo,
                         String coConvenor, String coConvenorNo, String speakers, String maximumDelegates,
                         String courseFees, String faculty, String preRequisites, String identifiers,
                         String tags, int isAttending, String link) {
        this.eventId = eventId;
        this.name = name;
        this.organizer = organizer;
        this.startDate = startDate;
        this.endDate = endDate;
        this.location = location;
        // lat and lng arrive as Double, so a null for either throws NullPointerException when
        // unboxed here.
        this.lat = lat;
        this.lng = lng;
        this.shortDesc = shortDesc;
        this.longDesc = longDesc;
        this.convenor = convenor;
        this.convenorNo = convenorNo;
        this.coConvenor = coConvenor;
        this.coConvenorNo = coConvenorNo;
        this.speakers = speakers;
        this.courseFees = courseFees;
        // When the item is built from the database, this comes from the willAttend column.
        this.isAttending = isAttending;
        this.link = link;
    }

    public String getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public String getOrganizer() {
        return organizer;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getLocation() {
        return location;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getLongDesc() {
        return longDesc;
    }

    public String getConvenor() {
        return convenor;
    }

    public String getConvenorNo() {
        return convenorNo;
    }

    public String getCoConvenor() {
        return coConvenor;
    }

    public String getCoConvenorNo() {
        return coConvenorNo;
    }

    public String getSpeakers() {
        return speakers;
    }

    public String getCourseFees() {
        return courseFees;
    }

    public int getIsAttending() {
        return isAttending;
    }

    public String getLink() {
        return link;
    }
}
