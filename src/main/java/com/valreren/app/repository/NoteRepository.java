/*
 * Gives static access to stored notes, each call fetching the note DAO from the application's
 * DatabaseManager.
 */
package com.valreren.app.repository;

import android.content.Context;

import com.j256.ormlite.stmt.SelectArg;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Note;

import java.sql.SQLException;

public class NoteRepository {

    private static Repository<Note> notes(Context context) {
        // The application context must be a ValrerenContext, else the cast throws
        // ClassCastException.
        return ((ValrerenContext) context.getApplicationContext()).getDatabaseManager().getRepository(Note.class);
    }

    public static Note findNoteById(Context context, String id) throws SQLException {
        return notes(context).queryForId(id);
    }

    /**
     * The user's earliest note on the entity, or null when there is none.
     */
    public static Note findFirstNote(Context context, String userId, String entityId) throws SQLException {
        // Ascending created_at makes the first row the oldest; SelectArg binds both ids as query
        // arguments instead of splicing them into the SQL.
        return notes(context).queryBuilder().orderBy("created_at", true).where()
                .eq("user_id", new SelectArg(userId)).and().eq("entity_id", new SelectArg(entityId)).queryForFirst();
    }

    public static void createOrUpdate(Context context, Note note) throws SQLException {
        // Inserts when no row has the note's id, else overwrites that row.
        notes(context).createOrUpdate(note);
    }

    public static void deleteNote(Context context, Note note) throws SQLException {
        notes(context).delete(note);
    }
}
