// Stand-in for the navigation library: navigating to a graph navigates to its start destination with that destination's navigator.
package androidx.navigation;

import android.os.Bundle;

/**
 * Navigating to a graph passes its start destination to that destination's own navigator, and
 * throws if the graph holds no node with that id.
 */
public class NavGraphNavigator extends Navigator<NavGraph> {
    @Override
    public NavGraph createDestination() {
        return new NavGraph(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public NavDestination navigate(NavGraph destination, Bundle args) {
        NavDestination start = destination.findNode(destination.getStartDestination());
        if (start == null) {
            throw new IllegalArgumentException("navigation destination " + destination.getStartDestination()
                    + " is not a direct child of this NavGraph");
        }
        Navigator<NavDestination> navigator = (Navigator<NavDestination>) start.getNavigator();
        return navigator.navigate(start, args);
    }

    @Override
    public boolean popBackStack() {
        return false;
    }
}
