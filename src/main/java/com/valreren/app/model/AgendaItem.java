/*
 * Agenda item that ORMLite stores in agenda_items, keyed by its string id; event_id ties it to its
 * event, and starts_at and ends_at bound it in time.
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valreren.app.repository.Repository;

/**
 * One item of an event's agenda. Times are epoch milliseconds.
 */
@DatabaseTable(tableName = "agenda_items", daoClass = Repository.class)
public class AgendaItem {
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String event_id;
    @DatabaseField
    public String title;
    @DatabaseField
    public long starts_at;
    @DatabaseField
    public long ends_at;
    @DatabaseField
    public String place;
    @DatabaseField
    public String description;
}
