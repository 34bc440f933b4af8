/*
 * Backs the saved creations' grid with one square ImageView per stored path. A recycled cell keeps
 * its size and crop, and each call decodes the image file again, scaled down.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The saved creations' grid: one square cell per image path, decoded scaled down.
 */
public class MyCreationAdapter extends BaseAdapter {
    public Context context;
    /**
     * The caller's list itself, not a copy, so the grid shows later additions once it redraws.
     */
    public ArrayList<String> images;

    public MyCreationAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast straight to ImageView, so every cell must be one this method
        // built.
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            // For example, a 1080 px wide screen gives 360 px square cells.
            int size = context.getResources().getDisplayMetrics().widthPixels / 3;
            cell = new ImageView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Saved images are full-size compositions; an eighth of each side is plenty for a cell.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A 4000 x 3000 file decodes to 500 x 375, one sixty-fourth of the pixels.
        options.inSampleSize = 8;
        cell.setImageBitmap(BitmapFactory.decodeFile(images.get(position), options));
        return cell;
    }
}
