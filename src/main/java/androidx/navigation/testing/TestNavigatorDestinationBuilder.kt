/*
 * Adds a DSL for declaring test destinations inside a navigation graph. Each test() call looks up
 * the TestNavigator from the graph builder's provider, wraps it in a destination builder with the
 * given id, and registers that builder.
 */
package androidx.navigation.testing

import android.support.annotation.IdRes
import androidx.navigation.NavDestinationBuilder
import androidx.navigation.NavDestinationDsl
import androidx.navigation.NavGraphBuilder

@NavDestinationDsl
class TestNavigatorDestinationBuilder(navigator: TestNavigator, @IdRes id: Int) :
    NavDestinationBuilder<TestNavigator.Destination>(navigator, id)

fun NavGraphBuilder.test(@IdRes id: Int) {
    val testNavigator = provider.getNavigator(TestNavigator::class.java)
    destination(TestNavigatorDestinationBuilder(testNavigator, id))
}

/**
 * The block configures the builder before destination() registers it.
 */
fun NavGraphBuilder.test(@IdRes id: Int, block: TestNavigatorDestinationBuilder.() -> Unit) {
    val testNavigator = provider.getNavigator(TestNavigator::class.java)
    destination(TestNavigatorDestinationBuilder(testNavigator, id).apply(block))
}
