package com.welvoto.assistivetouch.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvoto.assistivetouch.Models.LayoutModel;
import com.welvoto.assistivetouch.R;

import java.util.ArrayList;

/**
 * Shows each cell's icon and label. It keeps the very list it is given, so an edit of that list
 * shows after notifyDataSetChanged().
 */
public class LayoutAdapter extends ArrayAdapter<LayoutModel> {

    public LayoutAdapter(Context context, ArrayList<LayoutModel> layoutModels) {
        super(context, 0, layoutModels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_item, parent, false);
        }
        LayoutModel layoutModel = getItem(position);
        ((ImageView) convertView.findViewById(R.id.item_image)).setImageResource(layoutModel.getLayout_image());
        ((TextView) convertView.findViewById(R.id.item_name)).setText(layoutModel.getLayout_name());
        return convertView;
    }
}
