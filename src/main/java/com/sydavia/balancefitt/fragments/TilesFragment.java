/*
 * Base fragment that fills a grid layout with menu items, each with its icon above the title, and
 * hides the tiles left over. findTiles walks the inflated view tree into mTiles, which the menu
 * subclasses in this package reuse with their own layouts.
 */
package com.sydavia.balancefitt.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydavia.balancefitt.Config;
import com.sydavia.balancefitt.MMAMenuItem;
import com.sydavia.balancefitt.MainActivity;
import com.sydavia.balancefitt.R;

import java.util.ArrayList;

public class TilesFragment  extends Fragment{
    private static final String TAG = "TilesFragment";
    /**
     * Package-private so the subclasses can read and consume it. findTiles fills it again on each
     * onCreateView.
     */
    ArrayList<TextView> mTiles = new ArrayList<>();
    protected ArrayList<MMAMenuItem> mMenuItems;
    public static TilesFragment newInstance(@NonNull ArrayList<MMAMenuItem> menuItems) {
        TilesFragment f =  new TilesFragment();
        f.mMenuItems = menuItems;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.title_home_tiles));
        ((MainActivity)getActivity()).hideLoading();
        View v = inflater.inflate(R.layout.fragment_home_tiles, container, false);
        // Cleared first, because onCreateView can run again for a new view and the old TextViews
        // would otherwise be filled.
        mTiles.clear();
        findTiles(v);

        // Only fill complete rows of three tiles
        int itemSize = mMenuItems.size() - mMenuItems.size() % 3;

        // The loop also stops when tiles run out, so items beyond the tile count are not shown.
        for (int i = 0; i < itemSize && !mTiles.isEmpty(); i++) {
            TextView textView = mTiles.remove(0);
            textView.setVisibility(View.VISIBLE);
            textView.setId(i);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, Config.getDrawableId(mMenuItems.get(i).iconId), 0,0);
            textView.setText(mMenuItems.get(i).title);
        }

        if (!mTiles.isEmpty()) {
            for (TextView textView: mTiles){
                textView.setVisibility(View.GONE);
            }
        }



        return v;
    }

    protected void findTiles(View v) {
        try {
            // Depth-first, so tiles are collected in layout order. ViewGroups are searched but not
            // collected, and only leaf TextViews, including subclasses such as Button, are added.
            if (v instanceof ViewGroup){
                ViewGroup vg = (ViewGroup) v;
                for (int index=0; index<vg.getChildCount(); index++){
                    View nextChild = vg.getChildAt(index);
                    findTiles(nextChild);
                }
            } else if (v instanceof TextView) {
                mTiles.add((TextView)v);
            }
        }catch(Exception ex) {ex.printStackTrace();}
    }
}
