package com.zalterel.android.game.raccoon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives AndroidRaccoonGame the way a player does: frames are drawn, keys go to the activity and
 * touches to the board. Test stages are written as text, one character a cell.
 */
class Play {
    static final String FULL = "############################";

    final AndroidRaccoonGame game;
    final View board;
    final Bitmap frame;
    private final Canvas canvas;

    Play(String saveStage) {
        // The hiscore is static and outlives the activity, so each Play starts it at 0.
        AndroidRaccoonGame.m_nHiScore = 0;   // a new run of the app
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidRaccoonGame.class);
        if (saveStage != null)
            intent.putExtra("SAVEGAME", saveStage);
        game = Robolectric.buildActivity(AndroidRaccoonGame.class, intent).setup().get();
        board = StartTest.board(game);
        // The frame has the board's size, so tests can read the board's pixels from it.
        frame = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(frame);
    }

    /** Starts on a small screen (GameView2) or a large one (GameView) as the qualifiers say. */
    Play() {
        this(null);
    }

    /**
     * Replaces stage file {@code index} before the first frame: four floor rows ('#' floor, '.'
     * gap) then five object rows ('H' ladder, '^' pin, 'f' fruit, 'j' jar, 's' snake jar, 'E'
     * and 'e' enemies).
     */
    Play stage(int index, String... rows) {
        // The character's index in this string is the object id. Ids 3 to 9 have no character
        // here, and an unknown character gives -1.
        String ids = ".H^-------fjsEe";   // the character's index is the object id
        // The layout is 9 rows × 28 columns = 252 bytes. Cells past a short row stay 0, which is a
        // gap on a floor row and nothing on an object row.
        byte[] data = new byte[252];
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < rows[r].length(); c++)
                data[r * 28 + c] = (byte) (r < 4 ? (rows[r].charAt(c) == '#' ? 1 : 0) : ids.indexOf(rows[r].charAt(c)));
        ((byte[][]) get("m_stage"))[index] = data;
        return this;
    }

    /** Stage file {@code index} with full floors and objects only on floor 4, the hero's floor. */
    Play floor4(int index, String objects) {
        return stage(index, FULL, FULL, FULL, FULL, "", "", "", "", objects);
    }

    Play frames(int n) {
        for (int i = 0; i < n; i++)
            board.draw(canvas);
        return this;
    }

    /** Draws frames while the game stays in the given state, at most limit; returns how many. */
    int whileIn(int status, int limit) {
        int n = 0;
        while (n < limit && num("m_nGameStatus") == status) {
            frames(1);
            n++;
        }
        return n;
    }

    /** Ends each pause (GS_DELAY) on the next frame, for a test that isn't about its length. */
    Play skipPauses() {
        while (num("m_nGameStatus") == GameRulesTest.DELAY) {
            set("m_nFrameCount", 0);
            frames(1);
        }
        return this;
    }

    /** Whether SoundManager played this res/raw sample. */
    boolean played(int rawId) {
        SoundPool pool = ReflectionHelpers.getField(get("mSoundManager"), "mSoundPool");
        return Shadows.shadowOf(pool).wasResourcePlayed(rawId);
    }

    Play key(int keyCode) {
        // Only key-down events are sent. A direction stays in effect until another key replaces
        // it.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return this;
    }

    Play touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        return this;
    }

    /** A second finger goes down at (x, y) while the first stays at (x0, y0). */
    Play secondTouch(float x0, float y0, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0; at[0].y = y0; at[1].x = x; at[1].y = y;
        // POINTER_2_DOWN with a count of 2 adds the second finger as pointer id 1, while the first
        // stays at (x0, y0).
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_2_DOWN, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        return this;
    }

    /** A field of the board, read as the view holds it. */
    @SuppressWarnings("unchecked")
    <T> T get(String field) {
        return (T) ReflectionHelpers.getField(board, field);
    }

    int num(String field) {
        // This unboxes, so a field that is not an Integer throws ClassCastException.
        return this.<Integer>get(field);
    }

    void set(String field, Object value) {
        ReflectionHelpers.setField(board, field, value);
    }
}
