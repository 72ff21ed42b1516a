package navsetup;

import kotlin.jvm.functions.Function0;

import navigation.AppBarConfiguration;

/**
 * The app bar callback that holds the function deciding whether navigating up is handled.
 */
public final class TopLevelFilter implements AppBarConfiguration.AppBarCallback {
    public final Function0 function;

    public TopLevelFilter(Function0 function) {
        super();
        this.function = function;
    }
}
