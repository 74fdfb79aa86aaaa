/*
 * Robolectric tests of the agenda item detail screen, run against sample content installed before
 * each test. Each test opens the screen with an item id and builds its options menu by hand. It
 * then drives items through onOptionsItemSelected and checks the favourite state, the started
 * intents or the dialogs shown. The favourite manager and note repository are read directly to
 * confirm what the screen stored.
 */
package com.valreren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.valreren.app.R;
import com.valreren.app.TestApp;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.FavouriteManager;
import com.valreren.app.model.Note;
import com.valreren.app.repository.NoteRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgendaDetailActivityTest {

    /**
     * The application singleton; the favourite manager taken from it reads the same stored
     * favourites the screen writes.
     */
    private final ValrerenContext context = ValrerenContext.getInstance();
    private final FavouriteManager favourites = context.getFavouriteManager();

    @Before
    public void install() throws Exception {
        // Installs the sample content so that items such as a1, a2 and a3 exist for each test.
        TestApp.install();
    }

    @Test
    public void showsTheItemAndActsOnItThroughTheMenu() {
        // a1 is opened under the talks category; the title asserted below is Talks.
        AgendaDetailActivity activity = open("a1");
        Menu menu = menu(activity);
        assertEquals("Opening keynote", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Main hall", ((TextView) activity.findViewById(R.id.place)).getText().toString());
        assertEquals("Talks", activity.getTitle().toString());
        assertEquals("Add to My Talks", menu.findItem(R.id.action_add_favourite).getTitle().toString());

        // The same menu instance is read again, so the label change shows that the screen updates
        // the item it was given.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_add_favourite));
        assertTrue(favourites.isFavourite("agenda_item", "a1"));
        assertEquals("Remove from My Talks", menu.findItem(R.id.action_add_favourite).getTitle().toString());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_add_agenda));
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Opening keynote", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The end time is checked against the item's fixed end in the sample content, in epoch
        // milliseconds.
        assertEquals(1790845200000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        activity.onOptionsItemSelected(menu.findItem(R.id.action_note));
        Intent note = shadowOf(activity).getNextStartedActivity();
        // The note screen is opened for the agenda type and this item's id.
        assertEquals("agenda", note.getStringExtra("com.valreren.app.activity.NoteActivity.ENTITY_TYPE"));
        assertEquals("a1", note.getStringExtra("com.valreren.app.activity.NoteActivity.ENTITY_ID"));
    }

    @Test
    public void addingAnOverlappingItemAsksFirstAndRemovingNever() {
        // a1 becomes a favourite first, so adding a2, which overlaps it, must ask.
        favourites.toggleFavourite("a1", "agenda_item", "e1");
        AgendaDetailActivity activity = open("a2");
        Menu menu = menu(activity);

        activity.onOptionsItemSelected(menu.findItem(R.id.action_add_favourite));
        // The negative answer leaves a2 out and the label unchanged.
        TestApp.click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(favourites.isFavourite("agenda_item", "a2"));
        assertEquals("Add to My Talks", menu.findItem(R.id.action_add_favourite).getTitle().toString());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_add_favourite));
        TestApp.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(favourites.isFavourite("agenda_item", "a2"));
        assertEquals("Remove from My Talks", menu.findItem(R.id.action_add_favourite).getTitle().toString());

        // Remembering the latest dialog lets the removal below prove that no new dialog was shown.
        Dialog asked = ShadowDialog.getLatestDialog();
        activity.onOptionsItemSelected(menu.findItem(R.id.action_add_favourite));
        assertFalse(favourites.isFavourite("agenda_item", "a2"));
        assertEquals(asked, ShadowDialog.getLatestDialog());
        // With a2 removed again, a3 counts as no overlap against the favourites left.
        assertFalse(favourites.isAgendaItemOverlap("a3"));

        // Without the category extra, the screen still asks about the overlap and adds the item on
        // the positive answer.
        AgendaDetailActivity noSection = Robolectric.buildActivity(AgendaDetailActivity.class, new Intent().putExtra("id", "a2")).setup().get();
        noSection.onOptionsItemSelected(menu(noSection).findItem(R.id.action_add_favourite));
        TestApp.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(favourites.isFavourite("agenda_item", "a2"));
    }

    @Test
    public void settingsHideFavouriteAndNote() {
        // A false value hides the favourite item, and a missing notes setting hides the note item;
        // the calendar item stays.
        context.getApp().settings.put("com.valreren.app.CNF_MY_AGENDA_ENABLED", false);
        context.getApp().settings.remove("com.valreren.app.CNF_NOTES_ENABLED");
        Menu menu = menu(open("a1"));
        assertFalse(menu.findItem(R.id.action_add_favourite).isVisible());
        assertFalse(menu.findItem(R.id.action_note).isVisible());
        assertTrue(menu.findItem(R.id.action_add_agenda).isVisible());
    }

    @Test
    public void noteOpensTheUsersFirstNoteOnTheItem() throws Exception {
        // Three notes on a1: another user's oldest at 0, and this user's at 1 and 2, so n1 is this
        // user's earliest.
        Note first = note("n1", context.getUserManager().getUser().getAttendee().id, 1);
        NoteRepository.createOrUpdate(context, note("n0", "someone-else", 0));
        NoteRepository.createOrUpdate(context, first);
        NoteRepository.createOrUpdate(context, note("n2", first.user_id, 2));
        AgendaDetailActivity activity = open("a1");

        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_note));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("n1", intent.getStringExtra("com.valreren.app.activity.NoteActivity.NOTE_ID"));
    }

    @Test
    public void onlyTask32ErrorsAlertTheUser() {
        AgendaDetailActivity activity = open("a1");
        // An error from the survey task shows no dialog, while the same error under task id 32
        // does.
        activity.onTaskFinished(ApiTaskFragment.TASK_SEND_SURVEY, null, new ApiException("refused"));
        assertNull(ShadowDialog.getLatestDialog());

        activity.onTaskFinished(32, null, new ApiException("refused"));
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Builds an unsaved agenda note on a1 with the given owner and creation time.
     */
    private static Note note(String id, String userId, long createdAt) {
        Note note = new Note();
        note.id = id;
        note.user_id = userId;
        note.entity_id = "a1";
        note.entity_type = "agenda";
        note.created_at = createdAt;
        return note;
    }

    private static AgendaDetailActivity open(String id) {
        Intent intent = new Intent().putExtra("id", id).putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", "talks");
        return Robolectric.buildActivity(AgendaDetailActivity.class, intent).setup().get();
    }

    private static Menu menu(AgendaDetailActivity activity) {
        // A MenuBuilder filled by onCreateOptionsMenu gives real items to pass to
        // onOptionsItemSelected without an action bar.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }
}
