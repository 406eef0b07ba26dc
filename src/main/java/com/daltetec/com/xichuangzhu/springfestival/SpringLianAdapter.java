/*
 * Feeds a ListView from a list of Couplet objects. It reuses a recycled row when one is offered
 * and refills all four of its text views from the couplet at that position.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

import java.util.List;

/**
 * Couplet rows: the horizontal scroll over the upper and lower lines, and the writer's name.
 */
public class SpringLianAdapter extends BaseAdapter {
    private Context context;
    private List<Couplet> couplets;

    public SpringLianAdapter(Context context, List<Couplet> couplets) {
        this.context = context;
        this.couplets = couplets;
    }

    @Override
    public int getCount() {
        // The list is read directly, so the adapter needs a non-null list.
        return couplets.size();
    }

    @Override
    public Object getItem(int position) {
        return couplets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id, so the position stands in for one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when none is recycled; every field is rewritten below, so no
            // old couplet's text remains.
            convertView = View.inflate(context, R.layout.spring_lian_item, null);
        }
        Couplet couplet = couplets.get(position);
        ((TextView) convertView.findViewById(R.id.lian_item_hor)).setText(couplet.getHorizon());
        ((TextView) convertView.findViewById(R.id.lian_item_up)).setText(couplet.getUp());
        ((TextView) convertView.findViewById(R.id.lian_item_down)).setText(couplet.getDown());
        ((TextView) convertView.findViewById(R.id.lian_item_user)).setText(
                couplet.getUser() == null ? "" : couplet.getUser().getUsername());
        return convertView;
    }
}
