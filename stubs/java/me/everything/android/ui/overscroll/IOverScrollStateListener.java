// Stand-in for the overscroll-decor library: told when the over-scroll state changes (idle, dragged at the start or end, bouncing back).
package me.everything.android.ui.overscroll;

public interface IOverScrollStateListener {
    void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState);
}
