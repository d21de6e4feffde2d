/*
 * Exposes the navigator's back stack as destination and arguments pairs, throwing if any
 * destination is null.
 */
package androidx.navigation.testing

import android.os.Bundle

val TestNavigator.backStack: List<Pair<TestNavigator.Destination, Bundle>>
    get() = mBackStack.map { it.first!! to it.second }
