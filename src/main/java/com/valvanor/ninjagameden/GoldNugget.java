/*
 * Places the pickup at a random spot when constructed and keeps that rectangle for drawing and for
 * GameView's collision tests.
 */
package com.valvanor.ninjagameden;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.Random;

public class GoldNugget {
	private Bitmap bmpGoldNugget;
	private GameView gameView;
	private Rect goldNuggetRect;
	private int x, y;
	
	public GoldNugget(GameView gameView, Bitmap bmpGoldNugget) {
		this.gameView = gameView;
		this.bmpGoldNugget = bmpGoldNugget;
		Random random = new Random();
		// nextInt's bound is exclusive, so the bitmap fits inside the view; nextInt throws unless
		// the view is larger than the bitmap.
		this.x = random.nextInt(gameView.getWidth() - bmpGoldNugget.getWidth());
		this.y = random.nextInt(gameView.getHeight() - bmpGoldNugget.getHeight());
		// Example: y of 10 becomes 45.
		if(y <= 35) y+=35;
		goldNuggetRect = new Rect(x, y, x+bmpGoldNugget.getWidth(), y+bmpGoldNugget.getHeight());
	}
	
	public void myDraw(Canvas canvas) {
		canvas.drawBitmap(bmpGoldNugget, null, goldNuggetRect, null);
	}
	
	public Rect getArea() {
		return goldNuggetRect;
	}
}
