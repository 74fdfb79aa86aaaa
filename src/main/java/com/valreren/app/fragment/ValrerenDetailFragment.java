package com.valreren.app.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Section;

/**
 * Base of the detail fragments: the item's "id" argument, and the screen titled by the section of
 * the category argument.
 */
public abstract class ValrerenDetailFragment extends Fragment {

    public static final String ARG_CATEGORY_ID = "com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID";

    protected String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getArguments().getString("id");
        Section section = ValrerenContext.getInstance().getDatabaseManager().getRepository(Section.class)
                .findOneById(getArguments().getString(ARG_CATEGORY_ID));
        if (section != null) {
            getActivity().setTitle(section.name);
        }
    }
}
