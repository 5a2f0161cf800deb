/*
 * Shows one drawing category as tabbed, swipeable step images, with Share and Save actions for the
 * step on screen. onCreate applies a saved theme, starts banner and interstitial ads and checks
 * connectivity, then runs GetImages, which fills arrayList with image paths that the pager adapter
 * and the "Step n" tabs are built from. Share and Save look up a DesignDetails row by the current
 * page's URL, call download() when there is no row or no readable file, and store the path before
 * sharing through MediaStore or toasting it. When an interstitial is loaded, a button shows the ad
 * instead, and that ad's onAdClosed listener runs the same flow. The static counter checkad and
 * the flags in CheckArraylist decide when mytask fetches a promotion into the static link and img
 * fields, and when onBackPressed opens that promotion or shows an ad.
 */
package com.quavoto.howtodraw.Activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quavoto.howtodraw.Adapter.ADopterViewPagerOnline1;
import com.quavoto.howtodraw.BuildConfig;
import com.quavoto.howtodraw.R;
import com.quavoto.howtodraw.data.DatabaseHelper;
import com.quavoto.howtodraw.data.DesignDetails;
import com.quavoto.howtodraw.extra.CheckArraylist;
import com.quavoto.howtodraw.extra.JSONParser;
import com.quavoto.howtodraw.extra.ServiceHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectedCategoryViewPagerActivity extends AppCompatActivity {
    public TabLayout tabLayout;
    /**
     * Category value taken from the "urlParameter" extra and sent as the "fname" field by
     * GetImages.
     */
    public String parameter = "";
    public ViewPager viewPager;
    public ProgressBar progressBar;
    /**
     * Set true only when checkad is a multiple of three; onBackPressed reads it once and then
     * clears it.
     */
    boolean adserving = false;
    /**
     * mInterstitialAd gates Share, shareinterstitialAd gates Save, and rateInterstitialAd is shown
     * on back navigation.
     */
    InterstitialAd mInterstitialAd, shareinterstitialAd, rateInterstitialAd, loadInterstitialAd;
    AdView mAdView;
    Button share, save;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Becomes 1 only in the instance where checkad reaches 10, which makes mytask request the
     * promotionname1 entry instead of promotionname.
     */
    int checkaddtwo;
    /**
     * Static, so it counts onCreate calls across every instance in the process rather than per
     * screen.
     */
    public static int checkad = 0;
    LinearLayout nonetlayout;
    Button retry;
    ImageView imageView, nointernetimage;
    /**
     * Promotion target and image URL, written by mytask on a background thread and read by
     * onBackPressed; static so they outlive the instance that fetched them.
     */
    static String link;
    static String img;
    private DatabaseHelper databaseHelper = null;
    /**
     * Shared by the Share, Save and ad-closed handlers; each handler reassigns both before it
     * reads them.
     */
    private Dao<DesignDetails, Integer> designDao;
    private List<DesignDetails> designDetailsList;
    /**
     * Name of the shared preferences file that onCreate reads the theme index from.
     */
    public String DateFormatSelected = "CurrDateFormat";
    public String appTheme;
    /**
     * Image paths in server order; index i is both pager page i and the tab labelled "Step i+1",
     * so the handlers use viewPager.getCurrentItem() directly as a list index.
     */
    public ArrayList<String> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme index must be read and applied before super.onCreate and setContentView, or
        // the inflated views would use the default theme; a missing key falls back to "12", which
        // selects Grey.
        appTheme = getApplication().getSharedPreferences(DateFormatSelected, MODE_PRIVATE).getString("CheckDateFormat", "12");

        // Each index from "0" to "14" maps to one style; any other stored value matches no branch
        // and keeps the activity's default theme.
        if (appTheme.equals("0")) {
            setTheme(R.style.Black);
        } else if (appTheme.equals("1")) {
            setTheme(R.style.Orange);
        } else if (appTheme.equals("2")) {
            setTheme(R.style.Golden);
        } else if (appTheme.equals("3")) {
            setTheme(R.style.LightGreen);
        } else if (appTheme.equals("4")) {
            setTheme(R.style.DarkGreen);
        } else if (appTheme.equals("5")) {
            setTheme(R.style.Red);
        } else if (appTheme.equals("6")) {
            setTheme(R.style.Blue);
        } else if (appTheme.equals("7")) {
            setTheme(R.style.Purple);
        } else if (appTheme.equals("8")) {
            setTheme(R.style.Brown);
        } else if (appTheme.equals("9")) {
            setTheme(R.style.LightBlue);
        } else if (appTheme.equals("10")) {
            setTheme(R.style.Magenta);
        } else if (appTheme.equals("11")) {
            setTheme(R.style.RedOrange);
        } else if (appTheme.equals("12")) {
            setTheme(R.style.Grey);
        } else if (appTheme.equals("13")) {
            setTheme(R.style.Silver);
        } else if (appTheme.equals("14")) {
            setTheme(R.style.LightRed);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_category_view_pager);
        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The banner is hidden by the Share and Save handlers and is not shown again on this
        // screen.
        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        // All three interstitials are requested up front so that isLoaded() can already be true by
        // the time the user taps Share, Save or Back; rate and Share use the same ad unit string.
        rateInterstitialAd = new InterstitialAd(this);
        rateInterstitialAd.setAdUnitId(getResources().getString(R.string.more_interstitial));
        rateInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.more_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        shareinterstitialAd = new InterstitialAd(this);
        shareinterstitialAd.setAdUnitId(getResources().getString(R.string.share_interstitial));
        shareinterstitialAd.loadAd(new AdRequest.Builder().build());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setTitle("Step By Step");

        // The progress bar stays hidden until GetImages.onPreExecute or a Retry tap shows it.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        share = findViewById(R.id.share);
        save = findViewById(R.id.dwonload);
        imageView = findViewById(R.id.imageloader);
        // Invisible view used only as the target of mytask's image load; that load finishing is
        // what moves the cache flag to 2.
        imageView.setVisibility(View.INVISIBLE);


        parameter = getIntent().getStringExtra("urlParameter");
        Log.d("check1254",""+checkad);
        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tab_layout);
        nonetlayout = findViewById(R.id.nointernet);
        nonetlayout.setVisibility(View.GONE);

        retry = findViewById(R.id.btn);
        nointernetimage = findViewById(R.id.image);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();


            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


            // This is called after setTheme, so the colour reflects the theme chosen above.
            window.setStatusBarColor(getThemePrimaryDarkColor(this));
        }


        // Connectivity is sampled once here; it decides both whether mytask may start and whether
        // images are fetched or the offline layout is shown.
        ConnectivityManager cmtwo = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfotwo = cmtwo.getActiveNetworkInfo();
        boolean netCheck = networkInfotwo != null && networkInfotwo.isConnectedOrConnecting();
        // The counter goes up before it is tested, so the third, sixth and ninth openings set
        // adserving (3%3, 6%3 and 9%3 are all 0).
        checkad++;

        if (checkad%3==0)
        {
            adserving=true;
        }

        // Only the tenth opening takes this branch: both flags go back to 0, so the test below
        // passes again (10 > 5) and a second promotion fetch starts with checkaddtwo set to 1.
        if(checkad==10)
        {
            CheckArraylist.setCachecheck(0);
            CheckArraylist.setPromotioncheck(0);
            checkaddtwo=1;
        }

        // The promotion fetch runs only after the fifth opening, while online, and only while the
        // cache flag is 0; setting the flag to 1 straight away keeps later openings from starting
        // another fetch. For example, on the sixth opening with the flag at 0, the fetch starts
        // and the flag becomes 1.
        if(checkad>5&&CheckArraylist.getCachecheck()==0&&netCheck) {
            Log.d("yes5","entry");
            new mytask().execute();
            CheckArraylist.setCachecheck(1);
        }
        if (netCheck)
        {
            new GetImages().execute();
        }
        else
        {
            // With no connection the pager, tabs and both action buttons are hidden and only the
            // offline layout with Retry remains.
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
            nonetlayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        // Retry checks connectivity again each time it is tapped, rather than reusing the netCheck
        // result from onCreate.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The spinner appears at once, and the Retry image and button are hidden, so a tap
                // always gives feedback; when still offline they come back after 200 ms.
                progressBar.setVisibility(View.VISIBLE);

                nointernetimage.setVisibility(View.GONE);
                retry.setVisibility(View.GONE);

                ConnectivityManager cm2 = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo2 = cm2.getActiveNetworkInfo();
                boolean isConnected = networkInfo2 != null && networkInfo2.isConnectedOrConnecting();

                if (isConnected) {

                    // These views are made visible here, but GetImages.onPreExecute hides the tabs
                    // and buttons again until the paths arrive.
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    nonetlayout.setVisibility(View.GONE);

                    share.setVisibility(View.VISIBLE);
                    save.setVisibility(View.VISIBLE);
                    new GetImages().execute();
                } else
                {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            progressBar.setVisibility(View.GONE);

                            nointernetimage.setVisibility(View.VISIBLE);
                            retry.setVisibility(View.VISIBLE);
                        }
                    }, 200);

                        }
            }
        });



        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdView.setVisibility(View.GONE);
                // When the ad is ready only the ad is shown; the share itself happens in
                // mInterstitialAd's onAdClosed listener.
                if (mInterstitialAd.isLoaded()) {

                    mAdView.setVisibility(View.GONE);

                    mInterstitialAd.show();
                }
                else
                {
                    mAdView.setVisibility(View.GONE);
                    // The Share button is only visible once arrayList has entries, so the current
                    // page index falls inside the list.
                    int currentnumber=viewPager.getCurrentItem();
                    String url = arrayList.get(currentnumber);

                    String uriPath =null;
                    try {
                        designDao = getHelper().getDesignDao();
                        // Rows are keyed by the "image url" column; a match means this image was
                        // saved or shared before and its local file path is in "image address".
                        designDetailsList = designDao.queryForEq("image url", url);
                        Log.d("bit",""+url);

                    }catch (Exception e)
                    {
                        Log.d("check45","yes"+e);
                    }

                    // An existing row supplies the stored path; otherwise the image is downloaded
                    // to a new file and a row is inserted with fav set to false.
                    if(designDetailsList.size()>0)
                    {
                        Log.d("bit",""+designDetailsList.size());
                        Log.d("check45","yes1");

                        DesignDetails designDetails = designDetailsList.get(0);

                        uriPath = designDetails.imageaddress;
                    }

                    else
                    {
                        Log.d("check45","yes2");
                        // download() returns the target path even when nothing was written, so the
                        // decode below is what detects a failed download.
                        uriPath = download(url);
                        DesignDetails designDetails = new DesignDetails();
                        designDetails.imageurl = url;
                        designDetails.fav = false;
                        designDetails.imageaddress = uriPath;

                        try {

                            Log.d("check45",""+uriPath);
                            getHelper().getDesignDao().create(designDetails);


                        }

                        catch (Exception e)
                        {

                        }

                    }

                    try {

                        // A null decode means the stored file is gone or unreadable, for example
                        // deleted from the gallery; the image is fetched again into a new
                        // timestamped file and the row's path is updated to it.
                        Bitmap image = BitmapFactory.decodeFile(uriPath);
                        if (image==null)
                        {
                            uriPath = download(url);
                            UpdateBuilder<DesignDetails, Integer> updateBuilder = designDao.updateBuilder();

                            Log.d("check45","yes"+uriPath);

                            // update the value of your field(s)
                            updateBuilder.where().eq("image url", url);

                            updateBuilder.updateColumnValue("image address", uriPath);
                            updateBuilder.update();

                            image = BitmapFactory.decodeFile(uriPath);

                        }

                        if (image == null) {
                            Toast.makeText(SelectedCategoryViewPagerActivity.this,"image not loaded",Toast.LENGTH_LONG).show();
                        } else {
                            // On Android M and later, when permission is missing this call asks
                            // for it and returns false, so this tap does nothing more and the user
                            // must tap Share again after granting.
                            if (isStoragePermissionGranted()) {

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/jpeg");

                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.TITLE, "title");
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                // Each share inserts a new MediaStore image entry; the bitmap is
                                // written into it as a JPEG at quality 100, and its content URI
                                // becomes EXTRA_STREAM.
                                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                try {
                                    OutputStream outstream = getContentResolver().openOutputStream(uri);
                                    image.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                                    outstream.close();
                                } catch (Exception e) {
                                    System.err.println(e.toString());
                                }
                                // The text extra is a store listing URL built from the app's
                                // package name, sent together with the image.
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id="+ getApplication().getPackageName());
                                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                                startActivity(Intent.createChooser(shareIntent, "Share Image"));
                            }
                        }
                    } catch (Exception e) {
                    }

                }


            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save is gated by shareinterstitialAd; when it is loaded, the save runs in that
                // ad's onAdClosed listener instead.
                if (shareinterstitialAd.isLoaded()) {

                    mAdView.setVisibility(View.GONE);

                    shareinterstitialAd.show();
                } else {
                    mAdView.setVisibility(View.GONE);
                    int currentnumber=viewPager.getCurrentItem();
                    String url = arrayList.get(currentnumber);

                    String uriPath =null;
                    try {
                        designDao = getHelper().getDesignDao();
                        // Same lookup as Share: the row found by "image url" decides between
                        // reusing the stored file and downloading a new one.
                        designDetailsList = designDao.queryForEq("image url", url);
                    }catch (Exception e)
                    {

                    }


                    if(designDetailsList.size()>0)
                    {
                        DesignDetails designDetails = designDetailsList.get(0);

                        uriPath = designDetails.imageaddress;
                    }

                    else
                    {
                        uriPath = download(url);
                        // A fresh download is announced so the gallery can list it: KitKat and
                        // later scan just the new file, while older versions broadcast a
                        // media-mounted event for the whole external storage directory.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //use the internal broadcast
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(new File(uriPath));
                            mediaScanIntent.setData(contentUri);
                            SelectedCategoryViewPagerActivity.this.sendBroadcast(mediaScanIntent);
                        } else { //send a standard broadcast
                            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" +  Environment.getExternalStorageDirectory()));
                            SelectedCategoryViewPagerActivity.this.sendBroadcast(intent);
                        }
                        DesignDetails designDetails = new DesignDetails();
                        designDetails.imageurl = url;
                        designDetails.fav = false;
                        designDetails.imageaddress = uriPath;

                        try {

                            getHelper().getDesignDao().create(designDetails);


                        }

                        catch (Exception e)
                        {

                        }

                    }

                    try {

                        // When the stored file cannot be decoded, it is downloaded again, scanned,
                        // and the row is pointed at the new path.
                        Bitmap image = BitmapFactory.decodeFile(uriPath);
                        if (image==null) {

                            uriPath = download(url);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //use the internal broadcast
                                Intent mediaScanIntent = new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.fromFile(new File(uriPath));
                                mediaScanIntent.setData(contentUri);
                                SelectedCategoryViewPagerActivity.this.sendBroadcast(mediaScanIntent);
                            } else { //send a standard broadcast
                                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                        Uri.parse("file://" +  Environment.getExternalStorageDirectory()));
                                SelectedCategoryViewPagerActivity.this.sendBroadcast(intent);
                            }

                            UpdateBuilder<DesignDetails, Integer> updateBuilder = designDao.updateBuilder();

                            // update the value of your field(s)
                            updateBuilder.where().eq("image url", url);

                            updateBuilder.updateColumnValue("image address", uriPath);
                            updateBuilder.update();

                            // Both branches toast the saved file's path, whether it came from the
                            // cache row or a fresh download; a download that wrote nothing toasts
                            // "image not loaded".
                            Toast.makeText(SelectedCategoryViewPagerActivity.this,BitmapFactory.decodeFile(uriPath)==null?"image not loaded":uriPath,Toast.LENGTH_LONG).show();

                        }

                        else {
                            // A readable file needs no work; the toast just reports where it is
                            // stored.
                            Toast.makeText(SelectedCategoryViewPagerActivity.this,""+uriPath,Toast.LENGTH_LONG).show();

                        }
                    } catch (Exception e) {
                    }

                }
            }
        });
        // Runs the share flow that the Share button skipped while the ad was showing; this
        // listener does not load another ad, so later Share taps go straight to sharing.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // The page is read when the ad closes, which is the same page as the tap because
                // the ad covers the pager.
                int currentnumber=viewPager.getCurrentItem();
                String url = arrayList.get(currentnumber);

                String uriPath =null;
                try {
                    designDao = getHelper().getDesignDao();
                    designDetailsList = designDao.queryForEq("image url", url);
                    Log.d("bit",""+url);

                }catch (Exception e)
                {

                }

                if(designDetailsList.size()>0)
                {
                    Log.d("bit",""+designDetailsList.size());
                    DesignDetails designDetails = designDetailsList.get(0);

                    uriPath = designDetails.imageaddress;
                }

                else
                {
                    uriPath = download(url);
                    DesignDetails designDetails = new DesignDetails();
                    designDetails.imageurl = url;
                    designDetails.fav = false;
                    designDetails.imageaddress = uriPath;

                    try {

                        getHelper().getDesignDao().create(designDetails);


                    }

                    catch (Exception e)
                    {

                    }

                }

                try {

                    // Same recovery as the Share button: an unreadable stored file is downloaded
                    // again and the row updated before sharing.
                    Bitmap image = BitmapFactory.decodeFile(uriPath);
                    if (image==null)
                    {
                        uriPath = download(url);
                        UpdateBuilder<DesignDetails, Integer> updateBuilder = designDao.updateBuilder();

                        // update the value of your field(s)
                        updateBuilder.where().eq("image url", url);

                        updateBuilder.updateColumnValue("image address", uriPath);
                        updateBuilder.update();

                        image = BitmapFactory.decodeFile(uriPath);

                    }

                    if (image == null) {
                        Toast.makeText(SelectedCategoryViewPagerActivity.this,"image not loaded",Toast.LENGTH_LONG).show();
                    } else {
                        // As with the button, a missing permission triggers a request and skips
                        // the share on this pass.
                        if (isStoragePermissionGranted()) {

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "title");
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            try {
                                OutputStream outstream = getContentResolver().openOutputStream(uri);
                                image.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                                outstream.close();
                            } catch (Exception e) {
                                System.err.println(e.toString());
                            }
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id="+ getApplication().getPackageName());
                            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(shareIntent, "Share Image"));
                        }
                    }
                } catch (Exception e) {
                }


            }

        });

        // Runs when the Save ad closes.
        shareinterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // A second loaded ad is shown first; the save only runs once no further ad is
                // loaded.
                if (shareinterstitialAd.isLoaded()) {

                    shareinterstitialAd.show();
                  } else {

                    // This is the same save flow as the Save button, run after the ad closes.
                    // It differs in that no media scan is broadcast.
                    int currentnumber=viewPager.getCurrentItem();
                    String url = arrayList.get(currentnumber);

                    String uriPath =null;
                    try {
                        designDao = getHelper().getDesignDao();
                        designDetailsList = designDao.queryForEq("image url", url);
                    }catch (Exception e)
                    {

                    }

                    if(designDetailsList.size()>0)
                    {
                        DesignDetails designDetails = designDetailsList.get(0);

                        uriPath = designDetails.imageaddress;
                    }

                    else
                    {
                        uriPath = download(url);
                        DesignDetails designDetails = new DesignDetails();
                        designDetails.imageurl = url;
                        designDetails.fav = false;
                        designDetails.imageaddress = uriPath;

                        try {


                            getHelper().getDesignDao().create(designDetails);


                        }

                        catch (Exception e)
                        {

                        }

                    }

                    try {

                        // An unreadable stored file is fetched again and its path saved to the
                        // row; the toast then reports either the new path or "image not loaded".
                        Bitmap image = BitmapFactory.decodeFile(uriPath);
                        if (image == null) {

                            uriPath = download(url);

                            UpdateBuilder<DesignDetails, Integer> updateBuilder = designDao.updateBuilder();

                            // update the value of your field(s)
                            updateBuilder.where().eq("image url", url);

                            updateBuilder.updateColumnValue("image address", uriPath);
                            updateBuilder.update();

                            Toast.makeText(SelectedCategoryViewPagerActivity.this,BitmapFactory.decodeFile(uriPath)==null?"image not loaded":uriPath,Toast.LENGTH_LONG).show();

                        }

                        else {
                            Toast.makeText(SelectedCategoryViewPagerActivity.this,""+uriPath,Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }

                }


            }

        });

    }


    /**
     * Resolves colorPrimaryDark through the context's current theme, following references, so
     * after setTheme it returns that theme's colour as a packed ARGB int in value.data.
     */
    public static int getThemePrimaryDarkColor(final Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true);

        return value.data;
    }

    /**
     * Builds the target as a file named with the current time in milliseconds plus ".jpg", in a
     * public external directory named after app_name, and returns that path whether or not the
     * copy succeeds; callers detect failure by decoding the file.
     */
    String download(String url) {
        String fileName = System.currentTimeMillis() + ".jpg";
        File dir = Environment.getExternalStoragePublicDirectory(getString(R.string.app_name));

        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir.getAbsolutePath() + "/" + fileName);
        String filePath = file.getAbsolutePath();

        try {
            // Without storage permission nothing is written and the path of a file that does not
            // exist is returned.
            if (isStoragePermissionGranted()) {
                // Prefer the copy already in the image loader's disk cache
                File exist = ImageLoader.getInstance().getDiscCache().get(url);
                // Either source is read into one InputStream so the copy below is the same for
                // both.
                InputStream is = null;
                if (exist != null && exist.exists()) {
                    is = new FileInputStream(exist);
                } else {
                    final ImageDownloader imageDownloader = new BaseImageDownloader(getApplication());
                    // Network access is refused on the UI thread, so the image is fetched whole on
                    // a pool thread while this call waits for it.
                    FutureTask<byte[]> fetch = new FutureTask<>(new Callable<byte[]>() {
                        @Override
                        public byte[] call() throws Exception {
                            InputStream net = imageDownloader.getStream(url, null);
                            try {
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                IoUtils.copyStream(net, bytes, null);
                                return bytes.toByteArray();
                            } finally {
                                net.close();
                            }
                        }
                    });
                    // fetch.get() blocks the calling thread until the pool thread finishes; a
                    // network or read error is rethrown here and ends in the outer catch, leaving
                    // the file unwritten.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(fetch);
                    is = new ByteArrayInputStream(fetch.get());
                }
                if (is == null) {
                    return filePath;
                }
                // The nested finally blocks close the file stream and then the input stream, even
                // when the copy throws.
                try {
                    OutputStream os = new FileOutputStream(file);
                    try {
                        IoUtils.copyStream(is, os, null);
                    } finally {

                        os.close();
                    }
                } finally {
                    is.close();
                }
            }
        } catch (Exception e) {
        }
        return filePath;
    }
    /**
     * Before Android M, the permission is granted at install time, so the check is skipped; on M
     * and later, a missing permission is requested with request code 1 and false is returned
     * immediately, without waiting for the user's answer.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("ContentValues", "Permission is granted");
                return true;
            } else {

                Log.v("ContentValues", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {

            Log.v("ContentValues", "Permission is granted");
            return true;
        }
    }

    /**
     * Only logs the outcome; the caller has already returned false, so the user must repeat the
     * action. When a request is cancelled grantResults can be empty, and the catch absorbs the
     * index error.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {


            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v("ContentValues", "Permission: " + permissions[0] + "was " + grantResults[0]);

            }
        } catch (Exception e) {

        }
    }
    /**
     * Acquires the ORMLite helper on first use only; onDestroy releases it and clears the field,
     * so each acquire is matched by one release.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The release is skipped when no handler ever touched the database, because nothing was
        // acquired.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
    // Submit an AsyncTask to perform background processing and update the UI when the task finishes
    private class GetImages extends AsyncTask<String, Void, Void> {
        /**
         * Tabs and action buttons stay hidden while paths load, so Share and Save cannot index
         * into an unfilled list.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);

            share.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
        }

        /**
         * Sends the category as "fname" together with the build's pass value to baseUrl and
         * expects an object whose "images" array holds entries with "name" and "path".
         */
        @Override
        protected Void doInBackground(String... params) {

            ServiceHandler sr = new ServiceHandler();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("fname", parameter));
            nameValuePairs.add(new BasicNameValuePair("pass", BuildConfig.pass));

            // A failed call leaves jsonStr unparseable, and the catch below then leaves arrayList
            // as it was.
            String jsonStr = sr.makeServiceCall(BuildConfig.baseUrl, 1, nameValuePairs);

            try {
                JSONObject jsonObj = new JSONObject(jsonStr);


                JSONArray images = jsonObj.getJSONArray("images");

                for (int i = 0; i < images.length(); i++) {
                    JSONObject c = images.getJSONObject(i);
                    // The name value is discarded, but getString throws when it is missing, which
                    // stops the loop at that entry and keeps only the paths read before it.
                    c.getString("name");
                    // Paths are appended in array order, which fixes the step numbering and the
                    // page indexes.
                    arrayList.add(c.getString("path"));

                }





            } catch (Exception e) {
                e.printStackTrace();
                Log.d("check858", "yes");

            }

            return null;
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Update UI with the processing results
            Log.d("check858", "yes1");

            // Runs on the UI thread after doInBackground, so views and the adapter are updated
            // only here.
            progressBar.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);

            // Share and Save act on the current step, so they stay hidden when there is none.
            if (!arrayList.isEmpty()) {
                share.setVisibility(View.VISIBLE);
                save.setVisibility(View.VISIBLE);
            }


            // One tab per path; for example, three paths give tabs "Step 1", "Step 2" and "Step
            // 3".
            for (int i = 0; i < arrayList.size(); i++)
                tabLayout.addTab(tabLayout.newTab().setText("Step " + (i + 1)));

            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            // The indicator colour is a fixed literal, so it does not follow the chosen theme.
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#d81b60"));
            // Creating adapter for view pager
            ADopterViewPagerOnline1 adopterViewPagerOnline = new ADopterViewPagerOnline1(SelectedCategoryViewPagerActivity.this,
                    arrayList);

            // Setting adapter for view pager
            viewPager.setAdapter(adopterViewPagerOnline);

            // Adding onPageChangeListener to view pager
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            // Swipes move the tab selection, and the tab listener below moves the pager, so the
            // two stay in step in both directions.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            // Adding on tab selected listener to update viewPager
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }
    /**
     * The toolbar's up arrow goes through onBackPressed, so the ad and promotion logic also runs
     * for up navigation.
     */
    @Override
    public boolean onSupportNavigateUp() {
        Log.d("check85","yes");
        onBackPressed();
        return true;
    }

    /**
     * super.onBackPressed finishes the activity first; the code after it still runs and can start
     * PromotionAcvity or show an ad over the previous screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();


        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        Log.d("check1254",""+adserving);
        int check = CheckArraylist.getPromotioncheck();
        int checktwo = CheckArraylist.getCachecheck();
         // Only openings that set adserving try anything. A cache flag of 2 means mytask's
         // promotion image has loaded, and the promotion is opened when the promotion flag is 0,
         // link is set, differs from this package, isn't "yes", the device is online and img is
         // set; any other flag value falls through to the rate interstitial.
         if (adserving) {
             Log.d("check1254", "entry"+checktwo);
            if (checktwo==2) {
                Log.d("yes5", "entry" + checktwo);
                if (check == 0) {
                    Log.d("yes5", "entry2" + check + link);

                    if (link != null) {

                        // String.matches treats the package name as a regular expression, so each
                        // dot in it matches any character.
                        if (!link.matches(getPackageName())) {
                            if (isConnected) {
                                Log.d("chechr", "" + link);


                                if (!link.matches("yes")) {
                                    if (img != null) {
                                        Intent intent = new Intent(this, PromotionAcvity.class);
                                        intent.putExtra("link", link);
                                        intent.putExtra("img", img);
                                        // Setting the cache flag back to 1 stops this promotion
                                        // from opening again, and stops onCreate from starting
                                        // another fetch, until the tenth opening clears the flags.
                                        CheckArraylist.setCachecheck(1);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                }
                finish();
            }
            else
            {
                // The ad is shown only if it has already loaded; otherwise back navigation just
                // proceeds.
                if(rateInterstitialAd.isLoaded())
                {
                    Toast.makeText(this,"AD Loading", Toast.LENGTH_SHORT).show();
                    Log.d("check", "yes2");



                    // The toast comes first and the ad is shown 1200 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            rateInterstitialAd.show();
                        }
                    }, 1200);


                }
            }
            // A new ad is requested for later openings, and adserving is cleared, so each
            // qualifying opening makes at most one attempt.
            rateInterstitialAd.loadAd(new AdRequest.Builder().build());

            adserving=false;
        }

    }


    /**
     * Started from onCreate only while the cache flag is 0.
     */
    class mytask extends AsyncTask<String, String, String> {
        JSONObject jsonp = new JSONObject();
        JSONArray jsonA = null;
        JSONParser jsonF = null;
         /**
          * Caching on disk puts the promotion image in the loader's disk cache; the same cache is
          * the first place download() looks for step images.
          */
         DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.color.white).showImageOnLoading(R.color.white).build();



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Fetches the promotion entry and preloads its image
         */
        protected String doInBackground(String... args) {


            jsonF = new JSONParser();
            jsonp = new JSONObject();
            String packet = getString(R.string.promotionname);
            String packet1 = getString(R.string.promotionname1);
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // Only the fetch started on the tenth opening sends promotionname1; every other fetch
            // sends promotionname.
            if(checkaddtwo==1)
            {
                param.add(new BasicNameValuePair("name", packet1));
            }
            else {
                param.add(new BasicNameValuePair("name", packet));
            }


            ServiceHandler sr = new ServiceHandler();

            // The promotion response is expected to be a JSON array; only its first object is
            // used.
            String jsonStr = sr.makeServiceCall(BuildConfig.promotionurl, 1, param);
            Log.d("check85", "" + jsonStr);

            try {


                jsonA = new JSONArray(jsonStr);

                jsonp = jsonA.getJSONObject(0);

                Log.d("yes5","" + jsonp);
                // link and img are set before the image load starts, so onBackPressed can see
                // them, but it only opens the promotion after the load completes and sets the flag
                // to 2.
                link = jsonp.getString("link");

                img = jsonp.getString("image");


                Log.d("check85",""+link);
                Log.d("check85",""+img);

                // Called from the background thread; the loader delivers the image to the hidden
                // imageView, and only a completed load moves the cache flag to 2, which
                // onBackPressed requires. A failed load leaves the flag at 1.
                imageLoader.displayImage(img, imageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Log.d("yes5","fail");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        CheckArraylist.setCachecheck(2);
                        Log.d("yes5", "" + CheckArraylist.getCachecheck());
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();

            }


            return null;
        }

        /**
         * Only logs the fetched values; all state was already set in doInBackground and by the
         * image loader's callback.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("yes5",link+img);



        }
    }

}
