/*
 * Maps sponsor rows to the sponsors table through the shared Repository DAO.
 */
package com.valreren.app.model;

import com.j256.ormlite.table.DatabaseTable;
import com.valreren.app.repository.Repository;

@DatabaseTable(tableName = "sponsors", daoClass = Repository.class)
public class Sponsor extends NamedEntity {
}
