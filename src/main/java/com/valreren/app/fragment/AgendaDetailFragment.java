/*
 * Inflates the agenda detail layout and fills it from the stored item whose id the base fragment
 * read from the arguments.
 */
package com.valreren.app.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.utils.Tools;

/**
 * An agenda item's title, time, place and description.
 */
public class AgendaDetailFragment extends ValrerenDetailFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda_detail, container, false);
        // Reads the database on the main thread each time the view is created.
        AgendaItem item = ValrerenContext.getInstance().getDatabaseManager().getAgendaRepository().findOneById(id);
        // An unknown id leaves the inflated views unfilled rather than failing.
        if (item != null) {
            ((TextView) view.findViewById(R.id.title)).setText(item.title);
            ((TextView) view.findViewById(R.id.time)).setText(DateUtils.formatDateRange(getContext(), item.starts_at, item.ends_at,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            ((TextView) view.findViewById(R.id.place)).setText(item.place);
            // The description goes through Tools as HTML instead of being set as plain text.
            Tools.populateFromHTML(view.findViewById(R.id.description), item.description);
        }
        return view;
    }
}
