/*
 * Plays a list of audio Uris one after another, with one MediaPlayer at a time, and passes
 * prepared, completion and error events on to the caller's listeners. play stops anything already
 * playing, stores the list and listeners, then doPlay prepares each Uri asynchronously. onPrepared
 * starts playback, and onCompletion calls the caller's listener and moves on through playNext. The
 * listeners stay set for every item and are cleared once the last item ends or is prepared, or
 * after stopAll. stopCurrent and stopAll report a cancel through the error listener if one is set,
 * and otherwise through the completion listener.
 */
package com.youdao.crackingenglish.common

import android.media.MediaPlayer
import android.net.Uri

import com.youdao.commoninfo.Env
import com.youdao.crackingenglish.common.constant.HttpConsts

object Pronouncer : MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private var player: MediaPlayer? = null

    /**
     * Passed as `what`, with extra 0, to the error listener when playback is cancelled by
     * stopCurrent or stopAll.
     */
    const val MEDIA_ERORR_ON_CANCEL = 2

    private var onCompletionListener: MediaPlayer.OnCompletionListener? = null
    private var onErrorListener: MediaPlayer.OnErrorListener? = null
    private var onPreparedListener: MediaPlayer.OnPreparedListener? = null

    private var playList: List<Uri>? = null
    private var currentUri: Uri? = null
    /**
     * Zero-based index into playList; -1 until the first play.
     */
    private var currentIndex = -1
    /**
     * Set by stopAll so that isLastUri is true: playNext then stops advancing and the listeners
     * get cleared. Reset by play.
     */
    private var stopAll = false

    fun play(uri: Uri, preparedListener: MediaPlayer.OnPreparedListener?,
             completionListener: MediaPlayer.OnCompletionListener?,
             errorListener: MediaPlayer.OnErrorListener?) {
        play(listOf(uri), preparedListener, completionListener, errorListener)
    }

    fun play(uri: Uri, completionListener: MediaPlayer.OnCompletionListener?) {
        play(uri, null, completionListener, null)
    }

    fun playSentence(sentence: String,
                     preparedListener: MediaPlayer.OnPreparedListener?,
                     completionListener: MediaPlayer.OnCompletionListener?,
                     errorListener: MediaPlayer.OnErrorListener?) {
        val pronounceUrl = HttpConsts.getPronouceUrl(sentence)
        val uri = Uri.parse(pronounceUrl)
        play(uri, preparedListener, completionListener, errorListener)
    }

    fun play(uris: List<Uri>,
             preparedListener: MediaPlayer.OnPreparedListener?,
             completionListener: MediaPlayer.OnCompletionListener?,
             errorListener: MediaPlayer.OnErrorListener?) {
        // Gives the previous caller's listeners one cancel callback and clears them before they
        // are replaced. uris must not be empty, because uris[0] throws otherwise.
        stopAll()
        onPreparedListener = preparedListener
        onErrorListener = errorListener
        onCompletionListener = completionListener
        playList = uris.toList()
        stopAll = false
        currentIndex = 0
        doPlay(uris[0])
    }

    private fun doPlay(uri: Uri) {
        currentUri = uri
        // A new player per uri, the finished one released; playback only starts in onPrepared once
        // prepareAsync finishes.
        player?.release()
        player = MediaPlayer().apply {
            setDataSource(Env.context(), uri)
            setOnCompletionListener(this@Pronouncer)
            setOnErrorListener(this@Pronouncer)
            setOnPreparedListener(this@Pronouncer)
            prepareAsync()
        }
    }

    /**
     * Advances only when the current item is not the last. For example, with three Uris, finishing
     * index 1 plays index 2, and finishing index 2 does nothing.
     */
    private fun playNext() {
        if (!isLastUri()) {
            if (playList != null) {
                val nextUri = playList?.get(currentIndex + 1)
                if (nextUri != null) {
                    currentIndex++
                    doPlay(nextUri)
                }
            }
        }
    }

    /**
     * Also true when nothing is playing.
     */
    fun isLastUri(): Boolean {
        if (stopAll) {
            return true
        }
        if (currentUri != null && playList != null) {
            // With a list of size 3, index 2 equals 3 - 1 and counts as last, while index 0 or 1
            // returns false.
            if (currentIndex != -1 && currentIndex != (playList?.size ?: 0) - 1) {
                return false
            }
        }
        return true
    }

    /**
     * Cancels the current item, which notifies the listeners, and then continues with the next
     * item unless this was the last item or stopAll is set.
     */
    fun stopCurrent() {
        stopAndRelease()
        playNext()
    }

    fun stopAll() {
        stopAll = true
        stopAndRelease()
    }

    private fun stopAndRelease() {
        val playerCopy = player
        // Removing the prepared listener first means a prepare still in flight cannot reach
        // onPrepared and start this player.
        playerCopy?.setOnPreparedListener(null)
        playerCopy?.stop()
        player = null
        var listener: MediaPlayer.OnCompletionListener? = onCompletionListener
        var errorLister: MediaPlayer.OnErrorListener? = onErrorListener
        // The listeners are captured before checkClearListener may null the fields. The error
        // listener takes precedence over the completion listener.
        when {
            errorLister != null -> {
                checkClearListener(false)
                errorLister?.onError(playerCopy, MEDIA_ERORR_ON_CANCEL, 0)
            }
            else -> {
                checkClearListener(false)
                listener?.onCompletion(playerCopy)
            }
        }
        // reset and release run on a separate thread, after the listeners have been notified.
        val runnable: Runnable = object : Runnable {
            override fun run() {
                playerCopy?.reset()
                playerCopy?.release()
            }

        }
        Thread(runnable).start()
    }

    override fun onCompletion(mp: MediaPlayer?) {
        var listener: MediaPlayer.OnCompletionListener? = onCompletionListener
        checkClearListener(false)
        listener?.onCompletion(mp)
        playNext()
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        val listener = onCompletionListener
        val errorListener = onErrorListener
        checkClearListener(false)
        when {
            errorListener != null -> errorListener.onError(mp, what, extra)
            listener != null -> listener.onCompletion(mp)
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion for it.
        return true
    }

    override fun onPrepared(mp: MediaPlayer?) {
        mp?.run {
            start()
        }
        val listener = onPreparedListener
        // Keeps the prepared listener for the items that follow, so it is called once per item
        // until the last one.
        checkClearListener(true)
        listener?.onPrepared(mp)
    }

    /**
     * Clears only on the last item or after stopAll. During prepare only the prepared listener is
     * dropped, because the last item still needs its completion or error callback.
     */
    private fun checkClearListener(prepare: Boolean) {
        if (isLastUri()) {
            when {
                prepare -> onPreparedListener = null
                else -> {
                    onCompletionListener = null
                    onErrorListener = null
                    onPreparedListener = null
                }
            }

        }
    }
}
