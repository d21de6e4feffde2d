// Stand-in for the overscroll-decor library: sets the bounce effect up on a support-library RecyclerView.
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;

import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

public class OverScrollDecoratorHelper {

    private OverScrollDecoratorHelper() {
    }

    /** The app sets up only the vertical effect (orientation 0). */
    public static IOverScrollDecor setUpOverScroll(RecyclerView recyclerView, int orientation) {
        return new VerticalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(recyclerView));
    }
}
