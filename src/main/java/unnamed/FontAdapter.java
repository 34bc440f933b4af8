package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The text dialog's font grid: a sample word in each asset font, in the order of the names given,
 * since the editor picks the font by position in that same array.
 */
public class FontAdapter extends BaseAdapter {
    public Context context;
    public Typeface[] typefaces;

    public FontAdapter(Context context, String[] fontFileNames) {
        this.context = context;
        this.typefaces = new Typeface[fontFileNames.length];
        for (int i = 0; i < fontFileNames.length; i++) {
            // Loaded once here rather than per cell, so scrolling doesn't reopen the font assets.
            typefaces[i] = Typeface.createFromAsset(context.getAssets(), fontFileNames[i]);
        }
    }

    public int getCount() {
        return typefaces.length;
    }

    public Object getItem(int position) {
        return typefaces[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is always a TextView, since this adapter makes nothing else.
        TextView v = convertView == null ? new TextView(context) : (TextView) convertView;
        v.setText("Text");
        v.setTextSize(22);
        v.setTextColor(Color.BLACK);
        v.setGravity(Gravity.CENTER);
        // Padding in pixels; the text size above is in sp.
        v.setPadding(0, 16, 0, 16);
        v.setTypeface(typefaces[position]);
        return v;
    }
}
