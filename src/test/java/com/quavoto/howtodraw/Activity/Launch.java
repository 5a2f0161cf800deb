package com.quavoto.howtodraw.Activity;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): opens the screen for the category given as -Dcategory, with
 * the stub server, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void open() throws Exception {
        SelectedCategoryViewPagerActivity activity = Host.open(System.getProperty("category")).get();
        System.out.println("panel: " + (activity.nonetlayout.getVisibility() == View.VISIBLE ? "no internet" : "steps"));
        for (int i = 0; i < activity.tabLayout.getTabCount(); i++) {
            System.out.println(activity.tabLayout.getTabAt(i).getText() + ": " + activity.arrayList.get(i));
        }
    }
}
