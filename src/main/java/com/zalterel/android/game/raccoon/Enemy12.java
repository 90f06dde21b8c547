package com.zalterel.android.game.raccoon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The two stage enemies (object ids 13 and 14). They walk their row from the start, back and
 * forth between the board's edges, as a snake does once hatched.
 */
class Enemy12 extends Enemy {

    private Bitmap[] imgLeft;
    private Bitmap[] imgRight;

    /**
     * Type 13 takes the first enemy's images, and any other type takes the second enemy's.
     */
    public Enemy12(int column, int row, byte type) {

        if (type == 13) {
            imgLeft = Enemy.imgEnemy1_Left;
            imgRight = Enemy.imgEnemy1_Right;
        } else {
            imgLeft = Enemy.imgEnemy2_Left;
            imgRight = Enemy.imgEnemy2_Right;
        }

        // Same grid as Snake: small screens scale by the sprite height, larger ones use 16 and
        // 64 pixel steps.
        if ( AndroidRaccoonGame.isSmallSize() ) {
            // Column counts half sprite heights and row counts two sprite heights, so the grid
            // scales with the sprite.
            x = imgLeft[0].getHeight() * column / 2;
            y = 18 + 45 + imgLeft[0].getHeight() * 2 * row;
        } else {
            // For example, column 3 and row 2 give x 48 and y 80 + 128 = 208 before the START
            // offsets.
            x = 16 * column;
            y = 26 + 54 + row * 64;
        }
        x += AndroidRaccoonGame.START_X;
        y += AndroidRaccoonGame.START_Y;

        f = row;
        img = imgLeft;
        incx = -1;
    }

    boolean move(Canvas canvas) {

        canvas.drawBitmap(img[anipair], x, y, new Paint());
        // Alternates the two frames on each move.
        anipair = anipair != 0 ? 0 : 1;
        x = x + incx;

        // The right edge is START_X+290 on small screens and START_X+416 otherwise.
        int right = AndroidRaccoonGame.START_X + (AndroidRaccoonGame.isSmallSize() ? 290 : 416);
        // The step is one pixel, so x lands exactly on each edge before turning. The image changes
        // along with the direction.
        if ( x <= AndroidRaccoonGame.START_X ) {
            img = imgRight;
            incx = -incx;
        } else if ( x >= right ) {
            img = imgLeft;
            incx = -incx;
        }

        // Never harmless, so the views test hero contact on every frame.
        return false;
    }
}
