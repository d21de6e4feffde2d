// Stand-in for the navigation library: builds a navigation graph from the destinations added in the DSL.
package androidx.navigation;

import java.util.ArrayList;
import java.util.List;

@NavDestinationDsl
public class NavGraphBuilder extends NavDestinationBuilder<NavGraph> {
    private final NavigatorProvider mProvider;
    private final int mStartDestination;
    private final List<NavDestination> mDestinations = new ArrayList<>();

    public NavGraphBuilder(NavigatorProvider provider, int id, int startDestination) {
        super(new NavGraphNavigator(), id);
        mProvider = provider;
        mStartDestination = startDestination;
    }

    public NavigatorProvider getProvider() {
        return mProvider;
    }

    public <D extends NavDestination> void destination(NavDestinationBuilder<D> navDestination) {
        mDestinations.add(navDestination.build());
    }

    @Override
    public NavGraph build() {
        NavGraph graph = super.build();
        for (NavDestination destination : mDestinations) {
            graph.addDestination(destination);
        }
        // A start destination of 0 is kept as it is here, whereas the library's graph builder
        // throws when none was set.
        graph.setStartDestination(mStartDestination);
        return graph;
    }
}
