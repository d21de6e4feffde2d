// Stand-in for the overscroll-decor library: told of each over-scroll offset (positive at the start side, negative at the end side).
package me.everything.android.ui.overscroll;

public interface IOverScrollUpdateListener {
    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
