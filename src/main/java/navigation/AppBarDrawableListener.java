package navigation;

import android.graphics.drawable.Drawable;

import appbar.ActionBarBase;
import appbar.ActivityHost;
import appbar.HostDelegate;
import appbar.ToolbarActionBar;

/**
 * Shows the destination title and navigation icon in an activity's action bar.
 */
public class AppBarDrawableListener extends AppBarNavListener {
    /**
     * The base class casts itself to this type to set the title, so this must be the concrete
     * listener.
     */
    public final ActivityHost toolbarHost;

    public AppBarDrawableListener(ActivityHost toolbarHost, AppBarConfiguration paramConfig) {
        super(((HostDelegate.HostCallbacks) (toolbarHost.getDelegateHolder().getDelegate()))
                        .host.getHostContext(), paramConfig);
        this.toolbarHost = toolbarHost;
    }

    @Override
    public void setNavigationIcon(Drawable icon, int contentDescription) {
        ActionBarBase supportActionBar = toolbarHost.getActionBar();
        // A null icon only turns off home-as-up; the toolbar's previous icon stays set.
        if (icon == null) {
            supportActionBar.setDisplayHomeAsUp(false);
        } else {
            supportActionBar.setDisplayHomeAsUp(true);
            HostDelegate.HostCallbacks delegate = (HostDelegate.HostCallbacks)(toolbarHost.getDelegateHolder().getDelegate());
            HostDelegate host = delegate.host;
            // initActionBar runs before host.actionBar is read; if that is still null, neither
            // icon nor description is applied.
            host.initActionBar();
            ActionBarBase actionBar = host.actionBar;
            if (actionBar != null) {
                ToolbarActionBar toolbarActionBar = (ToolbarActionBar) actionBar;
                toolbarActionBar.toolbar.setNavigationIcon(icon);
                toolbarActionBar.toolbar.setNavigationContentDescription(contentDescription);
            }
        }
    }
}
