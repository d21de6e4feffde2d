/*
 * Wraps a completion listener so that it runs after a delay (50 ms by default) instead of at once.
 */
package com.youdao.crackingenglish.common

import android.media.MediaPlayer

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * 播放完成延时监听器
 */
class DelayMediaCompletionListener(
        private var listener: MediaPlayer.OnCompletionListener,
        private var delayTime: Long = 50L
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer?) {
        // The timer waits on the io scheduler and then calls the wrapped listener on the main
        // thread. Errors go to an empty consumer and are ignored, and the subscription is not
        // kept, so the delayed call cannot be cancelled.
        Observable.timer(delayTime, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<Long> { listener.onCompletion(mp) },
                        Functions.emptyConsumer()
                )
    }
}
