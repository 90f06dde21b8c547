/*
 * An enemy that first blinks in place while hatching, then walks back and forth along its row.
 * Each move call draws one frame and advances the snake one step.
 */
package com.zalterel.android.game.raccoon;

import android.graphics.Canvas;
import android.graphics.Paint;

class Snake extends Enemy {

    private int hatch;

    public Snake(int column, int row) {

    	// On small screens the column step is half the snake image height; otherwise it is 16 px
    	// per column.
    	if ( AndroidRaccoonGame.isSmallSize() ) {
	        x = Enemy.imgSnake_Right[0].getHeight() * column / 2;
    	} else {
	        x = 16 * column;
    	}
        x += AndroidRaccoonGame.START_X;
        
        f = row;
        if ( AndroidRaccoonGame.isSmallSize() ) {
        	y = 18 + 45 + Enemy.imgSnake_Right[0].getHeight() * 2 * row + AndroidRaccoonGame.START_Y;
        } else {
        	// Rows are 64 px apart; for example row 2 gives y = 26 + 54 + 128 = 208 plus START_Y.
        	y = 26 + 54 + row * 64 + AndroidRaccoonGame.START_Y;
        }
        // The snake hatches for 50 frames and then starts moving left.
        hatch = 50;
        img = Enemy.imgSnake_Left;
        incx = -1;
    }

    public boolean move(Canvas canvas) {

        Paint paint = new Paint();
        // While hatching, move returns true; it is drawn only on even counts (50, 48, … 2), giving
        // 25 visible frames out of 50.
        if (hatch > 0) {

            // blinks while hatching
            if (hatch % 2 == 0) {
                
                canvas.drawBitmap(img[0], x, y, paint);
            }
            hatch--;
            return true;
        } else {

            canvas.drawBitmap(img[anipair], x, y, paint);
            // Toggles between animation frames 0 and 1 on every step.
            anipair = anipair != 0 ? 0 : 1;
            x = x + incx;
            if ( AndroidRaccoonGame.isSmallSize() ) {
	            // Direction and image flip at START_X and at START_X + 290 (small screens) or
	            // START_X + 416.
	            if ( x <= AndroidRaccoonGame.START_X ) {
	                img = Enemy.imgSnake_Right;
	                incx = -incx;
	            } else if ( x >= AndroidRaccoonGame.START_X + 290 ) {
	                img = Enemy.imgSnake_Left;
	                incx = -incx;
	            }
            } else {
	            if ( x <= AndroidRaccoonGame.START_X ) {
	                img = Enemy.imgSnake_Right;
	                incx = -incx;
	            } else if ( x >= AndroidRaccoonGame.START_X + 416 ) {
	                img = Enemy.imgSnake_Left;
	                incx = -incx;
	            }
            }
        }

        return false;
    }
}
