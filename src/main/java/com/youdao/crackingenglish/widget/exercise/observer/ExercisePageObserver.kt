/*
 * Forwards ON_RESUME and ON_STOP events from a lifecycle to an exercise page view held only
 * weakly.
 */
package com.youdao.crackingenglish.widget.exercise.observer

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent

import com.youdao.crackingenglish.widget.exercise.interfaces.IExercisePageView

import java.lang.ref.WeakReference

class ExercisePageObserver(page: IExercisePageView) : LifecycleObserver {

    /**
     * A weak reference keeps this observer, once registered with a lifecycle, from holding the
     * page in memory.
     */
    private val ref : WeakReference<IExercisePageView>

    init {
        ref = WeakReference(page)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(owner: LifecycleOwner) {
        // If the page has already been collected, get() returns null and the event is ignored;
        // onStop does the same.
        ref.get()?.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(owner: LifecycleOwner) {
        ref.get()?.onStop()
    }

}
