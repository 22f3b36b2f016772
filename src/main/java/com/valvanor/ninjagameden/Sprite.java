/*
 * Moves and draws one enemy. Each myDraw first runs update, which steps x and y by the speeds,
 * bounces off the view's edges and advances the frame column. It then picks the sheet row from the
 * direction of travel and copies that cell to getArea. The view must already have its size when a
 * Sprite is built, since that size bounds the start position and every step.
 */
package com.valvanor.ninjagameden;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Random;

/**
 * An enemy ninja. Frames come from an 8-column by 4-row sheet, laid out as the player's. x and y
 * are the top-left corner of the frame; it walks by itself and turns back at the view's edges.
 */
public class Sprite {
	private static final int BMP_ROWS = 4;
	private static final int BMP_COLUMNS = 8;
	private static final int MAX_SPEED = 5;
	/**
	 * Indexed by the quarter turn that getAnimationRow works out from the speeds; each value is
	 * the sheet row drawn for that direction.
	 */
	private static final int[] DIRECTION_TO_ANIMATION_MAP  =
		{ 3, 1, 0, 2};
	private int x;
	private int y;
	private int xSpeed;
	private int ySpeed;
	private int width;
	private int height;

	private int currentFrame;
	private Bitmap bmp;
	private GameView gameView;

	public Sprite(GameView gameView, Bitmap bmp) {
		this.gameView = gameView;
		this.bmp = bmp;
		// Integer division gives one cell's size; for example, a 256 by 128 sheet gives 32 by 32
		// cells, used for both the source rect and getArea.
		this.width = bmp.getWidth() / BMP_COLUMNS;
		this.height = bmp.getHeight() / BMP_ROWS;
		Random random = new Random();
		// nextInt needs a positive bound, so the view must be larger than a frame.
		this.x = random.nextInt(gameView.getWidth() - width);
		this.y = random.nextInt(gameView.getHeight() - height);
		// 1 to MAX_SPEED pixels a frame on each axis, either way, so every enemy moves.
		this.xSpeed = (random.nextInt(MAX_SPEED) + 1) * (random.nextBoolean() ? 1 : -1);
		this.ySpeed = (random.nextInt(MAX_SPEED) + 1) * (random.nextBoolean() ? 1 : -1);
	}

	public void myDraw(Canvas canvas) {
		update();
		int srcX = currentFrame * width;
		int srcY = getAnimationRow() * height;
		Rect src = new Rect(srcX, srcY, srcX + width, srcY + height);
		canvas.drawBitmap(bmp, src, getArea(), null);
	}

	private void update() {
		// A step that would leave the view turns the direction instead.
		if(x + xSpeed < 0 || x + xSpeed > gameView.getWidth() - width) xSpeed = -xSpeed;
		x += xSpeed;
		if(y + ySpeed < 0 || y + ySpeed > gameView.getHeight() - height) ySpeed = -ySpeed;
		y += ySpeed;
		// Increments and then wraps, so the column runs 0 to 7 and 7 goes back to 0.
		currentFrame = ++currentFrame % BMP_COLUMNS;
	}

	/**
	 * atan2 returns an angle in −π to π, so the unrounded value lies in 0 to 4, and the modulo
	 * turns 4 into 0. For example, speeds 3, 3 give 0.5 + 2 = 2.5, which rounds to 3 and maps to
	 * row 2.
	 */
	private int getAnimationRow() {
		// The same rule as Player's: the row faces the direction of travel.
		double dirDouble = (Math.atan2(xSpeed, ySpeed) / (Math.PI / 2) + 2);
		int direction = (int) Math.round(dirDouble) % BMP_ROWS;

		return DIRECTION_TO_ANIMATION_MAP[direction];
	}

	public Rect getArea() {
		return new Rect(x, y, x + width, y + height);
	}
}
