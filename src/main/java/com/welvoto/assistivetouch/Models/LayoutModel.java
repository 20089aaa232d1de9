package com.welvoto.assistivetouch.Models;

/**
 * Holds one grid cell: the label that the popup's click handlers match case-insensitively, and the
 * drawable resource id shown as its icon.
 */
public class LayoutModel {

    // variables for our view.
    private String layout_name;
    private int layout_image;

    // creating constructor for our variables.
    public LayoutModel(String layout_name, int layout_image) {
        this.layout_name = layout_name;
        this.layout_image = layout_image;
    }

    // creating getter and setter methods.
    public int getLayout_image() {
        return layout_image;
    }

    public String getLayout_name() {
        return layout_name;
    }

    public void setLayout_image(int layout_image) {
        this.layout_image = layout_image;
    }

    public void setLayout_name(String layout_name) {
        this.layout_name = layout_name;
    }
}
