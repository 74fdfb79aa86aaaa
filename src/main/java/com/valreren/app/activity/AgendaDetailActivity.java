/*
 * Shows the detail screen for one agenda item, whose id arrives as the "id" intent extra and is
 * reused by every menu action. It builds the detail fragment from the launching intent and drives
 * three options-menu actions: toggling the item in the user's personal agenda (favourites), adding
 * it to the device calendar, and opening a note. Adding a favourite that overlaps another item
 * asks for confirmation first, while removing happens at once. After the superclass handles a
 * failed task, task 32 also gets a user alert.
 */
package com.valreren.app.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.AgendaDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Note;
import com.valreren.app.model.Section;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.utils.UITools;

import java.sql.SQLException;

public class AgendaDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        // Copies the item id and category id from the launching intent into the fragment arguments
        // under new key names; a missing extra is stored as null.
        AgendaDetailFragment fragment = new AgendaDetailFragment();
        Bundle args = new Bundle();
        args.putString("id", getIntent().getStringExtra("id"));
        args.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        fragment.setArguments(args);
        return fragment;
    }

    public void onTaskFinished(Integer taskId, Object result, ApiException exception) {
        // Adds nothing beyond the superclass handling.
        super.onTaskFinished(taskId, result, exception);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.agenda, menu);

        MenuItem favourite = menu.findItem(R.id.action_add_favourite);

        // With the my-agenda config flag off the favourite action is hidden; otherwise its title
        // and icon are set from the item's current favourite state.
        if (!valrerenContext.getConfigBoolean("com.valreren.app.CNF_MY_AGENDA_ENABLED")) {
            favourite.setVisible(false);
        } else {
            showFavouriteState(menu.findItem(R.id.action_add_favourite), getIntent().getStringExtra("id"), "agenda_item");
        }
        // The note action is shown only when notesActive() returns true.
        if (!notesActive()) {
            MenuItem note = menu.findItem(R.id.action_note);
            note.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("StringFormatMatches")
    protected void showFavouriteState(MenuItem item, String id, String type) {
        Section s = getSection();

        if (!valrerenContext.getFavouriteManager().isFavourite(type, id)) {
            if (s != null) {
                item.setTitle(String.format(getString(R.string.add_to_my_agenda), String.format(getString(R.string.my_agenda), getSection().name)));
            }
            item.setIcon(R.drawable.ic_add_my_agenda_button);
        } else {
            if (s != null) {
                item.setTitle(String.format(getString(R.string.remove_from_my_agenda), String.format(getString(R.string.my_agenda), getSection().name)));
            }
            item.setIcon(R.drawable.ic_my_agenda_button);
        }
    }

    /**
     * process task finish error given the errorCode thrown in the finish task
     *
     * @param taskId    the id of the task process
     * @param result    the result obtained given the succeed finish task
     * @param exception the exception when task was processed with error
     */
    protected void processTaskFinishError(final Integer taskId, Object result, ApiException exception) {
        super.processTaskFinishError(taskId, result, exception);

        // Only task 32 gets handling beyond the superclass, and an alert appears only if the
        // exception asks for one.
        switch (taskId) {
            case 32:
                if (exception.mustAlertUser()) {
                    UITools.alertUser(this, exception.getMessage(), true, null, null, getString(R.string.ok));
                }
                break;
        }
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_add_favourite:
                // If the item is not yet a favourite and overlaps another one, the toggle waits
                // for the confirmation dialog; otherwise, and always when removing, it toggles at
                // once. Each toggle is followed by a refresh of the menu item.
                String agendaItemId = getIntent().getStringExtra("id");
                if (!valrerenContext.getFavouriteManager().isFavourite("agenda_item", agendaItemId)) {
                    if (!valrerenContext.getFavouriteManager().isAgendaItemOverlap(agendaItemId)) {
                        valrerenContext.getFavouriteManager().toggleFavourite(agendaItemId, "agenda_item", valrerenContext.getCurrentAppEvent().id);
                        showFavouriteState(item, getIntent().getStringExtra("id"), "agenda_item");
                    } else {
                        warningToAddFavourite(agendaItemId, item);
                    }
                } else {
                    valrerenContext.getFavouriteManager().toggleFavourite(agendaItemId, "agenda_item", valrerenContext.getCurrentAppEvent().id);
                    showFavouriteState(item, getIntent().getStringExtra("id"), "agenda_item");
                }
                break;
            case R.id.action_add_agenda:
                // Calendar insertion is left entirely to the agenda item manager.
                valrerenContext.getAgendaItemManager().addToCalendar(this, getIntent().getStringExtra("id"));
                break;
            case R.id.action_note:
                try {
                    String agendaId = getIntent().getStringExtra("id");

                    // Looks up an existing note by the current attendee's id and this agenda id;
                    // if one exists it is opened by note id, otherwise NoteActivity is started
                    // with type "agenda" and the item id.
                    Note note = NoteRepository.findFirstNote(this, valrerenContext.getUserManager().getUser().getAttendee().id, agendaId);

                    if (note != null) {
                        startActivity(NoteActivity.generateIntent(this, note.id));
                    } else {
                        startActivity(NoteActivity.generateIntent(this, "agenda", agendaId));
                    }

                } catch (SQLException e) {
                    // On a database error the stack trace is only printed and no activity is
                    // started.
                    e.printStackTrace();
                }
                break;
        }
        // Every case still falls through to the superclass, so items not handled here, such as
        // navigation, reach it too.
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StringFormatMatches")
    private void warningToAddFavourite(final String agendaItemId, final MenuItem item) {
        Section s = getSection();
        // The message names the section, or uses the plain agenda string when there is none. The
        // "add" button toggles the favourite and refreshes the icon, while the other button does
        // nothing, so the item stays out of the personal agenda.
        UITools.alertUser(this, String.format(getString(R.string.my_agenda_coincident_item), s != null ? s.name : getString(R.string.agenda)), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                valrerenContext.getFavouriteManager().toggleFavourite(agendaItemId, "agenda_item", valrerenContext.getCurrentAppEvent().id);
                showFavouriteState(item, getIntent().getStringExtra("id"), "agenda_item");


            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }, getString(R.string.add));
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        // Shows the up arrow in the action bar.
        return true;
    }

}
