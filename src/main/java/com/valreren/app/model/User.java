/*
 * Holds one Attendee, created with the user and given only the passed id.
 */
package com.valreren.app.model;

public class User {
    private final Attendee attendee = new Attendee();

    public User(String attendeeId) {
        attendee.id = attendeeId;
    }

    public Attendee getAttendee() {
        return attendee;
    }
}
