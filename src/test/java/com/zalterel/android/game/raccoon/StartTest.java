package com.zalterel.android.game.raccoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher entry of the manifest starts the menu, whose Start button opens the game on the
 * board that fits the screen, and whose Settings opens and closes. README's start command runs
 * this class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the manifest's launcher activity, as the home screen does. */
    static Activity launch() throws Exception {
        // setPackage limits the query to this app, so the count below covers only its own
        // manifest.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Exactly one launcher entry is expected; a second one would leave the home screen a
        // choice and this test would not know which to start.
        assertEquals(1, entries.size());
        Class<? extends Activity> launcher =
                Class.forName(entries.get(0).activityInfo.name).asSubclass(Activity.class);
        // The launcher intent is passed on so the activity sees what the home screen would send;
        // setup() takes it through create, start and resume.
        return Robolectric.buildActivity(launcher, main).setup().get();
    }

    /** Presses Start on the menu and starts the game activity it asks for. */
    static AndroidRaccoonGame pressStart() throws Exception {
        Activity menu = launch();
        assertTrue(menu instanceof GameMenuActivity);
        menu.findViewById(R.id.start).performClick();
        // Robolectric records the intent instead of starting it; this gives null if Start launched
        // nothing, and the next line then throws.
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(AndroidRaccoonGame.class.getName(), game.getComponent().getClassName());
        return Robolectric.buildActivity(AndroidRaccoonGame.class, game).setup().get();
    }

    /** The game's own view, drawn for the given number of frames; returns the last frame. */
    static Bitmap drawFrames(View board, int frames) {
        // One bitmap is reused, so each draw paints over the last one and only the final frame is
        // returned.
        Bitmap frame = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < frames; i++)
            board.draw(new Canvas(frame));
        return frame;
    }

    static View board(Activity game) {
        // The first child of the content frame is the view the activity set as its content.
        return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    @Config(qualifiers = "w480dp-h320dp-land")
    public void smallScreenPlaysOnGameView2() throws Exception {
        View board = board(pressStart());
        assertTrue(board instanceof GameView2);
        assertTrue(AndroidRaccoonGame.isSmallSize());
        // the hero stands at his start: x 320 (the move limit), y 230 on floor 4
        Bitmap frame = drawFrames(board, 2);
        // The pixel sits 5 right of and 5 below the 320, 230 named above, so it falls on the hero
        // rather than on his edge.
        assertEquals(0xFF8B5A2B, frame.getPixel(AndroidRaccoonGame.START_X + 325, AndroidRaccoonGame.START_Y + 235));
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void largeScreenPlaysOnGameView() throws Exception {
        View board = board(pressStart());
        assertTrue(board instanceof GameView);
        assertTrue(!AndroidRaccoonGame.isSmallSize());
        // the hero stands at his start: x 480, y 336 on floor 4
        Bitmap frame = drawFrames(board, 2);
        // The pixel sits 5 right of and 4 below 480, 336, inside the hero.
        assertEquals(0xFF8B5A2B, frame.getPixel(AndroidRaccoonGame.START_X + 485, AndroidRaccoonGame.START_Y + 340));
    }

    @Test
    public void settingsButtonsEachCloseTheDialog() throws Exception {
        Activity menu = launch();
        for (int button : new int[] {R.id.newgame, R.id.continuegame, R.id.gamemenu}) {
            // Each pass opens a fresh dialog, because the button pressed in the previous pass
            // closed the last one; getLatestDialog then returns the new one.
            menu.findViewById(R.id.settings).performClick();
            Dialog settings = ShadowDialog.getLatestDialog();
            assertTrue(settings instanceof SettingsDialog);
            assertTrue(settings.isShowing());
            settings.findViewById(button).performClick();
            assertFalse(settings.isShowing());
        }
    }
}
