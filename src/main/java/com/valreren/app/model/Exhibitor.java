/*
 * Stored exhibitor, an id and a name in the exhibitors table.
 */
package com.valreren.app.model;

import com.j256.ormlite.table.DatabaseTable;
import com.valreren.app.repository.Repository;

@DatabaseTable(tableName = "exhibitors", daoClass = Repository.class)
public class Exhibitor extends NamedEntity {
}
