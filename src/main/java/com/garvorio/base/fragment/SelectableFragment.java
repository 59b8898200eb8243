/*
 * Holds a single flag: onSelect sets it and nothing here clears it, so it stays true for the life
 * of this fragment instance.
 */
package com.garvorio.base.fragment;

import androidx.fragment.app.Fragment;

/**
 * A tab page of the main screen (see MainActionbarUtil). onSelect runs each time its tab is
 * chosen; subclasses do their first-time loading while `inited` is false and then call
 * super.onSelect(), which marks the page as set up.
 */
public class SelectableFragment extends Fragment {

    protected boolean inited;

    public void onSelect() {
        inited = true;
    }
}
