/*
 * Shows the note kept under "note" in the default preferences as one full-screen EditText and
 * writes it back only when save is called.
 */
package com.sydavia.balancefitt.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sydavia.balancefitt.MainActivity;
import com.sydavia.balancefitt.R;

/**
 * The user's note, kept between launches. Its save action sits on the toolbar.
 */
public class NoteFragment extends Fragment {
    private static final String TAG = "NoteFragment";
    private EditText mNote;

    public static NoteFragment newInstance() {
        return new NoteFragment();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called and the save action from
        // R.menu.note would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_notes);
        ((MainActivity) getActivity()).hideLoading();
        mNote = new EditText(getActivity());
        // Text starts at the top of the full-height field instead of its vertical centre.
        mNote.setGravity(Gravity.TOP);
        mNote.setText(prefs().getString("note", ""));
        return mNote;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.note, menu);
    }

    public void save() {
        // mNote exists only once onCreateView has run, so save must not be called before; commit
        // writes synchronously.
        prefs().edit().putString("note", mNote.getText().toString()).commit();
    }
}
