package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valreren.app.repository.Repository;

@DatabaseTable(tableName = "events", daoClass = Repository.class)
public class AppEvent extends NamedEntity {
    @DatabaseField
    public String hashtag;

    /**
     * The hashtag with one leading '#', or "" when the event has none.
     */
    public String getHashTagFormatted() {
        return hashtag == null ? "" : "#" + hashtag.replaceFirst("^#", "");
    }
}
