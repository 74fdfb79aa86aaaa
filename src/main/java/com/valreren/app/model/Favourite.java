package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valreren.app.repository.Repository;

/**
 * An entity the user put in My Agenda. The id is the type and the entity id joined by ':'.
 */
@DatabaseTable(tableName = "favourites", daoClass = Repository.class)
public class Favourite {
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String type;
    @DatabaseField
    public String entity_id;
    @DatabaseField
    public String event_id;
}
