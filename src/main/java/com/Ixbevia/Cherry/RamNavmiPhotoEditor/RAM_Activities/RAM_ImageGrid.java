/*
 * Shows a horizontal strip of ten background drawables and a larger preview of the one last
 * tapped. A tap stores its index in the static selectedPosition and fades the preview in. The home
 * button shows an ad and, when it closes or fails, opens RAM_EditActivity with that index as the
 * position extra and finishes this screen. Back simply finishes.
 */
package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Ixbevia.Cherry.RamNavmiPhotoEditor.R;
import com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_View.RAM_HorizontalListView;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import unnamed.BaseActivity;

public class RAM_ImageGrid extends BaseActivity {

    /**
     * Created with this screen; it receives its onResume, onPause and onBackPressed calls from the
     * matching lifecycle methods below.
     */
    public StartAppAd ad = new StartAppAd(this);

    /**
     * Order matters: an index into this array is the value handed on as position, and both the
     * adapter and the preview read by it.
     */
    public static int[] backgroundIds = {
            R.drawable.ram_bg1,
            R.drawable.ram_bg2,
            R.drawable.ram_bg3,
            R.drawable.ram_bg4,
            R.drawable.ram_bg5,
            R.drawable.ram_bg6,
            R.drawable.ram_bg7,
            R.drawable.ram_bg8,
            R.drawable.ram_bg9,
            R.drawable.ram_bg10
    };

    public RAM_HorizontalListView gridView;
    public ImageView backButton;
    /**
     * Static, so it keeps its value across instances of this screen; it starts at 0, so pressing
     * home before any tap passes the first background.
     */
    public static int selectedPosition = 0;
    public ImageView previewImage;

    public final void initViews()
    {
        gridView=findViewById(R.id.grid_view);
        backButton=findViewById(R.id.ic_back);

        // The adapter gets the application context, which it hands to Picasso for loading.
        gridView.setAdapter(new ImageAdapter(getApplicationContext(),backgroundIds));
        previewImage=findViewById(R.id.pre_img);

        ImageView homeButton=findViewById(R.id.home);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adHidden and adNotDisplayed run the same launch, so the editor opens whether or
                // not an ad appears, and this screen finishes after starting it.
                ad.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        Intent intent = new Intent(RAM_ImageGrid.this, RAM_EditActivity.class);
                        intent.putExtra("position", selectedPosition);
                        startActivity(intent);
                        overridePendingTransition(R.anim.ram_left_to_right, R.anim.ram_right_to_left);
                        finish();
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        Intent intent = new Intent(RAM_ImageGrid.this, RAM_EditActivity.class);
                        intent.putExtra("position", selectedPosition);
                        startActivity(intent);
                        overridePendingTransition(R.anim.ram_left_to_right, R.anim.ram_right_to_left);
                        finish();
                    }
                });
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before the animation starts, so the home button sees it even
                // if the fade is cut short.
                selectedPosition = position;

                Animation fadeIn = AnimationUtils.loadAnimation(RAM_ImageGrid.this,R.anim.ram_fade_in);
               // The preview image is set at the start, the end and each repeat of the fade, so
               // the new background is in place however the animation runs.
               fadeIn.setAnimationListener(new Animation.AnimationListener() {
                   @Override
                   public void onAnimationStart(Animation animation) {
                       previewImage.setImageResource(backgroundIds[position]);
                   }

                   @Override
                   public void onAnimationEnd(Animation animation) {
                       previewImage.setImageResource(backgroundIds[position]);
                   }

                   @Override
                   public void onAnimationRepeat(Animation animation) {
                       previewImage.setImageResource(backgroundIds[position]);
                   }
               });
               previewImage.startAnimation(fadeIn);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ad.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        ad.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the no-title request and the
        // fullscreen flags both come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ram_activity_image_grid);
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
       finish();
        ad.onBackPressed();

    }

    /**
     * Maps each position to one drawable id; rows carry no object or id of their own, so getItem
     * is null and getItemId is 0 for every row, and clicks are told apart only by position.
     */
    public class ImageAdapter extends BaseAdapter {

        public Context context;
        public LayoutInflater inflater;
        public int[] imageIds;

        public ImageAdapter(Context context, int[] imageIds)
        {
            this.context = context;
            this.imageIds=imageIds;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return imageIds.length;
        }
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // convertView is not reused, so every call inflates a new row. Picasso fills the
            // row's image from the resource id.
            View rowView = inflater.inflate(R.layout.ram_adaptercustom, null);

            ImageView view = rowView.findViewById(R.id.android_gridview_image);
            Picasso.with(context).load(imageIds[position]).into(view);

            return rowView;
        }
    }
}
