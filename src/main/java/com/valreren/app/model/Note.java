package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valreren.app.repository.Repository;

/**
 * A user's note on an entity (entity_type and entity_id). Times are epoch milliseconds.
 */
@DatabaseTable(tableName = "notes", daoClass = Repository.class)
public class Note {
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String content = "";
    @DatabaseField
    public String entity_type;
    @DatabaseField
    public String entity_id;
    @DatabaseField
    public String user_id;
    @DatabaseField
    public long created_at;
    @DatabaseField
    public long updated_at;

    /**
     * True until the first save gives the note its id.
     */
    public boolean isNew() {
        return id == null;
    }
}
