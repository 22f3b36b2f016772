/*
 * Drives MainActivity's GameView through the intro, about page, play, pickups, losing, retry and
 * menu, checking what each frame draws and reading the view's private fields by name through get.
 * Every test calls start, directly or through play, before frame or tap, since both use the view
 * that start finds. stopLoop destroys the surface after each test. The high score lives in the
 * SharedPreferences file and int entry both named KEY, which tests seed before start.
 */
package com.valvanor.ninjagameden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.zallalix.ninjavert.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts MainActivity and plays its GameView: touches go through the view, and each frame is drawn
 * by myDraw on a bitmap canvas, since Robolectric's holder gives no canvas. Robolectric records
 * what a frame draws as "Bitmap for resource:...:drawable/NAME at (x,y)" lines, which these tests
 * read.
 */
@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
    private static final String KEY = "ninjaGameDenKey";
    private ActivityController<MainActivity> controller;
    private GameView view;

    @Before
    public void playSounds() {
        // Gives every MediaPlayer data source an empty MediaInfo, so the shadow player has info
        // for the game's sounds whichever source they use.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stopLoop() {
        // view stays null if a test fails before start; otherwise destroying the surface ends the
        // loop thread so it does not outlive the test.
        if (view != null) view.surfaceDestroyed(view.getHolder());
    }

    @Test
    public void startShowsPlayAboutAndTheStoredHighScore() {
        start();
        String intro = frame();
        assertTrue(intro, shows(intro, "button_play0") && shows(intro, "button_about0"));
        // The stored best starts at 0 and is drawn as a single digit at the intro anchor.
        assertTrue(intro, shows(intro, "high_score_intro") && intro.contains("number00 at (246,117)"));

        // commit writes synchronously, so the next activity reads 42; its two digits sit at x 236
        // and 256, 20 apart and centred on the single digit's 246.
        prefs().edit().putInt(KEY, 42).commit();
        start();
        intro = frame();
        assertTrue(intro, intro.contains("number04 at (236,117)") && intro.contains("number02 at (256,117)"));
    }

    @Test
    public void aboutShowsThePressedButtonThenThePageUntilATap() {
        start();
        frame();
        tapOn("aboutRect");
        // The pressed button lasts exactly three frames, and the fourth frame opens the page.
        for (int i = 0; i < 3; i++) {
            // A touch while the button is pressed does nothing.
            tap(10, 10);
            assertTrue(shows(frame(), "button_about1"));
        }
        assertTrue(shows(frame(), "about_page"));
        assertTrue(shows(frame(), "about_page"));
        // Any tap on the page returns to the intro.
        tap(10, 10);
        assertTrue(shows(frame(), "button_play0"));
    }

    @Test
    public void playStartsAGameWithScoreZeroFifteenEnemiesAndANugget() {
        play();
        // A tap before the first game frame builds the player does nothing.
        tap(100, 200);
        String game = frame();
        assertTrue(game, shows(game, "tatami_mats") && shows(game, "disk"));
        assertTrue(game, game.contains("number00 at (150,10)"));
        // Counts draws of the gray sheet, one per enemy; split yields one more piece than there
        // are matches.
        assertEquals(15, game.split("drawable/complete_gray_sheet2 ").length - 1);
        // The player starts with its top at or below the view's bottom edge, off screen.
        assertTrue(player().getArea().top >= view.getHeight());
    }

    @Test
    public void enemiesMoveEveryFrameAndStayInsideTheView() {
        play();
        frame();
        Rect screen = new Rect(0, 0, view.getWidth(), view.getHeight());
        // Over 300 frames, every enemy's rect changes each frame and stays inside the view, which
        // tests Sprite's nonzero speeds and its edge bounce.
        for (int i = 0; i < 300; i++) {
            List<Rect> before = new ArrayList<>();
            for (Sprite enemy : sprites()) before.add(enemy.getArea());
            frame();
            for (int e = 0; e < before.size(); e++) {
                Rect now = sprites().get(e).getArea();
                assertNotEquals(before.get(e), now);
                assertTrue(now.toString(), screen.contains(now));
            }
        }
    }

    @Test
    public void aTapWalksThePlayerThereTwentyPointsAFrame() {
        play();
        frame();
        // With the enemy list emptied, none can catch the player during the walk.
        sprites().clear();
        int bottom = player().getArea().bottom;
        tap(100, 200);
        String first = frame();
        // The first of the 20 path points is where the player stands.
        assertEquals(bottom - 19, player().getArea().bottom);
        assertTrue(shows(first, "move_point"));
        String last = null;
        for (int i = 0; i < 15; i++) last = frame();
        // The tapped point becomes the player's bottom centre: a tap at 100, 200 gives a 32-pixel
        // square from 84 to 116 and 168 to 200. The move_point marker shows while walking and is
        // gone after arrival.
        assertEquals(new Rect(84, 168, 116, 200), player().getArea());
        assertFalse(shows(last, "move_point"));
    }

    @Test
    public void pickingUpANuggetScoresAndEveryFifthAddsAnEnemy() {
        // The stored best starts at 3, so it stays 3 until the score passes it; this is what the
        // Math.max check reads.
        prefs().edit().putInt(KEY, 3).commit();
        play();
        frame();
        sprites().clear();
        for (int pickups = 1; pickups <= 5; pickups++) {
            Object nugget = get("goldNugget");
            pickUp();
            assertEquals(pickups, (int) get("score"));
            // Each pickup replaces the nugget object and plays swish on mp, and only the fifth one
            // puts an enemy into the emptied list.
            assertNotSame(nugget, get("goldNugget"));
            assertEquals(R.raw.swish, shadowOf((MediaPlayer) get("mp")).getSourceResId());
            assertEquals(Math.max(3, pickups), prefs().getInt(KEY, 0));
            assertEquals(pickups == 5 ? 1 : 0, sprites().size());
        }
        assertTrue(frame().contains("number05 at (150,10)"));
    }

    @Test
    public void anEnemyTouchingThePlayerShowsTheLostScreen() {
        // The stored 42 stays the best, so the lost screen shows the game's score at its upper
        // anchor and 42 at its lower one.
        prefs().edit().putInt(KEY, 42).commit();
        play();
        frame();
        safePickUp();
        loseToAnEnemy();
        // The chase may pick up another nugget on its way.
        int score = (int) get("score");
        assertEquals(R.raw.electronic_death, shadowOf((MediaPlayer) get("mpDeath")).getSourceResId());
        String lost = frame();
        assertTrue(lost, shows(lost, "menu_background") && shows(lost, "high_score_end"));
        assertTrue(lost, shows(lost, "button_retry0") && shows(lost, "button_menu0"));
        assertTrue(lost, lost.contains("number0" + score + " at (86,235)"));
        assertTrue(lost, lost.contains("number04 at (76,380)") && lost.contains("number02 at (96,380)"));
    }

    @Test
    public void retryStartsANewGame() {
        play();
        frame();
        safePickUp();
        loseToAnEnemy();
        frame();
        // The pressed retry button lasts three frames; the next frame is a fresh game with score 0
        // and 15 enemies.
        tapOn("retryRect");
        for (int i = 0; i < 3; i++) assertTrue(shows(frame(), "button_retry1"));
        String game = frame();
        assertTrue(game, game.contains("number00 at (150,10)"));
        assertEquals(15, sprites().size());
    }

    @Test
    public void menuShowsTheNewHighScoreWhichANewStartReads() {
        play();
        frame();
        safePickUp();
        loseToAnEnemy();
        // With nothing seeded, the game's score becomes the stored best; the expected text is
        // built now, while score still holds it.
        String best = "number0" + get("score") + " at (246,117)";
        frame();
        tapOn("menuRect");
        for (int i = 0; i < 3; i++) assertTrue(shows(frame(), "button_menu1"));
        String intro = frame();
        assertTrue(intro, shows(intro, "button_play0") && intro.contains(best));

        // A new activity must read the best back from preferences, not from the old view.
        start();
        assertTrue(frame().contains(best));
    }

    @Test
    public void theLoopEndsWhenTheSurfaceGoesAndRunsAgainOnResume() throws Exception {
        start();
        // The test holds the GameLoopThread object, so the final check shows that same object's t
        // alive again after onResume.
        GameLoopThread loop = (GameLoopThread) get("gameLoopThread");
        assertTrue(loop.t.isAlive());
        SurfaceHolder holder = view.getHolder();
        // Calls every registered surface callback, as the system would when the surface goes.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        loop.t.join(2000);
        assertFalse(loop.t.isAlive());
        controller.pause().resume();
        assertTrue(loop.t.isAlive());
    }

    @Test
    public void scoreboardDrawsDigitsLeftToRightCentredOnItsAnchor() {
        start();
        // With IS_IN_GAME, digits centre on x 150 and y 10: 305 draws 3, 0 and 5 at x 130, 150 and
        // 170. endsWith skips whatever the description holds before the draws.
        Scoreboard board = new Scoreboard(view, (List<Bitmap>) get("scoreboardSheets"), GameView.IS_IN_GAME);
        board.updateScore(305);
        // A second draw must repeat the first exactly.
        for (int i = 0; i < 2; i++) {
            String drawn = draw(board::myDraw);
            assertTrue(drawn, drawn.endsWith("number03 at (130,10)\n"
                    + "Bitmap for resource:com.zallalix.ninjavert:drawable/number00 at (150,10)\n"
                    + "Bitmap for resource:com.zallalix.ninjavert:drawable/number05 at (170,10)"));
        }
        // Zero draws exactly one digit, not an empty score.
        board.updateScore(0);
        String drawn = draw(board::myDraw);
        assertEquals(drawn, 1, drawn.split("drawable/").length - 1);
        assertTrue(drawn, drawn.contains("number00 at (150,10)"));
    }

    @Test
    public void playerPathStepsOnePixelAtATimeToTheExactPoint() {
        start();
        // Calls move directly, so each call advances one path point and no frame loop is involved.
        Player player = new Player(view, sheet());
        Rect from = player.getArea();
        player.moveToPoint(300, 480);
        // The first path point is where the player stands; each later one is 1 pixel on x.
        player.move();
        assertEquals(from, player.getArea());
        // The path is a line that steps x by 1 and the bottom by 0 or −1 per point. One last move
        // lands on the rect centred at x 300 with its bottom at 480.
        for (int x = from.centerX() + 1; x <= 300; x++) {
            int bottom = player.getArea().bottom;
            player.move();
            assertEquals(x, player.getArea().centerX());
            assertTrue(player.getArea().bottom - bottom == 0 || player.getArea().bottom - bottom == -1);
        }
        player.move();
        assertEquals(new Rect(284, 448, 316, 480), player.getArea());
    }

    @Test
    public void playerHitBoxIsTrimmedThreePixelsTopAndBottomOnly() {
        start();
        Player player = new Player(view, sheet());
        Rect a = player.getArea();
        // Overlaps of up to 3 pixels at the top or bottom miss and 4 hit, while the sides are not
        // trimmed. Rect's right edge is exclusive, so a rect starting at a.right misses and one
        // starting a pixel left hits.
        assertFalse(player.isColliding(new Rect(a.left, a.top - 10, a.right, a.top + 3)));
        assertTrue(player.isColliding(new Rect(a.left, a.top - 10, a.right, a.top + 4)));
        assertFalse(player.isColliding(new Rect(a.left, a.bottom - 3, a.right, a.bottom + 10)));
        assertTrue(player.isColliding(new Rect(a.left, a.bottom - 4, a.right, a.bottom + 10)));
        assertFalse(player.isColliding(new Rect(a.right, a.top, a.right + 10, a.bottom)));
        assertTrue(player.isColliding(new Rect(a.right - 1, a.top, a.right + 10, a.bottom)));
    }

    private void start() {
        // setup runs create, start and resume; idling the main looper then runs any work posted
        // meanwhile before the view is read.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The content frame's first child is the GameView given to setContentView.
        view = (GameView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** From the intro through the 3 frames of the pressed Play button; the next frame builds the game. */
    private void play() {
        start();
        frame();
        tapOn("playRect");
        for (int i = 0; i < 3; i++) assertTrue(shows(frame(), "button_play1"));
    }

    /** Draws one frame as the loop does, and returns what it drew. */
    private String frame() {
        return draw(view::myDraw);
    }

    /** Draws on a bitmap canvas the size of the view, and returns what was drawn. */
    private String draw(Consumer<Canvas> painter) {
        // Each call uses a fresh bitmap, so the description lists only this frame's draw calls.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        painter.accept(new Canvas(screen));
        return shadowOf(screen).getDescription();
    }

    private static boolean shows(String frame, String drawable) {
        // The trailing " at" keeps a name from matching a longer name with the same start, such as
        // number0 against number05.
        return frame.contains("drawable/" + drawable + " at");
    }

    private void tap(int x, int y) {
        // A single ACTION_DOWN, with no up event, is all the tests send as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private void tapOn(String button) {
        Rect rect = (Rect) get(button);
        tap(rect.centerX(), rect.centerY());
    }

    /** Walks the player onto the nugget, drawing frames until the score goes up. */
    private void pickUp() {
        Rect nugget = ((GoldNugget) get("goldNugget")).getArea();
        int score = (int) get("score");
        // Rect bottoms are exclusive, so bottom − 1 is the nugget's last row and the player's
        // bottom is sent onto the nugget.
        tap(nugget.centerX(), nugget.bottom - 1);
        // Stops as soon as the score changes, after at most 40 frames; the assert then requires
        // exactly one pickup.
        for (int i = 0; i < 40 && (int) get("score") == score; i++) frame();
        assertEquals(score + 1, (int) get("score"));
    }

    /** A pickup with the enemies held off the field, so none can end the game on the way. */
    private void safePickUp() {
        // Copies first, since sprites returns the view's live list, which clear empties.
        List<Sprite> enemies = new ArrayList<>(sprites());
        sprites().clear();
        pickUp();
        sprites().addAll(enemies);
    }

    /** Keeps walking the player at an enemy until it is caught. */
    private void loseToAnEnemy() {
        // Re-aims every frame because the enemy keeps moving, for up to 300 frames.
        for (int i = 0; i < 300 && !(boolean) get("lostTheGame"); i++) {
            Rect enemy = sprites().get(0).getArea();
            tap(enemy.centerX(), enemy.bottom);
            frame();
        }
        assertTrue((boolean) get("lostTheGame"));
    }

    private Player player() {
        return (Player) get("playerOne");
    }

    @SuppressWarnings("unchecked")
    private List<Sprite> sprites() {
        return (List<Sprite>) get("sprites");
    }

    private Bitmap sheet() {
        return BitmapFactory.decodeResource(view.getResources(), R.drawable.complete_gold_sheet2);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }

    private Object get(String name) {
        try {
            // getDeclaredField sees only fields declared on GameView itself. A wrong name fails
            // the test as an AssertionError, so callers need no checked exceptions.
            Field field = GameView.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
