/*
 * Runs a platform game inside a custom View, and drawing doubles as the game loop: each onDraw
 * paints the board and controls, advances a state machine held in m_nGameStatus, sleeps 30 ms and
 * invalidates itself. Stage layouts are 252-byte records loaded at construction. InitStage unpacks
 * one into floor, object and per-pixel trap grids, which Game_OnPlay reads to handle holes, pins,
 * ladders and item pickups. Key presses and touches only set direction and jump flags through the
 * event* methods, and the next frame applies them. Timed transitions go through GS_DELAY:
 * m_nFrameCount counts down, then m_nGsAfterDelay picks the follow-up, such as clearing a stage,
 * restarting it after a death or ending the game.
 */
package com.zalterel.android.game.raccoon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

public class GameView2 extends View {
	/**
	 * Built from GameView's class, so log lines from this view carry the tag "GameView"; the
	 * Continue Game handler also logs through GameView.TAG.
	 */
	public static String TAG = GameView.class.getSimpleName();

	private final int MAX_STAGES = 15; /* 게임 단계 수 */
	private final int MAX_FRUIT_IMAGES = 12; /* 과일 그림 PNG 파일 수 */
	private final int MAX_ENEMIES = 8; /* 동시에 나타날 수 있는 적 개수 */
	/**
	 * Codes stored in m_object cells. InitStage gives fruit and jar cells a second cell to the
	 * right marked 99, and EatItem maps that 99 back to its owner. Enemy codes are removed from
	 * the grid once their Enemy objects are built.
	 */
	private final byte OBJID_LADDER = 1; /* 사다리 */
	private final byte OBJID_PIN = 2; /* 못 */
	private final byte OBJID_FRUIT = 10; /* 과일 */
	private final byte OBJID_QJAR = 11;
	private final byte OBJID_SNAKE = 12;
	private final byte OBJID_ENEMY1 = 13;
	private final byte OBJID_ENEMY2 = 14;
	/**
	 * Values of m_nGameStatus. While in GS_DELAY, the action taken when the countdown ends is
	 * chosen by m_nGsAfterDelay. That field reuses GS_VISUAL_MOVE (next stage) and GS_HISCORE, and
	 * also takes the plain codes 1 (start), 4 (clear), 6 (visual) and 9 (after a death).
	 */
	private final int GS_DELAY = 2;
	private final int GS_VISUAL_MOVE = 3;
	private final int GS_VISUAL_DANCE = 4;
	private final int GS_HISCORE = 5;
	private final int GS_PLAYING = 10;
	private final int GS_FALLING = 11;
	private final int GS_SERVERFAIL = 99;

	private boolean isInit; /* 첫 onDraw에서 한 번만 시작 상태로 설정하기 위해 */

	private Context context;
	private SoundManager mSoundManager;

	private int GAME_WIDTH;
	private int GAME_HEIGHT;

	private Bitmap m_1stBack; /* 초기 배경화면 */

	private int m_nHeroAniPair; /*
								 * 주인공의 애니메이션용 그림의 쌍 번호. 주인공이 걸을때마다 이 번호가 번갈아가며
								 * 바뀌어 두 개의 그림이 번갈아 출력되도록 한다
								 */
	private int m_nHeroLeft; /* 남은 주인공의 수. 이 값이 0일때 죽으면 게임 끝. */
	private int m_nScoreMult; /* 과일을 연속해서 먹어서 증가하는 배수. 1,2,3,4,5 ... */
	private int m_nCurScore; /* Current game score */
	private int m_nCurFloor; /* 주인공이 서있는 층의 번호. 0-4 */
	private int m_nFruitEaten; /* 현재 단계에서 먹은 과일 수 */
	private int m_nClearFruitCount; /* 현재 단계에서 식탁에 얹혀 있는 과일들 총 개수. */
	private Bitmap[] m_imgHero_Front; /*
									 * 주인공 정면 그림이 담겨진 배열
									 */
	private Bitmap[] m_imgHero_Left; /*
									 * 왼쪽을 향한 주인공 그림이 담겨진 배열
									 */
	private Bitmap[] m_imgHero_Right; /*
									 * 오른쪽을 향한 주인공 그림이 담겨진 배열
									 */
	private Bitmap[] m_imgHero_UpDn;
	private Bitmap[] m_imgHero_Fall; /* 주인공이 떨어져내릴때의 그림이 담겨진 배열 */
	private Bitmap[] m_imgHero_Die; /*
									 * 주인공이 죽었을때의 그림이 담겨진 배열
									 */
	private Bitmap[] m_imgFruits; /*
								 * 12종의 과일 종류를 나타내는 그림들이 담겨진 배열(12장의 그림이 있음). 지금 나오는 과일은
								 * 이들중 하나의 그림이다
								 */
	private Bitmap m_imgPin; /*
							 * 못의 그림
							 */
	private Bitmap m_imgFruit; /* 현재 나오고 있는 과일 그림 */
	private Bitmap m_imgLadder; /*
								 * 서로다른 층을 연결하는 사다리 그림
								 */
	private Bitmap m_imgBadak; /* 게임판 바닥 그림 */

	private Bitmap m_imgQJar; /* QUIZ JAR 그림 */
	private Bitmap m_jumpBtn1;
	private Bitmap m_jumpBtn2;
	private Bitmap m_eventButton; /*
								 * 방향 버튼 그림
								 */
	private Bitmap m_eventButtonLeft; /*
								 * 왼쪽이 눌린 방향 버튼 그림
								 */
	private Bitmap m_eventButtonRight; /*
								 * 오른쪽이 눌린 방향 버튼 그림
								 */
	private Bitmap m_eventButtonDown; /*
								 * 아래쪽이 눌린 방향 버튼 그림
								 */
	private Bitmap m_eventButtonUp; /*
								 * 위쪽이 눌린 방향 버튼 그림
								 */

	private Bitmap m_currJump;
	private Bitmap m_currEventButton;

	private Enemy[] m_enemies; /* 게임중에 나타나는 적들 */
	private int m_numEnemies; /* 현재 단계에 존재하는 적 수 */

	/*************************************************************************
	 * GAME VARIABLES
	 *************************************************************************/
	private int m_nFrameCount; /* 타이머 루틴이 호출된 횟수 카운터 */
	private int m_nGsAfterDelay;
	private int m_nGameStatus;
	private int m_xHero;
	private int m_yHero;
	private int m_xHeroMoveLimit;
	private int m_yHeroMoveUpLim;
	private int m_yHeroMoveDnLim;
	/**
	 * Grows by one every fourth playing frame, and at 1240 the hero is made to fall.
	 * drawBackGround starts the blue bar at gauge/4, so the bar is exactly empty then (1240 / 4 =
	 * 310, its right edge).
	 */
	private int m_nTimeGauge;
	private int m_nStageClearTime;
	/**
	 * 0 when the hero is not jumping; otherwise the next index into the m_tblJump* tables,
	 * starting at 1 so entry 0 of each table is never read as a step.
	 */
	private int m_nJumpProgress;
	private boolean m_bOnVertMove;
	/**
	 * Frames left for the last pickup score; EatItem sets it to 30 and Game_OnPlay counts it down
	 * once per frame.
	 */
	private int m_nEraseTimeout;
	/**
	 * One 252-byte record per stage: bytes 0–111 are floors 0–3 (28 cells each) and bytes 112–251
	 * are object rows 0–4.
	 */
	private byte[][] m_stage;
	private byte[][] m_badak;
	/**
	 * Per floor, one byte per pixel column (11 × 48 = 528): 0 open, 1 pin, 2 hole, 11 a ladder
	 * going up from this floor, 12 a ladder going down from it.
	 */
	private byte[][] m_trap;
	private byte[][] m_object; /*
								 * 각 층의 객체 배치. 각 Element에 값이
								 * 있을때마다 여기에 해당하는 객체를 출력하도록 한다
								 */
	private byte[] m_tblJumpImg;
	private byte[] m_tblJumpX;
	private byte[] m_tblJumpY;

	/**
	 * Short sideways jump. Steps 1–9 rise 3+2+2+1 = 8 px and fall back the same 8, so the hero
	 * lands at the starting height; 99 ends the jump. Nine steps of 3 px carry the hero 27 px
	 * sideways.
	 */
	private final byte[] m_tblShortJumpImg = { 0, 1, 1, 1, 1, 0, 1, 1, 1, 0, 0 };
	private final byte[] m_tblShortJumpY = { 0, 3, 2, 2, 1, 0, -1, -2, -2, -3, 99 };
	private final byte[] m_tblShortJumpRight = { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 };
	private byte[] m_tblShortJumpLeft;
	/**
	 * Long jump, used while walking. It rises 14 px (3+3+3+2+2+1) and falls 14 over 18 steps,
	 * moving 36 px in all. Image index 2 needs the four-frame left or right arrays, which
	 * eventLeft and eventRight set whenever a walk flag is set.
	 */
	private final byte[] m_tblLongJumpImg = { 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 0, 0, 2, 2, 2, 1, 1, 1, 0, 0 };
	private final byte[] m_tblLongJumpY = { 0, 3, 3, 3, 2, 2, 1, 0, 0, 0, 0, 0, 0, -1, -2, -2, -3, -3, -3, 99 };
	private final byte[] m_tblLongJumpRight = { 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3 };
	private byte[] m_tblLongJumpLeft;
	/**
	 * Jump straight up while facing front: 13 steps rising and falling 14 px, with every x step 0.
	 */
	private final byte[] m_tblFrontJumpImg = { 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 1 };
	private final byte[] m_tblFrontJumpY = { 0, 3, 3, 3, 2, 2, 1, 0, -1, -2, -2, -3, -3, -3, 99 };
	private final byte[] m_tblFrontJumpX = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Set by the event* methods and read every frame by Game_OnPlay. Each flag stays set until
	 * eventCenter, the opposite direction, starting a climb or the V key clears it, so the hero
	 * keeps walking after one press.
	 */
	private boolean m_bKeyLeft = false;
	private boolean m_bKeyRight = false;
	private boolean m_bKeyUp = false;
	private boolean m_bKeyDown = false;
	private boolean m_bKeySpace;
	/**
	 * Holds the current frame array and also stands for the facing: other methods compare it by
	 * reference with m_imgHero_Left, m_imgHero_Front and the rest.
	 */
	private Bitmap[] m_imgHeroCurDir;

	// 화면 버튼 위치
	private int EVENT_BTN_X;
	/**
	 * Button origins are recomputed on every drawBackGround from the view size, and onTouchEvent
	 * tests touches against them, so they stay 0 until the first frame is drawn.
	 */
	private int EVENT_BTN_Y;
	private int JUMP_BTN_X;
	private int JUMP_BTN_Y;
	/**
	 * Pixels moved per frame when walking or climbing.
	 */
	private final int SPEED_GAP = 4;

	public GameView2(Context context) {
		super(context);
		this.context = context;

		init(context);
	}

	public GameView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		init(context);
	}

	public GameView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		init(context);

	}

	public void init(Context context) {
		Log.d(TAG, "init");

		// Lets the view receive the D-pad and keyboard events handled in onKeyDown.
		setFocusable(true);

		m_enemies = new Enemy[MAX_ENEMIES];
		m_badak = new byte[5][28];
		m_trap = new byte[5][11 * 48];
		m_object = new byte[5][28];
		m_stage = new byte[MAX_STAGES][252];

		// Keeps the shared high score at 10 or more.
		AndroidRaccoonGame.m_nHiScore = Math.max(AndroidRaccoonGame.m_nHiScore, 10);

		// The left jump tables are the right ones with every x step negated, so both directions
		// cover the same distance.
		m_tblLongJumpLeft = new byte[m_tblLongJumpRight.length];
		for (int n = 0; n < m_tblLongJumpRight.length; n++)
			m_tblLongJumpLeft[n] = (byte) -m_tblLongJumpRight[n];
		m_tblShortJumpLeft = new byte[m_tblShortJumpRight.length];
		for (int n = 0; n < m_tblShortJumpRight.length; n++)
			m_tblShortJumpLeft[n] = (byte) -m_tblShortJumpRight[n];

		load_image();

		// Reads stage1.dat to stage15.dat from assets, 252 bytes each, into m_stage.
		for (int n = 0; n < MAX_STAGES; n++) {
			m_stage[n] = UtilFile.readAssetsFile("stage" + (n + 1) + ".dat", context, 252);
		}

		mSoundManager = new SoundManager();
		mSoundManager.initSounds(context);

		// The integer keys here are the ones passed to playSound elsewhere: 1 clear, 2 die, 3 eat,
		// 4 fall, 5 game over, 6 jump, 9 snake, 10 start.
		mSoundManager.addSound(1, R.raw.clear);
		mSoundManager.addSound(2, R.raw.die);
		mSoundManager.addSound(3, R.raw.eat);
		mSoundManager.addSound(4, R.raw.fall);
		mSoundManager.addSound(5, R.raw.gameover);
		mSoundManager.addSound(6, R.raw.jump);
		mSoundManager.addSound(7, R.raw.move);
		mSoundManager.addSound(8, R.raw.nosnd);
		mSoundManager.addSound(9, R.raw.snake);
		mSoundManager.addSound(10, R.raw.start);
		mSoundManager.addSound(11, R.raw.title);

		// Must come after load_image, because it copies references to bitmaps that load_image has
		// just decoded.
		m_currEventButton = m_eventButton;
		m_currJump = m_jumpBtn1;
	}

	/**
	 * 사용할 이미지 로드
	 */
	public void load_image() {
		// The array sizes fix how many animation frames each pose has: 2 front, 4 left or right, 2
		// climbing, 8 falling, 2 dying. The walk, jump and fall code indexes into these arrays.
		m_imgHero_Front = new Bitmap[2];
		m_imgHero_Left = new Bitmap[4];
		m_imgHero_Right = new Bitmap[4];
		m_imgHero_UpDn = new Bitmap[2];
		m_imgHero_Fall = new Bitmap[8];
		m_imgHero_Die = new Bitmap[2];
		m_imgFruits = new Bitmap[MAX_FRUIT_IMAGES];

		m_imgPin = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin);
		m_imgLadder = BitmapFactory.decodeResource(context.getResources(), R.drawable.ladder);
		m_imgBadak = BitmapFactory.decodeResource(context.getResources(), R.drawable.badak);

		m_eventButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.defaultbtn2);
		m_eventButtonLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_left2);
		m_eventButtonRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_right2);
		m_eventButtonDown = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_down2);
		m_eventButtonUp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_up2);
		m_jumpBtn1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.star2);
		m_jumpBtn2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_effect2);

		m_1stBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.newback4);

		m_imgHero_Front[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonfront1);
		m_imgHero_Front[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonfront2);
		m_imgHero_Left[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonleft1);
		m_imgHero_Left[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonleft2);
		m_imgHero_Left[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonleft3);
		m_imgHero_Left[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonleft4);
		m_imgHero_Right[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonright1);
		m_imgHero_Right[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonright2);
		m_imgHero_Right[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonright3);
		m_imgHero_Right[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonright4);
		m_imgHero_UpDn[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonupdn1);
		m_imgHero_UpDn[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonupdn2);
		m_imgHero_Die[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoondie1);
		m_imgHero_Die[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoondie2);
		m_imgHero_Fall[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonfall1);
		m_imgHero_Fall[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonfall2);
		m_imgHero_Fall[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonfall3);
		m_imgHero_Fall[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonfall4);
		m_imgHero_Fall[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonfall5);
		m_imgHero_Fall[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonfall6);
		m_imgHero_Fall[6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonfall7);
		m_imgHero_Fall[7] = BitmapFactory.decodeResource(context.getResources(), R.drawable.raccoonfall8);

		// Enemy images go into static arrays on Enemy, so every enemy instance draws from the same
		// bitmaps.
		Enemy.imgEnemy1_Left[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy1left1);
		Enemy.imgEnemy1_Left[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy1left2);
		Enemy.imgEnemy1_Right[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy1right1);
		Enemy.imgEnemy1_Right[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy1right2);

		Enemy.imgEnemy2_Left[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy2left1);
		Enemy.imgEnemy2_Left[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy2left2);
		Enemy.imgEnemy2_Right[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy2right1);
		Enemy.imgEnemy2_Right[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy2right2);

		Enemy.imgSnake_Left[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.snakeleft1);
		Enemy.imgSnake_Left[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.snakeleft2);
		Enemy.imgSnake_Right[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.snakeright1);
		Enemy.imgSnake_Right[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.snakeright2);

		m_imgQJar = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemytemp);

		m_imgFruits[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fruit1);
		m_imgFruits[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fruit2);
		m_imgFruits[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fruit3);
		m_imgFruits[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fruit4);
		m_imgFruits[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fruit5);
		m_imgFruits[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fruit6);
		m_imgFruits[6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fruit7);
		m_imgFruits[7] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fruit8);
		m_imgFruits[8] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fruit9);
		m_imgFruits[9] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fruit10);
		m_imgFruits[10] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fruit11);
		m_imgFruits[11] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fruit12);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		Log.d(TAG, "onSizeChanged ### w:" + w + " , h:" + h);
		// Stored for placing the control images and the centred messages; onDraw reads them on
		// every frame.
		GAME_WIDTH = w;
		GAME_HEIGHT = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The board is repainted first on each frame, and the state handlers then draw the hero
		// and messages on top. drawBackGround also sets m_imgFruit, which Game_OnPlay reads.
		drawBackGround(canvas);

		// On the first frame this enters GS_VISUAL_MOVE, so the switch below calls StartGame on
		// that same frame.
		if (!isInit) {
			isInit = true;
			m_nGameStatus = GS_VISUAL_MOVE;
			InitVisual(canvas);
		}

		switch (m_nGameStatus) {
		case GS_VISUAL_MOVE:
			Game_OnVisual_Move(canvas);
			break;
		case GS_VISUAL_DANCE:
			break;
		case GS_HISCORE:
			InitVisual(canvas);
			break;
		case GS_PLAYING:
			Game_OnPlay(canvas);

			// Post-increment moves the gauge on frames 0, 4, 8 and so on. Reaching 1240 takes 4960
			// playing frames, at least about 149 seconds with the 30 ms sleep.
			if (m_nFrameCount++ % 4 == 0) {
				m_nTimeGauge++;
				if (m_nTimeGauge >= 1240) {
					DieFall();
				}
			}
			break;
		case GS_FALLING:
			Game_OnFall(canvas);
			break;
		case GS_DELAY:
			// Post-decrement: a delay set to N runs N+1 frames before its action. Afterwards the
			// count stays at -1 unless the action resets it, as InitStage and ClearStage do.
			if (m_nFrameCount-- == 0) {
				// 지연이 끝난 뒤 수행할 동작
				switch (m_nGsAfterDelay) {
				case 1: /* 게임 시작 */
					StartGame(canvas);
					break;
				case GS_VISUAL_MOVE: /* 다음 스테이지 */
					// Blocks the UI thread for 4 s before the next stage is built, and the view is
					// not redrawn meanwhile.
					SystemClock.sleep(4000);
					InitStage(canvas);
					break;
				case 4: /* 스테이지 클리어 */
					ClearStage(canvas);
					break;
				case GS_HISCORE:
					ShowHiscore(canvas);
					break;
				case 6:
					InitVisual(canvas);
					break;
				case 9: /* 주인공이 죽은 뒤 */
					// A game starts with 3 spares. The first three deaths restart the stage,
					// leaving 2, 1 and 0 spares; the fourth death finds 0 and ends the game,
					// leaving -1.
					if (m_nHeroLeft-- == 0)
						GameOver(canvas);
					else
						InitStage(canvas);
					break;
				// An unrecognised follow-up code returns before the sleep and invalidate below, so
				// this frame schedules no further frame.
				default:
					return;
				}
			}
			break;
		case GS_SERVERFAIL:
			// Redraws every frame with no sleep, so the error text stays on screen.
			DrawCenterString(canvas, "Critical Server Error", 200);
			invalidate();
			return;
		default:
			return;
		}

		// The sleep runs on the UI thread and sets the frame pace; invalidate then requests the
		// next onDraw.
		try {
			Thread.sleep(30);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		invalidate();
	}

	private void drawBackGround(Canvas canvas) {
		// Paints everything except the hero and enemies: background, score labels, time bar, the
		// stage fruit row, floors, objects, spare lives, eaten fruit and both controls.
		Paint paint = new Paint();

		canvas.drawBitmap(m_1stBack, 0, 0, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		paint.setColor(Color.MAGENTA);
		paint.setTextSize(13);

		canvas.drawText("HIGH-SCORE:", AndroidRaccoonGame.START_X + 330 - 110, AndroidRaccoonGame.START_Y + 280, paint);
		canvas.drawText("SCORE:", AndroidRaccoonGame.START_X + 330 - 110, AndroidRaccoonGame.START_Y + 280 + 16, paint);
		canvas.drawText("CURRENT STAGE:", AndroidRaccoonGame.START_X, AndroidRaccoonGame.START_Y, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setTextSize(12);

		canvas.drawText(String.valueOf(AndroidRaccoonGame.m_nHiScore), AndroidRaccoonGame.START_X + 305, AndroidRaccoonGame.START_Y + 280, paint);
		canvas.drawText(String.valueOf(m_nCurScore), AndroidRaccoonGame.START_X + 305, AndroidRaccoonGame.START_Y + 280 + 16, paint);
		canvas.drawText(String.valueOf(AndroidRaccoonGame.m_nCurStage + 1), AndroidRaccoonGame.START_X + 105, AndroidRaccoonGame.START_Y, paint);

		paint.setColor(Color.BLUE);// 게이지 2
		// The bar shrinks from the left as m_nTimeGauge grows, always ending at START_X + 310.
		canvas.drawRect(AndroidRaccoonGame.START_X + (m_nTimeGauge / 4), AndroidRaccoonGame.START_Y + m_imgLadder.getHeight(), AndroidRaccoonGame.START_X + 310, AndroidRaccoonGame.START_Y
				+ (m_imgLadder.getHeight() * 2) - 3, paint);

		// Draws one fruit per stage reached, newest first, at most 14. At stage index 2 it draws
		// images 2, 1 and 0, then breaks because the counter was 0 before the decrement.
		int currStageFruit = AndroidRaccoonGame.m_nCurStage;

		for (int loop = 0; loop < 14; loop++) {
			canvas.drawBitmap(m_imgFruits[currStageFruit % MAX_FRUIT_IMAGES], AndroidRaccoonGame.START_X + (m_imgFruits[currStageFruit % MAX_FRUIT_IMAGES].getWidth() * loop) - 5, AndroidRaccoonGame.START_Y + m_imgLadder.getHeight()
					+ 5, paint);
			if (currStageFruit-- <= 0)
				break;
		}

		// 바닥
		for (int row = 0; row < 4; row++) {
			// Floors 0–3 are drawn 42 px apart from START_Y + 85, only where m_badak is nonzero.
			// Floor 4 is not drawn here, since InitStage always makes it solid.
			int addY = 42 * row;
			for (int x = 0; x < 28; x++) {
				if (m_badak[row][x] == 0)
					continue;
				canvas.drawBitmap(m_imgBadak, AndroidRaccoonGame.START_X + (m_imgBadak.getWidth() * x), AndroidRaccoonGame.START_Y + addY + 85, paint);
			}
		}

		// The same fruit image serves every fruit of a stage, chosen by stage index modulo 12.
		m_imgFruit = m_imgFruits[AndroidRaccoonGame.m_nCurStage % MAX_FRUIT_IMAGES];

		// 과일과 else
		for (int row = 0; row < 5; row++) {
			// Each object row sits two fruit-heights below the previous one. With a 21-pixel fruit
			// image, row 0 is at 42 and row 4 at 210.
			int tileY = (m_imgFruit.getHeight() * 2) * row + (m_imgFruit.getHeight() * 2);

			Log.d(TAG, "" + row + "tileY:" + tileY);

			System.out.println();

			for (int x = 0; x < 28; x++) {
				// Object columns here are as wide as the ladder image is tall; Game_OnPlay divides
				// by the same height to find the cell under the hero.
				int ox = x * m_imgLadder.getHeight();
				switch (m_object[row][x]) {
				case (OBJID_LADDER):/* 사다리 */
					// A ladder is drawn as 5 stacked segments starting one fruit-height above the
					// row; tileY is then restored for the rest of the row.
					tileY -= m_imgFruit.getHeight();
					for (int y = 0; y < 5; y++) {
						canvas.drawBitmap(m_imgLadder, AndroidRaccoonGame.START_X + ox, AndroidRaccoonGame.START_Y + tileY + 10, paint);
						tileY += m_imgLadder.getHeight();
					}
					tileY = (m_imgFruit.getHeight() * 2) * row + (m_imgFruit.getHeight() * 2);
					break;
				case (OBJID_PIN):
					canvas.drawBitmap(m_imgPin, AndroidRaccoonGame.START_X + ox, AndroidRaccoonGame.START_Y + tileY + (m_imgPin.getHeight() * 2) + 10, paint);
					break;
				case (OBJID_FRUIT):
					canvas.drawBitmap(m_imgFruit, AndroidRaccoonGame.START_X + ox, AndroidRaccoonGame.START_Y + tileY + (m_imgFruit.getHeight() / 2) + 12, paint);
					break;
				case (OBJID_QJAR):
				// Snake jars share the jar image, so the two look the same until one is eaten.
				case (OBJID_SNAKE):
					canvas.drawBitmap(m_imgQJar, AndroidRaccoonGame.START_X + ox, AndroidRaccoonGame.START_Y + tileY + (m_imgQJar.getHeight() / 2) + 12, paint);
					break;
				}
			}
		}

		// 잔여 라쿤수 그리기
		for (int i = 0; i < m_nHeroLeft; i++)
			canvas.drawBitmap(m_imgHero_Front[0], AndroidRaccoonGame.START_X + (m_imgHero_Front[0].getWidth() * i), AndroidRaccoonGame.START_Y + 263, paint);

		// 얻은 과일 갯수 표시
		for (int j = 0; j < m_nFruitEaten; j++)
			canvas.drawBitmap(m_imgFruit, AndroidRaccoonGame.START_X + 322, AndroidRaccoonGame.START_Y + 196 - (m_imgFruit.getHeight() * j), new Paint());

		// 이동 버튼
		EVENT_BTN_X = 0;
		// The pad sits at the left edge 60 px above the bottom, and the jump star at the right
		// edge 90 px above the bottom; onTouchEvent uses these origins.
		EVENT_BTN_Y = GAME_HEIGHT - m_currEventButton.getHeight() - 60;
		canvas.drawBitmap(m_currEventButton, EVENT_BTN_X, EVENT_BTN_Y, new Paint());

		// 점프 버튼
		JUMP_BTN_X = GAME_WIDTH - m_currJump.getWidth();
		JUMP_BTN_Y = GAME_HEIGHT - m_currJump.getHeight() - 90;
		canvas.drawBitmap(m_currJump, JUMP_BTN_X, JUMP_BTN_Y, new Paint());
	}

	private void StartGame(Canvas canvas) {
		// Resets lives and score, then starts at stage 0 or at the stage given by the launching
		// intent's SAVEGAME extra. Integer.parseInt throws NumberFormatException if that extra is
		// not a number.
		requestFocus();
		m_nHeroLeft = 3;
		AndroidRaccoonGame.m_nCurStage = 0;

		// Casts the view's context to Activity, so the view must be created by an Activity.
		String saveStage = ((Activity) context).getIntent().getStringExtra("SAVEGAME");
		Log.d(TAG, "##################       saveStage:" + saveStage);

		if (saveStage != null && saveStage.length() > 0) {
			AndroidRaccoonGame.m_nCurStage = Integer.parseInt(saveStage);
		}

		m_nCurScore = 0;
		InitStage(canvas);

		if (AndroidRaccoonGame.isSoundOn) {
			mSoundManager.playSound(10);
		}
	}

	private void InitStage(Canvas canvas) {

		// Layouts wrap after 15 stages. Index 15 replays layout 0, while the fruit image becomes
		// 15 % 12 = 3.
		int currentLevel = (AndroidRaccoonGame.m_nCurStage % MAX_STAGES);

		/* 스테이지 데이터에서 바닥과 객체 배치를 복사한다 */
		byte stageData[] = m_stage[currentLevel];
		// Record layout: four 28-byte floor rows, then five 28-byte object rows. m_object rows are
		// overwritten here, which restores eaten fruit whenever a stage restarts after a death.
		System.arraycopy(stageData, 0, m_badak[0], 0, 28);
		System.arraycopy(stageData, 28, m_badak[1], 0, 28);
		System.arraycopy(stageData, 56, m_badak[2], 0, 28);
		System.arraycopy(stageData, 84, m_badak[3], 0, 28);
		System.arraycopy(stageData, 112, m_object[0], 0, 28);
		System.arraycopy(stageData, 140, m_object[1], 0, 28);
		System.arraycopy(stageData, 168, m_object[2], 0, 28);
		System.arraycopy(stageData, 196, m_object[3], 0, 28);
		System.arraycopy(stageData, 224, m_object[4], 0, 28);
		// The bottom floor is always solid, whatever the record says.
		for (int x = 0; x < 28; x++)
			m_badak[4][x] = 1;
		m_numEnemies = 0;
		m_nClearFruitCount = 0;
		for (int layer = 0; layer < 5; layer++) {
			// Clears the whole floor before marking it, because traps are only ever added below.
			for (int loop = 0; loop < (11 * 48); loop++)
				m_trap[layer][loop] = 0;
			for (int x = 0; x < 28; x++) {
				// In the trap grid each cell is 11 px wide, so cell x starts at pixel 11·x.
				int ox = x * 11; /* 칸의 x좌표 */
				switch (m_object[layer][x]) {
				case 0:
				default:
					break;
				case (OBJID_LADDER):/* 사다리 */
					// A ladder in row layer marks columns ox-4 to ox+17 (22 pixels) on two floors.
					// The floor above (layer-1) gets 12 and this floor gets 11. eventDown looks for
					// 12 and eventUp looks for 11, so these values are what let the hero climb. A
					// ladder in row 0 would index row -1.
					for (int loop = ox - 4; loop < ox + 18; loop++)
						if (loop >= 0) {
							m_trap[layer - 1][loop] = 12;
							m_trap[layer][loop] = 11;
						}
					break;
				case (OBJID_PIN):
					// A pin makes 16 pixels deadly, overlapping the next cell's first 5.
					for (int px = ox; px < ox + 16; px++)
						m_trap[layer][px] = 1;
					break;
				// Falls through on purpose: a fruit is counted for the clear check and, like a
				// jar, gets its second cell marked 99.
				case (OBJID_FRUIT): /* 과일 */
					m_nClearFruitCount++;
				case (OBJID_QJAR):
					m_object[layer][x + 1] = 99;
					break;

				case (OBJID_ENEMY1): /* 개 */
				case (OBJID_ENEMY2):/* 개 */
					// Enemies start at their cell and are taken off the grid. At most 8 fit in
					// m_enemies, and snakes spawned by EatItem share that array.
					m_enemies[m_numEnemies++] = new Enemy12(x, layer, m_object[layer][x]);
					m_object[layer][x] = 0;
					m_object[layer][x + 1] = 0;
					break;
				}

				// 바닥이 없는 곳은 떨어지는 함정으로 표시
				if (layer < 4 && m_badak[layer][x] == 0) {
					// Runs after the object switch, so a hole overwrites any ladder or pin marks
					// in the same 16 pixels.
					for (int px = ox; px < ox + 16; px++) {
						m_trap[layer][px] = 2;
					}
				}
			}
		}
		m_nStageClearTime = 0; /*
								 * 스테이지 클리어에 걸린 시간 합계
								 */
		m_nTimeGauge = 0; /* 시간 게이지의 크기 */
		m_nFruitEaten = 0; /* 현재 단계에서 먹은 과일 수 */
		m_nEraseTimeout = 0; /*
														 * 먹은 과일로 얻은 점수가 표시되는 타이머
														 */
		m_nScoreMult = 1; /*
													 * 과일을 먹을 때마다 증가하는 점수 배수
													 */
		m_nGameStatus = GS_PLAYING; /* 현재 상태 */
		m_nFrameCount = 0; /*
										 * 타이머 루틴이 호출된 횟수 카운터
										 */
		m_nJumpProgress = 0;
		m_nHeroAniPair = 0;
		// The hero starts at x 323, past this limit of 320, so the first playing frame clamps x to
		// 320.
		m_xHeroMoveLimit = 320; /*
												 * 주인공이 좌우로 걸을때 제한되는 최우측 좌표
												 */
		m_nCurFloor = 4;
		m_xHero = 323; /*
							 * 주인공의 x좌표
							 */
		m_yHero = 230;/*
						 * 주인공의 y좌표
						 */

		m_imgHeroCurDir = m_imgHero_Front;
		m_bKeySpace = false;
		m_bKeyRight = false;
		m_bKeyLeft = false;
		m_bKeyUp = false;
		m_bKeyDown = false;
		m_bOnVertMove = false;
	}

	private void DrawCenterString(Canvas canvas, String mesg, int y) {
		// Draws large red text starting 100 px left of the view's middle, y pixels below START_Y.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setTextSize(40);
		canvas.drawText(mesg, GAME_WIDTH / 2 - 100, AndroidRaccoonGame.START_Y + y, paint);
	}

	private void ClearStage(Canvas canvas) {
		if (AndroidRaccoonGame.isSoundOn) {
			mSoundManager.playSound(1);
		}

		int bonus = 0;
		// Adds this stage's gauge to the running total, which InitStage then resets.
		m_nStageClearTime += m_nTimeGauge;

		// Increments first, so clearing stage index 0 shows "Stage 1 Clear !!!", the one-based
		// number of the stage just finished.
		AndroidRaccoonGame.m_nCurStage++;

		DrawCenterString(canvas, "Stage " + AndroidRaccoonGame.m_nCurStage + " Clear !!!", 100);

		// Less time used earns a bigger bonus; a gauge of 600, for example, falls in the third
		// band and adds 100.
		if (m_nTimeGauge < 192) {
			bonus = 500;
		} else if (m_nTimeGauge < 592) {
			bonus = 300;
		} else if (m_nTimeGauge < 992) {
			bonus = 100;
		} else if (m_nTimeGauge < 1312) {
			bonus = 50;
		} else if (m_nTimeGauge < 1600) {
			bonus = 30;
		} else {
			bonus = 10;
		}

		m_nCurScore += bonus;
		if (m_nCurScore > AndroidRaccoonGame.m_nHiScore)
			AndroidRaccoonGame.m_nHiScore = m_nCurScore;

		// 100-frame pause (101 frames by the GS_DELAY count), then the 4 s sleep and InitStage for
		// the new stage index.
		m_nGameStatus = GS_DELAY;
		m_nFrameCount = 100;
		m_nGsAfterDelay = GS_VISUAL_MOVE;
	}

	/* 게임 오버 메세지를 출력하고 상태를 GS_DELAY로 변경한다 */
	private void GameOver(Canvas canvas) {
		// Shows the dialog while the 80-frame delay runs. A button press can change m_nGameStatus
		// before or after the delay reaches ShowHiscore.
		DrawCenterString(canvas, "Game Over", 200);
		if (AndroidRaccoonGame.isSoundOn) {
			mSoundManager.playSound(5);
		}
		m_nGameStatus = GS_DELAY;
		m_nFrameCount = 80;
		m_nGsAfterDelay = GS_HISCORE;

		openDialog(true);
	}

	/*
	 * Game Over가 되어 상태가 GS_DELAY로 변경된 후 지연이 끝나면 이
	 * 함수가 호출되도록 처리되어 있다
	 */
	private void ShowHiscore(Canvas canvas) {
		// GS_HISCORE calls InitVisual every frame, which keeps the frame count at 0, so play stays
		// paused until a dialog button changes the state.
		DrawCenterString(canvas, "High Scores", 50);
		m_nFrameCount = 0;
		m_nGameStatus = GS_HISCORE;
	}

	private void InitVisual(Canvas canvas) {
		requestFocus();
		m_nFrameCount = 0;
	}

	/*
	 * 주인공이 못에 걸렸을때 죽는 그림을 출력하고 지연 상태로 바꾼다
	 */
	private void DieUpset(Canvas canvas) {
		Paint paint = new Paint();
		Bitmap img = m_imgHero_Die[0];
		// Facing left uses the first death image; facing front or right uses the second.
		if (m_imgHeroCurDir != m_imgHero_Left)
			img = m_imgHero_Die[1];
		canvas.drawBitmap(img, AndroidRaccoonGame.START_X + m_xHero, AndroidRaccoonGame.START_Y + m_yHero, paint);
		if (AndroidRaccoonGame.isSoundOn) {
			mSoundManager.playSound(2);
		}
		// Uses the same 24-frame delay and follow-up code 9 as a finished fall, so both deaths
		// cost a life the same way.
		m_nGameStatus = GS_DELAY;
		m_nFrameCount = 24;
		m_nGsAfterDelay = 9;
	}

	private void DieFall() {
		// Clears the direction flags through eventCenter, so input held before the fall does not
		// carry into the restarted stage.
		m_nGameStatus = GS_FALLING;
		m_imgHeroCurDir = m_imgHero_Fall;
		m_nHeroAniPair = 0;
		if (AndroidRaccoonGame.isSoundOn) {
			mSoundManager.playSound(4);
		}
		eventCenter();
	}

	private void EraseLastScore() {
		m_nEraseTimeout = 0;
	}

	// 과일이나 항아리를 먹었을때 처리 서브 루틴
	private void EatItem(int x, int floor, Canvas canvas) {
		// Stays 0 for snakes, which stops the scoring and clear steps at the end.
		int score = 0;
		if (m_nEraseTimeout > 0)
			EraseLastScore();
		// A hit on the right half of a two-cell item is moved back to its left cell, so both cells
		// are cleared below.
		if (m_object[floor][x] == 99)
			x--;
		switch (m_object[floor][x]) {
		case (OBJID_FRUIT): /* 과일 */
			m_nFruitEaten++;
		case (OBJID_QJAR):
			// The award is the multiplier before it grows: eating three items in a stage scores 1
			// + 2 + 3 = 6. InitStage resets the multiplier to 1.
			score = m_nScoreMult;
			m_nScoreMult++;
			break;

		case (OBJID_SNAKE):
			if (AndroidRaccoonGame.isSoundOn) {
				mSoundManager.playSound(9);
			}
			// Eating a snake jar releases a Snake at that cell; it then moves and collides like
			// any other enemy.
			m_enemies[m_numEnemies++] = new Snake(x, floor);
			break;

		default:
			System.out.println("EatItem(no case)\n");
			return;
		}

		m_object[floor][x] = 0;
		m_object[floor][x + 1] = 0;

		// Only fruit or jars set score. A snake leaves it at 0, so no score is added and no clear
		// check is made.
		if (score > 0) {
			if (AndroidRaccoonGame.isSoundOn) {
				mSoundManager.playSound(3);
			}
			m_nEraseTimeout = 30;
			// Uses >=, so the check also passes when the stage had no fruit and a jar is eaten.
			if (m_nFruitEaten >= m_nClearFruitCount) {
				// Enemies get one more move before the 12-frame pause that leads to ClearStage.
				for (int j = 0; j < m_numEnemies; j++)
					m_enemies[j].move(canvas);
				m_nGameStatus = GS_DELAY;
				m_nFrameCount = 12;
				m_nGsAfterDelay = 4;
			}
			canvas.drawText(String.valueOf(m_nCurScore), AndroidRaccoonGame.START_X + 305, AndroidRaccoonGame.START_Y + 280 + 16, new Paint());
			// Adds the award after drawing the old value and raises the shared high score if it is
			// passed; drawBackGround shows both values on the next frame.
			m_nCurScore += score;
			if (m_nCurScore > AndroidRaccoonGame.m_nHiScore) {
				canvas.drawText(String.valueOf(AndroidRaccoonGame.m_nHiScore), AndroidRaccoonGame.START_X + 305, AndroidRaccoonGame.START_Y + 280, new Paint());
				AndroidRaccoonGame.m_nHiScore = m_nCurScore;
				canvas.drawText(String.valueOf(AndroidRaccoonGame.m_nHiScore), AndroidRaccoonGame.START_X + 305, AndroidRaccoonGame.START_Y + 280, new Paint());
			}
			canvas.drawText(String.valueOf(m_nCurScore), AndroidRaccoonGame.START_X + 305, AndroidRaccoonGame.START_Y + 280 + 16, new Paint());
		}
	}

	private void Game_OnVisual_Move(Canvas canvas) {
		StartGame(canvas);
	}

	private void Game_OnFall(Canvas canvas) {
		Paint paint = new Paint();
		// Drops 2 px per frame until y 336. From the bottom floor's y of 230 this takes 53 frames.
		m_yHero += 2;
		if (m_yHero >= 336) {
			if (AndroidRaccoonGame.isSoundOn) {
				mSoundManager.playSound(2);
			}
			m_nGameStatus = GS_DELAY;
			m_nFrameCount = 24;
			m_nGsAfterDelay = 9;
			canvas.drawBitmap(m_imgHero_Die[0], AndroidRaccoonGame.START_X + m_xHero, AndroidRaccoonGame.START_Y + 336, paint);
		} else {
			// Cycles through the first six fall frames.
			if (m_nHeroAniPair >= 6) {
				m_nHeroAniPair = 0;
			}

			try {
				if (m_nHeroAniPair < m_imgHeroCurDir.length) {
					canvas.drawBitmap(m_imgHeroCurDir[m_nHeroAniPair++], AndroidRaccoonGame.START_X + m_xHero, AndroidRaccoonGame.START_Y + m_yHero, paint);
				}
			} catch (Exception e) {
				Log.d(TAG, "##########3 exception 11", e);
			}
		}
	}

	/*
	 * 실재로 게임이 진행되고 있을때만 이 함수가 호출된다. 따라서, 여러가지 게임 관련 동작을 처리함. 키보드 처리, 적과의 충돌 처리 등
	 */
	private void Game_OnPlay(Canvas canvas) {
		int distance = 0;
		Paint paint = new Paint();
		// Skips enemies whose move returns true. Otherwise a gap under 24 px in x and, on a
		// ladder, under 24 px in y (or the same floor when off a ladder) kills the hero; the hero
		// is not drawn this frame.
		for (int j = 0; j < m_numEnemies; j++) {
			if (m_enemies[j].move(canvas))
				continue;
			distance = m_enemies[j].x - (AndroidRaccoonGame.START_X + m_xHero);
			if (distance <= -24 || distance >= 24)
				continue;
			if (m_bOnVertMove) {
				distance = m_enemies[j].y - m_yHero - AndroidRaccoonGame.START_Y;
				if (distance <= -24 || distance >= 24)
					continue;
			} else if (m_nCurFloor != m_enemies[j].f)
				continue;
			DieFall();
			return;
		}

		Bitmap img;

		// On a ladder, the flags pick the direction, and the limits set when the climb started
		// stop it, two climbing-image widths from the start.
		if (m_bOnVertMove) {
			if (m_bKeyUp) {
				if (m_yHero <= m_yHeroMoveUpLim) {
					m_yHero = m_yHeroMoveUpLim;
					m_imgHeroCurDir = m_imgHero_Front;
					m_bOnVertMove = false;
					// Floor from height. With a 21-pixel fruit image, y 230 gives 230 / 42 − 1 =
					// 4, and 188 gives 3. The right limit is 354 on the bottom floor and 290
					// elsewhere.
					m_nCurFloor = m_yHero / (m_imgFruit.getHeight() * 2) - 1;
					m_xHeroMoveLimit = m_nCurFloor == 4 ? 354 : 290;
				} else {
					m_yHero -= SPEED_GAP;
					m_nHeroAniPair = (m_nHeroAniPair != 0 ? 0 : 1);
				}
			}
			if (m_bKeyDown) {
				if (m_yHero >= m_yHeroMoveDnLim) {
					m_yHero = m_yHeroMoveDnLim;
					m_imgHeroCurDir = m_imgHero_Front;
					m_bOnVertMove = false;
					m_nCurFloor = m_yHero / (m_imgFruit.getHeight() * 2) - 1;
					m_xHeroMoveLimit = m_nCurFloor == 4 ? 354 : 290;
				} else {
					m_yHero += SPEED_GAP;
					m_nHeroAniPair = (m_nHeroAniPair != 0 ? 0 : 1);
				}
			}
			img = m_imgHeroCurDir[m_nHeroAniPair];
		} else {
			// Each frame applies one table step: y minus the rise, x plus the sideways move. The
			// 99 sentinel ends the jump and restores the jump button image.
			if (m_nJumpProgress > 0) {
				m_nHeroAniPair = m_tblJumpImg[m_nJumpProgress];
				int stepY = m_tblJumpY[m_nJumpProgress];
				if (stepY == 99) {
					m_nJumpProgress = 0;
					m_nHeroAniPair = 0;
					m_currJump = m_jumpBtn1;
				} else {
					m_yHero -= stepY;
					m_xHero += m_tblJumpX[m_nJumpProgress++];
				}
			}
			if (m_nJumpProgress == 0) {
				// Traps, pins and pickups are only checked while the hero is on the ground. The
				// foot pixel is x+18, or x+6 when facing left.
				int checkX = m_xHero + 18; /* 주인공의 발위치 */
				if (m_imgHeroCurDir == m_imgHero_Left)
					checkX = m_xHero + 6;
				// A hole makes the hero fall. A pin kills on the spot and returns before the hero
				// is drawn, leaving DieUpset's image on screen.
				if (m_trap[m_nCurFloor][checkX] == 2)
					DieFall();
				else {
					if (m_trap[m_nCurFloor][checkX] == 1) {
						DieUpset(canvas);
						return;
					}
					// Pickups are tested only for foot positions left of 297. Any nonzero cell,
					// ladders and pins included, goes to EatItem, whose default case ignores them.
					if (checkX < 297) {
						int col = checkX / m_imgLadder.getHeight();
						if (m_object[m_nCurFloor][col] != 0)
							EatItem(col, m_nCurFloor, canvas);
					}
					if (m_bKeyLeft) {
						m_xHero -= SPEED_GAP;
						m_nHeroAniPair = (m_nHeroAniPair != 0 ? 0 : 1);
					}
					if (m_bKeyRight) {
						m_xHero += SPEED_GAP;
						m_nHeroAniPair = (m_nHeroAniPair != 0 ? 0 : 1);
					}
				}
			}
			img = m_imgHeroCurDir[m_nHeroAniPair];
			// Clamps after moving, so a jump or walk past either edge stops at 0 or
			// m_xHeroMoveLimit.
			if (m_xHero < 0) /* 이동이 허락된 최좌측 위치 */
				m_xHero = 0;
			if (m_xHero > m_xHeroMoveLimit) /* 이동이 허락된 최우측 위치 */
				m_xHero = m_xHeroMoveLimit;
		}
		canvas.drawBitmap(img, AndroidRaccoonGame.START_X + m_xHero, AndroidRaccoonGame.START_Y + m_yHero, paint);
		// Counts down every frame and resets to 0 when it hits 0; it only matters while it is
		// above 0.
		if (--m_nEraseTimeout == 0)
			EraseLastScore();
	}

	private void openDialog(boolean isGameOver) {
		if (isGameOver) {
			new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle("GAME OVER").setPositiveButton("NewGame", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// new게임 시작: 이어하기(SAVEGAME) 단계가 아닌 처음부터
					((Activity) context).getIntent().removeExtra("SAVEGAME");
					// With SAVEGAME removed, the next onDraw sees GS_VISUAL_MOVE and StartGame
					// begins at stage 0.
					m_nGameStatus = GS_VISUAL_MOVE;
				}
			}).setNeutralButton("Continue Game", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Writes the high score and stage index as "score,stage" (for example "120,3")
					// to a fixed file on external storage, then opens LoseDialog.
					boolean isMkDir = UtilFile.mkDir(new File("/sdcard/raccoongame/"));
					Log.d(GameView.TAG, "######### hiScoreStr scores isMkDir:" + isMkDir);
					try {
						String writeData = AndroidRaccoonGame.m_nHiScore + "," + AndroidRaccoonGame.m_nCurStage;

						Log.d(GameView.TAG, "######### hiScoreStr writeData:" + writeData);

						UtilFile.write(new File("/sdcard/raccoongame/hiscore.txt"), writeData.getBytes());

					} catch (Exception e) {
						e.printStackTrace();
						Log.d(GameView.TAG, "######### hiScoreStr scores write error:" + e);
					}

					LoseDialog loseDialog = new LoseDialog(context);
					loseDialog.show();
				}
			}).setNegativeButton("Game Menu", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Starts GameMenuActivity on top; this view's activity is not finished here.
					Intent menuIntent = new Intent(context, GameMenuActivity.class);
					context.startActivity(menuIntent);
				}
			}).create().show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		// Outside active play every key is consumed and ignored, so menus and delays cannot be
		// disturbed by key presses.
		if (m_nGameStatus != GS_PLAYING)
			return true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
			eventDown();
			break;

		case KeyEvent.KEYCODE_DPAD_UP:
			eventUp();
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			eventLeft();
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			eventRight();
			break;

		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_SPACE:
			Log.d(TAG, "######## JUMP m_bOnVertMove:" + m_bOnVertMove);
			Log.d(TAG, "######## JUMP m_nJumpProgress:" + m_nJumpProgress);
			Log.d(TAG, "######## JUMP m_bKeySpace:" + m_bKeySpace);
			eventJump();
			break;

		case KeyEvent.KEYCODE_ENTER:
			eventCenter();
			break;
			
		// V stops walking but leaves the climb flags alone.
		case KeyEvent.KEYCODE_V:
			m_bKeyLeft = false;
			m_bKeyRight = false;
			break;

		default:
			break;
		}

		// Returns whatever the View default handling returns for the key.
		return super.onKeyDown(keyCode, msg);
	}

	private void eventJump() {
		// No jump while climbing or already jumping.
		if (m_bOnVertMove || m_nJumpProgress != 0 || m_bKeySpace)
			return;

		if (AndroidRaccoonGame.isSoundOn) {
			mSoundManager.playSound(6);
		}

		m_nJumpProgress = 1;
		m_currJump = m_jumpBtn2;

		// Walking picks the long jump in the facing direction; standing still picks the front jump
		// when facing front and a short jump otherwise.
		if (m_bKeyLeft || m_bKeyRight) {
			m_tblJumpImg = m_tblLongJumpImg;
			m_tblJumpY = m_tblLongJumpY;
			m_tblJumpX = (m_imgHeroCurDir != m_imgHero_Left ? m_tblLongJumpRight : m_tblLongJumpLeft);
		} else if (m_imgHeroCurDir == m_imgHero_Front) {
			m_tblJumpX = m_tblFrontJumpX;
			m_tblJumpY = m_tblFrontJumpY;
			m_tblJumpImg = m_tblFrontJumpImg;
		} else {
			m_tblJumpImg = m_tblShortJumpImg;
			m_tblJumpY = m_tblShortJumpY;
			m_tblJumpX = (m_imgHeroCurDir != m_imgHero_Left ? m_tblShortJumpRight : m_tblShortJumpLeft);
		}
	}

	private void eventCenter() {
		// Stops all movement and shows the unpressed pad; used for the Enter key, for touches
		// outside every control and for lifting a finger outside the jump area.
		m_currEventButton = m_eventButton;
		m_bKeyLeft = false;
		m_bKeyRight = false;
		m_bKeyUp = false;
		m_bKeyDown = false;
	}

	private void eventUp() {
		// No climbing in mid-air.
		if (m_nJumpProgress != 0)
			return;
		m_bKeyUp = true;
		m_bKeyDown = false;
		m_currEventButton = m_eventButtonUp;

		// Off a ladder, a climb starts only when the pixel at x+11 on this floor is marked 11. On
		// a ladder, the flags set above just reverse direction within the existing limits.
		if (m_bOnVertMove || m_trap[m_nCurFloor][m_xHero + 11] != 11)
			return;

		m_bKeyLeft = false;
		m_bKeyRight = false;
		// The hero may climb up by twice the climbing image width from here, or back down to this
		// spot.
		m_yHeroMoveUpLim = m_yHero - (m_imgHero_UpDn[0].getWidth() * 2);
		m_yHeroMoveDnLim = m_yHero;
		m_imgHeroCurDir = m_imgHero_UpDn;
		m_bOnVertMove = true;
	}

	private void eventDown() {
		if (m_nJumpProgress != 0)
			return;

		m_bKeyDown = true;
		m_bKeyUp = false;
		m_currEventButton = m_eventButtonDown;

		// Needs the 12 mark, which is set on the floor above a ladder's row.
		if (m_bOnVertMove || m_trap[m_nCurFloor][m_xHero + 11] != 12)
			return;

		m_bKeyLeft = false;
		m_bKeyRight = false;
		m_yHeroMoveUpLim = m_yHero;
		m_yHeroMoveDnLim = m_yHero + (m_imgHero_UpDn[0].getWidth() * 2);
		m_imgHeroCurDir = m_imgHero_UpDn;
		m_bOnVertMove = true;
	}

	private void eventRight() {
		if (m_bOnVertMove)
			return;

		// In the air the hero cannot turn; holding the key only sets the walk flag when already
		// facing right.
		if (m_nJumpProgress != 0) {
			if (m_imgHeroCurDir == m_imgHero_Right) {
				m_bKeyRight = true;
				m_currEventButton = m_eventButtonRight;
			}
		} else if (!m_bKeyRight) {
			m_bKeyLeft = false;
			m_bKeyRight = true;
			m_currEventButton = m_eventButtonRight;

			// Turning from left to right shifts x back 6 px, and eventLeft shifts it forward 6, so
			// a left-right-left turn ends where it began.
			if (m_imgHeroCurDir == m_imgHero_Left)
				m_xHero -= 6;
			m_imgHeroCurDir = m_imgHero_Right;
		}
	}

	private void eventLeft() {
		if (m_bOnVertMove)
			return;

		if (m_nJumpProgress != 0) {
			if (m_imgHeroCurDir == m_imgHero_Left) {
				m_bKeyLeft = true;
				m_currEventButton = m_eventButtonLeft;
			}
		} else if (!m_bKeyLeft) {
			m_bKeyLeft = true;
			m_currEventButton = m_eventButtonLeft;
			m_bKeyRight = false;

			if (m_imgHeroCurDir == m_imgHero_Right)
				m_xHero += 6;
			m_imgHeroCurDir = m_imgHero_Left;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		float x = ev.getX();
		float y = ev.getY();

		// With a second finger down, only that finger is read, and it can only jump, so a player
		// can hold a direction and jump at once.
		if (ev.getPointerCount() > 1) {
			x = ev.getX(1);
			y = ev.getY(1);

			switch (ev.getAction()) {

			case MotionEvent.ACTION_POINTER_2_DOWN:
				Log.d(TAG, "onTouchEvent MULTI TOUCH DOWN  x:" + x + " , y:" + y);

				// jump
				if (x >= JUMP_BTN_X - 100 && x < JUMP_BTN_X + m_currJump.getWidth() + 100 && y >= JUMP_BTN_Y - 100 && y < JUMP_BTN_Y + m_currJump.getHeight() + 100) {
					Log.d(TAG, "multi touch jump");
					eventJump();
				}
				break;
			}

		} else {

			switch (ev.getAction()) {
			// The pad is split into thirds by height. In the middle third, the left half is left
			// and the right half is right; the top and bottom thirds on the left half of the
			// screen are up and down. For a 150×150 pad at y 400, left and right lie between y 450
			// and 499, up between 380 and 449, and down between 500 and 569. A tap at exactly x 75
			// matches neither left nor right.
			case MotionEvent.ACTION_DOWN:

				Log.d(TAG, "onTouchEvent DOWN  x:" + x + " , y:" + y);

				// left
				if (x >= EVENT_BTN_X - 20 && x < EVENT_BTN_X + m_currEventButton.getWidth() / 2 && y >= EVENT_BTN_Y + (m_currEventButton.getHeight() / 3)
						&& y < EVENT_BTN_Y + (m_currEventButton.getHeight() / 3) * 2) {

					Log.d(TAG, "touch left");
					eventLeft();
				}
				// right
				else if (x > EVENT_BTN_X + m_currEventButton.getWidth() / 2 && x < EVENT_BTN_X + m_currEventButton.getWidth() + 20 && y >= EVENT_BTN_Y + (m_currEventButton.getHeight() / 3)
						&& y < EVENT_BTN_Y + (m_currEventButton.getHeight() / 3) * 2) {

					Log.d(TAG, "touch right");
					eventRight();
				}
				// up
				else if (x < GAME_WIDTH / 2 && y >= EVENT_BTN_Y - 20 && y < EVENT_BTN_Y + (m_currEventButton.getHeight() / 3)) {

					Log.d(TAG, "touch up");
					eventUp();
				}
				// down
				else if (x < GAME_WIDTH / 2 && y >= EVENT_BTN_Y + (m_currEventButton.getHeight() / 3) * 2 && y < EVENT_BTN_Y + m_currEventButton.getHeight() + 20) {

					Log.d(TAG, "touch down");
					eventDown();
				}
				// jump
				else if (x >= JUMP_BTN_X - 100 && x < JUMP_BTN_X + m_currJump.getWidth() + 100 && y >= JUMP_BTN_Y - 100 && y < JUMP_BTN_Y + m_currJump.getHeight() + 100) {

					Log.d(TAG, "touch jump");
					eventJump();
				} else {
					Log.d(TAG, "touch center");
					eventCenter();
				}
				break;

			// Lifting off over the jump area keeps the walk flags, so a running jump continues;
			// lifting anywhere else stops the hero.
			case MotionEvent.ACTION_UP:
				Log.d(TAG, "onTouchEvent UP ### x:" + x + " ,y:" + y);
				// jump 버튼 위에서 뗀 경우는 그대로 둔다
				if (x >= JUMP_BTN_X - 100 && x < JUMP_BTN_X + m_currJump.getWidth() + 100 && y >= JUMP_BTN_Y - 100 && y < JUMP_BTN_Y + m_currJump.getHeight() + 100) {

				} else {
					eventCenter();
				}
				break;

			default:
				break;
			}
		}

		// Every touch is reported as handled.
		return true;
	}

}
