/*
 * Extends the task-running base with the detail layout, and on first creation puts the subclass's
 * fragment into R.id.container. Subclasses may turn on the up arrow, and pressing it finishes the
 * screen.
 */
package com.valreren.app.activity.base;

import android.os.Bundle;
import android.view.MenuItem;

import com.valreren.app.R;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Section;

/**
 * Base of the screens that show one item of a section in their detail fragment.
 */
public abstract class ValrerenDetailActivity extends ValrerenDrawerActivity {

    /**
     * Called only when no state is saved; ValrerenDetailFragment reads the "id" and category
     * arguments in onCreate, so the returned fragment must carry them.
     */
    protected abstract ValrerenDetailFragment getDetailFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled());
        // After a recreation the fragment manager restores the fragment it already holds, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, getDetailFragment()).commit();
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_detail;
    }

    /**
     * The section named by the intent's category, or null.
     */
    protected Section getSection() {
        return valrerenContext.getDatabaseManager().getRepository(Section.class)
                .findOneById(getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
    }

    protected boolean notesActive() {
        // Goes through getConfigBoolean, so with no installed app or no such setting, notes count
        // as off.
        return valrerenContext.getConfigBoolean("com.valreren.app.CNF_NOTES_ENABLED");
    }

    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
