package com.zalterel.android.game.raccoon;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * The game activity. It picks the board for the screen: GameView on a large screen, GameView2 on
 * a small one, and places that board in the middle of the screen.
 */
public class AndroidRaccoonGame extends Activity {

    // Top left of the board; the views and enemies draw from here.
    public static int START_X;
    public static int START_Y;

    public static int m_nHiScore;
    public static int m_nCurStage;

    public static boolean isSoundOn = true;

    /**
     * Static so that the enemies can read it. It is set in onCreate before any board view exists.
     */
    private static boolean m_bSmallSize;

    public static boolean isSmallSize() {
        return m_bSmallSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // GameView's board is about 512 x 445 px, with the stage line 25 px above START_Y; with
        // the controls beside it, it needs 800 x 480. GameView2's board is about 380 x 310 px,
        // with its stage line 12 px above START_Y.
        m_bSmallSize = dm.widthPixels < 800 || dm.heightPixels < 480;
        // START_Y is the top of the board plus the stage-line height, so the stage line starts at
        // the board's top.
        if (m_bSmallSize) {
            // Math.max pins the small board to the left or top edge when the screen is narrower
            // than 380 px or shorter than 310 px.
            START_X = Math.max(0, (dm.widthPixels - 380) / 2);
            START_Y = Math.max(0, (dm.heightPixels - 310) / 2) + 12;
            setContentView(new GameView2(this));
        } else {
            // No clamp is needed, because this branch only runs at 800 x 480 or more. For example,
            // 800 x 480 gives START_X 144 and START_Y 17 + 25 = 42.
            START_X = (dm.widthPixels - 512) / 2;
            START_Y = (dm.heightPixels - 445) / 2 + 25;
            setContentView(new GameView(this));
        }
    }
}
