/*
 * Creates LocationService with fine-location permission and GPS enabled, then feeds it the same
 * fix every five seconds of main-looper time until the app broadcasts a player prompt. It then
 * checks the tourist id and the spot and area named in that prompt. The MyApplication flags are
 * reset first, since they are static and the service reads them. prompts() filters every broadcast
 * sent so far by its action, so broadcasts of other kinds are ignored.
 */
package com.melritix.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.melritix.application.MyApplication;
import com.melritix.testing.AppServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** Walking into a scenic area: the position is placed in the area and the first spot near it is offered. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void arrivingNearASpotOffersItsAudio() {
        // These static fields outlive earlier tests; touristId is cleared so that the check below
        // proves this run filled it.
        MyApplication.isScenicDialogShown = false;
        MyApplication.touristId = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadowManager = shadowOf(manager);
        shadowManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(LocationService.class).create();

        // 站在太和殿，每5秒定位一次
        long end = System.currentTimeMillis() + 15000;
        while (prompts().isEmpty() && System.currentTimeMillis() < end) {
            // Advancing the looper clock by 5 s lets the service's timed work run before each new
            // fix.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(39.9152);
            here.setLongitude(116.3972);
            here.setTime(System.currentTimeMillis());
            // Both timestamps are set to the present, so each fix carries current times.
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowManager.simulateLocation(here);
            // Because the condition is already true, await idles the main looper once and delivers
            // any reply that has arrived.
            AppServer.await(() -> true);
        }
        assertEquals(Long.valueOf(1), MyApplication.touristId);
        Intent prompt = prompts().get(0);
        assertEquals("太和殿", prompt.getStringExtra("spotName"));
        assertEquals("故宫博物院", prompt.getStringExtra("areaName"));
    }

    private static List<Intent> prompts() {
        List<Intent> prompts = new ArrayList<Intent>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.ailvgo.player".equals(intent.getAction())) {
                prompts.add(intent);
            }
        }
        return prompts;
    }
}
