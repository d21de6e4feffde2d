// Stand-in for the navigation library: a destination that holds destinations and starts at one of them.
package androidx.navigation;

import java.util.HashMap;
import java.util.Map;

public class NavGraph extends NavDestination {
    private final Map<Integer, NavDestination> mNodes = new HashMap<>();
    private int mStartDestId;

    public NavGraph(Navigator<? extends NavGraph> navigator) {
        super(navigator);
    }

    public void addDestination(NavDestination node) {
        mNodes.put(node.getId(), node);
    }

    public NavDestination findNode(int resId) {
        return mNodes.get(resId);
    }

    public int getStartDestination() {
        return mStartDestId;
    }

    public void setStartDestination(int startDestId) {
        mStartDestId = startDestId;
    }
}
