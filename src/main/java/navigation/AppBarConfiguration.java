package navigation;

import java.util.Set;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Top level destination ids, optional drawer and callback used by the app bar listener.
 */
public final class AppBarConfiguration {
    public final DrawerLayout drawerLayout;
    public final Set<Integer> topLevelIds;

    public final AppBarCallback callback;

    /**
     * topLevelIds is stored as given, not copied. A null drawerLayout means no drawer.
     */
    public AppBarConfiguration(Set topLevelIds, DrawerLayout drawerLayout, AppBarCallback callback, AppBarOptions options) {
        super();
        this.topLevelIds = topLevelIds;
        this.drawerLayout = drawerLayout;
        this.callback = callback;
    }

    public interface AppBarCallback {
    }
}
