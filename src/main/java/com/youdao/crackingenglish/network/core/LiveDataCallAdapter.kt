/*
 * Adapts a Retrofit call into a LiveData that sends the request the first time it gains an active
 * observer. It posts the body from the callback, or null on failure; Retrofit's body() is also
 * null for non-2xx replies.
 */
package com.youdao.crackingenglish.network.core

import android.arch.lifecycle.LiveData
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.CallAdapter
import retrofit2.Response

class LiveDataCallAdapter<R>(var type: Type) : CallAdapter<R, LiveData<R>> {

    override fun responseType(): Type {
        return type
    }

    override fun adapt(call: Call<R>?): LiveData<R> {
        return object : LiveData<R>() {
            val flag = AtomicBoolean(false)
            override fun onActive() {
                super.onActive()
                // compareAndSet lets only the first activation enqueue, because a Call can be
                // enqueued once. Later activations keep the last posted value.
                if (flag.compareAndSet(false, true)) {
                    call!!.enqueue(object : Callback<R> {
                        override fun onFailure(call: Call<R>?, t: Throwable?) {
                            postValue(null)
                        }

                        override fun onResponse(call: Call<R>?, response: Response<R>?) {
                            postValue(response?.body())
                        }
                    })
                }
            }
        }
    }
}
