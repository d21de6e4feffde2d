// Stand-in for the navigation library: marks the classes of the navigation graph builder DSL.
package androidx.navigation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@kotlin.DslMarker
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface NavDestinationDsl {
}
