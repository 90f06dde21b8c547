/*
 * Tests AdLocalDetailBanner, the activity that shows a banner's detail page in a WebView, against
 * the test ad server. setUp fetches one banner list directly and keeps the first banner's URL.
 * open starts the activity in popup mode with that URL and then runs the main looper. The tests
 * call the WebView client's callbacks by hand to check the load URL, the page and error switchers,
 * how each link scheme is handled, and that a finished page is not loaded again after recreation.
 */
package com.dorvira.adlocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalterel.android.game.raccoon.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The detail screen of the first banner the stand-in hands out, and the links of its page.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailBannerTest {

    @Rule
    public final Ads.StandIn standIn = new Ads.StandIn();

    /**
     * This is the detail URL of the first banner, set again before each test.
     */
    String bannerUrl;

    @Before
    public void setUp() throws Exception {
        MainBannerParser parser = new MainBannerParser(1);
        // row=1 asks the server for one banner, and a parser count of 1 would drop any extra
        // anyway.
        parser.parsing(get("/adlocal/banners/raccoon/menu?row=1&Deep=false"));
        Bundle list = new Bundle();
        parser.putResult(list);
        bannerUrl = ((BannerInfo) list.getParcelableArrayList("banner_values").get(0)).url;
    }

    private String get(String path) throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.string_adlocal_config_url);
        // The path is resolved against the config URL, so the request goes to the same host and
        // port as the ad server.
        try (InputStream in = new URL(new URL(base), path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The links of the banner's detail page, by their text. */
    private Map<String, String> links() throws Exception {
        // LinkedHashMap keeps the links in page order. If a link text repeats, the last href wins.
        Map<String, String> links = new LinkedHashMap<>();
        // Only the part of the URL from /adlocal on is fetched, resolved against the server's
        // base. The regex takes each anchor's href and one-word text. No HTML parser runs, so
        // &amp; in an href is decoded by hand.
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">(\\w+)</a>").matcher(get(bannerUrl.substring(bannerUrl.indexOf("/adlocal"))));
        while (m.find())
            links.put(m.group(2), m.group(1).replace("&amp;", "&"));
        return links;
    }

    private ActivityController<AdLocalDetailBanner> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdLocalDetailBanner.class)
                .putExtra("adlocal_detail_banner_url", bannerUrl)
                .putExtra("adlocal_detail_is_popup", true)
                .putExtra("adlocal_detail_sdk_version_string", "sdkver=1.0");
        ActivityController<AdLocalDetailBanner> detail = Robolectric.buildActivity(AdLocalDetailBanner.class, intent).setup();
        // Running the looper after setup lets the posted first load happen before the activity is
        // returned.
        ShadowLooper.idleMainLooper();
        return detail;
    }

    private static WebView web(AdLocalDetailBanner detail) {
        return detail.findViewById(R.id.id_adlocal_detail_webview);
    }

    private static WebViewClient client(AdLocalDetailBanner detail) {
        return shadowOf(web(detail)).getWebViewClient();
    }

    /** Which child of the switcher shows. */
    private static int showing(AdLocalDetailBanner detail, int switcher) {
        ViewGroup group = detail.findViewById(switcher);
        // Each switcher is treated as having two children. A visible first child returns 0, and
        // anything else counts as the second child.
        return group.getChildAt(0).getVisibility() == View.VISIBLE ? 0 : 1;
    }

    @Test
    public void loadsWithKeySizeAndVersionThenShowsThePageOrTheError() {
        AdLocalDetailBanner detail = open().get();
        String loaded = shadowOf(web(detail)).getLastLoadedUrl();
        // The load URL is the banner URL followed by a key starting with a, the screen width and
        // height, wt=2 and the version string from the intent, in that order.
        assertTrue(loaded, loaded.matches(Pattern.quote(bannerUrl) + "&key=a[^&]+&mwidth=\\d+&mheight=\\d+&wt=2&sdkver=1\\.0"));
        assertEquals(0, showing(detail, R.id.id_adlocal_detail_switcher_page));
        assertEquals(0, showing(detail, R.id.id_adlocal_detail_switcher_error));

        // No page really loads, so onPageFinished is called by hand. It moves the page switcher to
        // its second child.
        client(detail).onPageFinished(web(detail), loaded);
        assertEquals(1, showing(detail, R.id.id_adlocal_detail_switcher_page));

        AdLocalDetailBanner failed = open().get();
        // An error reported before the page finishes keeps the page switcher on its first child.
        // It also shows the error child, with the antenna image visible.
        client(failed).onReceivedError(web(failed), WebViewClient.ERROR_CONNECT, "refused", bannerUrl);
        client(failed).onPageFinished(web(failed), bannerUrl);
        assertEquals(0, showing(failed, R.id.id_adlocal_detail_switcher_page));
        assertEquals(1, showing(failed, R.id.id_adlocal_detail_switcher_error));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.id_adlocal_detail_error_antena).getVisibility());
    }

    @Test
    public void thePageLinksAreHandledByScheme() throws Exception {
        Map<String, String> links = links();
        AdLocalDetailBanner detail = open().get();
        WebView web = web(detail);
        WebViewClient client = client(detail);
        // The client ignores links until the page has finished, so the call link is not handled
        // yet.
        assertFalse(client.shouldOverrideUrlLoading(web, links.get("Call")));   // still loading
        client.onPageFinished(web, bannerUrl);

        // A tel link is consumed and starts ACTION_DIAL with the same tel URL.
        assertTrue(client.shouldOverrideUrlLoading(web, links.get("Call")));
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://0212345678", dial.getDataString());

        // The bookmark link makes a stat request with id, mid and act, and await waits until the
        // server logs that request.
        client.shouldOverrideUrlLoading(web, links.get("Bookmark"));
        Ads.await(() -> standIn.server.requests.contains("/adlocal/stat?id=0&mid=raccoon&act=bookmark"));

        // the map opens in the page, and Back or back:// return from it
        client.shouldOverrideUrlLoading(web, links.get("Map"));
        assertEquals(links.get("Map").substring("address://".length()), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);   // as a WebView holding the ad page behind the map
        // While the map is open, the Back key goes back in the WebView.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        client.shouldOverrideUrlLoading(web, links.get("Back"));   // no map open: stays
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        client.shouldOverrideUrlLoading(web, links.get("Map"));
        client.shouldOverrideUrlLoading(web, links.get("Back"));
        assertEquals(2, shadowOf(web).getGoBackInvocations());

        // A plain http link is opened outside the WebView with ACTION_VIEW.
        client.shouldOverrideUrlLoading(web, bannerUrl);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(bannerUrl, view.getDataString());

        // The Close link finishes the activity.
        client.shouldOverrideUrlLoading(web, links.get("Close"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aLoadedPageSurvivesRecreation() {
        ActivityController<AdLocalDetailBanner> controller = open();
        AdLocalDetailBanner detail = controller.get();
        // The page is finished before recreation. The recreated activity then loads nothing and
        // handles a tel link at once, whereas a new activity ignores links while it is still
        // loading.
        client(detail).onPageFinished(web(detail), bannerUrl);

        AdLocalDetailBanner again = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(web(again)).getLastLoadedUrl());   // not loaded again
        assertTrue(client(again).shouldOverrideUrlLoading(web(again), "tel://0212345678"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(again).getNextStartedActivity().getAction());
    }
}
