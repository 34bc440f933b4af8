/*
 * Lets the user trace a free-hand outline over a picture and keeps the part inside or outside it.
 * onCreate takes the bitmap from ImageHolder and scales it in 10% steps to fit the screen.
 * setupCropView then places a CropView of that size, and the static CropView.points list holds the
 * outline. Tapping done draws a feathered preview with drawCroppedImage. saveImage then captures
 * the region inside the outline, trims its transparent border with cropToContent, and hands the
 * result back through ImageHolder.bitmap, finishing with RESULT_OK once an ad closes or fails to
 * show.
 */
package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ixbevia.Cherry.RamNavmiPhotoEditor.R;
import com.google.android.material.snackbar.Snackbar;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import unnamed.BaseActivity;
import unnamed.CropView;
import unnamed.ImageHolder;

@SuppressWarnings("deprecation")
public class RAM_FreeCropActivity extends BaseActivity implements View.OnClickListener {

    public ImageView imageView, doneButton, resetButton, backButton;
    public CropView cropView;
    public RelativeLayout closeLayout, cropLayout;
    /**
     * The working copy: onCreate replaces it with the screen-fitted scale, and every draw and
     * every new CropView uses this scaled bitmap rather than the one still held in ImageHolder.
     */
    public Bitmap image;
    public ProgressDialog progressDialog;
    public RelativeLayout rootLayout;
    public LinearLayout bannerLayout;
    /**
     * Built with this activity at field initialisation; onPause, onResume and onBackPressed
     * forward the matching lifecycle events to it.
     */
    public StartAppAd ad = new StartAppAd(this);


    /**
     * imageWidth and imageHeight end up as the scaled size computed in onCreate; screenWidth and
     * screenHeight are raw display pixels and size the preview canvas in drawCroppedImage.
     */
    public int imageWidth, imageHeight, screenWidth, screenHeight;

    public final void initViews() {
        cropLayout = findViewById(R.id.crop_it);

        doneButton = findViewById(R.id.iv_done);
        resetButton = findViewById(R.id.iv_reset);
        backButton = findViewById(R.id.back);


        doneButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeLayout = findViewById(R.id.closeView);
        closeLayout.setOnClickListener(this);

        imageView = findViewById(R.id.our_image);
        rootLayout = findViewById(R.id.rootRelative);
        // The result layer starts hidden and is made visible only when done is tapped.
        rootLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the smallest rectangle that holds every pixel with non-zero alpha. The bounds start
     * outside the image so any opaque pixel overwrites them.
     */
    public Bitmap cropToContent(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();

        int maxX = -1;
        int minX = imgWidth;
        int maxY = -1;
        int minY = imgHeight;

        // Every pixel is read through getPixel, so the cost grows with width times height.
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                // Shifting the ARGB value right by 24 and masking with 0xFF gives the alpha byte,
                // so any pixel that is not fully transparent counts; e.g. if such pixels span x 3
                // to 7 and y 2 to 4, the crop below is createBitmap(bmp, 3, 2, 5, 3).
                if (((bmp.getPixel(x, y) >> 24) & 0xFF) > 0) {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }

        // no opaque pixel found, nothing to crop
        if (maxX < minX || maxY < minY)
            return null;

        return Bitmap.createBitmap(bmp, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }

    public Bitmap captureCroppedBitmap(View v) {

        // Only the view's width and height are read; its content is not drawn, and the mask starts
        // as a transparent ARGB_8888 bitmap of that size.
        Bitmap mask = Bitmap
                .createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint();
        // The 40-pixel normal blur feathers the outline's edge, so the kept region fades out
        // instead of ending in a hard line.
        paint.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);
        Path path = new Path();
        for (int i = 0; i < CropView.points.size(); i++)
            path.lineTo(CropView.points.get(i).x, CropView.points.get(i).y);
        canvas.drawPath(path, paint);
        // The filled path acts as an alpha mask: SRC_IN keeps image pixels only where the path
        // left coverage, scaled by that coverage along the blurred edge.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, 0, 0, paint);
        // Trimmed to its non-transparent bounds, which gives null when the path covered nothing.
        return cropToContent(mask);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void saveImage() {
        // The dialog is shown first, and the 100 ms delay on this main-thread handler lets it be
        // drawn before the capture occupies that same thread.
        progressDialog = ProgressDialog.show(this, "Please Wait", "Image is saving");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The result travels back through the static ImageHolder.bitmap, not through the
                // empty result Intent, so the caller has to read it there.
                ImageHolder.bitmap = captureCroppedBitmap(rootLayout);



                // adHidden and adNotDisplayed run the same steps, so the screen closes with
                // RESULT_OK whether or not an ad appears, after which the crop view is rebuilt and
                // the dialog dismissed.
                ad.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                        imageView.setImageBitmap(null);
                        setupCropView();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                        imageView.setImageBitmap(null);
                        setupCropView();
                        progressDialog.dismiss();
                    }
                });

            }
        }, 100);
    }

    public void drawCroppedImage(boolean keepInside) {
        System.out.println("ImageCrop=-=-=-=-=-");
        // The destination is screen-sized with the image's config; the image is drawn at 0,0, so
        // it covers the top-left part of that canvas.
        Bitmap bitmap_dst = Bitmap.createBitmap(
                screenWidth, screenHeight, image.getConfig());
        Canvas mCanvas = new Canvas(bitmap_dst);

        Paint mPaint = new Paint();
        mPaint.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
        mPaint.setAntiAlias(true);
        Path mPath = new Path();
        for (int i = 0; i < CropView.points.size(); i++) {
            mPath.lineTo(CropView.points.get(i).x, CropView.points.get(i).y);
        }
        System.out.println("points" + CropView.points.size());
        mCanvas.drawPath(mPath, mPaint);
        // keepInside picks the composite mode: SRC_IN keeps image pixels under the traced path,
        // SRC_OUT keeps only those outside it.
        if (keepInside)
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        else
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        mCanvas.drawBitmap(image, 0, 0, mPaint);
        // This preview is shown at once; saveImage builds its own bitmap instead of reading this
        // one.
        imageView.setImageBitmap(bitmap_dst);
    }

    public void setupCropView() {
        // Makes the crop area exactly the scaled image's size; both drawing methods use the
        // recorded points directly as coordinates with the image placed at 0,0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropLayout.getLayoutParams();
        params.height = image.getHeight();
        params.width = image.getWidth();
        cropLayout.setLayoutParams(params);
        // A fresh CropView is built on the current scaled image on each call; its outline is read
        // by the drawing methods through the static CropView.points.
        cropView = new CropView(this, image);
        cropLayout.addView(cropView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        ad.onBackPressed();
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_done:
                rootLayout.setVisibility(View.VISIBLE);
                // An empty static point list means no outline was traced, so a snackbar asks for
                // one instead of saving.
                if (CropView.points.size() != 0) {

                    // CropView.isInsideCrop decides which side of the outline the preview keeps.
                    boolean keepInside = CropView.isInsideCrop();
                    System.out.println("keepInside" + keepInside);
                    drawCroppedImage(keepInside);
                    saveImage();
                } else {
                    Snackbar s = Snackbar.make(rootLayout, "Please Crop it", Snackbar.LENGTH_SHORT);
                    // The snackbar's text view is looked up by its material id so its text can be
                    // forced to white.
                    TextView tv = s.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    s.show();
                }
                break;

            case R.id.iv_reset:
                // Clearing the preview and rebuilding the crop view starts the trace over on the
                // same scaled image.
                imageView.setImageBitmap(null);
                setupCropView();
                break;

            case R.id.back: {
                onBackPressed();
                break;
            }

            case R.id.closeView: {
                closeLayout.setVisibility(View.GONE);
                break;
            }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ram_activity_free_crop);
        bannerLayout = findViewById(R.id.baannnerbottom);
        // The banner container is hidden when no connection is active or connecting.
        if (!isNetworkAvailable()) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
        }

        // ImageHolder.bitmap must already be set when this screen starts; its size drives all the
        // scaling below.
        image = ImageHolder.bitmap;
        initViews();
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();

        DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
        screenWidth = mDisplayMetrics.widthPixels;
        screenHeight = mDisplayMetrics.heightPixels;

        float density = getResources().getDisplayMetrics().density;
        // The fit bounds subtract one density unit from the width and 60 from the height; e.g. on
        // a 1080 by 1920 display at density 3 they are 1077 and 1740.
        int screenExpectedWidth = screenWidth - (int) density;
        int screenExpectedHeight = screenHeight - (int) (density * 60);

        // An image smaller than both bounds grows by 10% per step while its width stays under the
        // width bound minus 20 and its height under the height bound; the test runs before each
        // step, so the last step can pass a bound.
        if (imageWidth < screenExpectedWidth && imageHeight < screenExpectedHeight) {
            while (imageWidth < screenExpectedWidth - 20 && imageHeight < screenExpectedHeight) {
                imageWidth = (int) (imageWidth * 1.1);
                imageHeight = (int) (imageHeight * 1.1);
                System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
            }
            image = Bitmap.createScaledBitmap(image, imageWidth, imageHeight, true);
            System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
        } else {
            // Otherwise the image shrinks by 10% until both sides fit; a 3000 by 2000 image with
            // bounds 1077 and 1740 takes ten steps to 1044 by 695, each side truncated to int on
            // its own.
            while (imageWidth > screenExpectedWidth || imageHeight > screenExpectedHeight) {
                imageWidth = (int) (imageWidth * 0.9);
                imageHeight = (int) (imageHeight * 0.9);
                System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
            }
            image = Bitmap.createScaledBitmap(
                    image, imageWidth, imageHeight, true);
            System.out.println("mImageWidth" + imageWidth + "mImageHeight" + imageHeight);
        }
        // The crop view is built only after image holds the scaled bitmap, so its size matches
        // what gets drawn.
        setupCropView();
    }


    @Override
    public void onPause() {
        super.onPause();
        ad.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ad.onResume();
    }
}
