/*
 * Opens the calendar's insert screen, prefilled from a stored agenda item.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AgendaItem;

public class AgendaItemManager {

    /**
     * Hands the agenda item to the device calendar's insert screen.
     */
    public void addToCalendar(Context context, String agendaItemId) {
        AgendaItem item = ValrerenContext.getInstance().getDatabaseManager().getAgendaRepository().findOneById(agendaItemId);
        // The times pass through unchanged: they are epoch milliseconds, the unit the calendar's
        // begin and end extras take.
        context.startActivity(new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, item.title)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, item.starts_at)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, item.ends_at)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, item.place)
                .putExtra(CalendarContract.Events.DESCRIPTION, item.description));
    }
}
