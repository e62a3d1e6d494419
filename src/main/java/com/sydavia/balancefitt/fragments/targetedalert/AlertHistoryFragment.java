/*
 * Lists the kept alert messages from AlertListenerService.history in a plain one-line list, read
 * once each time the view is built, so alerts arriving while it is shown appear only after it is
 * rebuilt.
 */
package com.sydavia.balancefitt.fragments.targetedalert;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sydavia.balancefitt.MainActivity;
import com.sydavia.balancefitt.R;
import com.sydavia.balancefitt.gcm.AlertListenerService;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The push alerts received so far, newest first.
 */
public class AlertHistoryFragment extends Fragment {
    private static final String TAG = "AlertHistoryFragment";

    public static AlertHistoryFragment newInstance() {
        return new AlertHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_history);
        ((MainActivity) getActivity()).hideLoading();
        JSONArray history = AlertListenerService.history(getActivity());
        ArrayList<String> messages = new ArrayList<>();
        // The order is the stored one, newest first, because AlertListenerService puts each new
        // message ahead of the kept ones; an unreadable store gives an empty list.
        for (int i = 0; i < history.length(); i++)
            messages.add(history.optString(i));
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, messages));
        return list;
    }
}
