// Stand-in for the navigation library: creates the destinations of one kind and moves between them.
package androidx.navigation;

import android.os.Bundle;

public abstract class Navigator<D extends NavDestination> {
    public abstract D createDestination();

    /**
     * Shows the destination; returns the destination navigated to, or null if none.
     */
    public abstract NavDestination navigate(D destination, Bundle args);

    /**
     * Returns whether a destination was popped.
     */
    public abstract boolean popBackStack();
}
