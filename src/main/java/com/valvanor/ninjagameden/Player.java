/*
 * Moves and draws the player along a buffered path. moveToPoint queues every pixel of a Bresenham
 * line from the current position to the target. Each myDraw then advances the animation column,
 * pops up to 20 queued points and draws the frame with its bottom center at (x, y). The 8x4 sheet
 * uses one row per facing, picked from the last target's direction.
 */
package com.valvanor.ninjagameden;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.LinkedList;
import java.util.Queue;

public class Player {
	private static final int BMP_ROWS = 4;
	private static final int BMP_COLUMNS = 8;
	private static final int[] DIRECTION_TO_ANIMATION_MAP  =
		{ 3, 1, 0, 2};
	private int x;
	private int y;
	private int width;
	private int height;
	private int angleX, angleY;
	private Point currentPoint;
	
	private int currentFrame;
	private Bitmap bmpAngel;
	private GameView gameView;
	private Queue<Point> points;
	
	public Player(GameView gameView, Bitmap bmpAngel) {
		this.gameView = gameView;
		this.bmpAngel = bmpAngel;
		this.width = bmpAngel.getWidth() / BMP_COLUMNS;
		this.height = bmpAngel.getHeight() / BMP_ROWS;
		this.x = gameView.getWidth()/2;
		// The bottom edge starts one frame height below the view, so the player begins off screen.
		this.y = gameView.getHeight() + height;
		this.points = new LinkedList<Point>();
	}
	
	public void myDraw(Canvas canvas) {
		update();
		for(int i = 0; i<20; i++) move();
		int srcX = currentFrame * width;
	    int srcY = getAnimationRow() * height;
	    Rect src = new Rect(srcX, srcY, srcX + width, srcY + height);
	    Rect dst = new Rect(x - width / 2, y - height, x + width / 2, y);
	    canvas.drawBitmap(bmpAngel, src, dst, null);
	}
	
	// Bresenham algorithm for buffering the points
	public void moveToPoint(int x1, int y1) { 
		points.clear();
		  int x0 = x; 
		  int y0 = y;
		  angleX = x1 - x0;
		  angleY = y1 - y0;
		  int dx = Math.abs(x1-x0);
		  int sx = x0<x1 ? 1 : -1;
		  // dy is kept negative for the error form used here. For example, from (0,0) to (3,1) the
		  // queue holds (0,0), (1,0), (2,1) and (3,1), start point included.
		  int dy = Math.abs(y1-y0)*-1;
		  int sy = y0<y1 ? 1 : -1; 
		  int err = dx+dy, e2;
		  while(true){
		    points.add(new Point(x0, y0));
		    if (x0==x1 && y0==y1) break;
		    e2 = 2*err;
		    if (e2 >= dy) { err += dy; x0 += sx; } 
		    if (e2 <= dx) { err += dx; y0 += sy; } 
		  }
	}
	
	public void move() {
		if(!points.isEmpty()) {
			currentPoint = points.poll();
			x = currentPoint.x;
			y = currentPoint.y;
		}
	}
	
	public void update() {
		currentFrame = ++currentFrame % BMP_COLUMNS;
	}
	
	public boolean isColliding(Rect sprite) {
		return sprite.intersect(new Rect(x - width / 2, y - height + 3, x + width / 2, y - 3));
	}
	
	private int getAnimationRow() {
		// atan2(angleX, angleY) measures the angle from straight down; it is scaled into 0..4 and
		// rounded mod 4. Down gives 2 (row 0), left gives 1 (row 1), right gives 3 (row 2), and up
		// gives 4, which becomes 0 (row 3).
		double dirDouble = (Math.atan2(angleX, angleY) / (Math.PI / 2) + 2);
		int direction = (int) Math.round(dirDouble) % BMP_ROWS;
		
		return DIRECTION_TO_ANIMATION_MAP[direction];
	}
	
	public Rect getArea() {
		return  new Rect(x - width / 2, 
	    					y - height, x + width / 2, 
	    					y);
	}
}
