// Stand-in for the overscroll-decor library: tells the effect which view it moves and whether that view is scrolled to an end.
package me.everything.android.ui.overscroll.adapters;

import android.view.View;

public interface IOverScrollDecoratorAdapter {
    View getView();

    boolean isInAbsoluteStart();

    boolean isInAbsoluteEnd();
}
