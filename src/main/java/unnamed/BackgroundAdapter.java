package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Ixbevia.Cherry.RamNavmiPhotoEditor.R;

import java.util.List;

/**
 * One image cell per drawable id, in the order given: the click handlers index the same array by
 * position.
 */
public class BackgroundAdapter extends BaseAdapter {

    public Context context;
    /**
     * Kept as given, not copied; a position is an index into it.
     */
    public int[] imageIds;

    public BackgroundAdapter(Context context, int[] imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        // The drawable id, boxed.
        return imageIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated against the parent so the cell gets the layout params of whichever list holds it.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.ram_adaptercustom, parent, false);
        ((ImageView) cell.findViewById(R.id.android_gridview_image)).setImageResource(imageIds[position]);
        // A recycled cell always gets the new position's image, so nothing of its old item shows.
        return cell;
    }

    // The editor keeps its ids in ArrayLists, the subclasses turn them into the array used here.
    static int[] toArray(List<Integer> ids) {
        int[] array = new int[ids.size()];
        for (int i = 0; i < array.length; i++) {
            // A null element fails here on unboxing.
            array[i] = ids.get(i);
        }
        return array;
    }
}
