/*
 * Emits one Boolean, whether record permission is currently held, on each subscription and then
 * completes; being an object, one instance serves all subscribers.
 */
package com.youdao.crackingenglish.activity

import com.youdao.crackingenglish.common.util.RecordPermissionChecker
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal object RecordPermissionSubscriber : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        emitter.onNext(RecordPermissionChecker.hasRecordPermission())
        emitter.onComplete()
    }
}
