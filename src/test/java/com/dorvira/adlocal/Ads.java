package com.dorvira.adlocal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterel.android.game.raccoon.R;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

/** The stand-in ad server at the app's config URL, and waits on the main looper. */
class Ads {

    static AdServer server() throws IOException {
        // Serves at the app's own config URL, so the main code reaches it unchanged.
        return new AdServer(RuntimeEnvironment.getApplication().getString(R.string.string_adlocal_config_url));
    }

    /** Runs the stand-in for each test. */
    static class StandIn extends ExternalResource {
        AdServer server;

        @Override
        protected void before() throws IOException {
            server = server();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Runs the main looper, letting download threads answer, until done holds (5 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 500 tries of 10 ms each is about 5 s. idle runs what the download threads posted.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if done never holds.
        assertTrue(done.getAsBoolean());
    }

    /** Lets the given seconds of the main looper's clock pass. */
    static void seconds(double s) {
        // Advances the looper's clock and runs delayed messages such as rolling timers. For
        // example, 1.5 becomes 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (s * 1000)));
    }

    static TextView text(Activity host) {
        return host.findViewById(R.id.id_adlocal_main_banner);
    }

    static String shown(Activity host) {
        return text(host).getText().toString();
    }

    /** The drawable resource an icon of the banner shows. */
    static int icon(Activity host, int id) {
        return shadowOf(((ImageView) host.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A touch on the screen, on the banner text or 100 px below it. */
    static void touch(Activity host, int action, boolean inside) {
        Rect rect = new Rect();
        text(host).getGlobalVisibleRect(rect);
        // 100 px below the text's bottom counts as a touch outside the banner.
        float y = inside ? rect.centerY() : rect.bottom + 100;
        host.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rect.centerX(), y, 0));
    }
}
