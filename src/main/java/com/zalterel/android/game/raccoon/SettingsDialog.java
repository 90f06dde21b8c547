/*
 * Shows a "Settings" dialog with new game, continue and menu buttons. Each button's listener only
 * dismisses the dialog and starts no other action, so all three simply close it.
 */
package com.zalterel.android.game.raccoon;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class SettingsDialog extends Dialog {

    private Button newgame;
    private Button continuegame;
    private Button gamemenu;

    public SettingsDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        setTitle("Settings");

        newgame = findViewById(R.id.newgame);
        continuegame = findViewById(R.id.continuegame);
        gamemenu = findViewById(R.id.gamemenu);
        
        // Each button gets its own listener class, though all three currently behave the same.
        newgame.setOnClickListener(new NewGameListener());
        continuegame.setOnClickListener(new ContinueGameListener());
        gamemenu.setOnClickListener(new GameMenuListener());
    }

    private class NewGameListener implements android.view.View.OnClickListener {

        public void onClick(View v) {
            dismiss();
        }
    }

    private class ContinueGameListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            dismiss();
        }
    }

    private class GameMenuListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            dismiss();
        }
    }
}
