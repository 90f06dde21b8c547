package com.zalterel.android.game.raccoon;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Base of the enemies that walk a floor. The game views fill the two-frame image arrays in
 * load_image before any enemy is made.
 */
abstract class Enemy {

    /**
     * These must be filled before any Enemy12 is built, since its constructor reads the first
     * frame's height.
     */
    static Bitmap[] imgEnemy1_Left = new Bitmap[2];
    static Bitmap[] imgEnemy1_Right = new Bitmap[2];
    static Bitmap[] imgEnemy2_Left = new Bitmap[2];
    static Bitmap[] imgEnemy2_Right = new Bitmap[2];
    static Bitmap[] imgSnake_Left = new Bitmap[2];
    static Bitmap[] imgSnake_Right = new Bitmap[2];

    int x;          // screen x, START_X included
    int y;          // screen y, START_Y included
    int f;          // floor (row) the enemy walks on
    Bitmap[] img;   // frames of the current direction
    int incx;       // step per move
    /**
     * Only ever 0 or 1, because each array holds two frames.
     */
    int anipair;    // frame shown next

    /**
     * Draws one frame and moves. Returns true while the enemy is harmless (a hatching snake) and
     * false while it walks, when the views test contact with the hero.
     */
    abstract boolean move(Canvas canvas);
}
