/*
 * Fills a home-screen layout of TextView tiles with menu items in list order, each with its icon
 * above the title, using the tile discovery of its parent class.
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

public class ClassicMenuFragment  extends TilesFragment {
    private static final String TAG = "ClassicMenuFragment";

    public static ClassicMenuFragment newInstance(@NonNull ArrayList<MMAMenuItem> menuItems) {
        ClassicMenuFragment f = new ClassicMenuFragment();
        f.mMenuItems = menuItems;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).hideLoading();
        View v = inflater.inflate(R.layout.fragment_home_classic, container, false);
        mTiles.clear();
        findTiles(v);

        int id = 0;
        for (MMAMenuItem item : mMenuItems) {
            // Caps the menu: with more than nine items only the first eight are shown, otherwise
            // all of them are. For example, ten items give eight tiles and nine items give nine.
            if (id == 8 && mMenuItems.size() > 9)
                break;
            // Each item takes the next tile in layout order. The layout must hold at least as many
            // TextViews as the items shown, or remove throws.
            TextView textView = mTiles.remove(0);
            textView.setVisibility(View.VISIBLE);
            // The view id is the item's index in the list.
            textView.setId(id);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, Config.getDrawableId(item.iconId),0,0);
            textView.setText(item.title);
            id++;
        }

        return v;
    }
}
