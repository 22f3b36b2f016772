/*
 * Draws an integer score as a row of digit bitmaps, centred on an anchor point picked by the game
 * state given at construction. updateScore splits the score into digitList, and myDraw reads that
 * list on each draw call. myDraw walks the list backwards, so the most significant digit is drawn
 * leftmost. Anchor positions are fractions of the GameView size, read once in the constructor.
 */
package com.valvanor.ninjagameden;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class Scoreboard {
    private GameView gameView;
    /**
     * Indexed by digit value, so it needs a bitmap for every digit that can occur.
     */
    private List<Bitmap> numbers;
    private Paint myPaint;

    /**
     * Scratch offsets for one draw: left holds half the row width, right is the running offset of
     * the next digit.
     */
    private int xPositionLeft;
    private int xPositionRight;
    /**
     * Set only in the constructor, so one instance always draws at the same anchor.
     */
    private int gameState;
    private List<Integer> digitList;
    private int score;
    private int digit;
    private int currentDigit;

    private int startXIntro;
    private int startYIntro;
    private int startXEnd;
    private int startYEnd;
    private int startXEndScore;
    private int startYEndScore;
    private boolean isIntro;
    private boolean isInGame;
    private boolean isLostGame;




    public Scoreboard(GameView gameView, List<Bitmap> numbers, int gameState) {
        this.gameView = gameView;
        this.numbers = numbers;

        digitList = new ArrayList<>();

        myPaint = new Paint();
        myPaint.setColor(Color.RED);
        myPaint.setAlpha(225);

        xPositionLeft = 0;
        xPositionRight = 0;

        this.gameState = gameState;
        // If the view has not been laid out yet, getWidth and getHeight return 0 and every anchor
        // becomes 0.
        startXEnd = (gameView.getWidth()*3)/10;
        startYEnd = (gameView.getHeight()*81)/100;

        startXIntro = (gameView.getWidth()*4)/5;
        startYIntro = gameView.getHeight()/4;

        startXEndScore = (gameView.getWidth()*3)/10;
        startYEndScore = gameView.getHeight()/2;

    }

    public void myDraw(Canvas canvas){
        // Example: 305 is stored as [5,0,3]; with 40-pixel digits the width is 120 and the half is
        // 60, so '3' starts at width/2 - 60 and each later digit moves 40 right, at y 10.
        if(gameState == GameView.IS_IN_GAME){
            for (int i = digitList.size()-1; i >= 0; i--){
                xPositionLeft += numbers.get(digitList.get(i)).getWidth();
            }
            // Integer division rounds an odd total width down by half a pixel.
            xPositionLeft = xPositionLeft / 2;


            for (int i = digitList.size()-1; i >= 0; i--){
                Bitmap currentBitmap = numbers.get(digitList.get(i));

                canvas.drawBitmap(currentBitmap, (gameView.getWidth()/2) - xPositionLeft + xPositionRight, 10, myPaint);
                xPositionRight += currentBitmap.getWidth();

            }
            // Without this reset the offsets would keep growing on every call and the row would
            // drift.
            xPositionLeft = 0;
            xPositionRight = 0;

        } else if(gameState == GameView.IS_INTRO){
            for (int i = digitList.size()-1; i >= 0; i--){
                xPositionLeft += numbers.get(digitList.get(i)).getWidth();
            }
            xPositionLeft = xPositionLeft / 2;


            for (int i = digitList.size()-1; i >= 0; i--){
                Bitmap currentBitmap = numbers.get(digitList.get(i));

                canvas.drawBitmap(currentBitmap, startXIntro - xPositionLeft + xPositionRight, startYIntro, myPaint);
                xPositionRight += currentBitmap.getWidth();

            }
            xPositionLeft = 0;
            xPositionRight = 0;

        } else if(gameState == GameView.IS_END){
            for (int i = digitList.size()-1; i >= 0; i--){
                xPositionLeft += numbers.get(digitList.get(i)).getWidth();
            }
            xPositionLeft = xPositionLeft / 2;


            for (int i = digitList.size()-1; i >= 0; i--){
                Bitmap currentBitmap = numbers.get(digitList.get(i));

                canvas.drawBitmap(currentBitmap, startXEnd - xPositionLeft + xPositionRight, startYEnd, myPaint);
                xPositionRight += currentBitmap.getWidth();

            }
            xPositionLeft = 0;
            xPositionRight = 0;

        } else if(gameState == GameView.IS_END_SCORE){
            for (int i = digitList.size()-1; i >= 0; i--){
                xPositionLeft += numbers.get(digitList.get(i)).getWidth();
            }
            xPositionLeft = xPositionLeft / 2;


            for (int i = digitList.size()-1; i >= 0; i--){
                Bitmap currentBitmap = numbers.get(digitList.get(i));

                canvas.drawBitmap(currentBitmap, startXEndScore - xPositionLeft + xPositionRight, startYEndScore, myPaint);
                xPositionRight += currentBitmap.getWidth();

            }
            xPositionLeft = 0;
            xPositionRight = 0;

        }


    }

    public void updateScore(int score){
        this.score = score;
        // Cleared first, otherwise the new digits would be appended after the old score's digits.
        digitList.clear();

        divideByTen(score);
    }

    // Stores the digits least significant first
    public void divideByTen(int score){
        // Zero skips the loop and stores [0]; a negative score also skips it and is stored whole,
        // so the score must be non-negative to index numbers.
        while(score >= 10){
            digit = score % 10;
            digitList.add(digit);

            score /= 10;
        }
        // The value left over is the most significant digit, so it goes last.
        digitList.add(score);
    }
}
