/*
 * Hosts the whole game as a screen state machine held in boolean flags: intro menu, about page,
 * play, and the lost-game menu. GameLoopThread calls myDraw once per frame under the holder lock,
 * and myDraw tests the flags in a fixed priority to draw that screen. onTouchEvent runs on the UI
 * thread, takes the same lock, and only sets flags or gives the player a target. A pressed button
 * shows its pressed image for three frames before the screen switches. During play, picking up the
 * nugget raises the score, saves a new high score and respawns the nugget, while touching an enemy
 * ends the round.
 */
package com.valvanor.ninjagameden;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zallalix.ninjavert.R;

import java.util.ArrayList;
import java.util.List;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	private GameLoopThread gameLoopThread;
    private List<Sprite> sprites;
    private List<Integer> spriteSheets;
    private Bitmap bmpGround, bmpAngel, bmpGoldNugget, bmpMovePoint;
    private MovePoint movePoint;
    private Player playerOne;
    private GoldNugget goldNugget;
    private Paint myPaint;
    /**
     * introOfGame and lostTheGame pick the screen. Each ...Clicked flag marks a button whose
     * pressed image is being shown before its action runs.
     */
    private boolean introOfGame, lostTheGame, playClicked, aboutClicked, retryClicked, menuClicked, isInAboutPage;
    private int menuX, menuY;
    private Bitmap bmpPlay, bmpAbout, bmpRetry, bmpMenu, aboutPage, bmpPlayClicked, bmpAboutClicked, bmpRetryClicked, bmpMenuClicked, bmpIntroBackground, bmpMenuBackground;
    private Rect playRect, aboutRect, retryRect, menuRect;
    private List<Bitmap> scoreboardSheets;
    private Scoreboard scoreboard, scoreBoardIntro, scoreBoardEnd, gameScoreBoardEnd;
    private MediaPlayer mp, mpDeath;
    /**
     * specialCounter counts the frames a pressed button has been shown. addEnemyCounter counts
     * pickups since the last enemy was added. initializedUnits is YES once the current round's
     * player, nugget and enemies exist.
     */
    private int addEnemyCounter, score, specialCounter, initializedUnits;
    private SharedPreferences preferences;
    private Context globalContext;
    private int highScore;
    private Bitmap highScoreBoardIntro, highScoreBoardEnd;
    private Rect highScoreBoardIntroRect, highScoreBoardEndRect;
    private int buttonSpacing, buttonHeight;
    
    /**
     * YES and NO are int flags for initializedUnits; NO also serves as the default high score of
     * zero.
     */
    private static final int YES = 1, NO = 0;
    /**
     * Mode values given to the Scoreboard constructor, one for each board this view builds.
     */
    public static final int IS_INTRO = 0, IS_IN_GAME = 1,IS_END = 2, IS_END_SCORE = 3;
    
    public GameView(Context context) {
        super(context);
        setFocusable(true);
        getHolder().addCallback(this);
        // The loop thread starts before the surface exists and keeps retrying while lockCanvas
        // returns null.
        gameLoopThread = new GameLoopThread(this);
        introOfGame = true;
        lostTheGame = false;
        globalContext = context;
        preferences = globalContext.getSharedPreferences("ninjaGameDenKey", Context.MODE_PRIVATE);
        // The preferences file and the stored int share one key; with nothing stored, the high
        // score starts at 0.
        highScore = preferences.getInt("ninjaGameDenKey", NO);
        initializeIntroVariables();
    }
    
    /**
     * Resets per-round state. The enemy list is emptied, and with one sheet in spriteSheets each
     * createSprites call adds one enemy. Setting initializedUnits to NO makes the next play frame
     * build the player, nugget and enemies.
     */
    private void initializeVariables() {
    	sprites = new ArrayList<Sprite>();
        spriteSheets = new ArrayList<Integer>();
        spriteSheets.add(R.drawable.complete_gray_sheet2);
        bmpGround = BitmapFactory.decodeResource(getResources(), R.drawable.tatami_mats);
        bmpMovePoint = BitmapFactory.decodeResource(getResources(), R.drawable.move_point);
        bmpAngel = BitmapFactory.decodeResource(getResources(), R.drawable.complete_gold_sheet2);
        bmpGoldNugget = BitmapFactory.decodeResource(getResources(), R.drawable.disk);
        score = 0;
        addEnemyCounter = 0;
        initializedUnits = NO;
    }
    
    /**
     * Loads the intro assets and lays out the intro from the current view size. Example with an
     * 800x480 view and a 200x80 button: menuX is 600, spacing is 10 and menuY is 480-80-30 = 370,
     * so play spans (500,290)-(700,370) and about spans (500,380)-(700,460).
     */
    private void initializeIntroVariables() {
    	lostTheGame = false;
    	scoreboardSheets = new ArrayList<Bitmap>();
    	// Digit images are added in order from 0 to 9; this is the sheet list every Scoreboard
    	// here receives.
    	scoreboardSheets.add(BitmapFactory.decodeResource(getResources(), R.drawable.number00));
    	scoreboardSheets.add(BitmapFactory.decodeResource(getResources(), R.drawable.number01));
    	scoreboardSheets.add(BitmapFactory.decodeResource(getResources(), R.drawable.number02));
    	scoreboardSheets.add(BitmapFactory.decodeResource(getResources(), R.drawable.number03));
    	scoreboardSheets.add(BitmapFactory.decodeResource(getResources(), R.drawable.number04));
    	scoreboardSheets.add(BitmapFactory.decodeResource(getResources(), R.drawable.number05));
    	scoreboardSheets.add(BitmapFactory.decodeResource(getResources(), R.drawable.number06));
    	scoreboardSheets.add(BitmapFactory.decodeResource(getResources(), R.drawable.number07));
    	scoreboardSheets.add(BitmapFactory.decodeResource(getResources(), R.drawable.number08));
    	scoreboardSheets.add(BitmapFactory.decodeResource(getResources(), R.drawable.number09));
    	scoreBoardIntro = new Scoreboard(this, scoreboardSheets, IS_INTRO);
    	myPaint = new Paint();
    	specialCounter = 0;
    	bmpPlay = BitmapFactory.decodeResource(getResources(), R.drawable.button_play0);
    	bmpAbout = BitmapFactory.decodeResource(getResources(), R.drawable.button_about0);
    	aboutPage = BitmapFactory.decodeResource(getResources(), R.drawable.about_page);
    	bmpAboutClicked = BitmapFactory.decodeResource(getResources(), R.drawable.button_about1);
    	bmpPlayClicked = BitmapFactory.decodeResource(getResources(), R.drawable.button_play1);
    	bmpIntroBackground = BitmapFactory.decodeResource(getResources(), R.drawable.open_menu_background);
    	highScoreBoardIntro = BitmapFactory.decodeResource(getResources(), R.drawable.high_score_intro);
    	buttonHeight = bmpPlay.getHeight();
    	buttonSpacing = bmpPlay.getHeight()/8;
    	menuX = getWidth() * 3/4;
        menuY = getHeight() - buttonHeight - buttonSpacing*3;
        highScoreBoardIntroRect = new Rect(menuX-bmpPlay.getWidth()/2, buttonSpacing, 
        		menuX-bmpPlay.getWidth()/2+highScoreBoardIntro.getWidth(), buttonSpacing+highScoreBoardIntro.getHeight());
        playRect = new Rect(menuX-bmpPlay.getWidth()/2, menuY-buttonHeight, menuX+bmpPlay.getWidth()/2, menuY);
        aboutRect = new Rect(menuX-bmpPlay.getWidth()/2, menuY+buttonSpacing, menuX+bmpPlay.getWidth()/2, 
        		menuY+buttonHeight+buttonSpacing);
    }
        
    /**
     * Builds the lost-game screen, reusing menuX, menuY and the button spacing from the intro
     * layout. Retry takes the play slot and menu takes the about slot. The high score board sits
     * at a quarter of the width, level with the top of the retry button.
     */
    private void initializeLostGameVariables() {
    	scoreBoardEnd = new Scoreboard(this, scoreboardSheets, IS_END);
    	gameScoreBoardEnd = new Scoreboard(this, scoreboardSheets, IS_END_SCORE);
    	bmpRetry = BitmapFactory.decodeResource(getResources(), R.drawable.button_retry0);
    	bmpMenu = BitmapFactory.decodeResource(getResources(), R.drawable.button_menu0);
    	bmpRetryClicked = BitmapFactory.decodeResource(getResources(), R.drawable.button_retry1);
    	bmpMenuClicked = BitmapFactory.decodeResource(getResources(), R.drawable.button_menu1);
    	bmpMenuBackground = BitmapFactory.decodeResource(getResources(), R.drawable.menu_background);
    	highScoreBoardEnd = BitmapFactory.decodeResource(getResources(), R.drawable.high_score_end);
    	highScoreBoardEndRect = new Rect(getWidth()/4, menuY-buttonHeight, 
    			getWidth()/4+highScoreBoardEnd.getWidth(), menuY-buttonHeight+highScoreBoardEnd.getHeight());
    	retryRect = new Rect(menuX-bmpRetry.getWidth()/2, menuY-buttonHeight, menuX+bmpRetry.getWidth()/2, menuY);
        menuRect = new Rect(menuX-bmpRetry.getWidth()/2, menuY+buttonSpacing, menuX+bmpRetry.getWidth()/2, 
        		menuY+buttonHeight+buttonSpacing);
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	// Interrupting ends the loop thread; surfaceRestart brings it back.
    	gameLoopThread.terminateSurface();
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {}

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
    
    public void surfaceRestart() {
    	// Does nothing when no loop thread exists.
    	if(gameLoopThread!=null) gameLoopThread.restartSurface();
    }
    
    /**
     * Adds one new enemy per sheet, each with a freshly decoded bitmap.
     */
    private void createSprites() {
    	for(int i = 0; i < spriteSheets.size(); i++) {
    		sprites.add(createSprite(spriteSheets.get(i)));
    	}
    }
    
    private Sprite createSprite(int resource) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resource);
        return new Sprite(this, bmp);
    }
    
    /**
     * Flags are checked in this order, so the about page and any pressed button take precedence
     * over the intro, play and lost screens. Each pressed-button branch bumps specialCounter and,
     * on the third frame, resets it and applies the action. Menu returns to the intro, play and
     * retry start a new round, and about opens the about page.
     */
    protected void myDraw(Canvas canvas) {
    	if(isInAboutPage) inAboutPage(canvas);
    	else if(menuClicked) {
    		canvas.drawBitmap(bmpMenuClicked, null, menuRect, myPaint);
			specialCounter++;
			if(specialCounter>=3) {
				introOfGame = true;
				lostTheGame = false;
				specialCounter = 0;
				menuClicked = false;
			}
    	}
    	else if(playClicked) {
			canvas.drawBitmap(bmpPlayClicked, null, playRect, myPaint);
			specialCounter++;
			if(specialCounter>=3) {
				introOfGame = false;
				// Clearing initializedUnits along with fresh round state makes the next frame
				// build a new round.
				initializedUnits = NO;
				initializeVariables();
				specialCounter = 0;
				playClicked = false;
			}
		}
		else if(retryClicked) {
			canvas.drawBitmap(bmpRetryClicked, null, retryRect, myPaint);
			specialCounter++;
			if(specialCounter>=3) {
				lostTheGame = false;
				initializedUnits = NO;
				initializeVariables();
				specialCounter = 0;
				retryClicked = false;
			}
		}
		else if(aboutClicked) {
			canvas.drawBitmap(bmpAboutClicked, null, aboutRect, myPaint);
			specialCounter++;
			if(specialCounter>=3) {
				specialCounter = 0;
				isInAboutPage = true;
				aboutClicked = false;
			}
		}
		else if(introOfGame) {
			// The intro reloads its assets and recomputes its layout on every frame, so positions
			// follow the current view size.
			initializeIntroVariables();
			introMenu(canvas);
		} else if(!lostTheGame) {
			canvas.drawBitmap(bmpGround, null, new Rect(0, 0, getWidth(), getHeight()), null);
			if(initializedUnits==NO) {
				// With the single sprite sheet, fifteen calls give fifteen enemies.
				for(int i = 0; i < 15; i++) {
					createSprites();
				}
				playerOne = new Player(this, bmpAngel);
				scoreboard = new Scoreboard(this, scoreboardSheets, IS_IN_GAME);
				scoreboard.updateScore(0);
				goldNugget = new GoldNugget(this, bmpGoldNugget);
			    
				initializedUnits = YES;
			}
			goldNugget.myDraw(canvas);
			playerOne.myDraw(canvas);
			// Each enemy is drawn, then tested against the player. A hit plays the death sound,
			// releases the player once the sound finishes, and sets lostTheGame. The flag takes
			// effect next frame, so the rest of this frame still draws.
			for (Sprite sprite : sprites) {
	            sprite.myDraw(canvas);
	            if(playerOne.isColliding(sprite.getArea())) {
	            	mpDeath = MediaPlayer.create(getContext(), R.raw.electronic_death);
	            	mpDeath.start(); 
	            	mpDeath.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		                    @Override
		                    public void onCompletion(MediaPlayer mpDeath) {
		                    	mpDeath.stop();
		                    	mpDeath.reset();
		                    	mpDeath.release();
		                    }
		            });
	            	lostTheGame = true;
	            }
	        }
			scoreboard.myDraw(canvas);
			// A pickup adds one to score and to addEnemyCounter, plays a sound, and stores score
			// only when it beats highScore. The nugget is replaced at a new random spot. On the
			// fifth pickup since the last addition, the counter reaches 5, one more enemy is added
			// and the counter returns to 0.
			if(playerOne.isColliding(goldNugget.getArea())){
				score++;
				addEnemyCounter++;
				mp = MediaPlayer.create(getContext(), R.raw.swish);
				mp.start(); 
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                    @Override
	                    public void onCompletion(MediaPlayer mp) {
	                    	mp.stop();
	                    	mp.reset();
	                    	mp.release();
	                    }
				});
	            SharedPreferences.Editor editor = preferences.edit();
	            if(score>highScore) {
	            	editor.putInt("ninjaGameDenKey", score);
	            	highScore = score;
	            }
	            editor.commit();
				scoreboard.updateScore(score);
				goldNugget = new GoldNugget(this, bmpGoldNugget);
				if(addEnemyCounter>=5) {
					createSprites();
					addEnemyCounter = 0;
				}
			}
			if(movePoint != null) {
				// The target marker is drawn until the player's area overlaps it.
				if(!playerOne.isColliding(movePoint.getArea())) {
					movePoint.myDraw(canvas);
				}
			}
		} else if(lostTheGame) {
			// The end screen's assets are rebuilt every frame. Clearing movePoint keeps the old
			// marker from showing in the next round.
			initializeLostGameVariables();
			retryMenu(canvas);
			movePoint = null;
		}
    }
     
    public void inAboutPage(Canvas canvas) {
    	canvas.drawBitmap(aboutPage, null, new Rect(0, 0, getWidth(), getHeight()), myPaint);
    	// The flag keeps myDraw on this page until a touch clears it.
    	isInAboutPage = true;
    }
    
    public void introMenu(Canvas canvas) {
    	myPaint.setAlpha(255);
    	canvas.drawBitmap(bmpIntroBackground, null, new Rect(0,0,getWidth(), getHeight()), myPaint);
    	myPaint.setAlpha(255);
    	
    	canvas.drawBitmap(bmpPlay, null, playRect, myPaint);
    	canvas.drawBitmap(bmpAbout, null, aboutRect, myPaint);
    	canvas.drawBitmap(highScoreBoardIntro, null, highScoreBoardIntroRect, myPaint);
    	// Shows the stored high score.
    	scoreBoardIntro.updateScore(highScore);
    	scoreBoardIntro.myDraw(canvas);
    }
    
    public void retryMenu(Canvas canvas) {
        myPaint.setAlpha(255);
        canvas.drawBitmap(bmpMenuBackground, null, new Rect(0,0,getWidth(), getHeight()), 
        		myPaint);
        myPaint.setAlpha(255);
        canvas.drawBitmap(bmpRetry, null, retryRect, myPaint);
        canvas.drawBitmap(bmpMenu, null, menuRect, myPaint);
        canvas.drawBitmap(highScoreBoardEnd, null, highScoreBoardEndRect, myPaint);
        // Shows the last round's score, then the high score.
        gameScoreBoardEnd.updateScore(score);
        gameScoreBoardEnd.myDraw(canvas);
        scoreBoardEnd.updateScore(highScore);
        scoreBoardEnd.myDraw(canvas);
    }
     
    @Override
    public boolean onTouchEvent(MotionEvent e) {
    	float x = e.getX();
    	float y = e.getY();
    	// Any touch on the about page returns to the intro.
    	if(isInAboutPage) {
    		introOfGame = true;
			lostTheGame = false;
			isInAboutPage = false;
    	}else if(introOfGame) {
			synchronized (getHolder()) {
				// Rect.contains includes the left and top edges but not the right and bottom, so
				// with the layout example a tap at (700,300) misses play.
				if(playRect.contains((int) x, (int) y)) {
					playClicked = true;
				}else if(aboutRect.contains((int) x, (int) y)) {
					aboutClicked = true;
					// Clearing introOfGame while aboutClicked is set means touches during the
					// pressed frames match no branch.
					introOfGame = false;
				}
			}
		} else if(!lostTheGame && !aboutClicked && initializedUnits==YES) {
			synchronized (getHolder()) {
				movePoint = new MovePoint(this, bmpMovePoint, x, y);
				playerOne.moveToPoint((int) x, (int) y);
			}
		} else if(lostTheGame && !retryClicked && !menuClicked) {
			synchronized (getHolder()) {
				if(retryRect.contains((int) x, (int) y)) {
					retryClicked = true;
				}else if(menuRect.contains((int) x, (int) y)) {
					menuClicked = true;
				}
			}
		}
		return false;
    }
}
