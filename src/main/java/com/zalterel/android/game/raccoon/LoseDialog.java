/*
 * Shows the dialog for a lost game, whose single button restarts the game at a saved stage.
 * Pressing it dismisses the dialog and reads /sdcard/raccoongame/hiscore.txt, taking the second
 * comma-separated field as the stage ("1" if the file or field is missing). It then finishes the
 * current game activity and starts a new AndroidRaccoonGame, passing the stage as the SAVEGAME
 * extra.
 */
package com.zalterel.android.game.raccoon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LoseDialog extends Dialog implements android.view.View.OnClickListener {

	TextView textView;
	Button cButton;
	private Context context;

	public LoseDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.losedialog);

		setTitle("Continue Game !!");

		textView = findViewById(R.id.loseText);
		cButton = findViewById(R.id.closed);
		cButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		dismiss();

		String savedStage = "1";
		if (UtilFile.isExistFile("/sdcard/raccoongame/hiscore.txt")) {
			byte[] hiScoreData = UtilFile.readFile("/sdcard/raccoongame/hiscore.txt");
			String hiScoreStr = new String(hiScoreData);

			Log.d(GameView.TAG, "######### hiScoreStr read:" + hiScoreStr);

			int tmpStart = hiScoreStr.indexOf(',');

			// The stage is taken only when the split yields exactly two fields: "1200,3" gives
			// ["1200","3"] and stage "3", while "1200,3,9" keeps the default "1".
			if (tmpStart > -1 && hiScoreStr.length() > 2) {
				String[] scores = hiScoreStr.split(",");
				try {
					Log.d(GameView.TAG, "######### hiScoreStr scores.len:" + scores.length + " , scores:" + scores);
					if (scores != null && scores.length == 2) {
						savedStage = scores[1];
					}
				} catch (Exception e) {
					Log.d(GameView.TAG, "######### hiScoreStr scores error:" + e);
				}
			}
		} else {
			Log.d(GameView.TAG, "######### hiScoreStr None !!!");
		}

		// The old game activity is finished before its replacement starts, so the two do not
		// stack.
		if (context instanceof AndroidRaccoonGame) {
			((Activity)context).finish();
		}
		Intent intent = new Intent(context, AndroidRaccoonGame.class);
		intent.putExtra("SAVEGAME", savedStage);
		context.startActivity(intent);
	}

	/**
	 * Returning true consumes every key press instead of passing it to Dialog's default handling,
	 * so the button is the way out.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
}
