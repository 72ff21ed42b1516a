/*
 * Connects bottom navigation to the Navigation library: NavigationUI navigates navController to
 * the destination whose id matches the selected menu item. The boolean it returns tells the bar
 * whether to show that item as selected.
 */
package navigation;

import android.view.MenuItem;

import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Navigates to the destination of the selected bottom navigation item.
 */
public final class NavItemSelectedListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    public final NavController navController;

    public NavItemSelectedListener(NavController navController) {
        super();
        this.navController = navController;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return NavigationUI.onNavDestinationSelected(item, navController);
    }
}
