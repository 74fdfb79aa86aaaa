package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Stored content that is known by its id and shown by its name.
 */
public abstract class NamedEntity {
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public String name;
}
