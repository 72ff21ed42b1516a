/*
 * Shows the base listener's chosen icon in an AppCompatActivity's support action bar. The base is
 * built with the action bar's themed context, taken from the drawer toggle delegate.
 */
package navigation;

import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the destination title and navigation icon in an activity's action bar.
 */
public class AppBarDrawableListener extends AppBarNavListener {
    public final AppCompatActivity toolbarHost;

    public AppBarDrawableListener(AppCompatActivity toolbarHost, AppBarConfiguration paramConfig) {
        super(toolbarHost.getDrawerToggleDelegate().getActionBarThemedContext(), paramConfig);
        this.toolbarHost = toolbarHost;
    }

    @Override
    public void setNavigationIcon(Drawable icon, int contentDescription) {
        ActionBar supportActionBar = toolbarHost.getSupportActionBar();
        if (icon == null) {
            supportActionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            toolbarHost.getDrawerToggleDelegate().setActionBarUpIndicator(icon, contentDescription);
        }
    }
}
