package com.dorvira.adlocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.zalterel.android.game.raccoon.GameMenuActivity;
import com.zalterel.android.game.raccoon.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Banner rolling, touches and the SDK version as the game menu hosts the banner, against the
 * stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainBannerTest {

    /**
     * The tests read standIn.server.requests in the order the paths were asked. The field can be
     * replaced during a test, as the retry test does.
     */
    @Rule
    public final Ads.StandIn standIn = new Ads.StandIn();

    @Test
    public void bannersRollDownloadAgainPauseAndRestore() throws Exception {
        ActivityController<GameMenuActivity> menu = Robolectric.buildActivity(GameMenuActivity.class).setup();
        GameMenuActivity host = menu.get();
        Ads.await(() -> Ads.shown(host).equals("Ad 1 for raccoon/menu"));
        // The config comes first, before any banner list. Its rt gives the 5 s roll used below.
        assertEquals("/adlocal/config", standIn.server.requests.get(0));
        assertTrue(standIn.server.requests.get(1).startsWith("/adlocal/banners/raccoon/menu?row=3&ver=2&key=a"));
        assertTrue(standIn.server.requests.get(1).endsWith("&sdkver=1.0&length=20&net=wifi&Deep=true"));
        assertEquals(R.drawable.adlocal_icon_national, Ads.icon(host, R.id.id_adlocal_main_banner_icon_region));
        assertEquals(R.drawable.adlocal_icon_text_ad, Ads.icon(host, R.id.id_adlocal_main_banner_icon_type));

        // every 5 s (the config's rt) the next banner, with its icons
        Ads.seconds(5);
        assertEquals("Ad 2 for raccoon/menu", Ads.shown(host));
        assertEquals(R.drawable.adlocal_icon_local, Ads.icon(host, R.id.id_adlocal_main_banner_icon_region));
        assertEquals(R.drawable.adlocal_icon_direct_link, Ads.icon(host, R.id.id_adlocal_main_banner_icon_type));
        Ads.seconds(5);
        assertEquals("Ad 3 for raccoon/menu", Ads.shown(host));
        assertEquals(R.drawable.adlocal_icon_image_ad, Ads.icon(host, R.id.id_adlocal_main_banner_icon_type));

        // all three shown: the list is downloaded again
        Ads.seconds(5);
        // The third request is the list fetched again. After it, the first banner of that list
        // shows, not a fourth one.
        Ads.await(() -> standIn.server.requests.size() == 3 && Ads.shown(host).equals("Ad 1 for raccoon/menu"));

        // paused, nothing rolls; resumed, the next banner comes at once
        menu.pause();
        Ads.seconds(20);
        assertEquals("Ad 1 for raccoon/menu", Ads.shown(host));
        menu.resume();
        // No time passes here, so Ad 2 must come from the resume itself and not from a timer.
        Ads.seconds(0);
        assertEquals("Ad 2 for raccoon/menu", Ads.shown(host));
        // There are still three requests: rolling on after resume uses the list already held.
        assertEquals(3, standIn.server.requests.size());

        // the saved state redraws the banner shown without asking the server
        Bundle state = new Bundle();
        menu.saveInstanceState(state);
        // This calls create(state) only, not setup(). The banner must be redrawn from the bundle
        // before any start or resume could fetch.
        GameMenuActivity again = Robolectric.buildActivity(GameMenuActivity.class).create(state).get();
        assertEquals("Ad 2 for raccoon/menu", Ads.shown(again));
        assertEquals(R.drawable.adlocal_icon_direct_link, Ads.icon(again, R.id.id_adlocal_main_banner_icon_type));
        assertEquals(3, standIn.server.requests.size());

        AdLocalMainBanner banner = host.findViewById(R.id.banner);
        assertEquals("SDK version : 1.0, XML version : 2", banner.getSDKVersionInfo());
    }

    @Test
    public void aFailedDownloadIsTriedAgainAfter2Seconds() throws Exception {
        standIn.server.stop();
        ActivityController<GameMenuActivity> menu = Robolectric.buildActivity(GameMenuActivity.class).setup();
        GameMenuActivity host = menu.get();
        AdLocalMainBanner banner = host.findViewById(R.id.banner);
        // The private field retryRequestConfig turns non-null once a download fails. Renaming it
        // breaks these awaits.
        Ads.await(() -> ReflectionHelpers.getField(banner, "retryRequestConfig") != null);   // failed
        // Until a banner arrives, the default string shows.
        assertEquals(host.getString(R.string.string_adlocal_default), Ads.shown(host));

        // The first failure may come before or after the banner's fade-in moved the clock, so a
        // pause drops its retry and the resume's own failed download is timed from here.
        menu.pause().resume();
        Ads.await(() -> ReflectionHelpers.getField(banner, "retryRequestConfig") != null);
        // The server comes back before the retry fires, so the retry can reach it.
        standIn.server = Ads.server();
        // 1.5 s is short of the 2 s retry delay, so there is no transThread and no request yet.
        // The next 0.5 s reaches it.
        Ads.seconds(1.5);
        assertNull(ReflectionHelpers.getField(banner, "transThread"));   // not tried yet
        assertTrue(standIn.server.requests.isEmpty());
        Ads.seconds(0.5);
        Ads.await(() -> Ads.shown(host).equals("Ad 1 for raccoon/menu"));
    }

    @Test
    public void aReleaseInsideOpensTheAdAndOutsideGoesOnRolling() throws Exception {
        GameMenuActivity host = Robolectric.buildActivity(GameMenuActivity.class).setup().get();
        Ads.await(() -> Ads.shown(host).equals("Ad 1 for raccoon/menu"));

        // The last argument puts the touch inside (true) or outside (false) the banner.
        Ads.touch(host, MotionEvent.ACTION_DOWN, true);
        assertEquals(host.getColor(R.color.color_adlocal_main_banner_highlight), Ads.text(host).getCurrentTextColor());
        Ads.touch(host, MotionEvent.ACTION_UP, true);
        assertEquals(host.getColor(R.color.color_adlocal_main_banner), Ads.text(host).getCurrentTextColor());
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(AdLocalDetailBanner.class.getName(), detail.getComponent().getClassName());
        // The id is the ad's index from 0, and mid and sid come from the raccoon/menu list path.
        assertEquals("http://127.0.0.1:18089/adlocal/detail?id=0&mid=raccoon&sid=menu",
                detail.getStringExtra("adlocal_detail_banner_url"));
        assertTrue(detail.getBooleanExtra("adlocal_detail_is_popup", false));
        assertEquals("sdkver=1.0", detail.getStringExtra("adlocal_detail_sdk_version_string"));

        // the second ad is a direct link: the viewer opens its URL
        Ads.seconds(5);
        Ads.touch(host, MotionEvent.ACTION_DOWN, true);
        Ads.touch(host, MotionEvent.ACTION_UP, true);
        Intent direct = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, direct.getAction());
        assertEquals("http://127.0.0.1:18089/adlocal/detail?id=1&mid=raccoon&sid=menu", direct.getDataString());

        // released outside: nothing opens and the next banner follows a second later
        Ads.touch(host, MotionEvent.ACTION_DOWN, true);
        Ads.touch(host, MotionEvent.ACTION_UP, false);
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        // After a release outside, the next banner comes 1 s later rather than after the full 5 s
        // rt.
        Ads.seconds(1);
        assertEquals("Ad 3 for raccoon/menu", Ads.shown(host));

        // a parent taking the gesture cancels the press: rolling goes on as after a release outside
        Ads.touch(host, MotionEvent.ACTION_DOWN, true);
        Ads.touch(host, MotionEvent.ACTION_CANCEL, true);
        assertEquals(host.getColor(R.color.color_adlocal_main_banner), Ads.text(host).getCurrentTextColor());
        Ads.seconds(1);
        // Ad 1 follows Ad 3 only after the list is downloaded again, so it is awaited rather than
        // asserted.
        Ads.await(() -> Ads.shown(host).equals("Ad 1 for raccoon/menu"));
    }
}
