package com.welvoto.assistivetouch.Adapter;

import android.content.Context;

import com.welvoto.assistivetouch.Models.LayoutModel;

import java.util.ArrayList;

/**
 * The popup's grid adapter; its cells look as the menu editors' do.
 */
public class IconLayoutAdapter extends LayoutAdapter {

    public IconLayoutAdapter(Context context, ArrayList<LayoutModel> layoutModels) {
        super(context, layoutModels);
    }
}
