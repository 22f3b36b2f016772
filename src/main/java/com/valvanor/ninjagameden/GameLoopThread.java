/*
 * Runs the drawing loop on its own thread, which the constructor starts. Each pass locks the
 * view's surface canvas, has GameView.myDraw paint one frame while holding the holder's monitor,
 * posts the frame, then sleeps to aim at about 100 ms per frame. terminateSurface interrupts the
 * thread, which ends the loop. restartSurface starts a new thread on this same Runnable once the
 * old one has terminated; otherwise it only notifies waiters on this object.
 */
package com.valvanor.ninjagameden;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class GameLoopThread implements Runnable {
	private GameView view;
    private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    volatile Thread t;
    static final long FPS = 10;

    public GameLoopThread(GameView view) {
        this.view = view;
        surfaceHolder = view.getHolder();
        canvas = new Canvas();
        t = new Thread(this);
        t.start();
    }

    public void terminateSurface() {
    	t.interrupt();
    }
    
    public void restartSurface() {
    	if(t.getState() == Thread.State.TERMINATED) {
    		t = new Thread(this);
        	t.start();
    	} else  {
    		synchronized (this) {
                this.notify();
            }
    	}
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    @Override
    public void run() {
    	long ticksPS = 100;
    	long startTime;
    	long sleepTime;
        // Interruption is the only way out of the loop. sleep throws when the thread is
        // interrupted and clears the flag, so the catch below sets the flag again for this check
        // to see.
        while(!Thread.currentThread().isInterrupted()) {
        	startTime = System.currentTimeMillis();
        	try {
        		canvas = surfaceHolder.lockCanvas();
           		// A null canvas means the surface is not ready. The holder is fetched again,
           		// nothing is drawn, and the finally block skips the unlock.
           		if(canvas==null) {
        			surfaceHolder = view.getHolder();
        		} else {
        			// Call the view's function to draw on the canvas mutually exclusively.
            		synchronized(surfaceHolder) {
            			view.myDraw(canvas);
            		}
        		}
            } finally {
            	if (canvas != null) {
                    // Release the locked canvas so the frame is shown
            		surfaceHolder.unlockCanvasAndPost(canvas);
            	}
            }
        	
        	// Handle the FPS
        	sleepTime = ticksPS-(System.currentTimeMillis() - startTime);
            try {
               // A frame that took 30 ms sleeps 70 ms. A frame that took 120 ms gives -20, so the
               // thread sleeps the 10 ms FPS value instead.
               if (sleepTime > 0)
                  Thread.sleep(sleepTime);
               else
                  Thread.sleep(FPS);
            } catch (Exception e) { Thread.currentThread().interrupt(); }
        }
    }
}
