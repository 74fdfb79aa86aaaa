/*
 * Lets the user write, view, share and delete a text note attached to a speaker, agenda item,
 * sponsor, exhibitor or attendee. onCreate either loads a stored note by id or builds a new note
 * from the entity type and id in the intent. A ViewSwitcher flips between a linkified read-only
 * preview and an editor. editNote and saveNote each flip the switcher once and set editMode, which
 * drives the options menu and the back-button prompt, so the two must alternate. The stored note
 * id and editMode are kept across recreation, so the same note and mode come back.
 */
package com.valreren.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Note;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

public class NoteActivity extends AppCompatActivity {


    /**
     * Intent extra keys: NOTE_ID opens a stored note, while ENTITY_TYPE and ENTITY_ID say what a
     * new note is attached to; the two generateIntent overloads fill them.
     */
    private final static String NOTE_ID = "com.valreren.app.activity.NoteActivity.NOTE_ID";
    private final static String ENTITY_ID = "com.valreren.app.activity.NoteActivity.ENTITY_ID";
    private final static String ENTITY_TYPE = "com.valreren.app.activity.NoteActivity.ENTITY_TYPE";

    /**
     * Keys for onSaveInstanceState, so a recreated screen reloads the same stored note and reopens
     * the editor if it was open.
     */
    private final static String STATUS_NOTE_ID = "com.valreren.app.activity.NoteActivity.STATUS_NOTE_ID";
    private final static String STATUS_EDIT_MODE = "com.valreren.app.activity.NoteActivity.STATUS_EDIT_MODE";

    TextInputEditText note_edit;
    TextView note_preview;
    ViewSwitcher switcher;
    Note note;

    private FloatingActionButton editButton;

    private boolean editMode = false;
    /**
     * Id of the stored note, or null while the note has never been stored; saveNote sets it after
     * a successful store, so a recreated screen loads the stored row instead of building another
     * new note.
     */
    private String status_note_id = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);


        // A saved state takes priority over the intent, because after a save it holds the new
        // note's id while the intent still has none.
        if (savedInstanceState != null) {
            editMode = savedInstanceState.getBoolean(STATUS_EDIT_MODE);
            status_note_id = savedInstanceState.getString(STATUS_NOTE_ID);
        } else {
            status_note_id = this.getIntent().getStringExtra(NOTE_ID);
        }

        try {
            if (status_note_id == null) {
                // A new note only carries its entity link here; saveNote gives it an id,
                // timestamps and an owner when it is first stored.
                note = new Note();
                note.entity_type =  this.getIntent().getStringExtra(ENTITY_TYPE);
                note.entity_id =  this.getIntent().getStringExtra(ENTITY_ID);

            } else {
                note = NoteRepository.findNoteById(this.getApplicationContext(), status_note_id);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            // Without its note the screen has nothing to show.
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(ColorFaker.action_bar_background_color())));

        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor(ColorFaker.getConfig().theme_ui_color)));
        window.setStatusBarColor(Color.parseColor(ColorFaker.getConfig().theme_ui_color));

        // The title is the linked entity's name or title, or empty when no entity matches.
        setTitle(getSubjectForShare(note));

        note_edit = findViewById(R.id.note_edit);
        note_preview = findViewById(R.id.note_preview);
        switcher = findViewById(R.id.switcher);

        editButton = findViewById(R.id.editButton);

        editButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNote();
            }
        });

        // Tapping the preview opens the editor just as the button does; both are visible only in
        // preview mode, which keeps editNote from flipping the switcher twice in a row.
        note_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNote();
            }
        });


        note_edit.setText(note.content);
        note_preview.setText(note.content);

        // New notes open straight into the editor, as does a screen recreated while editing;
        // otherwise the links in the preview are made clickable.
        if (note.isNew() || isEditMode()) {
            editNote();
        } else {
            Linkify.addLinks(note_preview, Linkify.WEB_URLS);
        }

    }




    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(STATUS_EDIT_MODE,editMode);
        outState.putString(STATUS_NOTE_ID,status_note_id);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_note, menu);

        MenuItem delete = menu.findItem(R.id.delete);
        MenuItem save = menu.findItem(R.id.save);
        MenuItem share = menu.findItem(R.id.share);

        // Edit mode offers only save; preview mode offers delete and share. editNote and saveNote
        // call invalidateOptionsMenu, so this runs again after each switch.
        if (isEditMode()) {
            save.setVisible(true);
            delete.setVisible(false);
            share.setVisible(false);
        } else {
            save.setVisible(false);
            delete.setVisible(true);
            share.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    private boolean isEditMode(){
       return this.editMode;
    }

    private void setEditMode(boolean status){
        this.editMode = status;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed, so it gets the same unsaved-changes prompt
            // as the back key.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.save:
                 saveNote();
                break;
            case R.id.delete:
                // Only the first listener deletes, and closes the screen once the note is gone. The
                // second is empty, so that choice leaves the note as it is.
                UITools.alertUser(this, getString(R.string.warning_delete), true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (deleteNote(note)) {
                            finish();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, getString(R.string.apps_uninstall));


                break;

            // Shares the raw note text as plain text, with the same entity name used for the title
            // as the subject.
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getSubjectForShare(note));
                sendIntent.putExtra(Intent.EXTRA_TEXT, note.content);
                startActivity(sendIntent);
                break;

        }
        // Every item, including unknown ones, is reported as handled.
        return true;
    }

    /**
     * Compares entity_type against five fixed strings and looks the entity up in the matching
     * repository; the strings differ, so at most one lookup runs. Returns "" when the type matches
     * none of them or the lookup finds nothing. For example, a note with entity_type "agenda"
     * whose entity_id is found gets that item's title. note.entity_type must be non-null, since
     * equals is called on it.
     */
    private String getSubjectForShare(Note note) {
        String subject = "";

        if (note.entity_type.equals("speakers")) {
            Speaker s = ValrerenContext.getInstance().getDatabaseManager().getSpeakerRepository().findOneById(note.entity_id);
            if (s != null) {
                subject = s.name;
            }
        }

        if (note.entity_type.equals("agenda")) {
            AgendaItem item = ValrerenContext.getInstance().getDatabaseManager().getAgendaRepository().findOneById(note.entity_id);
            if (item != null) {
                subject = item.title;
            }
        }

        if (note.entity_type.equals("sponsors")) {
            Sponsor item = ValrerenContext.getInstance().getDatabaseManager().getSponsorRepository().findOneById(note.entity_id);
            if (item != null) {
                subject = item.name;
            }
        }

        if (note.entity_type.equals("exhibitor")) {
            Exhibitor item = ValrerenContext.getInstance().getDatabaseManager().getExhibitorRepository().findOneById(note.entity_id);
            if (item != null) {
                subject = item.name;
            }
        }

        if (note.entity_type.equals("attendees")) {
            Attendee item = ValrerenContext.getInstance().getDatabaseManager().getAttendeeRepository().findOneById(note.entity_id);
            if (item != null) {
                subject = item.name;
            }
        }
        return subject;
    }

    /**
     * Exact string comparison of the editor text with the stored content, so even one added space
     * counts as a change.
     */
    private boolean isModified(){
      String text = note_edit.getEditableText().toString();

      if (text.equals(note.content)){
          return false;
      }else{
          return true;
      }

    }

    /**
     * Returns true once the repository delete succeeds; on SQLException it tells the user and
     * returns false, so the caller keeps the screen open.
     */
    private boolean deleteNote(Note note) {
        try {
            NoteRepository.deleteNote(this,note);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            UITools.alertUser(this, getString(R.string.note_not_deleted), true, null, null, getString(R.string.ok));
            return false;
        }
    }

    /**
     * Enters edit mode: hides the button, swaps the menu to save only, and flips the switcher from
     * the preview to the editor.
     */
    private void editNote(){
        setEditMode(true);
        editButton.hide();
        invalidateOptionsMenu();
        switcher.showNext();
        note_edit.requestFocus();
        // The watcher below re-applies links after every edit, so URLs become links as they are
        // typed.
        Linkify.addLinks(note_edit, Linkify.WEB_URLS);

        note_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Linkify.addLinks(s, Linkify.WEB_URLS);
            }
        });

        // The keyboard is opened 100 ms later rather than at once, after the editor has requested
        // focus.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Tools.openKeyboard(NoteActivity.this.getApplicationContext(), note_edit);
            }
        }, 100);
        // Puts the cursor after the last character of the stored content, which is the editor's
        // text when entering from the preview.
        note_edit.setSelection(note.content.length());
    }

    /**
     * Copies the editor text into the note, stores it, and returns to the preview. When storing
     * fails, the editor stays open.
     */
    private void saveNote(){
        // Leaves edit mode first; the catch below restores edit mode when storing fails. The
        // preview text is replaced before the store is attempted.
        setEditMode(false);
        editButton.show();
        note_preview.setText(note_edit.getEditableText().toString());
        // Kept so a failed store can put the note back to its last stored text.
        String storedContent = note.content;
        note.content = note_edit.getEditableText().toString();

        try {
            // Only the first store of a note sets its id (a random UUID), created_at (milliseconds
            // since the epoch) and the owning attendee id; every save refreshes updated_at.
            if (note.isNew()){
                note.id = UUID.randomUUID().toString();
                note.created_at = (new Date()).getTime();
                note.user_id = getAttendeeId();
            }
            note.updated_at = (new Date()).getTime();
            NoteRepository.createOrUpdate(this,note);

        } catch (SQLException e) {
            e.printStackTrace();
            // Nothing was stored: the editor stays open with the unsaved text, and the user is told.
            note.content = storedContent;
            setEditMode(true);
            editButton.hide();
            UITools.alertUser(this, getString(R.string.note_not_saved), true, null, null, getString(R.string.ok));
            return;
        }

        // From now on, a recreated screen reloads this note from the repository.
        status_note_id = note.id;
        Linkify.addLinks(note_preview, Linkify.WEB_URLS);
        // This second flip returns the switcher to the preview, undoing the flip made by editNote.
        switcher.showNext();
        invalidateOptionsMenu();
        Tools.closekeyboard(this, note_edit);
    }


    /**
     * In edit mode with unsaved changes, asks whether to save; both choices then leave, unless the
     * save fails. Otherwise it leaves straight away.
     */
    @Override
    public void onBackPressed() {
        if (isEditMode()){
           if (isModified()) {
               UITools.alertUser(this, getString(R.string.warning_change_without_saving), true, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                      saveNote();
                      // A failed save keeps the editor open.
                      if (!isEditMode()) {
                          leave();
                      }
                   }
               }, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       leave();
                   }
               },getString(R.string.save),getString(R.string.lost_changes_and_exit));
           } else {
               leave();
           }
        } else {
            leave();
        }
    }

    /**
     * Calls the framework's back handling directly, skipping this class's override so the save
     * prompt is not shown again.
     */
    private void leave(){
        super.onBackPressed();
    }


    /**
     * Id of the current user's attendee record, stored as the owner of a new note.
     */
    private String getAttendeeId() {
        return ValrerenContext.getInstance().getUserManager().getUser().getAttendee().id;
    }


    /**
     * Builds an intent for a new note attached to the given entity type and id; no note id is set,
     * so onCreate creates the note.
     */
    public static Intent generateIntent(Context context, String entity, String entity_id) {
        Intent notesIntent = new Intent(context, NoteActivity.class);
        notesIntent.putExtra(ENTITY_ID, entity_id);
        notesIntent.putExtra(ENTITY_TYPE, entity);
        return notesIntent;
    }

    /**
     * Builds an intent that opens the stored note with this id.
     */
    public static Intent generateIntent(Context context, String note_id) {
        Intent notesIntent = new Intent(context, NoteActivity.class);
        notesIntent.putExtra(NOTE_ID, note_id);
        return notesIntent;
    }
}
