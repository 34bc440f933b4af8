/*
 * Lists saved images in a grid, loading them into the shared static ImageHolder.images list from a
 * folder named after the app at the external storage root. Each resume runs initViews. It scans
 * the folder when read access is present, or asks for access. It then switches between the
 * empty-state image and the grid, orders the list and binds a fresh adapter to it. Clearing and
 * reloading change the same list object the adapter shows. Network state decides only the banner's
 * visibility, checked once at creation.
 */
package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Ixbevia.Cherry.RamNavmiPhotoEditor.R;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.util.Collections;

import unnamed.BaseActivity;
import unnamed.ImageHolder;
import unnamed.MyCreationAdapter;

public class RAM_MyCreationActivity extends BaseActivity {
    public StartAppAd startAppAd = new StartAppAd(this);

    public ImageView emptyImage;
    public GridView gridView;
    public ImageView backButton;
    public LinearLayout bannerLayout;

    public MyCreationAdapter adapter;
    // Set when the user denies read access, so that the resume after the prompt does not ask again.
    public boolean permissionDenied;

    /**
     * Picks which of the two views shows from the size of the shared list; an empty list shows the
     * placeholder image and hides the grid.
     */
    public void updateEmptyView() {
        if (ImageHolder.images.size() > 0) {
            emptyImage.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    public final void initViews() {
        emptyImage = findViewById(R.id.novideoimg);
        gridView = findViewById(R.id.lstList);

        // On API 23 and above without access, this only sends the request and returns at once, so
        // the list may still be empty at the size check below; the answer arrives later in
        // onRequestPermissionsResult.
        checkPermissionAndLoad();

        if (ImageHolder.images.size() > 0) {
            emptyImage.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Newest creations first
        Collections.sort(ImageHolder.images);
        // Reversing the naturally ordered list gives descending order; the sort needs the element
        // type to be Comparable.
        Collections.reverse(ImageHolder.images);
        // A new adapter is built on each call because initViews runs on every resume.
        adapter = new MyCreationAdapter(RAM_MyCreationActivity.this, ImageHolder.images);
        gridView.setAdapter(adapter);


    }

    public final void scanFiles() {
        // Clearing first stops repeated scans, one per resume, from adding the same files again.
        ImageHolder.images.clear();
        Log.e("#$pt", String.valueOf(new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name))));
        ImageHolder.loadFiles(new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)));
    }

    public final void checkPermissionAndLoad() {
        // Below API 23 read access is granted at install time, so the folder is scanned without
        // asking.
        if (Build.VERSION.SDK_INT < 23) {
            scanFiles();
        } else {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                scanFiles();
            } else {
                if (!permissionDenied && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 5 must match the case handled in onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                // Only the first result is read, since exactly one permission is requested under
                // code 5. An interrupted request gives no result at all.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanFiles();
                } else {
                    // On denial the screen stays empty and asks again only on a later visit.
                    permissionDenied = true;
                }
                break;
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null; a connection still being set up counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    @Override
    public void onBackPressed() {
        finish();
        startAppAd.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ram_activity_my_creation);
        bannerLayout = findViewById(R.id.baannnerbottom);
        // Checked only here, so the banner keeps this state until the screen is created again.
        if (isNetworkAvailable()) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Running initViews here rather than in onCreate rescans the folder and rebinds the grid
        // whenever the screen comes back to the front.
        initViews();
        startAppAd.onResume();
    }

}
