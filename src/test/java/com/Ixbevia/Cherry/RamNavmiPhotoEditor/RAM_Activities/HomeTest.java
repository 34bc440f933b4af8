/*
 * Robolectric tests of the home activity. Each test builds it through start(), which grants the
 * given storage permissions on the application shadow before the activity runs onCreate, onStart
 * and onResume. The tests cover the slide timer, the banner that depends on the network, the
 * startup permission request, the double back press, and the gallery and rate buttons. Results are
 * read from shadow state: the last toast, the last permission request and the next started
 * activity. Every test that leaves a live activity cancels its slideTimer at the end, so no timer
 * keeps firing after the test.
 */
package com.Ixbevia.Cherry.RamNavmiPhotoEditor.RAM_Activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.Ixbevia.Cherry.RamNavmiPhotoEditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.SliderAdapter;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Grants stay on the application shadow, so a later start() in the same test still sees
     * permissions granted by an earlier one. An empty argument list grants nothing new.
     */
    static RAM_MainActivity start(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(RAM_MainActivity.class).setup().get();
    }

    /**
     * Builds an entry for the package manager shadow. The names are arbitrary; having the entry at
     * all is what makes the web intent resolvable.
     */
    static ResolveInfo browser() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        return info;
    }

    /**
     * Polls for up to 8000 ms in 50 ms steps, at most 160 rounds. The real sleep gives a
     * background thread time to run, and idling the main looper then runs anything posted to it in
     * the meantime. The final assert fails the test if the condition never held.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int waited = 0; waited < 8000 && !condition.getAsBoolean(); waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void homeSlidesOnTheClockAndWraps() throws Exception {
        RAM_MainActivity home = start(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Both storage permissions are granted and the test network is left connected, so the
        // banner shows.
        assertEquals(View.VISIBLE, home.bannerLayout.getVisibility());
        // Setting the index makes the next tick show page 1.
        home.slideIndex = 1;
        waitFor(() -> home.viewPager.getCurrentItem() == 1);
        // At an index equal to the number of images, the next tick wraps: the pager returns to
        // page 0 and the index moves on to 1, ready for the following page.
        home.slideIndex = SliderAdapter.images.length;
        waitFor(() -> home.viewPager.getCurrentItem() == 0 && home.slideIndex == 1);
        home.slideTimer.cancel();
    }

    @Test
    public void destroyStopsTheSlideTimer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        RAM_MainActivity home = Robolectric.buildActivity(RAM_MainActivity.class).setup().destroy().get();
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so
        // this proves that destroy() stopped slideTimer.
        assertThrows(IllegalStateException.class, () -> home.slideTimer.schedule(new java.util.TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void bannerHiddenOffline() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network reads as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RAM_MainActivity home = start();
        assertEquals(View.GONE, home.bannerLayout.getVisibility());
        home.slideTimer.cancel();
    }

    @Test
    public void startupAsksForStorageAndToastsTheAnswer() {
        // No permissions are granted, so startup asks for both under request code 1.
        RAM_MainActivity home = start();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED. A single denied entry is enough for
        // the denied toast.
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0, 0});
        assertEquals("Permission Granted.", ShadowToast.getTextOfLatestToast());
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0, -1});
        assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());
        home.slideTimer.cancel();

        // With both permissions already granted, startup asks for nothing.
        RAM_MainActivity granted = start(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        assertEquals(null, shadowOf(granted).getLastRequestedPermission());
        granted.slideTimer.cancel();
    }

    @Test
    public void backTwiceExits() {
        RAM_MainActivity home = start(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // The first press only warns. No time passes before the second press, which finishes the
        // activity.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        home.slideTimer.cancel();
    }

    @Test
    public void galleryOpensThePickerOnlyWithReadPermission() {
        // Only READ is granted, and that is enough for the gallery button to open the grid for a
        // result.
        RAM_MainActivity home = start(READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.gallery).performClick();
        assertEquals(RAM_ImageGrid.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        home.slideTimer.cancel();

        RAM_MainActivity denied = start();
        // The denial comes after start() and overrides the earlier grant. So it is the click, not
        // startup, that finds READ missing and asks with request code 3.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_EXTERNAL_STORAGE);
        denied.findViewById(R.id.gallery).performClick();
        assertEquals(3, shadowOf(denied).getLastRequestedPermission().requestCode);
        denied.slideTimer.cancel();
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebPage() {
        RAM_MainActivity home = start(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        String id = home.getPackageName();
        // Both URIs are built from the package name, so they match what the button sends.
        Uri market = Uri.parse("market://details?id=" + id);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + id);
        // By default the shadow starts any intent without resolving it, so the market intent goes
        // through.
        home.findViewById(R.id.btn_rate).performClick();
        assertEquals(market, shadowOf(home).getNextStartedActivity().getData());

        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser());
        // From now on an unresolvable intent fails to start. Only the web intent has a handler, so
        // the click falls back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.btn_rate).performClick();
        assertEquals(web, shadowOf(home).getNextStartedActivity().getData());
        home.slideTimer.cancel();
    }
}
