// Stand-in for the overscroll-decor library (support RecyclerView build): a view decorated with an over-scroll effect.
package me.everything.android.ui.overscroll;

public interface IOverScrollDecor {
    void setOverScrollStateListener(IOverScrollStateListener listener);

    void setOverScrollUpdateListener(IOverScrollUpdateListener listener);
}
