/*
 * Tests the ad library's parsers, a download that gets no answer, the choice between replaying
 * held banners and downloading again, and debug error reporting. The rule starts an AdServer at
 * the app's config URL before each test and stops it afterwards. Tests that build GameMenuActivity
 * get their config and banner downloads from that server. Ads.await and Ads.seconds run the main
 * looper, so that handler messages and rolling timers can fire.
 */
package com.dorvira.adlocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.zalterel.android.game.raccoon.GameMenuActivity;
import com.zalterel.android.game.raccoon.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The parsers, the choice between downloading again and replaying, and the debug reports.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    /**
     * Tests change this server's retry and count fields and read its request log to see what the
     * banner asked for.
     */
    @Rule
    public final Ads.StandIn standIn = new Ads.StandIn();

    /**
     * DebugHelper's log type is static. It is reset to 0 after every test so that the dialog mode
     * set in the error test does not carry over into later tests.
     */
    @After
    public void logTypeBack() {
        DebugHelper.setLogType(0);
    }

    @Test
    public void configIsReadByAttributeNameAndBannersUpToTheRequestCount() throws Exception {
        ConfigParser configs = new ConfigParser();
        // The attributes come in a different order in tg and in wf, which shows they are read by
        // name. The banner URL is the text of tg with its newline and spaces trimmed, and the text
        // of the z child is not part of it.
        configs.parsing("<c><tg re=\"1\" r=\"4\" rt=\"7\">\n  http://h/b/[mid]/[sid]\n  <z>x</z></tg><wf r=\"6\" rt=\"9\" re=\"0\"/></c>");
        Bundle bundle = new Bundle();
        configs.putResult(bundle);
        Config config = bundle.getParcelable("config_values");
        assertEquals("http://h/b/[mid]/[sid]", config.bannerUrl);
        assertEquals(7, config.rollingTime3g);
        assertEquals(1, config.retry3g);
        assertEquals(4, config.requestCount3g);
        assertEquals(9, config.rollingTimeWifi);
        assertEquals(0, config.retryWifi);
        assertEquals(6, config.requestCountWifi);
        ConfigParser zFirst = new ConfigParser();   // the banner URL may follow the z elements
        zFirst.parsing("<c><tg re=\"1\" r=\"4\" rt=\"7\"><z>x</z> http://h/z </tg><wf r=\"6\" rt=\"9\" re=\"0\"/></c>");
        // The same bundle is reused, and putResult replaces the earlier config_values entry.
        zFirst.putResult(bundle);
        assertEquals("http://h/z", ((Config) bundle.getParcelable("config_values")).bannerUrl);

        // The request count is 2 and there are three b elements. The loop stops once two banners
        // are held, so Third is dropped.
        MainBannerParser banners = new MainBannerParser(2);
        // The XML parser decodes &amp; to &, and the spaces around First are trimmed.
        banners.parsing("<bl><b rg=\"20\" ty=\"4\" u=\"http://h/d?id=1&amp;x=2\"> First </b>"
                + "<b rg=\"10\" ty=\"2\" u=\"http://h/d?id=2\">Second</b><b rg=\"10\" ty=\"1\" u=\"u\">Third</b></bl>");
        banners.putResult(bundle);
        ArrayList<BannerInfo> list = bundle.getParcelableArrayList("banner_values");
        assertEquals(2, list.size());
        assertEquals(20, list.get(0).regionType);
        assertEquals(4, list.get(0).adType);
        assertEquals("http://h/d?id=1&x=2", list.get(0).url);
        assertEquals("First", list.get(0).copy);
        assertEquals("Second", list.get(1).copy);
    }

    @Test
    public void aServerThatStallsFailsTheDownload() throws Exception {
        // it takes the connection and never answers
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A one-element array lets the anonymous handler pass the bundle it receives back to
            // the test.
            Bundle[] answer = new Bundle[1];
            HttpDownloader downloader = new HttpDownloader();
            // The socket accepts the connection but never reads or writes. The test expects
            // thread_result false to arrive within the ten second join plus the await.
            downloader.setDownloadInfo("http://127.0.0.1:" + stalled.getLocalPort() + "/adlocal/config", new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    answer[0] = msg.getData();
                }
            }, new ConfigParser());
            Thread download = new Thread(downloader);
            download.start();
            // The join waits at most 10 s. The result message still needs the main looper to run,
            // which await does.
            download.join(10000);
            Ads.await(() -> answer[0] != null);
            assertFalse(answer[0].getBoolean("thread_result"));
        }
    }

    @Test
    public void withoutRetryHeldBannersReplayUnlessTheCountChanged() throws Exception {
        // Retry is off on both networks, so held banners can be replayed. The 3g count of 5
        // differs from the three banners asked for on wifi.
        standIn.server.retryWifi = 0;
        standIn.server.retry3g = 0;
        standIn.server.requestCount3g = 5;
        GameMenuActivity host = Robolectric.buildActivity(GameMenuActivity.class).setup().get();
        // The first banner appearing means both the config download and the banner download have
        // finished.
        Ads.await(() -> Ads.shown(host).equals("Ad 1 for raccoon/menu"));

        // on wifi three banners were asked for and held: after the third, the first again
        Ads.seconds(15);
        assertEquals("Ad 1 for raccoon/menu", Ads.shown(host));
        // Only two requests so far, the config and one banner list, so the replay fetched nothing.
        assertEquals(2, standIn.server.requests.size());

        // on 3g five are asked for: the three held don't do, so a download follows
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wifi is turned off so that the next round runs under the 3g settings.
        wifi.setWifiEnabled(false);
        Ads.seconds(15);
        Ads.await(() -> standIn.server.requests.size() == 3);
        // The message argument prints the request URL if the check fails. The request must ask for
        // five rows on 3g.
        assertTrue(standIn.server.requests.get(2), standIn.server.requests.get(2).contains("?row=5&") && standIn.server.requests.get(2).contains("&net=3g&"));
    }

    @Test
    public void errorsAreLoggedOrShownOnlyInADebuggableApp() {
        // A freshly built app is not debuggable, so showError writes nothing under the debug tag.
        GameMenuActivity host = Robolectric.buildActivity(GameMenuActivity.class).setup().get();
        Exception error = new IllegalStateException("broken banner");
        DebugHelper.showError(host, error);
        assertTrue(ShadowLog.getLogsForTag("*** AdLocal debug Message ***").isEmpty());

        // Setting FLAG_DEBUGGABLE on the app's ApplicationInfo turns reporting on. With log type 0
        // the error is logged together with its throwable.
        host.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        DebugHelper.showError(host, error);
        assertEquals(error, ShadowLog.getLogsForTag("*** AdLocal debug Message ***").get(0).throwable);

        // Log type 1 switches to a dialog. Its message starts with the exception's toString, a
        // blank line and the name of the file that threw.
        DebugHelper.setLogType(1);
        DebugHelper.showError(host, error);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = dialog.findViewById(R.id.id_adlocal_debug_message);
        Button callStack = dialog.findViewById(R.id.id_adlocal_debug_callstack);
        assertTrue(message.getText().toString().startsWith("java.lang.IllegalStateException: broken banner\n\nfile:AdRulesTest.java"));
        // The call stack button toggles. The first press shows the stack by class and method and
        // relabels the button show error. The second press brings the error back and the show
        // callstack label.
        callStack.performClick();
        assertTrue(message.getText().toString().contains("class: com.dorvira.adlocal.AdRulesTest\n\t\tfunc(): errorsAreLoggedOrShownOnlyInADebuggableApp"));
        assertEquals("show error", callStack.getText().toString());
        callStack.performClick();
        assertEquals("show callstack", callStack.getText().toString());
        assertTrue(message.getText().toString().startsWith("java.lang.IllegalStateException"));
        // The close button dismisses the dialog.
        dialog.findViewById(R.id.id_adlocal_debug_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
