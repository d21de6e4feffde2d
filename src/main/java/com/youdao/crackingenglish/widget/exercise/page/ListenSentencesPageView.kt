/*
 * Plays an exercise page's segments in sequence from the page's detail JSON, advancing through
 * them, paging images and showing optional text for each. setupView loads the segments and resets
 * the position to -1, then playNext moves forward one segment, updates the pager, text and audio
 * icon, and starts the audio. Audio completion, audio error or a 5-second fallback timer calls
 * playNext again, so the chain runs until the segments are used up. The isResumed flag gates the
 * chain: onStop stops it and onResume restarts it. Past the last segment, keyword pages offer
 * repeat passes, and other pages report the page finished.
 */
package com.youdao.crackingenglish.widget.exercise.page

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.JsonArray
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.Pronouncer
import com.youdao.crackingenglish.common.util.asIntOrNull
import com.youdao.crackingenglish.common.util.asJsonArrayOrNull
import com.youdao.crackingenglish.common.util.asJsonObjectOrNull
import com.youdao.crackingenglish.common.util.asStringOrNull
import com.youdao.crackingenglish.common.util.getColorResource
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.repo.MediaManager
import com.youdao.crackingenglish.widget.exercise.PageType
import com.youdao.crackingenglish.widget.exercise.common.InnerViewPager
import com.youdao.crackingenglish.widget.exercise.interfaces.IExercisePageView
import com.youdao.crackingenglish.widget.exercise.interfaces.OnPageFinishedListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class ListenSentencesPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), IExercisePageView {

    private var imageAdapter: ImageAdapter? = null
    /**
     * Position of the current segment; -1 means none yet, because playNext increments before use.
     */
    private var index: Int = 0
    /**
     * True when the current segment is done, so onResume advances; false makes onResume replay the
     * current segment instead. Starts true so the first onResume begins playback.
     */
    private var isIndexPlayEnd = true
    private var isResumed: Boolean = false
    override lateinit var data: ExercisePage

    override lateinit var exerciseId: String
    /**
     * Set from the detail's "showText" field, and only the value 1 enables it; it controls text
     * for pages that are not in keyword mode.
     */
    private var showTextInNormalMode = false
    override lateinit var onPageFinishedListener: OnPageFinishedListener

    private var segments: JsonArray? = null
    private val autoDisposable = CompositeDisposable()

    /**
     * Number of repeat passes in keyword mode: 0 shows no text, 1 shows masked keyword text, 2
     * shows the full text, and higher values show nothing again.
     */
    private var playTimes: Int = 0

    // Child views are looked up on every access
    private val view_pager: InnerViewPager
        get() = findViewById(R.id.view_pager)

    private val text: TextView
        get() = findViewById(R.id.text)

    private val text_label: TextView
        get() = findViewById(R.id.text_label)

    private val audio_icon: ImageButton
        get() = findViewById(R.id.audio_icon)

    private val repeat_container: LinearLayout
        get() = findViewById(R.id.repeat_container)

    private val repeat_button: TextView
        get() = findViewById(R.id.repeat_button)

    private val begin_button: TextView
        get() = findViewById(R.id.begin_button)

    /**
     * If onResume has not run yet, the playNext at the end returns without doing anything; the
     * later onResume then starts the chain, because isIndexPlayEnd is still true.
     */
    override fun setupView() {
        view_pager.enableSliding(false)

        playTimes = 0
        index = -1
        // Local holder filled inside the detail block; the field is written only when detail is
        // non-null, so with no detail the field keeps its previous value.
        var segments: JsonArray? = null

        data.detail?.let { detail ->
            segments = data.detail?.get("segments")?.asJsonArrayOrNull()

            segments?.let {
                if (it.size() > 0) {
                    // Only the first segment's imageUrl decides whether the image pager is shown
                    // at all.
                    val imageUrl = it[0].asJsonObjectOrNull()?.get("imageUrl")?.asStringOrNull()
                    if (TextUtils.isEmpty(imageUrl)) {
                        view_pager.visibility = View.GONE
                    } else {
                        imageAdapter = ImageAdapter(context, it)
                        view_pager.adapter = imageAdapter
                        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrollStateChanged(state: Int) {
                            }

                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            }

                            override fun onPageSelected(position: Int) {
                            }
                        })
                    }
                } else {
                    view_pager.visibility = View.GONE
                }
            } ?: run {
                view_pager.visibility = View.GONE
            }

            this.segments = segments
            // A missing or non-integer "showText" counts as 0, so the text stays hidden.
            showTextInNormalMode = (detail["showText"]?.asIntOrNull() ?: 0) == 1
        }
        playNext()
    }

    private fun isKeyWordMode(): Boolean {
        // LISTEN_SENTENCES_PPT_KEY_WORD is the keyword mode, which offers repeat passes with
        // progressively more text.
        return data.pageTypeId == PageType.LISTEN_SENTENCES_PPT_KEY_WORD
    }

    private fun setupTextView() {
        if (isLegalIndex(index)) {
            val content: CharSequence? = if (isKeyWordMode()) {
                when {
                    playTimes == 1 -> {
                        val key: String? = segments?.get(index)?.asJsonObjectOrNull()?.get("text_key")?.asStringOrNull()
                        if (key != null) {
                            // Runs of underscores mark the blanks. For example, "I __ go" splits
                            // into "I " and " go", and the loop builds "I" + 7 spaces + "go", with
                            // each piece trimmed.
                            val pattern = Pattern.compile("[_]+")
                            val items = key.split(pattern)
                            SpannableStringBuilder().apply {
                                // Matches the 7 spaces appended below. The span starts one
                                // character in and covers 7 - 2 = 5 characters, which leaves a
                                // plain space on each side. In the example above, "I" has length
                                // 1, so the offset is 2 and the span covers indices 2 to 6.
                                val requiredFillBlankCount = 7
                                items.forEachIndexed { itemIndex, item ->
                                    append(item.trim())
                                    if (itemIndex != items.size - 1) {
                                        val offset = this.length + 1
                                        append("       ")
                                        setSpan(BackgroundColorSpan(R.color.keyword_mask_background.getColorResource()), offset, offset + requiredFillBlankCount - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    }
                                }
                                // The label is set while the masked text is built, so a null key
                                // leaves the label unchanged.
                                text_label.setText(R.string.keywords_hint)
                            }
                        } else {
                            null
                        }
                    }
                    playTimes == 2 -> {
                        text_label.setText(R.string.origin_text)
                        segments?.get(index)?.asJsonObjectOrNull()?.get("text")?.asStringOrNull()
                    }
                    else -> {
                        null
                    }
                }
            } else {
                if (showTextInNormalMode) {
                    text_label.setText(R.string.origin_text)
                    segments?.get(index)?.asJsonObjectOrNull()?.get("text")?.asStringOrNull()
                } else {
                    null
                }
            }

            // Runs only for a legal index; otherwise the previous text stays and only the
            // visibility check below applies.
            text.text = content
        }

        // Hides the label together with the text so an empty pass shows neither.
        if (text.text.isNullOrEmpty()) {
            text.visibility = View.GONE
            text_label.visibility = View.GONE
        } else {
            text.visibility = View.VISIBLE
            text_label.visibility = View.VISIBLE
        }
    }

    private fun checkAudioIconVisibility() {
        val audioUrl: String? = when {
            isLegalIndex(index) -> segments?.get(index)?.asJsonObjectOrNull()?.get("audioUrl")?.asStringOrNull()
            else -> null
        }

        // The icon shows only when the current segment has a non-empty audioUrl.
        if (audioUrl.isNullOrEmpty()) {
            audio_icon.visibility = View.GONE
        } else {
            audio_icon.visibility = View.VISIBLE
        }
    }

    private fun playAudio() {
        var played = false
        getCurrentAudio()?.let {
            if (it.isNotEmpty()) {
                try {
                    // localOrOnline resolves the URL to whatever MediaManager returns for it
                    // before parsing.
                    val uri = Uri.parse(MediaManager.getInstance().localOrOnline(it))
                    Pronouncer.play(uri, null, MediaPlayer.OnCompletionListener { _ ->
                        isIndexPlayEnd = true
                        playNext()
                    }, MediaPlayer.OnErrorListener { _, what, _ ->
                        if (what == 2) {
                            isIndexPlayEnd = false
                        } else {
                            isIndexPlayEnd = true
                        }
                        playNext()
                        true
                    })
                    played = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Segments with no audio, or whose playback threw, still advance after 5 seconds on the
        // main thread. Adding the timer to autoDisposable lets onStop cancel it.
        if (!played) {
            Observable.timer(5L, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(Consumer<Long> {
                isIndexPlayEnd = true
                playNext()
            }, Functions.emptyConsumer()).let {
                autoDisposable.add(it)
            }
        }
    }

    private fun isLegalIndex(index: Int): Boolean {
        // A null segments array gives size 0, so no index is legal and playNext goes straight to
        // comeToTheEnd.
        return index in 0 until (segments?.size() ?: 0)
    }

    private fun getCurrentAudio(): String? {
        return when {
            isLegalIndex(index) -> segments?.get(index)?.asJsonObjectOrNull()?.get("audioUrl")?.asStringOrNull()
            else -> null
        }
    }

    private fun playNext() {
        // While paused, the index is left untouched so onResume can continue from it.
        if (!isResumed) {
            return
        }

        val nextIndex = index + 1
        if (isLegalIndex(nextIndex)) {
            index = nextIndex
            // Cleared before the audio starts so a pause mid-segment replays this segment on
            // resume.
            isIndexPlayEnd = false
            // The pager moves only if it is visible and the target segment has its own image;
            // otherwise the previous image stays on screen.
            if (view_pager.visibility == View.VISIBLE) {
                if (!imageAdapter?.getImageUrl(nextIndex).isNullOrEmpty()) {
                    view_pager.setCurrentItem(nextIndex, true)
                }
            }
            setupTextView()
            checkAudioIconVisibility()
            if (isResumed) {
                playAudio()
            }
        } else {
            // Reached once the index would pass the last segment, and also right away when there
            // are no segments.
            comeToTheEnd()
        }
    }

    /**
     * In keyword mode the buttons are wired again on every pass end, replacing earlier listeners.
     * Finishing then waits for the user to choose repeat or begin.
     */
    private fun comeToTheEnd() {
        if (isKeyWordMode()) {
            repeat_container.visibility = View.VISIBLE
            repeat_button.setOnClickListener {
                // The first repeat gives playTimes 1, which is masked text, and the second gives
                // 2, which is full text. Resetting the index to -1 makes playNext start again from
                // segment 0.
                playTimes++
                index = -1
                playNext()
                repeat_container.visibility = View.GONE
            }
            begin_button.setOnClickListener {
                onPageFinishedListener.onPageFinished(this, data)
            }
        } else {
            onPageFinishedListener.onPageFinished(this, data)
        }
    }

    /**
     * Either advances, which also starts the first segment, or replays the interrupted segment
     * from its start.
     */
    override fun onResume() {
        isResumed = true
        if (isIndexPlayEnd) {
            playNext()
        } else if (isLegalIndex(index)) {
            playAudio()
        }
    }

    /**
     * Stops the audio and cancels pending fallback timers, so no callback calls playNext while
     * stopped; clearing isResumed also blocks any that slip through.
     */
    override fun onStop() {
        isResumed = false
        Pronouncer.stopAll()
        autoDisposable.clear()
    }

    /**
     * Supplies one ImageView per segment, including segments without an imageUrl, so pager
     * positions line up with segment indices.
     */
    private class ImageAdapter(val context: Context, val segments: JsonArray) : PagerAdapter() {
        private val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }
        /**
         * Shared by all pages: empty-URL pages are hidden only until some image has been loaded,
         * and after that they stay visible as blank pages.
         */
        private var shouldHideImageView = true

        /**
         * Pages are keyed by their ImageView, which instantiateItem returns.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return segments.size()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = inflater.inflate(R.layout.view_page_item_image, container, false) as ImageView
            loadImage(image, segments[position].asJsonObjectOrNull()?.get("imageUrl")?.asStringOrNull())
            container.addView(image)
            return image
        }

        /**
         * Throws if the position is outside the segments array; playNext calls it only with a
         * legal index.
         */
        fun getImageUrl(position: Int): String? {
            return segments[position].asJsonObjectOrNull()?.get("imageUrl")?.asStringOrNull()
        }

        private fun loadImage(image: ImageView, imageUrl: String?) {
            if (imageUrl.isNullOrEmpty()) {
                if (shouldHideImageView) {
                    image.visibility = View.GONE
                }
            } else {
                image.visibility = View.VISIBLE
                shouldHideImageView = false
                try {
                    // A failure to resolve or load the image is printed and the view stays visible
                    // but empty.
                    val proxyUrl = MediaManager.getInstance().localOrOnline(imageUrl)
                    Glide.with(context)
                            .load(proxyUrl)
                            .into(image)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE makes the pager rebuild every page whenever the data set changes.
            return POSITION_NONE
        }
    }
}
