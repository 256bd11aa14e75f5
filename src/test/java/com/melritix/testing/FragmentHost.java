/*
 * Activity built in code that places a city TextView above a frame container and adds a given
 * fragment to that container. show and controller both go through setup(), so the fragment is
 * added only after the host has been created, started and resumed. commitNow makes the fragment's
 * views exist by the time they return. A picker result with request code 0 and RESULT_OK copies
 * the cityName extra into the label.
 */
package com.melritix.testing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritix.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A bare host for the fragments no screen of the app holds (the older tabs, ScenicDetailFragment): the
 * city label (home_location) Lvjing_Fragment reads and that the city picker's result sets, above the fragment.
 */
public class FragmentHost extends FragmentActivity {
    /**
     * This value is both the container's view id and the target of the add transaction, so the two
     * always match.
     */
    private static final int CONTAINER = 0x7f7f0001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView city = new TextView(this);
        city.setId(R.id.home_location);
        root.addView(city);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER);
        // Width -1 is MATCH_PARENT, and a height of 0 with weight 1 lets the container fill the
        // space below the label.
        root.addView(container, new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is called first so that FragmentActivity's own result handling still runs.
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK changes the label; any other result leaves it as it
        // was.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            ((TextView) findViewById(R.id.home_location)).setText(data.getStringExtra("cityName"));
        }
    }

    public static FragmentHost show(Fragment fragment) {
        return controller(fragment).get();
    }

    /** the host with the fragment shown, as a controller (to pause and resume it) */
    public static ActivityController<FragmentHost> controller(Fragment fragment) {
        ActivityController<FragmentHost> controller = Robolectric.buildActivity(FragmentHost.class).setup();
        // commitNow adds the fragment synchronously, so its view is ready when the caller gets the
        // controller.
        controller.get().getSupportFragmentManager().beginTransaction().add(CONTAINER, fragment).commitNow();
        return controller;
    }
}
