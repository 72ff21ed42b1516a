/*
 * Marks the bottom navigation menu items that belong to the current destination. For each item it
 * walks from the destination up through its parent graphs and checks the item when any id on that
 * chain equals the item's id, so a nested destination checks its enclosing graph's item. Items are
 * only ever set checked here, never unchecked. Once the view has been garbage collected, the
 * listener unregisters itself from its stored controller rather than the one passed in.
 */
package navigation;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.ref.WeakReference;

/**
 * Checks the bottom navigation items whose id matches the destination or one of its parents.
 */
public class BottomNavListener implements NavController.OnDestinationChangedListener {
    /**
     * Held weakly so that a destroyed view can be detected and the listener removed.
     */
    public final WeakReference<BottomNavigationView> navView;
    public final NavController navController;

    public BottomNavListener(WeakReference<BottomNavigationView> navView, NavController navController) {
        super();
        this.navView = navView;
        this.navController = navController;
    }

    @Override
    public void onDestinationChanged(NavController controller, NavDestination destination, Bundle args) {
        BottomNavigationView navigationView = this.navView.get();
        if (navigationView == null) {
            navController.removeOnDestinationChangedListener(this);
        } else {
            Menu menu = navigationView.getMenu();
            int size = menu.size();
            for (int i = 0; i < size; ++i) {
                MenuItem item = menu.getItem(i);
                int menuItemId = item.getItemId();

                boolean matches = false;
                NavDestination current = destination;

                // For example, with destination 7 inside graph 3, a menu item with id 3 matches on
                // the second step.
                do {
                    if (current.getId() == menuItemId) {
                        matches = true;
                        break;
                    }
                    current = current.getParent();
                } while (current != null);


                // Items that do not match are left untouched.
                if (matches) {
                    item.setChecked(true);
                }
            }
        }
    }
}
