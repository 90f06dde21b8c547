/*
 * Shows the title menu, where Start opens the game activity and Settings opens a SettingsDialog,
 * and hosts the AdLocal main banner. Each lifecycle callback is passed on to the banner, so the
 * banner is initialized on create, resumed, paused, saved and finalized in step with the activity.
 * The banner's three location warnings all end in the same long toast.
 */
package com.zalterel.android.game.raccoon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorvira.adlocal.AdLocalAdListener;
import com.dorvira.adlocal.AdLocalMainBanner;

/**
 * The title menu: Start opens the game and Settings shows SettingsDialog. It hosts the AdLocal
 * banner and hears its location warnings.
 */
public class GameMenuActivity extends Activity implements View.OnClickListener, AdLocalAdListener {

    private AdLocalMainBanner banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        findViewById(R.id.start).setOnClickListener(this);
        findViewById(R.id.settings).setOnClickListener(this);

        banner = findViewById(R.id.banner);
        banner.setAdListener(this);
        // The banner is initialized before anything is restored. Restoring happens only when the
        // activity is recreated with saved state.
        banner.initializeAdLocal("raccoon", "menu", true);
        if (savedInstanceState != null) {
            banner.restoreAdLocal(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        banner.resumeAdLocal();
    }

    @Override
    protected void onPause() {
        super.onPause();
        banner.pauseAdLocal();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        banner.saveAdLocal(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        banner.finalizeAdLocal();
    }

    /**
     * Both buttons send their clicks here, and the view id picks the action. Any other id does
     * nothing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.start) {
            startActivity(new Intent(this, AndroidRaccoonGame.class));
        } else if (v.getId() == R.id.settings) {
            new SettingsDialog(this).show();
        }
    }

    public void onDisableGPSProvider() {
        warnLocationOff();
    }

    public void onDisableLocationProviders() {
        warnLocationOff();
    }

    public void onDisableNetworkProvider() {
        warnLocationOff();
    }

    /** AdLocal needs the location to pick ads; each of its warnings tells the user so. */
    private void warnLocationOff() {
        Toast.makeText(this, R.string.string_adlocal_error_disabled_location_providers, Toast.LENGTH_LONG).show();
    }
}
