// Stand-in for the SkinSprite library's SkinnableActivity (no registry serves it): an AppCompatActivity whose day/night mode can be switched.
package xyz.geminiwen.skinsprite.app;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public abstract class SkinnableActivity extends AppCompatActivity {

    /**
     * Makes the given AppCompatDelegate night mode the app's mode. AppCompat recreates every open
     * screen whose configuration changes, so the new theme's resources are loaded; the call does
     * nothing when the mode is already set.
     */
    public void setDayNightMode(@AppCompatDelegate.NightMode int nightMode) {
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }
}
