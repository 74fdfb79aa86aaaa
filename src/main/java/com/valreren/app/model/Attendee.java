/*
 * Stored attendee, an id and a name in the attendees table.
 */
package com.valreren.app.model;

import com.j256.ormlite.table.DatabaseTable;
import com.valreren.app.repository.Repository;

@DatabaseTable(tableName = "attendees", daoClass = Repository.class)
public class Attendee extends NamedEntity {
}
