/*
 * Runs a single-screen platform game inside one Android View. onDraw acts as the game loop: it
 * repaints the board, steps the state machine held in m_nGameStatus, sleeps 30 ms and calls
 * invalidate() to schedule the next frame. init reads every stage layout once, and InitStage
 * unpacks the current one into three structures that Game_OnPlay reads every frame: the floor rows
 * m_badak, the object rows m_object and the per-pixel hazard map m_trap. Keys and touches never
 * move the hero directly; they set the m_bKey* flags, the facing image array and the jump tables,
 * and the next frame acts on them. Timed transitions pass through GS_DELAY, where m_nFrameCount
 * counts down and m_nGsAfterDelay picks the next step.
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
import android.graphics.Paint.Style;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

public class GameView extends View 
{
	public static String TAG = GameView.class.getSimpleName();
	
	// 게임 화면의 너비, 높이
	private int GAME_WIDTH;	// 폰마다 해상도가 달라서 게임 화면 Canvas 의 너비를 저장한다.
	private int GAME_HEIGHT;// 폰마다 해상도가 달라서 게임 화면 Canvas 의 높이를 저장한다.
	
	// 이벤트 버튼 (왼,오,위,아래)
	private Bitmap m_eventButton;
	/**
	 * Directional variants of the pad image. The event methods swap m_currEventButton between
	 * these and m_eventButton, and the touch hit tests measure whichever one is current.
	 */
	private Bitmap m_eventButtonLeft;
	private Bitmap m_eventButtonRight;
	private Bitmap m_eventButtonUp;
	private Bitmap m_eventButtonDown;
	
	// 현재 사용할 이벤트버튼
	private Bitmap m_currEventButton;
	
	// 이벤트버튼 시작 X, Y위치
	private int EVENT_BTN_X;
	/**
	 * Recomputed on every drawBackGround call from GAME_HEIGHT and the current pad image, so
	 * onTouchEvent always tests against where the pad was last drawn; both stay 0 until the first
	 * frame.
	 */
	private int EVENT_BTN_Y;
	
	// 점프 버튼
	private Bitmap m_jumpBtn1;
	private Bitmap m_jumpBtn2;
	
	/**
	 * Shows m_jumpBtn2 from the start of a jump until the jump table reaches its 99 end marker,
	 * then m_jumpBtn1 again; its size also sets the size of the jump touch zone.
	 */
	private Bitmap m_currJump;

	// 점프 버튼 시작 X, Y위치
	private int JUMP_BTN_X;
	private int JUMP_BTN_Y;
	
	private boolean isInit;	// 처음에는 레이아웃이  fixed 로 설정하면 GAME_WIDTH, GAME_HEIGHT 가 0이다.
						// invalidate() 를 호출하면 다시 변경된 사이즈로 onDraw 가 호출이 된다.
						// 그래서 한번만 GameStart 를 호출하도록 하는 boolean변수가 필요하다.
	
	// 사운드 관리자
	private SoundManager mSoundManager;
	
	// 첫배경 이미지
	private Bitmap m_1stBack;
	
	private final int MAX_STAGES = 15;		// 총 레벨 (15개) 
	private final int MAX_FRUIT_IMAGES = 12;// 사용하는 과일 이미지 개수.
	private final int MAX_ENEMIES = 8;
	/**
	 * Codes stored in m_object cells. Fruits and jars span two cells: InitStage writes 99 into the
	 * right neighbour, and EatItem maps a hit on 99 back to the cell on its left.
	 */
	private final byte OBJID_LADDER = 1;
	private final byte OBJID_PIN = 2;
	private final byte OBJID_FRUIT = 10;
	private final byte OBJID_QJAR = 11;
	private final byte OBJID_SNAKE = 12;
	private final byte OBJID_ENEMY1 = 13;
	private final byte OBJID_ENEMY2 = 14;
	/**
	 * Values for m_nGameStatus; onKeyDown ignores keys in every state but GS_PLAYING. In GS_DELAY
	 * the next step is chosen by m_nGsAfterDelay, which also uses the plain values 1, 4, 6 and 9
	 * (see onDraw).
	 */
	private final int GS_DELAY = 2;
	private final int GS_VISUAL_MOVE = 3;
	private final int GS_VISUAL_DANCE = 4;
	private final int GS_HISCORE = 5;
	private final int GS_PLAYING = 10;
	private final int GS_FALLING = 11;
	private final int GS_SERVERFAIL = 99;
	
	// [층][0~28]
	private byte[][] m_badak;
	// [층][0~528]
	private byte[][] m_trap;
	
	// [층][0~28]
	private byte[][] m_object;
	
	// [스테이지][252]
	private byte[][] m_stage;
	/**
	 * Filled from index 0 upward; only the first m_numEnemies entries are live, and the array is
	 * not cleared between stages. Stage enemies plus snakes released by EatItem must stay within
	 * MAX_ENEMIES (8), or the next store throws ArrayIndexOutOfBoundsException.
	 */
	private Enemy[] m_enemies;
	/**
	 * Point at one of the fixed jump tables. eventJump chooses them and Game_OnPlay indexes them
	 * by m_nJumpProgress; every branch of eventJump sets all three together.
	 */
	private byte[] m_tblJumpX;
	private byte[] m_tblJumpY;
	private byte[] m_tblJumpImg;
	/**
	 * Built in init by negating the matching right-hand tables, so left and right jumps are mirror
	 * images.
	 */
	private byte[] m_tblLongJumpLeft;
	private byte[] m_tblShortJumpLeft;
	/**
	 * Also serves as the hero's facing. Code compares it by reference with m_imgHero_Left,
	 * m_imgHero_Right and m_imgHero_Front to pick foot offsets, jump tables and death images.
	 */
	private Bitmap[] m_imgHeroCurDir;
	private Bitmap[] m_imgHero_Front;
	private Bitmap[] m_imgHero_Left;
	private Bitmap[] m_imgHero_Right;
	private Bitmap[] m_imgHero_UpDn;
	private Bitmap[] m_imgHero_Die;
	private Bitmap[] m_imgHero_Fall;
	private Bitmap[] m_imgFruits;
	private Bitmap m_imgLadder;
	private Bitmap m_imgQJar;
	private Bitmap m_imgPin;
	/**
	 * Reassigned every frame in drawBackGround to the current stage's fruit image (stage modulo
	 * 12).
	 */
	private Bitmap m_imgFruit;
	private Bitmap m_imgBadak;
	
	/**
	 * Floor index from 0 (top) to 4 (ground), matching the first index of m_badak, m_object and
	 * m_trap. After a climb it is recomputed from the hero's y as (y >> 6) - 1: 336 gives 4 and
	 * 272 gives 3.
	 */
	private int m_nCurFloor;
	
	private int m_nCurScore;
	
	/**
	 * Spare lives. StartGame sets it to HERO_LEFT and onDraw's case 9 decrements it after each
	 * death; the game ends only when it is already 0.
	 */
	private int m_nHeroLeft;
	
	/**
	 * 0 while the hero is on the ground. Otherwise it is the index of the next jump-table entry:
	 * eventJump starts it at 1 and it returns to 0 when the Y table yields 99.
	 */
	private int m_nJumpProgress;
	
	/**
	 * Set to 30 when a pickup scores. Game_OnPlay decrements it each frame and calls
	 * EraseLastScore when it hits exactly 0; afterwards it keeps counting below zero until the
	 * next pickup.
	 */
	private int m_nEraseTimeout;
	
	private int m_nGameStatus;
	
	/**
	 * Points for the next fruit or jar. It is reset to 1 per stage and incremented on each pickup,
	 * so pickups score 1, 2, 3 and so on.
	 */
	private int m_nScoreMult;
	
	private int m_nFruitEaten;
	
	// 클리어에 필요한 과일 개수
	private int m_nClearFruitCount;
	
	/**
	 * Step onDraw performs when a GS_DELAY countdown ends: 1 StartGame, GS_VISUAL_MOVE next stage,
	 * 4 ClearStage, GS_HISCORE ShowHiscore, 6 InitVisual, 9 lose a life.
	 */
	private int m_nGsAfterDelay;
	/**
	 * Shared counter. In GS_DELAY it is the countdown; in GS_PLAYING it counts frames, and each
	 * multiple of 4 advances the time gauge.
	 */
	private int m_nFrameCount;
	/**
	 * Right-hand clamp for m_xHero: 480 on the ground floor, 416 on the upper floors.
	 */
	private int m_xHeroMoveLimit;
	/**
	 * Hero position in pixels, relative to AndroidRaccoonGame.START_X and START_Y. y changes by 4
	 * px per frame on ladders and by the jump tables while airborne.
	 */
	private int m_xHero;
	private int m_yHero;
	/**
	 * Counts up once per 4 playing frames, and 2240 triggers DieFall. The blue bar in
	 * drawBackGround shrinks by one pixel per 5 counts and reaches zero width at exactly 2240
	 * (2240 / 5 = 448).
	 */
	private int m_nTimeGauge;
	private int m_nStageClearTime;
	
	private int[] m_xVisHero;
	private int m_numEnemies;
	private boolean m_bKeySpace;
	private boolean m_bKeyRight;
	private boolean m_bKeyLeft;
	private boolean m_bKeyUp;
	private boolean m_bKeyDown;
	/**
	 * True while the hero is on a ladder. It blocks jumps and left/right input, and Game_OnPlay
	 * moves the hero vertically instead of reading the trap map.
	 */
	private boolean m_bOnVertMove;
	/**
	 * Index into m_imgHeroCurDir. Walking and climbing toggle it between 0 and 1, jumps set it
	 * from m_tblJumpImg, and falls cycle it from 0 to 5.
	 */
	private int m_nHeroAniPair;
	// 사다리 타고 위아래 가능한 위치
	private int m_yHeroMoveUpLim;
	private int m_yHeroMoveDnLim;
	// 점프 테이블 (이미지, Y이동, X이동)
	private final byte[] m_tblShortJumpImg = {0, 1, 2, 2, 2, 0, 3, 3, 3, 0, 0};
	/**
	 * Game_OnPlay treats the 99 that ends each Y table as the end of the jump before reading X, so
	 * every X table is one entry shorter. Y steps sum to zero (short: 4+3+2+1 up, 1+2+3+4 down),
	 * so a jump lands at its take-off height.
	 */
	private final byte[] m_tblShortJumpY = {0, 4, 3, 2, 1, 0, -1, -2, -3, -4, 99};
	private final byte[] m_tblShortJumpRight = {4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
	/**
	 * Image-table values index the facing's image array. Long and short jumps use 0 to 3 for the
	 * four left/right frames; the front table stays within 0 and 1 because m_imgHero_Front has two
	 * images.
	 */
	private final byte[] m_tblLongJumpImg = {0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 0, 0, 3, 3, 3, 3, 3, 3, 0, 0};
	private final byte[] m_tblLongJumpY = {0, 4, 4, 4, 4, 2, 1, 0, 0, 0, 0, 0, -1, -2, -2, -3, -3, -4, -4, 99};
	private final byte[] m_tblLongJumpRight = {5, 5, 5, 5, 4, 4, 4, 1, 1, 1, 2, 2, 3, 3, 4, 4, 4, 4, 4};
	private final byte[] m_tblFrontJumpImg = {0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 1};
	private final byte[] m_tblFrontJumpY = {0, 4, 4, 4, 3, 2, 1, 0, -1, -2, -3, -4, -4, -4, 99};
	private final byte[] m_tblFrontJumpX = {0, 0, 0, 0,  0, 0, 0, 0,  0, 0,  0,  0,  0,  0};
	
	private final int SPEED_GAP = 5;
	
	private static final int HERO_LEFT = 3;	// 주인공의 생명력
	
	/**
	 * Must be an Activity, because StartGame and the dialog buttons cast it to Activity to read or
	 * change its intent.
	 */
	private Context context;
	
	/**
	 * Each constructor stores context before calling init, because load_image decodes every bitmap
	 * through this field.
	 */
	public GameView(Context context) 
	{
		super(context);
		
		this.context = context;
		init(context);
	}
	
	public GameView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		this.context = context;
		init(context);
	}

	public GameView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		this.context = context;
		init(context);
	}
	
	/**
	 * 초기화
	 * @param context
	 */
	public void init(Context context)
	{
		Log.d(TAG, "init");
		
		// Focus lets onKeyDown receive D-pad and space keys; StartGame and InitVisual request it
		// again.
		setFocusable(true);
		
		// attribute 초기화
		m_enemies = new Enemy[MAX_ENEMIES];
		// Five floor rows of 28 columns. 28 columns × 16 px = 448 px, the play-field width used by
		// the time bar and by the item check in Game_OnPlay.
		m_badak = new byte[5][28];
		// Per-pixel hazard rows. 528 covers every index read; the largest is m_xHero + 22 = 502 at
		// the 480 clamp.
		m_trap = new byte[5][528];
		m_object = new byte[5][28];
		// Each stage file holds 252 bytes = 9 rows of 28: four floor rows followed by five object
		// rows, as InitStage unpacks them.
		m_stage = new byte[MAX_STAGES][252];
		m_xVisHero = new int[8];
		
		// 초기 최고기록 10 (이미 더 높은 기록은 유지)
		AndroidRaccoonGame.m_nHiScore = Math.max(AndroidRaccoonGame.m_nHiScore, 10);
		
		// 왼쪽 점프 테이블은 오른쪽 테이블의 부호를 바꿔서 만든다.
		m_tblLongJumpLeft = new byte[m_tblLongJumpRight.length];
		for(int loop=0; loop<m_tblLongJumpRight.length; loop++)
			m_tblLongJumpLeft[loop] = (byte) -m_tblLongJumpRight[loop];
		
		m_tblShortJumpLeft = new byte[m_tblShortJumpRight.length];
		for(int loop=0; loop<m_tblShortJumpRight.length; loop++)
			m_tblShortJumpLeft[loop] = (byte) -m_tblShortJumpRight[loop];
		
		// 이미지 로드
		load_image();
		
		// 스테이지 파일 로드
		for(int loop=0; loop<MAX_STAGES; loop++)
			m_stage[loop] = UtilFile.readAssetsFile("stage" + (loop + 1) + ".dat", context, 252);
		
		// 사운드 객체 생성
		mSoundManager = new SoundManager();
		// The ids added next are the numbers passed to playSound elsewhere in the view: 1 clear, 2
		// die, 3 eat, 4 fall, 5 game over, 6 jump, 9 snake, 10 start.
		mSoundManager.initSounds(context);
		
		// 사운드 추가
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
		
		// Must follow load_image, because drawBackGround reads these bitmaps' sizes on the very
		// first frame.
		m_currEventButton = m_eventButton;
		m_currJump = m_jumpBtn1;
	}
	
	/**
	 * 이미지 로드
	 */
	public void load_image()
	{
		// Left and Right need 4 entries because the jump image tables reach index 3. Front and
		// UpDn need 2 for the 0/1 walk and climb toggle.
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

		// 이벤트 버튼 (왼,오,위,아래)
		m_eventButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.defaultbtn);
		m_eventButtonLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_left);
		m_eventButtonRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_right);
		m_eventButtonDown = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_down);
		m_eventButtonUp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_up);
		
		// 점프 빨간 별
		m_jumpBtn1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.star);
		// 점프 빨간별 아래 연기
		m_jumpBtn2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_effect);
		
		// 1번배경 로드(새로운 배경)
		m_1stBack= BitmapFactory.decodeResource(context.getResources(), R.drawable.newback);
		
		// 너구리캐릭터 (정면,좌,우,상하,떨어질때,죽을때)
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
		
		// 적군
		Enemy.imgEnemy1_Left[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy1left1);
		Enemy.imgEnemy1_Left[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy1left2);
		Enemy.imgEnemy1_Right[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy1right1);
		Enemy.imgEnemy1_Right[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy1right2);
		Enemy.imgEnemy2_Left[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy2left1);
		Enemy.imgEnemy2_Left[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy2left2);
		Enemy.imgEnemy2_Right[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy2right1);
		Enemy.imgEnemy2_Right[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemy2right2);
		
		// 뱀의 방향 전환 애니메이션
		Enemy.imgSnake_Left[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.snakeleft1);
		Enemy.imgSnake_Left[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.snakeleft2);
		Enemy.imgSnake_Right[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.snakeright1);
		Enemy.imgSnake_Right[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.snakeright2);
		
		// drawBackGround draws jars and snake jars (objects 11 and 12) with this single image, so
		// the two look alike on the board.
		m_imgQJar = BitmapFactory.decodeResource(context.getResources(), R.drawable.enemytemp);
		
		
		// 과일 이미지 (스테이지 % 12 번째 이미지를 사용)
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
	
	/**
	 * 게임 화면의 BASE가 되는 Canvas 사이즈를 설정한다.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		Log.d(TAG, "onSizeChanged ### w:" + w + " , h:" + h);
		
		// drawBackGround anchors both touch buttons to these values, and DrawCenterString centres
		// its text on GAME_WIDTH.
		GAME_WIDTH = w;
		GAME_HEIGHT = h;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// 백그라운드 그리기
		drawBackGround(canvas);
		
		// The game starts on the first frame. GS_VISUAL_MOVE makes the switch below call
		// Game_OnVisual_Move, which runs StartGame in this same frame.
		if(isInit == false)
		{
			isInit = true;
			m_nGameStatus = GS_VISUAL_MOVE;
			InitVisual(canvas);
		}
		
		switch(m_nGameStatus) 
		{
			case GS_DELAY:
				// Post-decrement, so a count of N waits N+1 frames before acting: the 24 set after
				// a death gives 25 frames.
				if(m_nFrameCount-- == 0) 
				{
					switch(m_nGsAfterDelay) 
					{
						case 1:
							StartGame(canvas);
							break;
						case GS_VISUAL_MOVE:
							// Reached only after ClearStage, which has already advanced
							// m_nCurStage. This pauses the drawing thread for 4 s, then loads the
							// next stage, and InitStage switches back to GS_PLAYING.
							SystemClock.sleep(4000);
							InitStage(canvas);
							break;
						case 4:
							ClearStage(canvas);
							break;
						case GS_HISCORE:
							ShowHiscore(canvas);
							break;
						case 6:
							InitVisual(canvas);
							break;
						case 9:
							// Post-decrement. With HERO_LEFT = 3 the stage restarts after each of
							// the first three deaths (lives 3→2→1→0); the fourth death finds 0,
							// ends the game and leaves the count at -1.
							if(m_nHeroLeft-- == 0)
								GameOver(canvas);
							else
								InitStage(canvas);
							break;
						// An unlisted follow-up value returns before invalidate(), so no further
						// frame is requested.
						default:
							return;
					}
				}
				break;
				
			case GS_VISUAL_MOVE:
				Game_OnVisual_Move(canvas);
				
				break;
			case GS_VISUAL_DANCE:
				// Does nothing itself, but still reaches the sleep and invalidate below, so frames
				// keep coming.
				break;
				
			case GS_HISCORE:
					// Runs every frame while the game-over dialog is waiting. InitVisual only
					// resets counters, so the loop idles until NewGame sets GS_VISUAL_MOVE.
					InitVisual(canvas);
				break;
				
			case GS_PLAYING:
				Game_OnPlay(canvas);
				// Runs after Game_OnPlay even if that call just switched state, so a delay set
				// there starts one higher (EatItem's 12 becomes 13, DieUpset's 24 becomes 25). The
				// first playing frame (count 0) already ticks the gauge. 2240 ticks take 8960
				// frames, at least about 269 s given the 30 ms sleep.
				if(m_nFrameCount++ % 4 == 0)
				{
					m_nTimeGauge++;
					if(m_nTimeGauge >= 2240)
						DieFall();
				}
				
				break;
				
			case GS_FALLING:
				Game_OnFall(canvas);
				break;
				
			case GS_SERVERFAIL:
				// Redraws the message every frame without the 30 ms sleep.
				DrawCenterString(canvas, "Critical Server Error", 200);
				invalidate();
				return;
				
			default:
				return;
		}
		
		try
		{
			// Each frame takes at least 30 ms plus drawing time. Every speed is counted per frame
			// (4 px walking and climbing, 2 px falling), so all of them depend on this pause.
			Thread.sleep(30);
		}
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}

		// Requesting another draw from inside onDraw is what keeps the frame loop running.
		invalidate();
	}
	
	/**
	 * 백그라운드를 그린다.
	 * @param canvas
	 */
	private void drawBackGround(Canvas canvas)
	{
		// Each frame this repaints everything except the hero and enemies from current state, so
		// items cleared from m_object vanish on the next frame.
		Paint paint = new Paint();
		
		// 첫배경
		canvas.drawBitmap(m_1stBack, 0, 0, paint);
		
		// 점수, 스테이지 정보 출력
	    paint.setStyle(Style.FILL);
	    paint.setStrokeWidth(1.0f);
	    paint.setAntiAlias(true);
	    paint.setColor(Color.MAGENTA);
	    paint.setTextSize(15f);
	    // Positions are offsets from AndroidRaccoonGame.START_X and START_Y. The labels sit 110 px
	    // left of their values, which are drawn at +430.
	    canvas.drawText("HIGH-SCORE:", AndroidRaccoonGame.START_X + 430 - 110, AndroidRaccoonGame.START_Y + 400, paint);
	    canvas.drawText("SCORE:", AndroidRaccoonGame.START_X + 430 - 110, AndroidRaccoonGame.START_Y + 416, paint);
	    canvas.drawText("CURRENT STAGE:", AndroidRaccoonGame.START_X, AndroidRaccoonGame.START_Y - 10, paint);
	    
	    paint.setStyle(Style.FILL);
	    paint.setStrokeWidth(1.0f);
	    paint.setAntiAlias(true);
	    paint.setColor(Color.BLACK);
	    paint.setTextSize(13f);
	    canvas.drawText(String.valueOf(AndroidRaccoonGame.m_nHiScore), AndroidRaccoonGame.START_X + 430, AndroidRaccoonGame.START_Y + 400, paint);
	    canvas.drawText(String.valueOf(m_nCurScore), AndroidRaccoonGame.START_X + 430, AndroidRaccoonGame.START_Y + 416, paint);
	    
	    canvas.drawText(String.valueOf(AndroidRaccoonGame.m_nCurStage + 1), AndroidRaccoonGame.START_X + 130, AndroidRaccoonGame.START_Y - 10, paint);
	    	    
	    // 시간바
	    paint.setColor(Color.BLUE);
	    // The bar spans from START_X + gauge/5 to START_X + 448, so it starts 448 px wide and
	    // shrinks from the left: a gauge of 1000 leaves 248 px.
	    canvas.drawRect(AndroidRaccoonGame.START_X + m_nTimeGauge/5, AndroidRaccoonGame.START_Y, AndroidRaccoonGame.START_X + 448, AndroidRaccoonGame.START_Y + 16, paint);
	    
	    // 현재 스테이지 이하 과일 갯수
	    int currStageFruit = AndroidRaccoonGame.m_nCurStage;
	    // Draws one fruit per stage reached, newest first: stage index 3 draws the fruits of 3, 2,
	    // 1 and 0, left to right and 32 px apart. The row stops at 14 icons.
	    for(int loop=0; loop<14; loop++)
	    {
	    	canvas.drawBitmap(m_imgFruits[currStageFruit%MAX_FRUIT_IMAGES], AndroidRaccoonGame.START_X + loop*32, AndroidRaccoonGame.START_Y+16, paint);
	    	
	    	if(currStageFruit > 0)
	    	{
	    		currStageFruit--;
	    	}
	    	else
	    	{
	    		break;
	    	}
	    }
	    
	    // 발판 그림 그리기
		for(int loop=0, y=112; loop<4; loop++, y += 64) 
		{
			// Floors 0 to 3 are drawn at y 112, 176, 240 and 304. The ground row m_badak[4] is
			// never drawn here; it only acts as solid floor.
			for(int x=0; x< 28; x++) 
			{
				if(m_badak[loop][x] != 0)
				{
					canvas.drawBitmap(m_imgBadak, AndroidRaccoonGame.START_X + x*16, AndroidRaccoonGame.START_Y + y, paint);
				}
			}
		}
	    
		// Objects are drawn row by row from a base line of 64 + 64 × row (64, 128, … 320): pins 32
		// px below it, fruits and jars 16 px below.
		m_imgFruit = m_imgFruits[AndroidRaccoonGame.m_nCurStage%MAX_FRUIT_IMAGES];
		for(int loop2 = 0; loop2 < 5; loop2++) 
		{
			// The floor line for row loop2 is 64 + 64 * loop2 px. Ladders are drawn as 5 tiles
			// starting 32 px above it, and tileY is restored for the next column.
			int tileY = (loop2 << 6) + 64;
			Log.d(TAG, loop2 + "tileY:" + tileY);
			System.out.println();
			for(int x = 0, yf = tileY; x < 28; x++) 
			{
				int ox = x << 4;//x*16
				switch(m_object[loop2][x]) 
				{
					case OBJID_LADDER://1은 사다리
						tileY -= 32;
						for (int y = 0; y < 5; y++)
						{
							canvas.drawBitmap(m_imgLadder, AndroidRaccoonGame.START_X + ox, AndroidRaccoonGame.START_Y + tileY, paint);
							tileY += 16;
						}
						
						tileY = (loop2 << 6) + 64;
						break;
					case OBJID_PIN://2는 핀
						canvas.drawBitmap(m_imgPin, AndroidRaccoonGame.START_X + ox, AndroidRaccoonGame.START_Y + yf + 32, paint);
						
						break;
					case OBJID_FRUIT://10은 과일
						canvas.drawBitmap(m_imgFruit, AndroidRaccoonGame.START_X + ox, AndroidRaccoonGame.START_Y + yf + 16, paint);
						
						break;
					// Jar (11) and snake jar (12) share the jar image. Right-half 99 markers and
					// cleared 0 cells match no case and draw nothing.
					case OBJID_QJAR://11
					case OBJID_SNAKE://12
						canvas.drawBitmap(m_imgQJar, AndroidRaccoonGame.START_X + ox, AndroidRaccoonGame.START_Y + yf + 16, paint);
						
						break;
				}
			}
		}//배경타일,점수,타임게이지,오브젝트
		
		
		// 생명력 출력
		for(int loop=0; loop<m_nHeroLeft; loop++)
		{
			// One icon per spare life, 32 px apart.
			canvas.drawBitmap(m_imgHero_Front[0], AndroidRaccoonGame.START_X + loop*32, AndroidRaccoonGame.START_Y + 386, paint);
		}
		// 주인공 과일 수집 리스트
	    for(int loop=0; loop<m_nFruitEaten; loop++)
	    {
	    	// Eaten fruits stack upward in a column at x + 472, starting at y + 256 and stepping
	    	// 32 px.
	    	canvas.drawBitmap(m_imgFruit, AndroidRaccoonGame.START_X + 472, AndroidRaccoonGame.START_Y + (256-(loop)*32), new Paint());
	    }
		
		
		// The pad sits at the left edge with its bottom 100 px above the view's bottom;
		// onTouchEvent's hit tests use these coordinates.
		EVENT_BTN_X = 0;
		EVENT_BTN_Y = GAME_HEIGHT - m_currEventButton.getHeight() - 100;
		canvas.drawBitmap(m_currEventButton, EVENT_BTN_X, EVENT_BTN_Y, new Paint());
		
		// 점핑버튼 그리기
		// 점프버튼 시작 X, Y지점에서 자유롭게 그린다.
		JUMP_BTN_X = GAME_WIDTH - m_currJump.getWidth();
		JUMP_BTN_Y = GAME_HEIGHT - m_currJump.getHeight() - 140;
		canvas.drawBitmap(m_currJump, JUMP_BTN_X, JUMP_BTN_Y, new Paint());
	}
	
	/**
	 * 게임시작
	 */
	private void StartGame(Canvas canvas)
	{
		// Lives, stage and score are reset here. Every new game, including one started by the
		// dialog's NewGame, begins from these values unless SAVEGAME overrides the stage.
		requestFocus();
		m_nHeroLeft = HERO_LEFT;
		AndroidRaccoonGame.m_nCurStage = 0;
		
		// SaveGame 인텐트가 있으면 받아온다.
		String saveStage = ((Activity)context).getIntent().getStringExtra("SAVEGAME");
		Log.d(TAG, "##################       saveStage:" + saveStage);
		// A continue request carries the stage index as a string in the SAVEGAME extra, and a
		// non-numeric value makes Integer.parseInt throw NumberFormatException. The value is not
		// range-checked here; InitStage takes it modulo MAX_STAGES.
		if(saveStage != null && saveStage.length() > 0)
		{
			// 이어하기 실행
			AndroidRaccoonGame.m_nCurStage = Integer.parseInt(saveStage);
		}
		
		m_nCurScore = 0;
		// InitStage sets GS_PLAYING, so play begins on the next frame.
		InitStage(canvas);
		
		// 사운드가 켜져있다면 playSound
		if(AndroidRaccoonGame.isSoundOn == true)
		{
			mSoundManager.playSound(10);
		}
	}
	
	/**
	 * 스테이지 초기화
	 * @param canvas
	 */
	private void InitStage(Canvas canvas)
	{
		// Stage numbers keep rising past 15 while layouts repeat: stage index 17 uses layout 17 %
		// 15 = 2.
		int currentLevel = AndroidRaccoonGame.m_nCurStage%MAX_STAGES;
		byte[] stageInfo = m_stage[currentLevel];
		
		// Bytes 0 to 111 are the four floor rows and bytes 112 to 251 the five object rows, 28
		// bytes each.
		System.arraycopy(stageInfo,0,m_badak[0],0,28);
		System.arraycopy(stageInfo,28,m_badak[1],0,28);
		System.arraycopy(stageInfo,56,m_badak[2],0,28);
		System.arraycopy(stageInfo,84,m_badak[3],0,28);
		System.arraycopy(stageInfo,112,m_object[0],0,28);
		System.arraycopy(stageInfo,140,m_object[1],0,28);
		System.arraycopy(stageInfo,168,m_object[2],0,28);
		System.arraycopy(stageInfo,196,m_object[3],0,28);
		System.arraycopy(stageInfo,224,m_object[4],0,28);
		
		for(int x=0; x<28; x++) 
		{
			// Floor 4 is always solid ground; no file row is read for it.
			m_badak[4][x] = 1;
		}
		
		// 적군 수와 클리어 과일 개수 초기화
		m_numEnemies = 0;
		// Counts the fruits in the layout below; EatItem ends the stage once m_nFruitEaten reaches
		// this count.
		m_nClearFruitCount = 0;
		
		for(int layer=0; layer<5; layer++) // 층
		{
			// Rebuilds each floor's hazard map. The codes are 0 walkable, 1 pin, 2 hole, 11 ladder
			// leading up from this floor and 12 ladder leading down from this floor; Game_OnPlay,
			// eventUp and eventDown read them.
			for(int loop=0; loop < 528; loop++)
				m_trap[layer][loop] = 0;
			
			for(int x=0; x<28; x++)
			{
				int ox = x*16;
				
				switch(m_object[layer][x])// 1:사다리 2:핀
				{
					case OBJID_LADDER://사다리
						// A ladder's zone is 22 px wide, from 4 px left of its column to 17 px
						// past its left edge. eventUp and eventDown test m_xHero + 16, so the hero
						// can board from x = ox - 20 to ox + 1.
						for(int loop = ox-4; loop < ox+18; loop++)
						{
							if(loop>=0)
							{
								m_trap[layer-1][loop] = 12;// 윗층: 아래로 내려갈 수 있음
								m_trap[layer][loop] = 11;// 현재층: 위로 올라갈 수 있음
							}
						}
						break;
					case OBJID_PIN://2:핀
						for(int y = 0; y < 16; y++) 
							m_trap[layer][ox+y] = 1;
						break;
					// Fruit falls through to the jar case, so both mark their right neighbour with
					// 99 and the two-cell object is found from either half; only fruit counts
					// toward clearing.
					case OBJID_FRUIT:
						m_nClearFruitCount++;
					case OBJID_QJAR:
						m_object[layer][x+1] = 99;
						break;
					case OBJID_ENEMY1://적군1
					case OBJID_ENEMY2://적군2
						// Enemies become Enemy12 objects and both of their cells are cleared, so
						// they are neither drawn nor eaten as board objects.
						m_enemies[m_numEnemies++] = new Enemy12(x, layer, m_object[layer][x]);
						
						m_object[layer][x] = 0;//초기화
						m_object[layer][x + 1] = 0;
						break;
				}
				// Runs after the object switch, so for the same 16 pixel columns a hole overwrites
				// any pin or ladder value. The ground floor never gets holes.
				if(layer < 4 && m_badak[layer][x] == 0)
				{
					for(int y = 0; y < 16; y++) 
						m_trap[layer][ox+y] = 2;
				}
				
			}
		}
		
		m_nStageClearTime = 0;
		m_nTimeGauge = 0;
		m_nFruitEaten = 0;
		m_nEraseTimeout = 0;
		m_nScoreMult = 1;
		m_nGameStatus = GS_PLAYING;
		m_nFrameCount = 0;
		m_nJumpProgress = 0;
		m_nHeroAniPair = 0;
		// The hero starts at the right end of the ground floor: x 480 is the ground clamp, and y
		// 336 gives floor (336 >> 6) - 1 = 4.
		m_xHeroMoveLimit = 480;
		m_nCurFloor = 4;
		m_xHero = 480;
		m_yHero = 336;
		m_imgHeroCurDir = m_imgHero_Front;
		// Input flags are cleared so that a key held when the last life or stage ended does not
		// carry over.
		m_bKeySpace = false;
		m_bKeyRight = false;
		m_bKeyLeft = false;
		m_bKeyUp = false;
		m_bKeyDown = false;
		m_bOnVertMove = false;
	}
	
	/**
	 * String을 중앙에 그려준다.
	 * @param canvas
	 * @param sMsg
	 * @param y2
	 */
	private void DrawCenterString(Canvas canvas, String sMsg, int y2) 
	{
		Paint paint = new Paint();
		
	    paint.setStyle(Style.FILL);
	    paint.setStrokeWidth(2.0f);
	    paint.setAntiAlias(true);
	    paint.setColor(Color.RED);
	    paint.setTextSize(40f);
	    // The text starts 100 px left of the view's centre, y2 px below START_Y.
	    canvas.drawText(sMsg, (GAME_WIDTH/2) - 100, AndroidRaccoonGame.START_Y + y2, paint);
	}
	
	/**
	 * 스테이지 클리어
	 * @param canvas
	 */
	private void ClearStage(Canvas canvas) 
	{
		// 사운드가 켜져있다면 playSound
		if(AndroidRaccoonGame.isSoundOn == true)
		{
			mSoundManager.playSound(1);
		}
		
		m_nStageClearTime += m_nTimeGauge;
		// m_nCurStage advances before the message is drawn, so clearing stage index 0 shows "Stage
		// 1 Clear !!!".
		AndroidRaccoonGame.m_nCurStage++;
		
		DrawCenterString(canvas, "Stage " + AndroidRaccoonGame.m_nCurStage + " Clear !!!", 100);
		
		char bonus;
		// Faster clears earn more: a gauge of 800 is under 1240 but not under 740, so the bonus is
		// 100. char holds these small values as unsigned 16-bit numbers and adds to the int score
		// normally.
		if(m_nTimeGauge < 240)
		{
			bonus = 500;
		}
		else if(m_nTimeGauge < 740)
		{
			bonus = 300;
		}
		else if(m_nTimeGauge < 1240)
		{
			bonus = 100;
		}
		else if(m_nTimeGauge < 1640)
		{
			bonus = 50;
		}
		else if(m_nTimeGauge < 2000)
		{
			bonus = 30;
		}
		else
		{
			bonus = 10;
		}
		
		m_nCurScore += bonus;
		
		if(m_nCurScore > AndroidRaccoonGame.m_nHiScore) 
		{
			AndroidRaccoonGame.m_nHiScore = m_nCurScore;
		}
		
		// After 101 frames, onDraw's GS_VISUAL_MOVE step pauses and then loads the next stage.
		m_nGameStatus = GS_DELAY;
		m_nFrameCount = 100;
		m_nGsAfterDelay = GS_VISUAL_MOVE;
	}
	
	/**
	 * 게임오버
	 * @param canvas
	 */
	private void GameOver(Canvas canvas) 
	{
		// Waits 81 frames and then enters the high-score state. The dialog opens now, and its
		// buttons can change m_nGameStatus while the delay is still running.
		DrawCenterString(canvas, "Game Over", 200);

		// 사운드가 켜져있다면 playSound
		if(AndroidRaccoonGame.isSoundOn == true)
		{
			mSoundManager.playSound(5);
		}

		m_nGameStatus = GS_DELAY;
		m_nFrameCount = 80;
		m_nGsAfterDelay = GS_HISCORE;
		openDialog(true);
	}
	
	/**
	 * 최고 점수 화면
	 * @param canvas
	 */
	private void ShowHiscore(Canvas canvas) 
	{
		// Sets GS_HISCORE, in which onDraw keeps looping until the dialog's NewGame switches the
		// state.
		DrawCenterString(canvas, "High Scores", 50);
		m_nFrameCount = 0;
		m_nGameStatus = GS_HISCORE;
	}
	
	/**
	 * OnVisual을 처리하는 함수.
	 */
	private void InitVisual(Canvas canvas)
	{
		// Resets m_xVisHero and the frame counter. onDraw calls this on the first frame and on
		// every GS_HISCORE frame.
		requestFocus();

		for(int loop = 0; loop < m_xVisHero.length; loop++)
			m_xVisHero[loop] = 510;
		
		m_nFrameCount = 0;
	}
	
	/**
	 * 죽는상황(화면에서 벌러덩)
	 * @param canvas
	 */
	private void DieUpset(Canvas canvas)
	{
		Paint paint = new Paint();
		
		// Facing left shows m_imgHero_Die[0]; any other facing shows m_imgHero_Die[1].
		canvas.drawBitmap((m_imgHeroCurDir != m_imgHero_Left) ? m_imgHero_Die[1] : m_imgHero_Die[0], AndroidRaccoonGame.START_X + m_xHero, AndroidRaccoonGame.START_Y + m_yHero, paint);
		
		// 사운드가 켜져있다면 playSound
		if(AndroidRaccoonGame.isSoundOn == true)
		{
			mSoundManager.playSound(2);
		}
		
		// 25 frames later, onDraw's case 9 either restarts the stage or ends the game.
		m_nGameStatus = GS_DELAY;
		m_nFrameCount = 24;
		m_nGsAfterDelay = 9;
	}

	/**
	 * 죽는상황(천천히 낙하)
	 */
	private void DieFall()
	{
		// GS_FALLING hands the following frames to Game_OnFall, which drops the hero to the ground
		// line. eventCenter clears the direction flags and the pad image.
		m_nGameStatus = GS_FALLING;
		m_imgHeroCurDir = m_imgHero_Fall;
		m_nHeroAniPair = 0;
		
		// 사운드가 켜져있다면 playSound
		if(AndroidRaccoonGame.isSoundOn == true)
		{
			mSoundManager.playSound(4);
		}
		eventCenter();
		
	}
	
	/**
	 * 점수가 지워지는 타이머
	 */
	private void EraseLastScore()
	{
		// Only resets the counter; drawBackGround redraws the score itself every frame.
		m_nEraseTimeout = 0;
	}
	
	/**
	 * 아이템 먹으면 처리
	 * @param x
	 * @param floor
	 * @param canvas
	 */
	private void EatItem(int x, int floor, Canvas canvas)
	{
		// A timeout still pending from the previous pickup is cut short before this one is scored.
		if(m_nEraseTimeout > 0)
		{
			EraseLastScore();
		}
		
		// 오른쪽 절반(99)이면 왼쪽 칸으로
		if(m_object[floor][x] == 99) {
			// Object codes sit in the left cell with 99 in the right one. The foot probe in
			// Game_OnPlay can land on either half, so a hit on the right half is redirected left.
			x--;
		}
		
		int score = 0;
		
		switch(m_object[floor][x])
		{
			// Fruit falls through to the jar case, so both score m_nScoreMult and raise it; only
			// fruit adds to m_nFruitEaten.
			case OBJID_FRUIT:
				m_nFruitEaten++;
			case OBJID_QJAR:
				score = m_nScoreMult;
				m_nScoreMult++;
				
				break;
			case OBJID_SNAKE:
				// 사운드가 켜져있다면 playSound
				if(AndroidRaccoonGame.isSoundOn == true)
				{
					mSoundManager.playSound(9);
				}
				
				// A snake jar scores nothing. It releases a Snake at this cell and appends it to
				// m_enemies.
				m_enemies[m_numEnemies++] = new Snake(x, floor);
				
				break;
				
			default:
				// Any other code reached here, such as a ladder or pin under the foot probe, stays
				// in place and scores nothing.
				System.out.println("EatItem(no case)\n");
				return;
		}
		
		// Both halves are cleared, so the item disappears from the board and cannot be eaten
		// twice.
		m_object[floor][x] = 0;
		m_object[floor][x + 1] = 0;
		
		if(score > 0)
		{
			
			// 사운드가 켜져있다면 playSound
			if(AndroidRaccoonGame.isSoundOn == true)
			{
				mSoundManager.playSound(3);
			}
			
			m_nEraseTimeout = 30;
			
			// Checked before the score is added. Once enough fruit is eaten, each enemy's move is
			// called once more and a 12-frame delay leads to ClearStage (case 4). In a layout with
			// no fruit, the first jar triggers this, since 0 >= 0.
			if(m_nFruitEaten >= m_nClearFruitCount)
			{
				for(int i = 0; i < m_numEnemies; i++)
					m_enemies[i].move(canvas);
				
				m_nGameStatus = GS_DELAY;
				m_nFrameCount = 12;
				m_nGsAfterDelay = 4;
			}
			
			// These draws use a default Paint directly on this frame's canvas; from the next frame
			// on, drawBackGround shows the new totals.
			canvas.drawText(String.valueOf(m_nCurScore), AndroidRaccoonGame.START_X + 430, AndroidRaccoonGame.START_Y + 416, new Paint());
			
			//현재 스코어
			m_nCurScore += score;
			
			// 하이스코어 갱신되면 같이 갱신
			if(m_nCurScore > AndroidRaccoonGame.m_nHiScore)
			{
				canvas.drawText(String.valueOf(AndroidRaccoonGame.m_nHiScore), AndroidRaccoonGame.START_X + 430, AndroidRaccoonGame.START_Y + 400, new Paint());
				AndroidRaccoonGame.m_nHiScore = m_nCurScore;
				canvas.drawText(String.valueOf(AndroidRaccoonGame.m_nHiScore), AndroidRaccoonGame.START_X + 430, AndroidRaccoonGame.START_Y + 400, new Paint());
			}
			
			//현재 스코어 그리기
			canvas.drawText(String.valueOf(m_nCurScore), AndroidRaccoonGame.START_X + 430, AndroidRaccoonGame.START_Y + 416, new Paint());
		}//if(score > 0)
	}//function
	
	/**
	 * Runs while the state is GS_VISUAL_MOVE and simply starts a new game, which InitStage turns
	 * into GS_PLAYING.
	 */
	private void Game_OnVisual_Move(Canvas canvas) 
	{
		// 초기화 화면
		StartGame(canvas);
	}
	
	/**
	 * 죽을때 떨어지는 처리
	 * @param canvas
	 */
	private void Game_OnFall(Canvas canvas) 
	{
		Paint paint = new Paint();
		
		// Drops 2 px per frame until the ground line at y 336; from floor 3 (y 272) that takes 32
		// frames.
		m_yHero += 2;
		
		// A death on the ground floor, where y is already 336, ends here on the first fall frame.
		if(m_yHero >= 336)
		{			
			// 사운드가 켜져있다면 playSound
			if(AndroidRaccoonGame.isSoundOn == true)
			{
				mSoundManager.playSound(2);
			}
			
			m_nGameStatus = GS_DELAY;
			m_nFrameCount = 24;
			m_nGsAfterDelay = 9;
			canvas.drawBitmap(m_imgHero_Die[0], AndroidRaccoonGame.START_X + m_xHero, AndroidRaccoonGame.START_Y + 336, paint);
		}
		else
		{
			// The fall animation cycles through indices 0 to 5 of m_imgHeroCurDir, one per frame.
			if(m_nHeroAniPair >= 6)
			{
				m_nHeroAniPair = 0;
			}
			
			try
			{
				if(m_nHeroAniPair < m_imgHeroCurDir.length)
				{
					canvas.drawBitmap(m_imgHeroCurDir[m_nHeroAniPair++], AndroidRaccoonGame.START_X + m_xHero, AndroidRaccoonGame.START_Y + m_yHero, paint);
				}
			}
			catch (Exception e) {
				Log.d(TAG, "##########3 exception 11", e);
			}
		}
	}
	
    /* 적 충돌, 사다리 이동, 점프, 좌우 이동 처리
     */
	private void Game_OnPlay(Canvas canvas)
	{
		Paint paint = new Paint();
		
	  // Enemies move first. Contact is checked only for enemies whose move call returns false, and
	  // a contact ends the frame in DieFall without drawing the hero.
	  for(int i = 0; i < m_numEnemies; i++)
	  {
	    if(!m_enemies[i].move(canvas))
	    {
	      int distance = m_enemies[i].x - (AndroidRaccoonGame.START_X + m_xHero);
	      
	      // Horizontal contact means the enemy's x is within 23 px of START_X + m_xHero. On a
	      // ladder the y values must also be within 23 px; off a ladder the enemy's f must equal
	      // m_nCurFloor.
	      if(distance > -24 && distance < 24)
		    {
	    	 if(m_bOnVertMove)
	    	 {
		      distance = m_enemies[i].y - m_yHero - AndroidRaccoonGame.START_Y;

		      if(distance <= -24 || distance >= 24)
		      {
		        continue;
		      }
	      }
	   	 else if(m_nCurFloor != m_enemies[i].f) {
 	      continue;
	   	 }
           
		      DieFall();
		      return;
		    }
	    }
	  }
	  
	  Bitmap imgHero;
	  
	  if(m_bOnVertMove)
    {
        // Climbing is driven by the held up/down flag. eventUp and eventDown set these limits when
        // the hero boards, 64 px (one floor) apart.
        if(m_bKeyUp)
        {
        	// 맨 위로 올라감
        	if(m_yHero <= m_yHeroMoveUpLim)
        	{
        		m_yHero = m_yHeroMoveUpLim;
        		m_imgHeroCurDir = m_imgHero_Front;
        		m_bOnVertMove = false;
        		
        		// The floor follows from the snapped y: climbing from the ground (336) up to 272
        		// gives (272 >> 6) - 1 = 3.
        		m_nCurFloor = (m_yHero >> 6) - 1;	// 현재 층
        		
        		m_xHeroMoveLimit = (m_nCurFloor != 4) ? 416 : 480;
        	}
        	else
        	{
        		// 위로 올라가는중
        		m_yHero -= 4;
        		// 4 px per frame, so a full 64 px climb takes 16 frames, toggling between the two
        		// climb images.
        		m_nHeroAniPair = (m_nHeroAniPair != 0) ? 0 : 1;
        	}
        }
        
        if(m_bKeyDown)
        {
        	// 맨 아래로 내려옴
        	if(m_yHero >= m_yHeroMoveDnLim)
        	{
        		m_yHero = m_yHeroMoveDnLim;
        		m_imgHeroCurDir = m_imgHero_Front;
        		m_bOnVertMove = false;
        		
        		m_nCurFloor = (m_yHero >> 6) - 1;	// 현재 층
        		
        		m_xHeroMoveLimit = (m_nCurFloor != 4) ? 416 : 480;
        	}
        	else
        	{
        		m_yHero += 4;
        		m_nHeroAniPair = (m_nHeroAniPair != 0) ? 0 : 1;
        	}
        }
        
        imgHero = m_imgHeroCurDir[m_nHeroAniPair];
    }//stairs
    else
    {
	 	  // 점핑하는 타이밍인지 체크
	 	  if(m_nJumpProgress > 0)
		  {
	        // Image, Y step and X step all come from the tables picked in eventJump and are read
	        // at the same index each frame.
	        m_nHeroAniPair = m_tblJumpImg[m_nJumpProgress];
	  		byte stepY = m_tblJumpY[m_nJumpProgress];
	        	
	        // 점프 끝
	        if(stepY == 99) 
	        {
	        	m_nJumpProgress = 0;
	    		m_nHeroAniPair = 0;
	    		// Progress is now 0, so the trap check below runs in this same frame, on landing.
	    		m_currJump = m_jumpBtn1;
	        } 
	        else
	        {
	    		// Screen y grows downward, so positive table entries lift the hero.
	    		m_yHero -= stepY;
	    		// Horizontal travel per jump is the sum of the X entries read, from index 1: 36 px
	    		// for a short jump and 60 px for a long one. The front jump moves 0. The x clamp
	    		// below then limits the landing.
	    		m_xHero += m_tblJumpX[m_nJumpProgress++];
	    	}
		  }

		  // 발 위치의 trap 값 체크 (2: 바닥 없음 -> 낙하, 1: 핀 -> 사망)
		  if(m_nJumpProgress == 0) 
		  {

			    // Foot probe: 22 px into the sprite when facing right or front, 8 px when facing
			    // left.
			    int checkX = (m_imgHeroCurDir != m_imgHero_Left) ? m_xHero + 22 : m_xHero + 8;
				if(m_trap[m_nCurFloor][checkX] == 2) 
				{
					DieFall();
				} 
				else
				{
					if(m_trap[m_nCurFloor][checkX] == 1) 
					{
						// A pin ends the frame; DieUpset has already drawn the death image.
						DieUpset(canvas);
						return;
					}
			
					// Items are checked only inside the 448 px play field: checkX 200 looks at
					// column 200 >> 4 = 12.
					if(checkX < 448)
					{
					    int col = checkX >> 4;//checkX/16
					    if(m_object[m_nCurFloor][col] != 0)
					    {
					    	EatItem(col, m_nCurFloor, canvas);
					    }
					}
			
					// MoveLeft
					if(m_bKeyLeft)
					{
			        	// A held direction moves the hero 4 px per frame. A jump skips this block
			        	// until it lands; the long jump's X table supplies its own travel.
			        	m_xHero -= 4;
			        	m_nHeroAniPair = (m_nHeroAniPair != 0) ? 0 : 1;
			        }
			
					 // MoveRight
					if(m_bKeyRight) 
					{
						m_xHero += 4;
			        	m_nHeroAniPair = (m_nHeroAniPair != 0) ? 0 : 1;
					}
				}
		
		  }
  		  imgHero = m_imgHeroCurDir[m_nHeroAniPair];
		
		  // The clamp runs after both jumps and walks, so neither can carry the hero past 0 or
		  // past the floor's limit.
		  if(m_xHero < 0) 
		  {
		    m_xHero = 0;
		  }
		  
		  if(m_xHero > m_xHeroMoveLimit) 
		  {
		    m_xHero = m_xHeroMoveLimit;
		  }
    }
	  
	  // The hero is drawn last, over the board drawn by drawBackGround.
	  canvas.drawBitmap(imgHero, AndroidRaccoonGame.START_X + m_xHero, AndroidRaccoonGame.START_Y + m_yHero, paint);
	  
	  if(--m_nEraseTimeout == 0)
	  {
	    EraseLastScore();
	  }
	}

	/**
	 * 게임오버시 메뉴창을 나타낸다.
	 * 1.NewGame 2.ContinueGame 3.GameMenu
	 * @param isGameOver
	 */
	private void openDialog(boolean isGameOver)
	{
		// Only the game-over dialog exists; false shows nothing.
		if(isGameOver)
		{
			new AlertDialog.Builder(context)
			.setIcon(R.drawable.icon)
			.setTitle("GAME OVER")
			.setPositiveButton("NewGame",
				new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int which) 
					{
						// 새 게임은 이어하기(SAVEGAME) 단계가 아닌 처음부터 시작한다.
						((Activity)context).getIntent().removeExtra("SAVEGAME");
						// The next frame runs StartGame through Game_OnVisual_Move.
						m_nGameStatus = GS_VISUAL_MOVE;
					}
				}
			)
			.setNeutralButton("Continue Game",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						// Saves "hiscore,stage" as text to a fixed path, for example "120,3". A
						// write failure is only logged and the lose dialog still opens; game state
						// is not changed here.
						boolean isMkDir = UtilFile.mkDir(new File("/sdcard/raccoongame/"));
						Log.d(TAG, "######### hiScoreStr scores isMkDir:" + isMkDir);
						
						try
						{
							String writeData = String.valueOf(AndroidRaccoonGame.m_nHiScore) + "," + String.valueOf(AndroidRaccoonGame.m_nCurStage);
							Log.d(TAG, "######### hiScoreStr writeData:" + writeData);
							
							UtilFile.write(new File("/sdcard/raccoongame/hiscore.txt"), writeData.getBytes());
						}
						catch (Exception e) 
						{
							e.printStackTrace();
							Log.d(TAG, "######### hiScoreStr scores write error:" + e);
						}
						
						LoseDialog loseDialog = new LoseDialog(context);
						loseDialog.show();
					}
			 	}
			)
			.setNegativeButton("Game Menu",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Opens the menu activity and leaves this view's state as it is.
						Intent menuIntent = new Intent(context, GameMenuActivity.class);
						context.startActivity(menuIntent);
					}
			 	}
			)
			.create()
			.show();
		}
	}
	
	/**
	 *  디바이스에서의 (KeyDown) 이벤트 처리와 함께 이벤트 실행
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) 
	{
		// Keys outside play are consumed without effect.
		if(m_nGameStatus != GS_PLAYING)
			return true;
		
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_UP:
				eventUp();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				eventLeft();
				break;
			// V stops horizontal movement without starting any other action.
			case KeyEvent.KEYCODE_V:
				m_bKeyLeft = false;
				m_bKeyRight = false;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				eventRight();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				eventDown();
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_SPACE:
				Log.d(TAG, "######## JUMP m_bOnVertMove:" + m_bOnVertMove);
				Log.d(TAG, "######## JUMP m_nJumpProgress:" + m_nJumpProgress);
				Log.d(TAG, "######## JUMP m_bKeySpace:" + m_bKeySpace);

				eventJump();
				break;
			default:
				break;
		}
		
		// Handled keys still return the superclass result, so the framework may also act on them.
		return super.onKeyDown(keyCode, msg);
	}
	
	/**
	 * 점프
	 */
	private void eventJump()
	{
		// Only one jump at a time, and never from a ladder.
		if((m_bOnVertMove == true) || (m_nJumpProgress != 0) || (m_bKeySpace == true))
		{
			return;
		}
		
		// 사운드가 켜져있다면 playSound
		if(AndroidRaccoonGame.isSoundOn == true)
		{
			mSoundManager.playSound(6);
		}
		
		// 점프 시작
		m_nJumpProgress = 1;
		
		// Stays on the smoke image until Game_OnPlay reads the 99 end marker.
		m_currJump = m_jumpBtn2;

		// 버튼을 눌렀을때 좌, 우에 대한 제어가 있다면 그에 맞게 애니메이션한다.
		if((m_bKeyLeft == false) && (m_bKeyRight == false))
		{
			// With no held direction, facing front gives a straight-up jump (every X entry is 0)
			// and any other facing gives a short hop that way. A held direction gives the long
			// jump.
			if(m_imgHeroCurDir == m_imgHero_Front)
			{
				m_tblJumpX = m_tblFrontJumpX;
				m_tblJumpY = m_tblFrontJumpY;
				m_tblJumpImg = m_tblFrontJumpImg;
			}
			else
			{
				m_tblJumpImg = m_tblShortJumpImg;
				m_tblJumpY = m_tblShortJumpY;
				m_tblJumpX = m_imgHeroCurDir != m_imgHero_Left ? m_tblShortJumpRight : m_tblShortJumpLeft;
			}
		}
		else
		{
			m_tblJumpImg = m_tblLongJumpImg;
			m_tblJumpY = m_tblLongJumpY;
			m_tblJumpX = m_imgHeroCurDir != m_imgHero_Left ? m_tblLongJumpRight : m_tblLongJumpLeft;
		}
	}

	/**
	 * 가운데 버튼을 클릭했을때 처리
	 */
	private void eventCenter()
	{
		// Releasing the pad stops walking and climbing until the next press; a jump already
		// started continues from its tables.
		m_currEventButton = m_eventButton;
		
		m_bKeyLeft = false;
		m_bKeyRight = false;
		m_bKeyUp = false;
		m_bKeyDown = false;
	}
	
	/**
	 * 위 버튼을 클릭했을때 처리
	 */
	private void eventUp()
	{
		// Ignored mid-jump. On a ladder, flipping this flag alone reverses the climb within the
		// limits already set.
		if(m_nJumpProgress != 0)
		{
			return;
		}
		
		m_bKeyUp = true;
		m_bKeyDown = false;
		
		// 이미지 변경
		m_currEventButton = m_eventButtonUp;

		// 사다리이미지가 존재한다면 위아래로 움직일 수 있는 좌표 셋팅
		// trap값 11은 사다리가 위에 있을때 trap 번호
		if((m_bOnVertMove == false) && (m_trap[m_nCurFloor][m_xHero+16] == 11))
		{
			// Boarding needs trap code 11 under m_xHero + 16. The climb spans from the current y
			// to 64 px above, and left/right flags are dropped so walking does not resume when the
			// hero steps off.
			m_bKeyLeft = false;
			m_bKeyRight = false;
			m_yHeroMoveUpLim = m_yHero - 64;
			m_yHeroMoveDnLim = m_yHero;
			m_imgHeroCurDir = m_imgHero_UpDn;
			m_bOnVertMove = true;
		}
	}
	
	/**
	 * 아래 버튼을 클릭했을때 처리
	 */
	private void eventDown()
	{
		if(m_nJumpProgress != 0)
		{
			return;
		}
		
		m_bKeyDown = true;
		m_bKeyUp = false;
		
		// 이미지 변경
		m_currEventButton = m_eventButtonDown;
		
		// 사다리이미지가 존재한다면 위아래로 움직일 수 있는 좌표 셋팅
		if((m_bOnVertMove == false) && (m_trap[m_nCurFloor][m_xHero+16] == 12))
		{
			// Trap code 12 marks the top of a ladder leading down; the climb spans from the
			// current y to 64 px below.
			m_bKeyLeft = false;
			m_bKeyRight = false;
			m_yHeroMoveUpLim = m_yHero;
			m_yHeroMoveDnLim = m_yHero + 64;
			m_imgHeroCurDir = m_imgHero_UpDn;
			m_bOnVertMove = true;
		}
	}
	
	/**
	 * 오른쪽 버튼을 클릭했을때 처리
	 */
	private void eventRight()
	{
		if((m_bOnVertMove == true))
		{
			return;
		}
			
		// During a jump the flag is set only when already facing right, so a jump's direction
		// cannot flip in the air; the flag takes effect after landing.
		if(m_nJumpProgress != 0)
		{
			// 오른쪽 이미지랑 동일한 상태에서만 제어 가능.
			if(m_imgHeroCurDir == m_imgHero_Right)
			{
				m_bKeyRight = true;
				
				// 이미지 변경
				m_currEventButton = m_eventButtonRight;
			}
		}
		else
		{
			// Repeated presses while already moving right do nothing.
			if(m_bKeyRight)
			{
				return;
			}
			
			m_bKeyLeft = false;
			m_bKeyRight = true;
			
			// 이미지 변경
			m_currEventButton = m_eventButtonRight;
			
			if(m_imgHeroCurDir == m_imgHero_Left)
			{
				// Turning from left to right shifts x 8 px left, and eventLeft shifts 8 px right
				// on the reverse turn, so turning back and forth leaves x unchanged.
				m_xHero -= 8;
			}
			m_imgHeroCurDir = m_imgHero_Right;
		}
	}
	
	/**
	 * 왼쪽 버튼을 클릭했을때 처리
	 */
	private void eventLeft()
	{
		// Mirror image of eventRight.
		if((m_bOnVertMove == true))
		{
			return;
		}
		
		if(m_nJumpProgress != 0)
		{
			// 왼쪽 이미지랑 동일한 상태에서만 제어 가능.
			if(m_imgHeroCurDir == m_imgHero_Left)
			{
				m_bKeyLeft = true;
				
				// 이미지 변경
				m_currEventButton = m_eventButtonLeft;
			}
		}
		else
		{
			if(m_bKeyLeft)
			{
				return;
			}
			
			m_bKeyLeft = true;
			
			// 이미지 변경
			m_currEventButton = m_eventButtonLeft;
			
			m_bKeyRight = false;
			if(m_imgHeroCurDir == m_imgHero_Right)
			{
				m_xHero += 8;
			}
			m_imgHeroCurDir = m_imgHero_Left;
		}
	}
	
	/** 
	 * 터치 이벤트 처리
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		// Coordinates are view pixels, compared with the button positions that drawBackGround
		// stored on the last frame.
		float x = ev.getX();
		float y = ev.getY();
		
		// 멀티터치가 아닌경우 0번째 좌표를 가져와서 0번째 좌표로 2번째 터치도 처리된다.
		// 그래서 멀티터치도 처리 하려면 별도로 멀티 좌표를 받아와야 한다.
		// 2번째 파라미터 포인터를 가져와서 추가 좌표를 별도로 얻어와야 한다.
		
		if(ev.getPointerCount() > 1)
		{
			// With two pointers only the second pointer's coordinates are used, and only its press
			// (ACTION_POINTER_2_DOWN) is handled, as a jump. One finger can therefore hold a
			// direction while another jumps.
			x = ev.getX(1);
			y = ev.getY(1);
			
			switch(ev.getAction())
			{
				case MotionEvent.ACTION_POINTER_2_DOWN:
				{
					Log.d(TAG, "onTouchEvent MULTI TOUCH DOWN  x:" + x + " , y:" + y);
					
					// 일반터치가 아닌 2번째 터치. 추가로 오는 좌표를 받아서 처리한다.
					// 점핑버튼 터치 체크
					if((x >= JUMP_BTN_X - 100) && (x < JUMP_BTN_X + m_currJump.getWidth() + 100) &&
					   (y >= JUMP_BTN_Y - 100) && (y < JUMP_BTN_Y + m_currJump.getHeight() + 100))
					{
						Log.d(TAG, "multi touch jump");
						
						eventJump();	
					}
					break;
				}
			}
		}
		else
		{
			// The pad is split into thirds by height. In the middle band, x picks left or right by
			// the pad's half width, with a 20 px margin outward on each side. The top band plus 20
			// px above is up, and the bottom band plus 20 px below is down, both limited to the
			// left half of the view. For a 150 px tall pad, left/right covers y from EVENT_BTN_Y +
			// 50 to + 99.
			switch(ev.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					// The jump button's hit box extends 100 px beyond the bitmap on every side; a
					// press anywhere else calls eventCenter.
					Log.d(TAG, "onTouchEvent DOWN  x:" + x + " , y:" + y);
					
					// 좌우 터치 체크
					if((x >= EVENT_BTN_X-20) && (x < EVENT_BTN_X + m_currEventButton.getWidth()/2) &&
					   (y >= EVENT_BTN_Y + m_currEventButton.getHeight()/3) && (y < EVENT_BTN_Y + ((m_currEventButton.getHeight()/3) * 2)))
					{
						Log.d(TAG, "touch left");
						
						eventLeft();
					}
					else if((x > EVENT_BTN_X + m_currEventButton.getWidth()/2) && (x < EVENT_BTN_X + m_currEventButton.getWidth() + 20) &&
							(y >= EVENT_BTN_Y + m_currEventButton.getHeight()/3) && (y < EVENT_BTN_Y + ((m_currEventButton.getHeight()/3) * 2)))
					{
						Log.d(TAG, "touch right");
						
						eventRight();
					}	
					// 위아래 터치 체크
					else if((x < GAME_WIDTH/2) && (y >= EVENT_BTN_Y-20) && (y < EVENT_BTN_Y + (m_currEventButton.getHeight()/3)))
					{
						Log.d(TAG, "touch up");
						
						eventUp();
					}
					else if((x < GAME_WIDTH/2) && (y >= (EVENT_BTN_Y + ((m_currEventButton.getHeight()/3) * 2))) && (y < EVENT_BTN_Y + m_currEventButton.getHeight()+20))
					{
						Log.d(TAG, "touch down");
						
						eventDown();
					}
					// 점핑버튼 터치 체크
					else if((x >= JUMP_BTN_X - 100) && (x < JUMP_BTN_X + m_currJump.getWidth() + 100) &&
							(y >= JUMP_BTN_Y - 100) && (y < JUMP_BTN_Y + m_currJump.getHeight() + 100))
					{
						Log.d(TAG, "touch jump");
						
						eventJump();
					}
					else
					{
						Log.d(TAG, "touch center");
						eventCenter();
					}
					
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					// Lifting outside the jump zone stops movement, so walking lasts only while
					// the pad is held; lifting from the jump button keeps any held direction.
					Log.d(TAG, "onTouchEvent UP ### x:" + x + " ,y:" + y);
					
					// 점핑버튼 터치 체크
					if((x >= JUMP_BTN_X - 100) && (x < JUMP_BTN_X + m_currJump.getWidth() + 100) &&
					   (y >= JUMP_BTN_Y - 100) && (y < JUMP_BTN_Y + m_currJump.getHeight() + 100))
					{
						// 중앙버튼으로 가지 않는다.
					}
					else
					{
						eventCenter();
					}
					
					break;
				}
			}
		}
	
		// Always returns true so the view keeps receiving the rest of each gesture.
		return true;
	}//function
}
