// Stand-in for the navigation library: a screen of a navigation graph, created by its navigator.
package androidx.navigation;

public class NavDestination {
    private final Navigator<? extends NavDestination> mNavigator;
    private int mId;

    public NavDestination(Navigator<? extends NavDestination> navigator) {
        mNavigator = navigator;
    }

    public Navigator<? extends NavDestination> getNavigator() {
        return mNavigator;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }
}
