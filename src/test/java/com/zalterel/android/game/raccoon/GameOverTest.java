/*
 * Plays the game until the last life is lost and checks the three buttons of the game-over dialog.
 * pinned and dieOnce make each death quick: the hero walks left into a pin and the pauses are
 * skipped, so the dialog opens only on the death after m_nHeroLeft reaches 0. Continue Game is
 * followed through the save file and LoseDialog into a new activity at the saved stage. savedStage
 * drives LoseDialog on its own against several save-file contents. All tests share the save file,
 * which is removed after each one.
 */
package com.zalterel.android.game.raccoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The last life lost opens the game-over dialog; Continue Game saves "hiscore,stage" and
 * LoseDialog restarts the game at that stage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class GameOverTest {

    static final File SAVE = new File("/sdcard/raccoongame/hiscore.txt");
    @After
    public void removeSave() {
        // Runs after every test so a save written by one test cannot change the stage that another
        // test's LoseDialog reads.
        SAVE.delete();
    }

    /** A pin two steps left of the hero: each walk left costs a life. */
    private static Play pinned(String saveStage) {
        // The activity starts on this stage index: null (a new game) gives 0 and "4" gives 4, so
        // the pin is placed on the stage actually played.
        int stage = saveStage == null ? 0 : Integer.parseInt(saveStage);
        return new Play(saveStage).floor4(stage, ".........................^").frames(2);
    }

    private static AlertDialog dieOnce(Play p) {
        p.key(KeyEvent.KEYCODE_DPAD_LEFT).whileIn(GameRulesTest.PLAYING, 20);
        p.skipPauses();
        // Null while no alert has been shown in this test, as after every death that still leaves
        // a life.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void continueGameRestartsAtTheSavedStage() throws Exception {
        Play p = pinned("4");
        // Three deaths take m_nHeroLeft from 3 down to 0 with no dialog; the fourth death ends the
        // game.
        for (int life = 3; life > 0; life--) {
            assertEquals(null, dieOnce(p));
            assertEquals(life - 1, p.num("m_nHeroLeft"));
        }
        AlertDialog over = dieOnce(p);
        assertTrue(over.isShowing());
        assertTrue(p.played(R.raw.gameover));

        over.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The click's work is posted to the main looper, so it runs only once the looper idles.
        ShadowLooper.idleMainLooper();
        assertEquals("10,4", new String(Files.readAllBytes(SAVE.toPath()), StandardCharsets.UTF_8));
        Dialog lose = ShadowDialog.getLatestDialog();
        assertTrue(lose instanceof LoseDialog);
        lose.findViewById(R.id.closed).performClick();

        assertTrue(p.game.isFinishing());
        Intent again = shadowOf(p.game).getNextStartedActivity();
        assertEquals(AndroidRaccoonGame.class.getName(), again.getComponent().getClassName());
        // Only the stage is handed on to the new activity, read back from the save.
        assertEquals("4", again.getStringExtra("SAVEGAME"));
        new Play(again.getStringExtra("SAVEGAME")).frames(1);
        assertEquals(4, AndroidRaccoonGame.m_nCurStage);
    }

    @Test
    public void newGameRestartsAndGameMenuOpensTheMenu() {
        // Stage 0 gets a pin too, because New Game restarts there and the second death needs one.
        Play p = pinned("4").floor4(0, ".........................^");   // a continued game
        // With no lives left, the next death opens the dialog at once.
        p.set("m_nHeroLeft", 0);
        dieOnce(p).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        p.frames(1);
        assertEquals(3, p.num("m_nHeroLeft"));
        assertEquals(GameRulesTest.PLAYING, p.num("m_nGameStatus"));
        assertEquals(0, AndroidRaccoonGame.m_nCurStage);   // a new game starts at the first stage

        p.set("m_nHeroLeft", 0);
        dieOnce(p).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(GameMenuActivity.class.getName(),
                shadowOf(p.game).getNextStartedActivity().getComponent().getClassName());
    }

    /** The stage LoseDialog hands on for what the save file holds (null: no file). */
    private static String savedStage(Play p, String content) throws Exception {
        if (content != null) {
            SAVE.getParentFile().mkdirs();
            Files.write(SAVE.toPath(), content.getBytes(StandardCharsets.UTF_8));
        }
        LoseDialog dialog = new LoseDialog(p.game);
        dialog.show();
        dialog.findViewById(R.id.closed).performClick();
        assertFalse(dialog.isShowing());
        // Deleted here so that each call sees only the content it was given.
        SAVE.delete();
        return shadowOf(p.game).getNextStartedActivity().getStringExtra("SAVEGAME");
    }

    @Test
    public void loseDialogReadsTheSavedStageOrFallsBack() throws Exception {
        Play p = new Play();
        // Only a save of exactly two comma-separated fields yields its second field; no file, one
        // field or three fields fall back to "1".
        assertEquals("3", savedStage(p, "120,3"));
        assertEquals("1", savedStage(p, null));
        assertEquals("1", savedStage(p, "1203"));
        assertEquals("1", savedStage(p, "120,3,9"));
    }
}
