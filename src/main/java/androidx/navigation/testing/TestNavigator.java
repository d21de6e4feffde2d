package androidx.navigation.testing;

import android.os.Bundle;
import android.util.Pair;

import androidx.navigation.NavDestination;
import androidx.navigation.Navigator;

import java.util.ArrayDeque;

/**
 * A navigator that shows nothing: it keeps each destination it navigates to, with its arguments,
 * on its back stack (the last one on top).
 */
public class TestNavigator extends Navigator<TestNavigator.Destination> {

    public final ArrayDeque<Pair<Destination, Bundle>> mBackStack = new ArrayDeque<>();

    @Override
    public Destination createDestination() {
        return new Destination(this);
    }

    @Override
    public NavDestination navigate(Destination destination, Bundle args) {
        mBackStack.add(new Pair<>(destination, args));
        return destination;
    }

    @Override
    public boolean popBackStack() {
        return mBackStack.pollLast() != null;
    }

    /**
     * A destination of the TestNavigator.
     */
    public static class Destination extends NavDestination {
        public Destination(Navigator<? extends NavDestination> navigator) {
            super(navigator);
        }
    }
}
