package com.quavoto.howtodraw.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub server and opens the screen as the Android host does, under Robolectric. */
class Host {

    static ActivityController<SelectedCategoryViewPagerActivity> open(String category) throws Exception {
        StubServer.start();
        Intent intent = new Intent().putExtra("urlParameter", category);
        ActivityController<SelectedCategoryViewPagerActivity> controller =
                Robolectric.buildActivity(SelectedCategoryViewPagerActivity.class, intent).setup();
        SelectedCategoryViewPagerActivity activity = controller.get();
        idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);
        return controller;
    }

    /** Runs the main looper until done holds, while background tasks and image loads go on. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
