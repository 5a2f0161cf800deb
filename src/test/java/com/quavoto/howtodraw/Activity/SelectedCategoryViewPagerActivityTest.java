/*
 * Drives SelectedCategoryViewPagerActivity under Robolectric against StubServer, which serves
 * three step images for "cat" and the promotions the tests name. Each test opens the screen
 * through Host.open, which waits until the progress bar is gone, and then reads the activity's
 * views and static fields directly. Static state on the activity and in CheckArraylist outlives
 * one screen, so setUp resets it before every test and tearDown destroys every controller a test
 * opened. Tests that wait for images or background work poll with Host.idleUntil, while tests of
 * timed steps move the main looper's clock with idleFor.
 */
package com.quavoto.howtodraw.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavoto.howtodraw.BuildConfig;
import com.quavoto.howtodraw.R;
import com.quavoto.howtodraw.data.DatabaseHelper;
import com.quavoto.howtodraw.data.DesignDetails;
import com.quavoto.howtodraw.extra.CheckArraylist;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * RobolectricTestRunner runs each test against a simulated Android framework, so activities, the
 * main looper and shadows work on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectedCategoryViewPagerActivityTest {
    /**
     * Prefix of the step URLs StubServer builds for "cat"; appending "1.png" gives the first
     * step's URL.
     */
    static final String STEPS = "http://localhost:8765/files/cat/step";
    /**
     * Every controller a test opened, whether through open() or directly, so tearDown can end it.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Used for permissions, system services, preferences and the database helper.
     */
    final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The tests expect each opening to advance checkad by one, so 0 makes the next opening the
        // first.
        SelectedCategoryViewPagerActivity.checkad = 0;
        SelectedCategoryViewPagerActivity.link = null;
        SelectedCategoryViewPagerActivity.img = null;
        // Flag 0 means no promotion has been fetched yet.
        CheckArraylist.setCachecheck(0);
        CheckArraylist.setPromotioncheck(0);
        // One test sets a wrong pass; restoring it keeps later tests from being refused.
        StubServer.pass = BuildConfig.pass;
        // A file that is missing or no image decodes to null, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy follow the order in which Android ends an activity.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Opens the screen for a category, records its controller for tearDown and returns the
     * activity once loading is over.
     */
    SelectedCategoryViewPagerActivity open(String category) throws Exception {
        ActivityController<SelectedCategoryViewPagerActivity> controller = Host.open(category);
        opened.add(controller);
        return controller.get();
    }

    static List<String> tabs(SelectedCategoryViewPagerActivity activity) {
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < activity.tabLayout.getTabCount(); i++) {
            // Concatenating with "" turns each tab's CharSequence into a String, so the list
            // compares with plain strings.
            tabs.add("" + activity.tabLayout.getTabAt(i).getText());
        }
        return tabs;
    }

    @Test
    public void stepsBecomeTabsAndPagesInTheServersOrder() throws Exception {
        SelectedCategoryViewPagerActivity activity = open("cat");

        // Each PNG becomes one tab named "Step n", in StubServer's name order.
        assertEquals(List.of("Step 1", "Step 2", "Step 3"), tabs(activity));
        assertEquals(List.of(STEPS + "1.png", STEPS + "2.png", STEPS + "3.png"), activity.arrayList);
        // One pager page per step URL.
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.share.getVisibility());
        assertEquals(View.VISIBLE, activity.save.getVisibility());
        assertEquals(View.GONE, activity.nonetlayout.getVisibility());
        // The up-arrow flag must be set in the action bar's display options.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void refusedRequestGivesNoTabsAndNoPages() throws Exception {
        // An unknown category gets an empty images list, while the wrong pass below gets a 403;
        // both must leave the screen without tabs, pages, share or save.
        SelectedCategoryViewPagerActivity unknown = open("no such category");
        // Set after the first screen has finished loading, so only the second request is refused.
        StubServer.pass = "wrong";
        SelectedCategoryViewPagerActivity refused = open("cat");

        for (SelectedCategoryViewPagerActivity activity : List.of(unknown, refused)) {
            assertEquals(0, activity.tabLayout.getTabCount());
            assertEquals(0, activity.viewPager.getAdapter().getCount());
            assertEquals(View.GONE, activity.share.getVisibility());
            assertEquals(View.GONE, activity.save.getVisibility());
        }
    }

    @Test
    public void offlineShowsThePanelAndRetryFetchesOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the second retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the screen must show its no-internet panel.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SelectedCategoryViewPagerActivity activity = open("cat");

        assertEquals(View.GONE, activity.viewPager.getVisibility());
        assertEquals(View.GONE, activity.tabLayout.getVisibility());
        assertEquals(View.GONE, activity.share.getVisibility());
        assertEquals(View.GONE, activity.save.getVisibility());
        assertEquals(View.VISIBLE, activity.nonetlayout.getVisibility());

        // A retry while still offline is expected to show the spinner for 200 ms with retry and
        // the image hidden, then bring the panel back.
        activity.retry.performClick();
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // At 199 ms retry and the image are still hidden; the next millisecond reaches 200 ms,
        // when they return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertEquals(View.GONE, activity.retry.getVisibility());
        assertEquals(View.GONE, activity.nointernetimage.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.VISIBLE, activity.retry.getVisibility());
        assertEquals(View.VISIBLE, activity.nointernetimage.getVisibility());

        // With the network back, retry must fetch the steps; idleUntil waits for the background
        // fetch instead of a fixed delay.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.retry.performClick();
        Host.idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
        assertEquals(View.GONE, activity.nonetlayout.getVisibility());
        assertEquals(List.of("Step 1", "Step 2", "Step 3"), tabs(activity));
    }

    /**
     * Returns the drawable of the page whose left edge equals the pager's scroll offset, that is
     * the page on screen, since neighbouring pages are laid out beside it. It is null when no page
     * lines up or its image isn't set yet, which idleUntil uses as a wait condition.
     */
    static BitmapDrawable shownPage(SelectedCategoryViewPagerActivity activity) {
        for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
            View page = activity.viewPager.getChildAt(i);
            if (page.getLeft() == activity.viewPager.getScrollX()) {
                return (BitmapDrawable) ((ImageView) page).getDrawable();
            }
        }
        return null;
    }

    @Test
    public void tabsAndPagerStayInStepAndEachPageShowsItsStep() throws Exception {
        SelectedCategoryViewPagerActivity activity = open("cat");

        // Selecting a tab must move the pager, and moving the pager must select the matching tab.
        activity.tabLayout.getTabAt(2).select();
        assertEquals(2, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(1);
        assertEquals(1, activity.tabLayout.getSelectedTabPosition());
        // The steps' images are 48, 56 and 64 pixels wide.
        for (int page = 0; page < 3; page++) {
            // False turns off the scroll animation, so the page is in place at once.
            activity.viewPager.setCurrentItem(page, false);
            Host.idleUntil(() -> shownPage(activity) != null);
            // Widths identify the images: page 0 expects 48, page 1 56 and page 2 64, so a page
            // showing another step's image fails.
            assertEquals(48 + 8 * page, shownPage(activity).getBitmap().getWidth());
        }
    }

    /**
     * Reads the rows for one step URL through the same helper class the app uses.
     */
    List<DesignDetails> rows(String url) throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(application, DatabaseHelper.class);
        try {
            // "image url" is the column name DesignDetails declares, space included.
            return helper.getDesignDao().queryForEq("image url", url);
        } finally {
            // Releases the helper OpenHelperManager handed out, keeping its use count balanced
            // even when the query throws.
            OpenHelperManager.releaseHelper();
        }
    }

    @Test
    public void shareGoesThroughTheInterstitialOnceAndSharesTheStepAsJpeg() throws Exception {
        // With write permission granted, share goes ahead instead of asking for it.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SelectedCategoryViewPagerActivity activity = open("cat");
        Uri entry = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Writes to this content URI are routed into jpeg, so the shared bytes can be checked.
        shadowOf(activity.getContentResolver()).registerOutputStream(entry, jpeg);

        activity.share.performClick();
        // The interstitial's show() clears its loaded flag, which the test takes as the ad having
        // been shown before the share.
        assertFalse(activity.mInterstitialAd.isLoaded());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        // The chooser carries the real share intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(entry, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("http://play.google.com/store/apps/details?id=com.quavoto.howtodraw", share.getStringExtra(Intent.EXTRA_TEXT));
        // Reads the first two bytes little-endian: 0xD8FF means byte 0 is 0xFF and byte 1 is 0xD8,
        // the JPEG start-of-image marker.
        assertEquals(0xD8FF, (jpeg.toByteArray()[1] & 0xFF) << 8 | jpeg.toByteArray()[0] & 0xFF);
        // Sharing records exactly one row for the step's URL.
        assertEquals(1, rows(STEPS + "1.png").size());

        // A second share of the same step must open the chooser again without adding a row.
        activity.share.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, rows(STEPS + "1.png").size());
    }

    /** Notes each request made on the main thread, where a device refuses network access. */
    static class MainThreadRequests extends ResponseCache {
        /**
         * URIs of requests seen on the main thread, in the order they were made.
         */
        final List<URI> seen = new ArrayList<>();

        @Override
        public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
            // HttpURLConnection consults the default ResponseCache before fetching, so this sees
            // each request on the thread that makes it.
            if (Looper.getMainLooper().isCurrentThread()) {
                seen.add(uri);
            }
            // Null means no cached reply, so the request goes to the network as usual.
            return null;
        }

        @Override
        public CacheRequest put(URI uri, URLConnection connection) {
            // Null means nothing is stored.
            return null;
        }
    }

    @Test
    public void saveStoresTheStepOnceAndDownloadsAgainWhenTheFileIsGone() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SelectedCategoryViewPagerActivity activity = open("cat");
        // Waits until the first step's image is on screen.
        Host.idleUntil(() -> shownPage(activity) != null);
        // With the disk cache empty, save can't find the image there and has to fetch it again.
        ImageLoader.getInstance().getDiskCache().clear();
        MainThreadRequests requests = new MainThreadRequests();
        // Installed only around the click and removed in finally, so other connections are not
        // watched.
        ResponseCache.setDefault(requests);
        try {
            activity.save.performClick();
        } finally {
            ResponseCache.setDefault(null);
        }
        // Save may make no request on the main thread.
        assertEquals(List.of(), requests.seen);
        // Save toasts the path of the file it wrote.
        File saved = new File(ShadowToast.getTextOfLatestToast());
        assertTrue(saved.isFile());
        // The file must sit in the public "How To Draw" directory, and the step's row must record
        // the same path.
        assertEquals(Environment.getExternalStoragePublicDirectory("How To Draw"), saved.getParentFile());
        assertEquals(saved.getPath(), rows(STEPS + "1.png").get(0).imageaddress);

        // Saving the same step again must toast the same path.
        activity.save.performClick();
        assertEquals(saved.getPath(), ShadowToast.getTextOfLatestToast());

        saved.delete();
        // Moves the main looper's clock one second forward before the next save.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the file gone, save must write a new file instead of reusing the recorded path.
        activity.save.performClick();
        File again = new File(ShadowToast.getTextOfLatestToast());
        assertNotEquals(saved, again);
        assertTrue(again.isFile());
        // The row now points to the new file.
        assertEquals(again.getPath(), rows(STEPS + "1.png").get(0).imageaddress);
        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        // The latest broadcast must carry the new file's URI.
        assertEquals(Uri.fromFile(again), broadcasts.get(broadcasts.size() - 1).getData());
    }

    @Test
    public void storedThemeValuePicksItsStyleAndNoneGivesGrey() throws Exception {
        // With no value stored, the status bar gets the default colour.
        assertEquals(0xFF616161, open("cat").getWindow().getStatusBarColor());
        // commit() writes synchronously, so the next screen reads "6" and must pick a different
        // colour.
        application.getSharedPreferences("CurrDateFormat", Context.MODE_PRIVATE).edit().putString("CheckDateFormat", "6").commit();
        assertEquals(0xFF1976D2, open("cat").getWindow().getStatusBarColor());
    }

    @Test
    public void backOnEveryThirdOpeningShowsThePromotionOrTheRateAd() throws Exception {
        SelectedCategoryViewPagerActivity first = open("cat");
        // First opening: back neither toasts nor starts another screen.
        first.onBackPressed();
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(first).getNextStartedActivity());

        // Preset so the next opening counts as the third.
        SelectedCategoryViewPagerActivity.checkad = 2;
        SelectedCategoryViewPagerActivity third = open("cat");
        third.onSupportNavigateUp();
        // On the third opening, going up toasts "AD Loading" and shows the rate ad after 1200 ms:
        // it is still loaded at 1199 ms and shown, so cleared, at 1200.
        assertEquals("AD Loading", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1199));
        assertTrue(third.rateInterstitialAd.isLoaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(third.rateInterstitialAd.isLoaded());

        // Flag 2 means the promotion image has loaded; with link and image set, back on the sixth
        // opening must open PromotionAcvity with both as extras.
        CheckArraylist.setCachecheck(2);
        SelectedCategoryViewPagerActivity.link = "com.example.paintbook";
        SelectedCategoryViewPagerActivity.img = "http://localhost:8765/files/promotion/paintbook.png";
        SelectedCategoryViewPagerActivity.checkad = 5;
        SelectedCategoryViewPagerActivity sixth = open("cat");
        sixth.onBackPressed();
        Intent promotion = shadowOf(sixth).getNextStartedActivity();
        assertEquals(PromotionAcvity.class.getName(), promotion.getComponent().getClassName());
        assertEquals("com.example.paintbook", promotion.getStringExtra("link"));
        assertEquals(SelectedCategoryViewPagerActivity.img, promotion.getStringExtra("img"));
        // After the promotion is shown, the flag drops to 1.
        assertEquals(1, CheckArraylist.getCachecheck());
    }

    @Test
    public void sixthOpeningFetchesThePromotionAndTheTenthAsksForTheSecondName() throws Exception {
        // checkad 4 makes the next opening the fifth, which must not fetch, leaving the flag at 0.
        SelectedCategoryViewPagerActivity.checkad = 4;
        open("cat");
        assertEquals(0, CheckArraylist.getCachecheck());
        // The sixth opening fetches the promotion, and the flag reaches 2 once its image loads.
        open("cat");
        Host.idleUntil(() -> CheckArraylist.getCachecheck() == 2);
        assertEquals(2, CheckArraylist.getCachecheck());
        assertEquals("com.example.paintbook", SelectedCategoryViewPagerActivity.link);
        assertEquals("http://localhost:8765/files/promotion/paintbook.png", SelectedCategoryViewPagerActivity.img);

        // Preset so the next opening is the tenth, which is expected to get the second name's
        // promotion.
        SelectedCategoryViewPagerActivity.checkad = 9;
        open("cat");
        Host.idleUntil(() -> CheckArraylist.getCachecheck() == 2);
        assertEquals(2, CheckArraylist.getCachecheck());
        assertEquals("com.example.sketchpad", SelectedCategoryViewPagerActivity.link);
    }

    @Test
    public void promotionScreenShowsTheImageAndOpensTheStorePage() throws Exception {
        // Started directly, since this test builds PromotionAcvity itself without Host.open.
        StubServer.start();
        Intent intent = new Intent().putExtra("link", "com.example.paintbook")
                .putExtra("img", "http://localhost:8765/files/promotion/paintbook.png");
        ActivityController<PromotionAcvity> controller = Robolectric.buildActivity(PromotionAcvity.class, intent).setup();
        opened.add(controller);
        ImageView image = controller.get().findViewById(R.id.promotion);
        Host.idleUntil(() -> image.getDrawable() != null);
        // The promotion image is 64 pixels wide.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // A tap must open the store page for the "link" extra.
        image.performClick();
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.example.paintbook"), store.getData());
    }

    @Test
    public void withoutStoragePermissionShareAsksForItAndSharesNothing() throws Exception {
        // No storage permission is granted in this test.
        SelectedCategoryViewPagerActivity activity = open("cat");

        // Share without storage permission must request it with request code 1.
        activity.share.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Drains every started intent; none may be a chooser.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());
        }
        assertEquals("image not loaded", ShadowToast.getTextOfLatestToast());
        // Delivers an empty permission result; the test passes only if the activity handles it
        // without throwing.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
    }
}
