package androidx.navigation.testing

import android.support.annotation.IdRes
import androidx.navigation.NavDestinationBuilder
import androidx.navigation.NavDestinationDsl

/**
 * Builds TestNavigator destinations in the navigation DSL, keyed by the given resource id.
 */
@NavDestinationDsl
class TestNavigatorDestinationBuilder(navigator: TestNavigator, @IdRes id: Int) :
    NavDestinationBuilder<TestNavigator.Destination>(navigator, id)
