/*
 * Listens for destination changes and maps the three tab destination ids to an ItemKind, logging
 * select_tab with that kind.
 */
package navigation;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.privoro.remix.R;

import analytics.AnalyticsEvents;
import analytics.AnalyticsEvents.EventAction;
import analytics.AnalyticsEvents.ItemKind;
import analytics.EnumItemIdBundle;

/**
 * Logs select_tab with the tab's kind whenever a bottom navigation destination is shown.
 */
public final class TabSelectionLogger implements NavController.OnDestinationChangedListener {
    @Override
    public void onDestinationChanged(NavController controller, NavDestination destination, Bundle args) {
        int id = destination.getId();
        // Chained ternary: for example, the favorites id gives ItemKind.favorites, and any other
        // destination id gives null.
        ItemKind kind = id == R.id.navigation_home ? ItemKind.remix
                : id == R.id.navigation_favorites ? ItemKind.favorites
                : id == R.id.navigation_stickers ? ItemKind.stickers : null;
        // Skipping null keeps destinations other than the three tabs out of the select_tab events.
        if (kind != null) {
            AnalyticsEvents.logger.logAction(EventAction.select_tab, new EnumItemIdBundle(kind));
        }
    }
}
