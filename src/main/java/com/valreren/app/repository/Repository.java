package com.valreren.app.repository;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * The stored rows of one model class, by their String id.
 */
public class Repository<T> extends BaseDaoImpl<T, String> {

    public Repository(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The row with this id, or null when there is none or the database fails.
     */
    public T findOneById(String id) {
        try {
            return id == null ? null : queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
