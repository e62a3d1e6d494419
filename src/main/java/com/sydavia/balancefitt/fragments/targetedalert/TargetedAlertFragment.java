/*
 * Shows the configured alert targets as a multiple-choice list, checked from the set kept under
 * "alert_targets". Every tap saves the new checked set and sends it, with the application id and
 * the kept push token, to the web service, whose answer goes to MainActivity as the listener.
 */
package com.sydavia.balancefitt.fragments.targetedalert;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sydavia.balancefitt.MainActivity;
import com.sydavia.balancefitt.R;
import com.sydavia.balancefitt.WebService;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The configured alert targets; the ones the user checks are kept and sent to the web service.
 */
public class TargetedAlertFragment extends Fragment {
    private static final String TAG = "TargetedAlertFragment";
    private String mAppId;
    private ArrayList<String> mTargets;

    public static TargetedAlertFragment newInstance(String appId, ArrayList<String> targets) {
        TargetedAlertFragment f = new TargetedAlertFragment();
        f.mAppId = appId;
        f.mTargets = targets;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MainActivity activity = (MainActivity) getActivity();
        activity.setTitle(R.string.title_targeted);
        activity.hideLoading();
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // An absent set reads as empty; the returned set is only read, and a new HashSet is
        // written on change.
        Set<String> chosen = pref.getStringSet("alert_targets", new HashSet<String>());

        final ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_multiple_choice, mTargets));
        // A kept target that is no longer configured is not shown, and drops out of the kept set
        // at the next tap.
        for (int i = 0; i < mTargets.size(); i++)
            list.setItemChecked(i, chosen.contains(mTargets.get(i)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In CHOICE_MODE_MULTIPLE the list toggles the tapped row before calling this
                // listener, so scanning every row gives the state after the tap.
                ArrayList<String> checked = new ArrayList<>();
                for (int i = 0; i < mTargets.size(); i++)
                    if (list.isItemChecked(i))
                        checked.add(mTargets.get(i));
                pref.edit().putStringSet("alert_targets", new HashSet<>(checked)).commit();
                new WebService(activity, getString(R.string.sydavia_json_update_alert_settings), activity,
                        WebService.HttpMethod.JSON, WebService.RequestCode.UpdateAlertSettings).execute(
                        new BasicNameValuePair("applicationId", mAppId),
                        new BasicNameValuePair("deviceId", pref.getString(getString(R.string.pref_gcm_token), "")),
                        new BasicNameValuePair("targets", TextUtils.join(",", checked)));
            }
        });
        return list;
    }
}
