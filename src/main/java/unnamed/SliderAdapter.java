package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.Ixbevia.Cherry.RamNavmiPhotoEditor.R;

/**
 * The home screen's slider: one full-size image page per entry of images.
 */
public class SliderAdapter extends PagerAdapter {
    // The pages, in order; the home screen's timer wraps its index at this length.
    public static int[] images = {R.drawable.ram_bg1, R.drawable.ram_bg2, R.drawable.ram_bg3};
    public Context context;

    public SliderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Static, so every slider and the home screen's timer see the same length.
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.setImageResource(images[position]);
        // Added to the container before it is returned, as ViewPager expects.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The same view instantiateItem added and returned.
        container.removeView((View) object);
    }
}
