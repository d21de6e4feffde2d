// Stand-in for the navigation library: the navigators a graph uses, looked up by their class.
package androidx.navigation;

import java.util.HashMap;
import java.util.Map;

public class NavigatorProvider {
    private final Map<Class<?>, Navigator<? extends NavDestination>> mNavigators = new HashMap<>();

    /**
     * Returns the navigator added before for the same class, or null.
     */
    public Navigator<? extends NavDestination> addNavigator(Navigator<? extends NavDestination> navigator) {
        return mNavigators.put(navigator.getClass(), navigator);
    }

    public <T extends Navigator<?>> T getNavigator(Class<T> navigatorClass) {
        Navigator<? extends NavDestination> navigator = mNavigators.get(navigatorClass);
        if (navigator == null) {
            throw new IllegalStateException("Could not find Navigator " + navigatorClass.getName()
                    + ". You must call NavigatorProvider.addNavigator() for each navigation type.");
        }
        return navigatorClass.cast(navigator);
    }
}
