package com.zalterel.android.game.raccoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the play rests on, on test stages: jumps, ladders, items and clearing, traps,
 * enemies and the time gauge. Most run on the large board; what GameView2 does by its own numbers
 * runs there too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameRulesTest {

    /**
     * These mirror the board's m_nGameStatus values. Every whileIn and status check here depends
     * on them.
     */
    static final int DELAY = 2, PLAYING = 10, FALLING = 11;

    /** Front, short and long jump each land at the take-off height, the given distance on. */
    private static void jumpsLand(Play p, int x, int y, int shortJump, int longJump) {
        // Smaller y is higher, so five frames in, the hero is airborne.
        p.key(KeyEvent.KEYCODE_SPACE).frames(5);
        assertTrue(p.num("m_yHero") < y);
        // Space in the air is ignored. Fourteen frames in all land the front jump where it
        // started.
        p.key(KeyEvent.KEYCODE_SPACE).frames(9);   // no second jump starts in the air
        assertEquals(x, p.num("m_xHero"));
        assertEquals(y, p.num("m_yHero"));
        assertEquals(0, p.num("m_nJumpProgress"));

        // facing left with no direction held: the short jump
        p.key(KeyEvent.KEYCODE_DPAD_LEFT).key(KeyEvent.KEYCODE_V).key(KeyEvent.KEYCODE_SPACE).frames(10);
        assertEquals(x - shortJump, p.num("m_xHero"));
        assertEquals(y, p.num("m_yHero"));

        // holding left: the long jump, then the walk goes on
        p.key(KeyEvent.KEYCODE_DPAD_LEFT).key(KeyEvent.KEYCODE_SPACE).frames(18);
        assertEquals(x - shortJump - longJump, p.num("m_xHero"));
        assertEquals(y, p.num("m_yHero"));
    }

    @Test
    public void jumpsOnTheLargeBoard() {
        // On the large board the start is (480, 336) and the jumps are 36 and 60 px. On the small
        // board they are (320, 230), 27 and 36.
        jumpsLand(new Play().floor4(0, "").frames(2), 480, 336, 36, 60);
    }

    @Test
    @Config(qualifiers = "w480dp-h320dp-land")
    public void jumpsOnTheSmallBoard() {
        jumpsLand(new Play().floor4(0, "").frames(2), 320, 230, 27, 36);
    }

    @Test
    public void laddersLinkFloorsAndUpperFloorsEndAt416() {
        Play p = new Play().floor4(0, "..........................H").frames(2);
        // There is no ladder at the start column, so Up does nothing.
        p.key(KeyEvent.KEYCODE_DPAD_UP).frames(5);   // no ladder under the hero
        assertEquals(336, p.num("m_yHero"));

        // 16 frames × 4 px = 64, so x goes from 480 to 416 = 26 × 16, the ladder's column.
        p.key(KeyEvent.KEYCODE_DPAD_LEFT).frames(16).key(KeyEvent.KEYCODE_DPAD_UP).frames(17);
        assertEquals(416, p.num("m_xHero"));
        assertEquals(3, p.num("m_nCurFloor"));
        assertEquals(272, p.num("m_yHero"));
        // On floor 3, walking right stops at 416.
        p.key(KeyEvent.KEYCODE_DPAD_RIGHT).frames(5);
        assertEquals(416, p.num("m_xHero"));

        p.key(KeyEvent.KEYCODE_DPAD_DOWN).frames(17);
        assertEquals(4, p.num("m_nCurFloor"));
        assertEquals(336, p.num("m_yHero"));
        p.key(KeyEvent.KEYCODE_DPAD_RIGHT).frames(20);
        assertEquals(480, p.num("m_xHero"));
    }

    @Test
    public void itemsScoreTheMultiplierAndTheLastFruitClears() {
        Play p = new Play().floor4(0, "............f..j..j..j..j").frames(2);
        assertEquals(1, p.num("m_nClearFruitCount"));   // jars do not count
        p.key(KeyEvent.KEYCODE_DPAD_LEFT).frames(20);
        // The hero walks from column 30. Twenty frames (80 px) reach the jar at column 24 for 1,
        // and twelve more (48 px) reach the one at 21 for 1 + 2.
        assertEquals(1, p.num("m_nCurScore"));
        p.frames(12);
        assertEquals(3, p.num("m_nCurScore"));
        p.whileIn(PLAYING, 60);
        // The multiplier grows by one per item eaten, and the fruit comes fifth: 15.
        assertEquals(1 + 2 + 3 + 4 + 5, p.num("m_nCurScore"));
        assertEquals(15, AndroidRaccoonGame.m_nHiScore);

        // after a pause, the clear: a bonus of 500 for a gauge under 240, then, after another
        // pause, stage 2 from its file
        p.frames(13);
        assertEquals(0, AndroidRaccoonGame.m_nCurStage);
        p.frames(1);
        assertEquals(1, AndroidRaccoonGame.m_nCurStage);
        assertEquals(515, p.num("m_nCurScore"));
        assertEquals(515, AndroidRaccoonGame.m_nHiScore);
        // A second pause of 101 frames comes before stage 2 plays. Its file holds 5 fruit.
        assertEquals(101, p.whileIn(DELAY, 200));
        assertEquals(PLAYING, p.num("m_nGameStatus"));
        assertEquals(5, p.num("m_nClearFruitCount"));
    }

    @Test
    public void stage15WrapsToStage1() {
        Play p = new Play("14");
        // Index 14 is the fifteenth stage file.
        p.floor4(14, "..........................f").frames(2);
        p.key(KeyEvent.KEYCODE_DPAD_LEFT).whileIn(PLAYING, 20);
        p.skipPauses();
        // m_nCurStage reads 15, yet the fruit count is stage1.dat's, so the stage files wrap after
        // the fifteenth.
        assertEquals(15, AndroidRaccoonGame.m_nCurStage);
        assertEquals(4, p.num("m_nClearFruitCount"));   // stage1.dat's fruit
    }

    /** Clears a one-fruit stage with the gauge at the given value and returns the bonus. */
    private static int bonus(Play p, int gauge) {
        int before = p.num("m_nCurScore");
        p.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // The gauge is pinned every frame until the fruit is eaten, so the clear sees exactly the
        // value asked for.
        while (p.num("m_nGameStatus") == PLAYING) {
            p.set("m_nTimeGauge", gauge - 1);   // the eating frame still counts one
            p.frames(1);
        }
        p.skipPauses();
        // The fruit itself scores 1 at multiplier 1, so that point is taken off.
        return p.num("m_nCurScore") - before - 1;
    }

    private static Play oneFruitStages() {
        Play p = new Play();
        // Every stage file gets one fruit, so each clear leads straight to another one-frame walk
        // to a fruit.
        for (int i = 0; i < 15; i++)
            p.floor4(i, ".........................f");
        return p.frames(2);
    }

    /** Clears with each gauge given and checks its bonus, then lets the gauge reach timeOut. */
    private static void bonusesThenTimeOut(int timeOut, int... gaugeThenBonus) {
        Play p = oneFruitStages();
        for (int i = 0; i < gaugeThenBonus.length; i += 2)
            assertEquals(gaugeThenBonus[i + 1], bonus(p, gaugeThenBonus[i]));

        p.set("m_nTimeGauge", timeOut - 2);
        p.frames(4);   // the gauge grows on every fourth frame
        assertEquals(timeOut - 1, p.num("m_nTimeGauge"));
        // Reaching timeOut kills the hero: the status turns FALLING.
        p.frames(1);
        assertEquals(FALLING, p.num("m_nGameStatus"));
    }

    @Test
    public void largeBoardBonusAndTimeOut() {
        // Gauge and bonus pairs sit on each side of a tier boundary. The large board times out at
        // 2240, the small one at 1240.
        bonusesThenTimeOut(2240, 239, 500, 240, 300, 1999, 30, 2000, 10);
    }

    @Test
    @Config(qualifiers = "w480dp-h320dp-land")
    public void smallBoardBonusAndTimeOut() {
        bonusesThenTimeOut(1240, 191, 500, 192, 300, 1239, 50);
    }

    @Test
    public void pinsKillUnlessJumpedAndGapsDrop() {
        // Floor 3 has its gap at column 20. Floor 4 holds a pin at column 22 and a ladder at 26.
        Play p = new Play().stage(0, Play.FULL, Play.FULL, Play.FULL, "####################.#######", "", "", "", "",
                "......................^...H").frames(2);
        p.key(KeyEvent.KEYCODE_DPAD_LEFT).frames(25).key(KeyEvent.KEYCODE_SPACE).frames(19);
        assertEquals(PLAYING, p.num("m_nGameStatus"));   // over the pin
        // Past the pin's left edge while still in the air, and the hero is alive.
        assertTrue(p.num("m_xHero") < 22 * 16 - 8);

        p.key(KeyEvent.KEYCODE_DPAD_RIGHT).whileIn(PLAYING, 20);
        assertEquals(DELAY, p.num("m_nGameStatus"));   // DieUpset
        assertTrue(p.played(R.raw.die));
        p.skipPauses();
        assertEquals(2, p.num("m_nHeroLeft"));

        // up the ladder to floor 3 and left into its gap at column 20: the hero falls
        p.key(KeyEvent.KEYCODE_DPAD_LEFT).frames(16).key(KeyEvent.KEYCODE_DPAD_UP).frames(17);
        assertEquals(3, p.num("m_nCurFloor"));
        p.key(KeyEvent.KEYCODE_DPAD_LEFT).whileIn(PLAYING, 40);
        assertEquals(FALLING, p.num("m_nGameStatus"));
        assertTrue(p.played(R.raw.fall));
        int x = p.num("m_xHero");
        // The hero's centre, x + 8, lies in column 20, the gap.
        assertTrue(x + 8 >= 20 * 16 && x + 8 < 21 * 16);
        p.whileIn(FALLING, 40);
        assertEquals(336, p.num("m_yHero"));
        p.skipPauses();
        assertEquals(1, p.num("m_nHeroLeft"));
    }

    @Test
    public void enemiesKillOnTheirOwnFloor() {
        // Enemy 'e' stands at column 26 on floor 3 and 'E' at column 20 on floor 4.
        Play p = new Play().stage(0, Play.FULL, Play.FULL, Play.FULL, Play.FULL, "", "", "", "..........................e",
                "....................E").frames(2);
        assertEquals(2, p.num("m_numEnemies"));
        p.key(KeyEvent.KEYCODE_DPAD_LEFT).frames(30);   // passes the one on floor 3
        assertEquals(PLAYING, p.num("m_nGameStatus"));
        p.whileIn(PLAYING, 30);
        assertEquals(FALLING, p.num("m_nGameStatus"));
        Enemy enemy = ((Enemy[]) p.get("m_enemies"))[1];
        assertEquals(4, enemy.f);
        // enemy.x includes START_X but m_xHero does not. The kill happens within 24 px.
        assertTrue(Math.abs(enemy.x - AndroidRaccoonGame.START_X - p.num("m_xHero")) < 24);
    }

    @Test
    public void snakeJarHatchesABlinkingSnakeThatWalks() {
        Play p = new Play().floor4(0, "..........................s").frames(2);
        p.key(KeyEvent.KEYCODE_DPAD_LEFT);
        while (p.num("m_numEnemies") == 0)
            p.frames(1);
        assertEquals(0, p.num("m_nCurScore"));
        assertTrue(p.played(R.raw.snake));
        // V stops the walk, so the hero stays put while the snake hatches.
        p.frames(8).key(KeyEvent.KEYCODE_V);

        // the hatching snake shows every other frame and harms nobody
        Enemy snake = ((Enemy[]) p.get("m_enemies"))[0];
        int seen = 0;
        for (int i = 0; i < 40; i++) {
            p.frames(1);
            // Twenty of forty frames with the snake's pixel drawn means it shows every other
            // frame.
            if (p.frame.getPixel(snake.x + 5, snake.y + 5) == 0xFF2E7D32)
                seen++;
        }
        assertEquals(20, seen);
        assertEquals(26 * 16, snake.x - AndroidRaccoonGame.START_X);
        p.whileIn(PLAYING, 20);
        assertEquals(FALLING, p.num("m_nGameStatus"));
        assertNotEquals(26 * 16, snake.x - AndroidRaccoonGame.START_X);
    }
}
