package com.zalterel.android.game.raccoon;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * While AndroidRaccoonGame.isSoundOn, start, jump, eating and the stage clear each play their
 * sample through SoundManager; with it off none plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class SoundTest {

    @After
    public void soundBackOn() {
        // isSoundOn is static, so it outlives this test; restoring it here keeps a failing
        // assertion from leaving later tests silent.
        AndroidRaccoonGame.isSoundOn = true;
    }

    /** Starts, jumps in place, then walks to the stage's one fruit and clears. */
    private static Play playOneFruit() {
        Play p = new Play().floor4(0, ".........................f").frames(2);
        p.key(KeyEvent.KEYCODE_SPACE).frames(14);
        p.key(KeyEvent.KEYCODE_DPAD_LEFT).whileIn(GameRulesTest.PLAYING, 20);
        return p.skipPauses();
    }

    @Test
    public void eventsPlayTheirSoundsOnlyWhileSoundIsOn() {
        int[] sounds = {R.raw.start, R.raw.jump, R.raw.eat, R.raw.clear};
        Play on = playOneFruit();
        assertEquals(1, AndroidRaccoonGame.m_nCurStage);
        for (int sound : sounds)
            assertEquals(true, on.played(sound));

        AndroidRaccoonGame.isSoundOn = false;
        Play off = playOneFruit();
        // Reaching stage 1 again shows the silent run got as far as the clear, so the missing
        // sounds come from the switch and not from a shorter run.
        assertEquals(1, AndroidRaccoonGame.m_nCurStage);
        for (int sound : sounds)
            assertEquals(false, off.played(sound));
    }
}
