/*
 * Shows the just-composed image from RAM_EditActivity's static compositeBitmap and shares the file
 * at its static savedImagePath. Every click goes through onClick, which wraps that file in a
 * content URI from the app's FileProvider. It then sends the file to one app by package name or to
 * a system chooser, or returns home. Leaving by the back key or the back icon opens a full-screen
 * rating dialog instead of closing, and that dialog's buttons decide whether the screen finishes,
 * jumps home or opens the store listing. A Handler loop replays the dialog's star animation while
 * it shows, and ad lifecycle calls are forwarded from pause, resume and back.
 */
package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.Ixbevia.Cherry.RamNavmiPhotoEditor.R;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.varunest.sparkbutton.SparkButton;

import java.io.File;

import unnamed.BaseActivity;

public class RAM_ShareActivity extends BaseActivity implements View.OnClickListener {
    public StartAppAd startAppAd = new StartAppAd(this);

    public LinearLayout bannerLayout;

    //Exit Widget
    public ImageView backButton;

    //ImageView
    public ImageView shareImageView;

    //Home Button And Share Button
    public ImageView homeButton;
    public ImageView shareMoreButton;

    //Share Apps Buttons
    public ImageView whatsappButton;
    public ImageView instagramButton;
    public ImageView facebookButton;

    public final void initViews() {
        //Exit Widget
        backButton = findViewById(R.id.ic_back);
        backButton.setOnClickListener(this);

        //ImageView
        shareImageView = findViewById(R.id.shareimageview);
        // The bitmap is read from the editor's static field, so it must be set before this screen
        // starts.
        shareImageView.setImageBitmap(RAM_EditActivity.compositeBitmap);

        //Home Button And Share Button
        homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(this);

        //Share Apps Buttons
        whatsappButton = findViewById(R.id.iv_whatsapp);
        whatsappButton.setOnClickListener(this);

        instagramButton = findViewById(R.id.iv_instagram);
        instagramButton.setOnClickListener(this);

        facebookButton = findViewById(R.id.iv_facebook);
        facebookButton.setOnClickListener(this);

        shareMoreButton = findViewById(R.id.iv_Share_More);
        shareMoreButton.setOnClickListener(this);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // Built on every click, before the switch, so even the home and back branches need
        // savedImagePath to name a file under a path that the provider at authority package name
        // plus ".provider" is set up to serve; getUriForFile throws IllegalArgumentException
        // otherwise.
        Uri path = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(RAM_EditActivity.savedImagePath));
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " Created By : " + getPackageName());
        // EXTRA_STREAM carries the content URI, and the receiving app reads the image through the
        // provider.
        sendIntent.putExtra(Intent.EXTRA_STREAM, path);

        switch (v.getId()) {
            case R.id.home:
                Intent it = new Intent(RAM_ShareActivity.this, RAM_MainActivity.class);
                // NEW_TASK together with CLEAR_TASK drops every activity in the task, so the main
                // screen starts as the only one and back from it leaves the app.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                it.putExtra("ToHome", true);
                startActivity(it);
                finish();
                break;

            case R.id.iv_Share_More:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " Create By : " + getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, path);
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                break;

            case R.id.iv_whatsapp:
                try {
                    // Setting the package limits the intent to one app; when that app is not
                    // installed, startActivity throws ActivityNotFoundException, which is caught
                    // here and reported with a toast.
                    sendIntent.setPackage("com.whatsapp");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.iv_instagram:
                try {
                    sendIntent.setPackage("com.instagram.android");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.iv_facebook:
                try {
                    sendIntent.setPackage("com.facebook.katana");
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ic_back:
                // The back icon behaves like the back key and shows the rating dialog rather than
                // closing.
                showRateDialog();
                break;
        }
    }

    /**
     * The first run comes after 500 ms, and the animation then repeats every 2000 ms while the
     * dialog shows and the screen is not destroyed.
     */
    public final void startStarAnimation(final Dialog dialog) {
        // Created on the UI thread, this Handler posts to the main looper, so animateStars touches
        // views on the thread that owns them.
        final Handler handler = new Handler();
        // Replays the star animation every two seconds
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Checked before each run, so once the dialog is dismissed or the activity
                // destroyed the chain stops at the next tick instead of posting again.
                if (!dialog.isShowing() || isDestroyed()) {
                    return;
                }
                animateStars(dialog);
                handler.postDelayed(this, 2000);
            }
        };
        handler.postDelayed(runnable, 500);

    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Disabling the five stars first keeps taps from toggling them, so they only play as animated
     * decoration.
     */
    public void animateStars(Dialog dialog) {
        ((SparkButton) dialog.findViewById(R.id.star_button1)).setEnabled(false);
        ((SparkButton) dialog.findViewById(R.id.star_button2)).setEnabled(false);
        ((SparkButton) dialog.findViewById(R.id.star_button3)).setEnabled(false);
        ((SparkButton) dialog.findViewById(R.id.star_button4)).setEnabled(false);
        ((SparkButton) dialog.findViewById(R.id.star_button5)).setEnabled(false);

        ((SparkButton) dialog.findViewById(R.id.star_button1)).playAnimation();
        ((SparkButton) dialog.findViewById(R.id.star_button2)).playAnimation();
        ((SparkButton) dialog.findViewById(R.id.star_button3)).playAnimation();
        ((SparkButton) dialog.findViewById(R.id.star_button4)).playAnimation();
        ((SparkButton) dialog.findViewById(R.id.star_button5)).playAnimation();
    }

    @SuppressLint("WrongConstant")
    public void openPlayStore(Activity activity) {
        if (isNetworkAvailable()) {
            final String appPackageName = getPackageName();
            // The market: scheme is handled by an installed store app; with none, startActivity
            // throws ActivityNotFoundException and the web page URL below opens instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            // These flags open the store as a separate task entry rather than on top of this
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                String packageName = activity.getPackageName();
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                activity.startActivity(webIntent);
            }
        } else {
            // Offline, nothing opens and only a short toast shows.
            Toast.makeText(activity, "No Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    public void showRateDialog() {
        final Dialog dialog = new Dialog(RAM_ShareActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double height = displayMetrics.heightPixels;
        double width = displayMetrics.widthPixels;
        // Not cancelable, so the back key and outside taps leave it open; only its three buttons
        // close it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.black_trans);
        // Multiplying by 1.0 keeps the full display size, so the dialog covers the whole screen
        // over its translucent background.
        dialog.getWindow().setLayout((int) (width * 1.0), (int) (height * 1.0));
        dialog.setContentView(R.layout.ram_dialog_rate);
        startStarAnimation(dialog);
        TextView remindButton = dialog.findViewById(R.id.remindlater);
        TextView goBackButton = dialog.findViewById(R.id.gobk);
        TextView rateButton = dialog.findViewById(R.id.rate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore(RAM_ShareActivity.this);
                // The dialog is dismissed after the store launch starts, and this screen stays
                // open behind it.
                dialog.dismiss();
            }
        });
        remindButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                // Cancels the dialog, then restarts the main screen in a cleared task, as the home
                // button does.
                dialog.cancel();
                Intent it = new Intent(getApplicationContext(), RAM_MainActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                it.putExtra("ToHome", true);
                startActivity(it);
                finish();
            }
        });
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Only this choice finishes the screen without going home, returning to whatever
                // lies beneath it in the task.
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen; the dialog decides what happens next.
        showRateDialog();
        startAppAd.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ram_activity_share);

        bannerLayout = findViewById(R.id.baannnerbottom);
        if (isNetworkAvailable()) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        // Views are wired once per creation, after setContentView, unlike the creations screen,
        // which rewires them on every resume.
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }
}
