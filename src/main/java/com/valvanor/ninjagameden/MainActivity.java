/*
 * Builds one GameView as the whole screen in onCreate, which always runs before onResume, so
 * onResume can use gameView without a null check.
 */
package com.valvanor.ninjagameden;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
	private GameView gameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameView = new GameView(this);
		setContentView(gameView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the frame loop again after surfaceDestroyed ended it.
		gameView.surfaceRestart();
	}
}
