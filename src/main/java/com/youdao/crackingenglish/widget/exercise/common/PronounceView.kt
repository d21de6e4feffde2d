/*
 * Shows two optional audio rows, a sample and the user's own recording, and plays the matching
 * clip through Pronouncer when its icon is tapped. The layout is inflated into this view at
 * construction. Later, setData stores parsed Uris and sets each row's visibility, and the click
 * listeners read whichever Uri is stored at the moment of the tap.
 */
package com.youdao.crackingenglish.widget.exercise.common

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.Pronouncer

class PronounceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_pronounce, this, true)
        init()
    }

    /**
     * These fields are declared after the init block, so their null initializers run after it;
     * this does no harm because the listeners read them only when clicked.
     */
    private var sampleUri: Uri? = null
    private var mineUri: Uri? = null

    private fun init() {
        findViewById<ImageButton>(R.id.sample_voice_icon).setOnClickListener {
            sampleUri?.let {
                // The completion listener does nothing, and the error listener returns true so
                // MediaPlayer treats the error as handled and does not also call the completion
                // listener.
                Pronouncer.play(it, null, MediaPlayer.OnCompletionListener { }, MediaPlayer.OnErrorListener { _, _, _-> true })
            }
        }

        findViewById<ImageButton>(R.id.mine_voice_icon).setOnClickListener {
            mineUri?.let {
                Pronouncer.play(it, null, MediaPlayer.OnCompletionListener { }, MediaPlayer.OnErrorListener { _, _, _-> true })
            }
        }
    }

    /**
     * A null or empty string hides its row and clears the stored Uri, so tapping that row's icon
     * plays nothing.
     */
    fun setData(sampleUri: String?, mineUri: String?) {
        if (!sampleUri.isNullOrEmpty()) {
            try {
                this.sampleUri = Uri.parse(sampleUri)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            findViewById<RelativeLayout>(R.id.sample_voice).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.sample_voice).visibility = View.GONE
            this.sampleUri = null
        }

        if (!mineUri.isNullOrEmpty()) {
            try {
                this.mineUri = Uri.parse(mineUri)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            findViewById<RelativeLayout>(R.id.mine_voice).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.mine_voice).visibility = View.GONE
            this.mineUri = null
        }
    }
}
