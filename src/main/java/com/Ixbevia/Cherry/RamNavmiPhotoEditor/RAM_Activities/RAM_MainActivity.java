/*
 * Home screen. It starts the ad SDK, hides the banner when offline, asks for storage permissions
 * at startup and advances an image slider every three seconds. The gallery button checks read
 * permission, shows an ad and then opens RAM_ImageGrid for request code 1; the creations button
 * shows an ad and opens RAM_MyCreationActivity. The rate button opens the store page, with a web
 * fallback. Back must be pressed twice to leave.
 */
package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.Ixbevia.Cherry.RamNavmiPhotoEditor.R;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.BaseActivity;
import unnamed.SliderAdapter;

public class RAM_MainActivity extends BaseActivity {

    public LinearLayout galleryLayout, myCreationLayout;
    /**
     * Created with this screen; onResume, onPause and the exiting back press forward to it.
     */
    public StartAppAd ad = new StartAppAd(this);

    /**
     * Set on the first back press; nothing shown clears it, so every later press exits.
     */
    public boolean doubleBackToExitPressedOnce = false;
    public LinearLayout bannerLayout;
    /**
     * Runs the slider updates on its own thread; onDestroy cancels it.
     */
    public Timer slideTimer;
    public TextView t1, t2, t3;
    public ViewPager viewPager;
    /**
     * Next page for the slider, brought back to 0 by the wrap check in the update runnable once it
     * reaches SliderAdapter.images.length.
     */
    public int slideIndex = 0;
    public static Bitmap sharedBitmap;

    // method to initialize views
    public final void initViews() {
        t1 = findViewById(R.id.t1);
        t2 = findViewById(R.id.t2);
        t3 = findViewById(R.id.t3);

        String font_path = "GOTHIC.TTF";
        // The font is loaded from assets and shared by the three text views.
        Typeface TF = Typeface.createFromAsset(getAssets(), font_path);
        t1.setTypeface(TF);
        t2.setTypeface(TF);
        t3.setTypeface(TF);
        galleryLayout = findViewById(R.id.gallery);
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Below API 23 storage access is granted at install time, so the gallery opens
                // without a runtime check.
                if (Build.VERSION.SDK_INT < 23) {

                    openGallery();

                } else {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 3 is separate from the startup request (code 1).
                        // onRequestPermissionsResult opens the gallery when it is granted.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 3);
                    }
                }
            }
        });

        myCreationLayout = findViewById(R.id.btn_mycreation);
        myCreationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adHidden and adNotDisplayed start the same screen, so the creations list opens
                // whether or not an ad appears.
                ad.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        startActivity(new Intent(getApplicationContext(), RAM_MyCreationActivity.class));

                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        startActivity(new Intent(getApplicationContext(), RAM_MyCreationActivity.class));
                    }
                });


            }
        });

        findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // try to open from market application
                Uri uri = Uri.parse("market://details?id=" + v.getContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page out of the back stack, and MULTIPLE_TASK with
                // NEW_DOCUMENT opens it as a separate document task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + v.getContext().getPackageName())));
                }
            }
        });

    }

    // check permission
    public final void checkPermissions() {
        // Runs only on API levels above 21; any request made here uses code 1, whose result only
        // shows a toast.
        if (Build.VERSION.SDK_INT > 21) {
            if (!hasStoragePermissions()) {
                requestStoragePermissions();
            }
        }
    }

    // check multi permission
    public final boolean hasStoragePermissions() {
        String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int r1, r2;
        r1 = ContextCompat.checkSelfPermission(this, permission[0]);
        r2 = ContextCompat.checkSelfPermission(this, permission[1]);
        // True only when both read and write are granted.
        return r1 == PackageManager.PERMISSION_GRANTED && r2 == PackageManager.PERMISSION_GRANTED;
    }

    // check network
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    // open gallery
    public void openGallery() {

        // Whether the ad is dismissed or never shown, RAM_ImageGrid is started with request code
        // 1.
        ad.showAd(new AdDisplayListener() {
            @Override
            public void adHidden(Ad ad) {
                startActivityForResult(new Intent(getApplicationContext(), RAM_ImageGrid.class), 1);

            }

            @Override
            public void adDisplayed(Ad ad) {

            }

            @Override
            public void adClicked(Ad ad) {

            }

            @Override
            public void adNotDisplayed(Ad ad) {
                startActivityForResult(new Intent(getApplicationContext(), RAM_ImageGrid.class), 1);

            }
        });


    }

    // request ask permission
    public final void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ram_activity_main);
        // The ad SDK is started before any button can call showAd.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        bannerLayout = findViewById(R.id.baannnerbottom);
        // The banner container is hidden when no connection is active or connecting.
        if (!isNetworkAvailable()) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
        }
        checkPermissions();
        viewPager = findViewById(R.id.viewPage);

        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // The wrap check runs before the post-increment, so with three images the pages go
                // 0, 1, 2, 0 and so on.
                if (slideIndex == SliderAdapter.images.length) {
                    slideIndex = 0;
                }
                viewPager.setCurrentItem(slideIndex++, true);
            }
        };
        SliderAdapter viewPagerAdapter = new SliderAdapter(this);
        viewPager.setAdapter(viewPagerAdapter);

        slideTimer = new Timer();
        slideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, and the handler was created on
                // the main thread, so posting Update moves the page change onto the UI thread; the
                // first run comes after 500 ms, then one every 3000 ms.
                handler.post(Update);
            }
        }, 500, 3000);

        initViews();
    }

    @Override
    public void onActivityResult
            (int requestCode, int resultCode, Intent data) {
        // Results from the grid screen, launched with code 1, are passed only to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            // Second press: default back handling, then the ad is told.
            super.onBackPressed();
            ad.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // both read and write were granted; one denial gives -1 and two give -2.
                if (grantResults.length > 0
                        && (grantResults[0]
                        + grantResults[1]) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Granted.", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, "Permission Denied.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                // Code 3 comes from the gallery tap: on grant the gallery opens, and on denial
                // nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;
        }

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
    public void onDestroy() {
        // The slider's timer thread would otherwise outlive the screen and keep posting to it.
        slideTimer.cancel();
        super.onDestroy();
    }

}
