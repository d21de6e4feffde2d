// Stand-in for the navigation library: builds one destination of the navigation graph DSL.
package androidx.navigation;

@NavDestinationDsl
public class NavDestinationBuilder<D extends NavDestination> {
    private final Navigator<? extends D> mNavigator;
    private final int mId;

    public NavDestinationBuilder(Navigator<? extends D> navigator, int id) {
        mNavigator = navigator;
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public D build() {
        D destination = mNavigator.createDestination();
        destination.setId(mId);
        return destination;
    }
}
