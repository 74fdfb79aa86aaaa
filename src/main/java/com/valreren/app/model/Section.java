/*
 * Stored section, an id and a name in the sections table.
 */
package com.valreren.app.model;

import com.j256.ormlite.table.DatabaseTable;
import com.valreren.app.repository.Repository;

@DatabaseTable(tableName = "sections", daoClass = Repository.class)
public class Section extends NamedEntity {
}
