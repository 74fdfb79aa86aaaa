/*
 * Opens the SQLite database through OrmLite and hands out Repository DAOs per model class. On
 * first creation it builds one table per content model, plus the note and favourite tables. Every
 * SQLException from OrmLite is rethrown as IllegalStateException, so callers get either a
 * Repository or an unchecked failure, never a checked exception. The typed getters are shortcuts
 * over getRepository.
 */
package com.valreren.app.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Favourite;
import com.valreren.app.model.Note;
import com.valreren.app.model.Section;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;

import java.sql.SQLException;

/**
 * The app's database: the downloaded content, notes and favourites.
 */
public class DatabaseManager extends OrmLiteSqliteOpenHelper {

    /**
     * The content the install downloads, each from the API path named by its table.
     */
    public static final Class<?>[] CONTENT = {AppEvent.class, Section.class, AgendaItem.class, Speaker.class,
            Sponsor.class, Exhibitor.class, Attendee.class, Survey.class};

    public DatabaseManager(Context context) {
        // Schema version 1; onUpgrade is called only when this number is raised above the
        // installed one.
        super(context, "valreren.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Tables are made in CONTENT's order; a table that fails stops the loop, and the
            // tables after it are not created.
            for (Class<?> type : CONTENT) {
                TableUtils.createTable(connectionSource, type);
            }
            TableUtils.createTable(connectionSource, Note.class);
            TableUtils.createTable(connectionSource, Favourite.class);
        } catch (SQLException e) {
            // onCreate cannot declare SQLException, so the failure surfaces unchecked and aborts
            // database creation.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public <T> Repository<T> getRepository(Class<T> type) {
        try {
            // The result is a Repository only because the model's table annotation names
            // Repository as its DAO class, as Sponsor's and Survey's do.
            return getDao(type);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public Repository<Speaker> getSpeakerRepository() {
        return getRepository(Speaker.class);
    }

    public Repository<AgendaItem> getAgendaRepository() {
        return getRepository(AgendaItem.class);
    }

    public Repository<Sponsor> getSponsorRepository() {
        return getRepository(Sponsor.class);
    }

    public Repository<Exhibitor> getExhibitorRepository() {
        return getRepository(Exhibitor.class);
    }

    public Repository<Attendee> getAttendeeRepository() {
        return getRepository(Attendee.class);
    }

    public Repository<Survey> getSurveyRepository() {
        return getRepository(Survey.class);
    }
}
