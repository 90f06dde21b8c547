/*
 * Tests how the AdLocal main banner reacts to location settings and fixes. It checks which
 * listener warning each disabled provider gives, that GameMenuActivity shows one toast per banner
 * lifetime, and that a move of about 1000 m sets locChanged and puts the fix into the next banner
 * request. Fixes are injected through the shadow LocationManager using the at helper. Ads.seconds
 * advances the main looper clock past the update interval.
 */
package com.dorvira.adlocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.zalterel.android.game.raccoon.GameMenuActivity;
import com.zalterel.android.game.raccoon.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Warnings for disabled location providers, location updates and the 1000 m rule, and the
 * location in the banner URL.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Rule
    public final Ads.StandIn standIn = new Ads.StandIn();

    LocationManager locations;

    @Before
    public void setUp() throws Exception {
        locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static Location at(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each fix is stamped with the current elapsed realtime, the same way a live fix would be.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Records which warnings the banner gives. */
    static class Warnings implements AdLocalAdListener {
        /**
         * The list records warnings in the order they arrive, and the tests compare that order.
         */
        final List<String> heard = new ArrayList<>();

        public void onDisableGPSProvider() {
            heard.add("gps");
        }

        public void onDisableLocationProviders() {
            heard.add("all");
        }

        public void onDisableNetworkProvider() {
            heard.add("network");
        }
    }

    @Test
    public void theMenuIsWarnedOnceUntilTheBannerIsFinalized() {
        // With location off entirely, the resume during setup gives one toast with the
        // disabled-providers text.
        shadowOf(locations).setLocationEnabled(false);
        ActivityController<GameMenuActivity> menu = Robolectric.buildActivity(GameMenuActivity.class).setup();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(menu.get().getString(R.string.string_adlocal_error_disabled_location_providers),
                ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the same banner adds no toast.
        menu.pause().resume();
        assertEquals(1, ShadowToast.shownToastCount());

        menu.get().finish();
        // A second toast appears only after the first menu's banner is destroyed and a new menu is
        // built.
        menu.pause().stop().destroy();
        Robolectric.buildActivity(GameMenuActivity.class).setup();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** The warnings a freshly finalized banner gives on its first resume. */
    private static List<String> warnings() {
        // Only create is run, so the activity does not resume the banner itself. resumeAdLocal is
        // called by hand after the recording listener is set, so only that listener hears the
        // warnings.
        ActivityController<GameMenuActivity> menu = Robolectric.buildActivity(GameMenuActivity.class).create();
        AdLocalMainBanner banner = menu.get().findViewById(R.id.banner);
        Warnings warnings = new Warnings();
        banner.setAdListener(warnings);
        banner.resumeAdLocal();
        // The activity is finished and the banner finalized, so the next call starts again with a
        // new banner.
        menu.get().finish();
        banner.finalizeAdLocal();
        return warnings.heard;
    }

    @Test
    public void eachDisabledProviderHasItsWarning() {
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(List.of("network"), warnings());
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(List.of("gps"), warnings());
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off but location on, the GPS warning comes before the network
        // warning, and each is given separately.
        assertEquals(List.of("gps", "network"), warnings());
        shadowOf(locations).setLocationEnabled(false);
        // With location off entirely, only the all warning is given, with no per-provider
        // warnings.
        assertEquals(List.of("all"), warnings());
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(List.of(), warnings());
    }

    @Test
    public void aMoveOf1000mMarksTheLocationChangedAndGoesIntoTheBannerUrl() throws Exception {
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        GameMenuActivity host = Robolectric.buildActivity(GameMenuActivity.class).setup().get();
        AdLocalMainBanner banner = host.findViewById(R.id.banner);
        // The two requests are the config and the first banner list. No fix exists yet, so the
        // list request carries no latitude.
        Ads.await(() -> standIn.server.requests.size() == 2);
        assertFalse(standIn.server.requests.get(1).contains("latitude"));

        // 0.0088 degrees of latitude are about 977 m, 0.0092 about 1021 m
        shadowOf(locations).simulateLocation(at(LocationManager.GPS_PROVIDER, 37.5, 127.0));
        shadowOf(locations).simulateLocation(at(LocationManager.NETWORK_PROVIDER, 37.5088, 127.0));
        // seconds(0) runs only what is due now, and the move of about 977 m leaves locChanged
        // false.
        Ads.seconds(0);
        assertFalse(ReflectionHelpers.<Boolean>getField(banner, "locChanged"));
        Ads.seconds(10);   // updates come every 10 s at most
        // After the 10 s wait, the fix at 37.518 sets locChanged.
        shadowOf(locations).simulateLocation(at(LocationManager.GPS_PROVIDER, 37.518, 127.0));
        Ads.seconds(0);
        assertTrue(ReflectionHelpers.<Boolean>getField(banner, "locChanged"));

        // the next download, once all three banners were shown, carries the last fix
        Ads.seconds(5);
        Ads.await(() -> standIn.server.requests.size() == 3);
        // The request carries the last fix with six decimals, and sending it clears locChanged.
        assertTrue(standIn.server.requests.get(2), standIn.server.requests.get(2).contains("&latitude=37.518000&longitude=127.000000&"));
        assertFalse(ReflectionHelpers.<Boolean>getField(banner, "locChanged"));
    }
}
