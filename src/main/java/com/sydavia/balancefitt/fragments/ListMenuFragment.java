/*
 * Fills a list-style home layout with menu items, one TextView per item, with the icon to the left
 * of the title. It uses the TextViews that its parent class's findTiles collects.
 */
package com.sydavia.balancefitt.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydavia.balancefitt.Config;
import com.sydavia.balancefitt.MMAMenuItem;
import com.sydavia.balancefitt.MainActivity;
import com.sydavia.balancefitt.R;

import java.util.ArrayList;

public class ListMenuFragment extends TilesFragment {
    private static final String TAG = "ClassicMenuFragment";

    /**
     * The list is stored as given and must not be null, since onCreateView reads its size.
     */
    public static ListMenuFragment newInstance(@NonNull ArrayList<MMAMenuItem> menuItems) {
        ListMenuFragment f = new ListMenuFragment();
        f.mMenuItems = menuItems;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).hideLoading();
        View v = inflater.inflate(R.layout.fragment_home_list, container, false);
        mTiles.clear();
        findTiles(v);

        int id = 0;
        // Loops over the layout's TextViews until the items run out. Items beyond the TextView
        // count are not shown.
        for (TextView textView : mTiles) {
            if (id == mMenuItems.size())
                break;
            // Items are read by index instead of removing tiles, so mTiles keeps every TextView
            // that was found.
            MMAMenuItem item = mMenuItems.get(id);
            textView.setVisibility(View.VISIBLE);
            // The view id equals the item's position in mMenuItems.
            textView.setId(id);
            textView.setCompoundDrawablesWithIntrinsicBounds(Config.getDrawableId(item.iconId), 0,0,0);
            textView.setText(item.title);

            id++;
        }

        return v;
    }
}
