/*
 * Target marker. The bitmap is drawn centered on x with its bottom edge on y, and getArea returns
 * that same rectangle, which GameView tests against the player to hide the marker.
 */
package com.valvanor.ninjagameden;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class MovePoint {
	private Bitmap bmpMovePoint;
	private GameView gameView;
	private float x, y;
	
	public MovePoint(GameView gameView, Bitmap bmpMovePoint, float x, float y) {
		this.gameView = gameView;
		this.bmpMovePoint = bmpMovePoint;
		this.x = x;
		this.y = y;
	}
	
	public void myDraw(Canvas canvas) {
		canvas.drawBitmap(bmpMovePoint, x-bmpMovePoint.getWidth()/2, y-bmpMovePoint.getHeight(), null);
	}
	
	public Rect getArea() {
		return  new Rect((int) x-bmpMovePoint.getWidth()/2, (int) y-bmpMovePoint.getHeight(),
				(int) x+bmpMovePoint.getWidth()/2, (int) y);
	}
}
