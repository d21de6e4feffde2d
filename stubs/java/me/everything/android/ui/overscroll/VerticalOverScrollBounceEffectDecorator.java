// Stand-in for the overscroll-decor library: the bounce effect for views that scroll vertically.
package me.everything.android.ui.overscroll;

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

public class VerticalOverScrollBounceEffectDecorator extends OverScrollBounceEffectDecorator {
    public VerticalOverScrollBounceEffectDecorator(IOverScrollDecoratorAdapter viewAdapter) {
        super(viewAdapter);
    }
}
