package com.zalterel.android.game.raccoon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The title menu: Start opens the game and Settings shows SettingsDialog.
 */
public class GameMenuActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        findViewById(R.id.start).setOnClickListener(this);
        findViewById(R.id.settings).setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.start) {
            startActivity(new Intent(this, AndroidRaccoonGame.class));
        } else if (v.getId() == R.id.settings) {
            new SettingsDialog(this).show();
        }
    }
}
