// Stand-in for the overscroll-decor library: sets the bounce effect up on a support-library RecyclerView.
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;

import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

public class OverScrollDecoratorHelper {
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    private OverScrollDecoratorHelper() {
    }

    public static IOverScrollDecor setUpOverScroll(RecyclerView recyclerView, int orientation) {
        RecyclerViewOverScrollDecorAdapter adapter = new RecyclerViewOverScrollDecorAdapter(recyclerView);
        if (orientation == ORIENTATION_HORIZONTAL) {
            return new OverScrollBounceEffectDecorator(adapter, false) {
            };
        }
        return new VerticalOverScrollBounceEffectDecorator(adapter);
    }
}
