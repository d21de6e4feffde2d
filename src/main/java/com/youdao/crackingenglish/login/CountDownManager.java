/*
 * Runs a one-second countdown on a single background thread and relays each tick to a listener on
 * the main thread through a Handler. One shared instance holds the count, a counting flag and the
 * last start time. startCountTime replaces any running countdown, stopCountTime shuts it down and
 * resets the count, and removeListener detaches a listener so later ticks are dropped.
 */
package com.youdao.crackingenglish.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CountDownManager {
    /**
     * Message codes for the first tick, the ticks that follow and the finish, sent from the worker
     * thread to CountDownHandler.
     */
    private static final int PRE_COUNT_TIME    = 100;
    private static final int PROGRESS_UPDATE   = 101;
    private static final int POST_COUNT_TIME   = 102;

    /**
     * 60 marks a countdown that has not ticked yet; the worker decrements it each second and
     * stopCountTime puts it back to 60.
     */
    private AtomicInteger mCountTime = new AtomicInteger(60);
    private AtomicBoolean mIsCounting = new AtomicBoolean(false);

    private ScheduledExecutorService mScheduledExecutorService = null;

    private CountDownHandler mHandler = null;

    private static CountDownManager INSTANCE = null;

    /**
     * Time of the most recent start call, accepted or not, used by the 600 ms guard.
     */
    private AtomicLong mLastStartTime = new AtomicLong(0);

    private CountDownManager() {

    }

    /**
     * Lazy creation with a double check, so the lock is only taken while no instance exists yet.
     */
    public static CountDownManager getInstance() {
        if (INSTANCE == null) {
            synchronized (CountDownManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CountDownManager();
                }
            }
        }

        return INSTANCE;
    }

    public boolean isCounting() {
        return mIsCounting.get();
    }

    public interface OnCountTimeListener {
        void onPreCountTime(int countTime);
        void onProgressUpdate(int countTime);
        void onPostCountTime();
    }

    public void startCountTime(OnCountTimeListener listener) {
        if (listener == null) return;

        // A call within 600 ms of the previous call is dropped but still moves the timestamp: with
        // calls at 0, 500 and 1000 ms only the first starts, because each gap is 500 ms.
        if (System.currentTimeMillis() - mLastStartTime.get() < 600) {
            mLastStartTime.set(System.currentTimeMillis());
            return;
        }

        mLastStartTime.set(System.currentTimeMillis());
        // The handler runs on the main looper, so listener callbacks happen on the UI thread; the
        // task reads mHandler on each tick, so the newest handler gets the messages.
        mHandler = new CountDownHandler(Looper.getMainLooper(), listener);

        // Stopping first shuts the old executor down and resets count and flag before the new
        // schedule starts.
        if (mScheduledExecutorService != null) {
            stopCountTime();
        }
        mScheduledExecutorService = new ScheduledThreadPoolExecutor(1);

        // The first run fires at once, then one every second: from 60 the ticks send PRE(60), then
        // PROGRESS for 59 down to 0, then POST at -1, about 61 seconds in all.
        mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                if (mCountTime.get() == 60) {
                    mIsCounting.getAndSet(true);

                    message.what = PRE_COUNT_TIME;
                    message.arg1 = mCountTime.get();

                    mHandler.sendMessage(message);
                } else if ((mCountTime.get() < 60) && (mCountTime.get() >= 0)) {

                    message.what = PROGRESS_UPDATE;
                    message.arg1 = mCountTime.get();

                    mHandler.sendMessage(message);
                } else if (mCountTime.get() < 0){
                    message.what = POST_COUNT_TIME;
                    mHandler.sendMessage(message);

                    // The task shuts down its own executor here, so no further ticks are
                    // scheduled.
                    stopCountTime();
                    mIsCounting.getAndSet(false);
                }

                mCountTime.decrementAndGet();
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);

    }

    /**
     * Works with no countdown running: a null executor is skipped while count and flag are still
     * reset.
     */
    public void stopCountTime() {
        if (mScheduledExecutorService != null
                && !mScheduledExecutorService.isShutdown()) {
            mScheduledExecutorService.shutdownNow();
        }
        mScheduledExecutorService = null;
        mCountTime.set(60);
        mIsCounting.getAndSet(false);
    }

    /**
     * Drops the listener if the countdown still reports to it; the countdown goes on without
     * callbacks.
     */
    public void removeListener(OnCountTimeListener listener) {
        // Matches by identity against the current handler only; a listener from an earlier start
        // whose handler was since replaced is not found.
        if (mHandler != null && mHandler.mListener == listener) {
            mHandler.mListener = null;
        }
    }

    private class CountDownHandler extends Handler {
        /**
         * Package-visible so removeListener can clear it from outside the handler.
         */
        OnCountTimeListener mListener = null;

        CountDownHandler(Looper looper, OnCountTimeListener listener) {
            super(looper);

            mListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the listener is cleared, each message is ignored while the countdown itself
            // keeps running.
            if (mListener == null) return;

            switch (msg.what) {
                case PRE_COUNT_TIME:
                    mListener.onPreCountTime(msg.arg1);
                    break;
                case PROGRESS_UPDATE:
                    mListener.onProgressUpdate(msg.arg1);
                    break;
                case POST_COUNT_TIME:
                    mListener.onPostCountTime();
                    break;
                default:break;
            }
        }
    }
}
