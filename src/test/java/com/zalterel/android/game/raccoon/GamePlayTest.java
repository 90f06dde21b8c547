package com.zalterel.android.game.raccoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Stage 3 played on the large board with keys and on the small one by touch. Its
 * floor 4 holds, from the left: fruit, pin (column 6), jar, fruit, ladder (column 19), jar.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {

    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void largeBoardPlaysWithKeys() {
        Play p = new Play("2").frames(2);
        assertEquals(2, AndroidRaccoonGame.m_nCurStage);
        // The hero starts at x 480 on the large board.
        assertEquals(480, p.num("m_xHero"));

        // walking left, 4 px a frame, eats the jar of columns 23-24 for the multiplier 1
        p.key(KeyEvent.KEYCODE_DPAD_LEFT).frames(24);
        // 24 frames × 4 px = 96, so x goes from 480 to 384.
        assertEquals(384, p.num("m_xHero"));
        assertEquals(1, p.num("m_nCurScore"));

        // at the ladder of column 19, Up climbs 64 px to floor 3 and Down comes back
        p.frames(20).key(KeyEvent.KEYCODE_DPAD_UP).frames(17);
        assertEquals(272, p.num("m_yHero"));
        assertEquals(3, p.num("m_nCurFloor"));
        p.key(KeyEvent.KEYCODE_DPAD_DOWN).frames(17);
        assertEquals(336, p.num("m_yHero"));
        assertEquals(4, p.num("m_nCurFloor"));

        // a long jump while walking left lands at the height it left, 60 px further on
        p.key(KeyEvent.KEYCODE_DPAD_LEFT).key(KeyEvent.KEYCODE_SPACE).frames(10);
        assertTrue(p.num("m_yHero") < 336);
        p.frames(8);
        assertEquals(336, p.num("m_yHero"));
        // The climb left x at 304, so the 60 px jump lands at 244.
        assertEquals(304 - 60, p.num("m_xHero"));

        eatAndDieOnThePin(p, 5, 16, 16);
        assertEquals(480, p.num("m_xHero"));
    }

    @Test
    @Config(qualifiers = "w480dp-h320dp-land")
    public void smallBoardPlaysByTouch() {
        Play p = new Play("2").frames(2);
        Bitmap pad = p.get("m_eventButton"), star = p.get("m_jumpBtn1");
        int padY = p.num("EVENT_BTN_Y"), starX = p.num("JUMP_BTN_X"), starY = p.num("JUMP_BTN_Y");
        // The d-pad's parts are picked by position: its left edge at mid height, and 5 px inside
        // its top and bottom.
        float leftX = 10, midY = padY + pad.getHeight() / 2f, upY = padY + 5, downY = padY + pad.getHeight() - 5;
        float jumpX = starX + star.getWidth() / 2f, jumpY = starY + star.getHeight() / 2f;
        assertEquals(320, p.num("m_xHero"));

        // holding the d-pad's left walks 4 px a frame and eats the jar of columns 23-24
        p.touch(MotionEvent.ACTION_DOWN, leftX, midY).frames(14);
        // 14 frames × 4 px = 56, so x goes from 320 to 264.
        assertEquals(264, p.num("m_xHero"));
        assertEquals(1, p.num("m_nCurScore"));

        // at the ladder of column 19 the d-pad's up climbs 42 px to floor 3
        p.frames(13).touch(MotionEvent.ACTION_UP, leftX, midY);
        p.touch(MotionEvent.ACTION_DOWN, leftX, upY).frames(12).touch(MotionEvent.ACTION_UP, leftX, upY);
        // 230 − 42 = 188.
        assertEquals(188, p.num("m_yHero"));
        assertEquals(3, p.num("m_nCurFloor"));

        // the star makes a jump in place, then the d-pad's down climbs back
        p.touch(MotionEvent.ACTION_DOWN, jumpX, jumpY).frames(6);
        assertTrue(p.num("m_yHero") < 188);
        p.frames(8).touch(MotionEvent.ACTION_UP, jumpX, jumpY);
        assertEquals(188, p.num("m_yHero"));
        // A jump in place leaves x at 212.
        assertEquals(212, p.num("m_xHero"));
        p.touch(MotionEvent.ACTION_DOWN, leftX, downY).frames(12).touch(MotionEvent.ACTION_UP, leftX, downY);
        assertEquals(230, p.num("m_yHero"));
        assertEquals(4, p.num("m_nCurFloor"));

        // a second finger on the star while walking makes the long jump: 36 px, same height, and
        // the walk goes on after it
        p.touch(MotionEvent.ACTION_DOWN, leftX, midY).secondTouch(leftX, midY, jumpX, jumpY).frames(19);
        assertEquals(230, p.num("m_yHero"));
        // The long jump covers 36 px, then one frame of the resumed walk adds 4 px.
        assertEquals(212 - 36 - 4, p.num("m_xHero"));

        eatAndDieOnThePin(p, 5, 11, 10);
        assertEquals(323, p.num("m_xHero"));
    }

    /** Walking on, the fruit scores 2 and the next jar 3; then the pin kills and a life goes. */
    private static void eatAndDieOnThePin(Play p, int toFruit, int toJar, int toPin) {
        p.frames(toFruit);
        // After the jar the multiplier is 2, so the fruit makes 1 + 2 = 3 and the next jar 3 + 3 =
        // 6.
        assertEquals(3, p.num("m_nCurScore"));
        p.frames(toJar);
        assertEquals(6, p.num("m_nCurScore"));
        p.frames(toPin);
        assertEquals(3, p.num("m_nHeroLeft"));
        // The life is taken only when the 26-frame pause ends: 3 before it, 2 after.
        assertEquals(26, p.whileIn(GameRulesTest.DELAY, 30));   // the death pauses the game
        assertEquals(2, p.num("m_nHeroLeft"));
        assertEquals(10, AndroidRaccoonGame.m_nHiScore);
    }
}
