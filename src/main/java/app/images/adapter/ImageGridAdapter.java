/*
 * Grid adapter that shows each ImageItem as a new ImageView decoded from the item's file path. It
 * holds the caller's list by reference, so after changing that list the caller calls
 * notifyDataSetChanged to redraw the grid.
 */
package app.images.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.images.model.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<ImageItem> items;

    public ImageGridAdapter(Context c, ArrayList<ImageItem> items) {
        context = c;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        ImageView imageView;
        // The recycled view argument is ignored, so every call builds a new view and decodes the
        // file again.
        imageView = new ImageView(context);
        String path = items.get(position).path;
        File imgFile = new File(path);
        try {
            // An OutOfMemoryError during decoding leaves the cell blank. A missing file gives a
            // null bitmap, which also shows nothing.
            imageView.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));} catch (OutOfMemoryError error){}
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Every cell gets the same fixed 340 by 350 pixel size, whatever the image's size.
        imageView.setLayoutParams(new AbsListView.LayoutParams(340, 350));
        return imageView;
    }
}
