/*
 * Robolectric tests of the note screen: writing and saving a new note, keeping it across
 * recreation, deleting, sharing, leaving with unsaved text, and a failing save. The screen is
 * opened either with an entity type and id for a new note, or with a stored note's id. The
 * switcher's child 1 is the editor and child 0 is the preview. Each action goes through the
 * options menu or the edit button, then the main looper is idled so posted work finishes before
 * the notes table is checked.
 */
package com.valreren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.view.menu.MenuBuilder;

import com.valreren.app.R;
import com.valreren.app.TestApp;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Note;
import com.valreren.app.repository.NoteRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    private final ValrerenContext context = ValrerenContext.getInstance();
    private String userId;

    @Before
    public void install() throws Exception {
        TestApp.install();
        // Taken after install so that notes are stored and looked up under the installed user's
        // attendee id.
        userId = context.getUserManager().getUser().getAttendee().id;
    }

    @Test
    public void newNoteIsWrittenSavedAndShown() throws Exception {
        // The type-and-id intent opens a new note, so the editor, child 1, shows first.
        NoteActivity activity = open(NoteActivity.generateIntent(context, "agenda", "a1")).get();
        assertEquals("Opening keynote", activity.getTitle().toString());
        assertEquals(1, ((ViewSwitcher) activity.findViewById(R.id.switcher)).getDisplayedChild());

        write(activity, "Slides at https://example.com/slides");
        select(activity, R.id.save);

        Note note = NoteRepository.findFirstNote(context, userId, "a1");
        assertEquals("Slides at https://example.com/slides", note.content);
        assertEquals("agenda", note.entity_type);
        // A first save sets created_at, and an updated_at no earlier than it.
        assertTrue(note.created_at > 0 && note.updated_at >= note.created_at);
        assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.switcher)).getDisplayedChild());
        TextView preview = activity.findViewById(R.id.note_preview);
        // The saved text is shown in the preview, with its URL turned into a clickable span.
        assertEquals("https://example.com/slides", ((Spanned) preview.getText()).getSpans(0, preview.length(), URLSpan.class)[0].getURL());
    }

    @Test
    public void recreationAfterTheFirstSaveKeepsTheNoteAndMode() throws Exception {
        ActivityController<NoteActivity> controller = open(NoteActivity.generateIntent(context, "speakers", "sp1"));
        write(controller.get(), "First");
        select(controller.get(), R.id.save);
        long createdAt = NoteRepository.findFirstNote(context, userId, "sp1").created_at;
        // After saving, the edit button switches back to the editor before the activity is
        // recreated.
        select(controller.get(), R.id.editButton);

        // Recreation must keep the editor mode and the saved note, so that the second save updates
        // it in place.
        NoteActivity recreated = controller.recreate().get();
        assertEquals(1, ((ViewSwitcher) recreated.findViewById(R.id.switcher)).getDisplayedChild());
        write(recreated, "Second");
        select(recreated, R.id.save);
        Note note = NoteRepository.findFirstNote(context, userId, "sp1");
        assertEquals("Second", note.content);
        // An unchanged created_at with the new content shows that the second save overwrote the
        // first row rather than adding a note.
        assertEquals(createdAt, note.created_at);
    }

    @Test
    public void deleteAsksThenRemovesAndCloses() throws Exception {
        // Opening by a stored note's id shows the preview, child 0.
        NoteActivity activity = open(NoteActivity.generateIntent(context, stored("sponsors", "so1").id)).get();
        assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.switcher)).getDisplayedChild());

        select(activity, R.id.delete);
        // Cancelling the confirmation leaves the note stored.
        TestApp.click(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(NoteRepository.findNoteById(context, "n-so1"));

        select(activity, R.id.delete);
        TestApp.click(DialogInterface.BUTTON_POSITIVE);
        assertNull(NoteRepository.findNoteById(context, "n-so1"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSubjectIsTheEntitysNameOrTitle() throws Exception {
        // Each row gives the entity type, its id and the expected share subject; the rooms type
        // gives an empty subject.
        String[][] cases = {{"speakers", "sp1", "Ada Moreno"}, {"agenda", "a2", "Mobile workshop"}, {"sponsors", "so1", "Northwind Labs"},
                {"exhibitor", "ex1", "Blue Harbor Tools"}, {"attendees", "at1", "Lena Ortiz"}, {"rooms", "r1", ""}};
        for (String[] c : cases) {
            NoteActivity activity = open(NoteActivity.generateIntent(context, stored(c[0], c[1]).id)).get();
            select(activity, R.id.share);
            Intent share = shadowOf(activity).getNextStartedActivity();
            // The type is the failure message, so a failing row names its entity type.
            assertEquals(c[0], c[2], share.getStringExtra(Intent.EXTRA_SUBJECT));
            // The shared text is the note content, which stored sets to On plus the id.
            assertEquals("On " + c[1], share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void backWithUnsavedChangesAsksSaveOrDiscard() throws Exception {
        NoteActivity discarded = open(NoteActivity.generateIntent(context, "agenda", "a2")).get();
        write(discarded, "Lost");
        // Back with unsaved text shows a dialog instead of closing.
        discarded.onBackPressed();
        assertFalse(discarded.isFinishing());
        // Discarding closes the screen without storing anything for a2.
        TestApp.click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(discarded.isFinishing());
        assertNull(NoteRepository.findFirstNote(context, userId, "a2"));

        NoteActivity saved = open(NoteActivity.generateIntent(context, "agenda", "a2")).get();
        write(saved, "Kept");
        saved.onBackPressed();
        TestApp.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(saved.isFinishing());
        assertEquals("Kept", NoteRepository.findFirstNote(context, userId, "a2").content);
    }

    @Test
    public void failedSaveKeepsTheTextInTheEditor() throws Exception {
        NoteActivity activity = open(NoteActivity.generateIntent(context, "agenda", "a1")).get();
        // Dropping the notes table makes the next save fail.
        context.getDatabaseManager().getWritableDatabase().execSQL("DROP TABLE notes");
        write(activity, "Unsaved");
        select(activity, R.id.save);
        // After the failure the editor stays up with the text, and the error dialog reports it.
        assertEquals(1, ((ViewSwitcher) activity.findViewById(R.id.switcher)).getDisplayedChild());
        assertEquals("The note could not be saved.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        activity.onBackPressed();
        TestApp.click(DialogInterface.BUTTON_POSITIVE);
        // Choosing save on back while saving still fails keeps the screen open.
        assertFalse(activity.isFinishing());
    }

    /**
     * Stores a note owned by the current user, with id n- plus the entity id and content On plus
     * the entity id.
     */
    private Note stored(String type, String entityId) throws Exception {
        Note note = new Note();
        note.id = "n-" + entityId;
        note.entity_type = type;
        note.entity_id = entityId;
        note.user_id = userId;
        note.content = "On " + entityId;
        NoteRepository.createOrUpdate(context, note);
        return note;
    }

    private static ActivityController<NoteActivity> open(Intent intent) {
        // setup runs create, start and resume; the controller is returned so a test can recreate
        // the activity.
        return Robolectric.buildActivity(NoteActivity.class, intent).setup();
    }

    private static void write(NoteActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.note_edit)).setText(text);
    }

    /**
     * Selects the menu item, or clicks the view, with this id.
     */
    private static void select(NoteActivity activity, int id) {
        if (id == R.id.editButton) {
            activity.findViewById(id).performClick();
        } else {
            Menu menu = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(menu);
            activity.onOptionsItemSelected(menu.findItem(id));
        }
        // Idling runs work the action posted to the main looper before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
