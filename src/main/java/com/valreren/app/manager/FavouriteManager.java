/*
 * Keeps favourites as database rows keyed by type and entity id joined with ':', so checking
 * membership is one lookup by id. toggleFavourite deletes or creates that row. The overlap check
 * compares an agenda item's time with the other favourite agenda items of the same event.
 */
package com.valreren.app.manager;

import com.j256.ormlite.stmt.SelectArg;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Favourite;
import com.valreren.app.repository.Repository;

import java.sql.SQLException;

/**
 * My Agenda: the favourites, kept in the database.
 */
public class FavouriteManager {

    private Repository<Favourite> favourites() {
        return ValrerenContext.getInstance().getDatabaseManager().getRepository(Favourite.class);
    }

    public boolean isFavourite(String type, String id) {
        // For type agenda_item and id 42, this looks up the key agenda_item:42.
        return favourites().findOneById(type + ":" + id) != null;
    }

    public void toggleFavourite(String id, String type, String eventId) {
        try {
            // Checking first makes a second toggle undo the first; an SQL error is only logged.
            if (isFavourite(type, id)) {
                favourites().deleteById(type + ":" + id);
            } else {
                Favourite favourite = new Favourite();
                favourite.id = type + ":" + id;
                favourite.type = type;
                favourite.entity_id = id;
                favourite.event_id = eventId;
                favourites().create(favourite);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the item's time overlaps another favourite agenda item of its event.
     */
    public boolean isAgendaItemOverlap(String agendaItemId) {
        Repository<AgendaItem> agenda = ValrerenContext.getInstance().getDatabaseManager().getAgendaRepository();
        AgendaItem item = agenda.findOneById(agendaItemId);
        try {
            for (Favourite favourite : favourites().queryBuilder().where().eq("type", new SelectArg("agenda_item"))
                    .and().eq("event_id", new SelectArg(item.event_id)).query()) {
                AgendaItem other = agenda.findOneById(favourite.entity_id);
                // Intervals that only touch do not overlap: 10:00–11:00 and 11:00–12:00 give
                // false. The item's own favourite is skipped by comparing ids.
                if (other != null && !other.id.equals(item.id) && other.starts_at < item.ends_at && item.starts_at < other.ends_at) {
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
