/*
 * Downloads the media files that exercise pages refer to, and maps online URLs to local copies.
 * downloadExercise fetches an exercise from the content API and hands its pages to
 * downloadExercisePage. That method pulls http URLs out of each page's JSON detail, skips URLs
 * already stored with a non-empty file, and downloads the rest in parallel through okdownload.
 * Each completed file is saved as a MediaFile row keyed by its URL, and map, localOrOnline,
 * isDownloaded and getDownloadSize read those rows back. Progress, completion and errors reach the
 * caller through DownloadCallback.
 */
package com.youdao.crackingenglish.repo

import android.annotation.SuppressLint
import android.content.Context
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadContextListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import com.youdao.commoninfo.Env
import com.youdao.crackingenglish.common.constant.FileConsts
import com.youdao.crackingenglish.common.util.asJsonArrayOrNull
import com.youdao.crackingenglish.common.util.asJsonObjectOrNull
import com.youdao.crackingenglish.common.util.asStringOrNull
import com.youdao.crackingenglish.db.MainDatabase
import com.youdao.crackingenglish.db.entity.MediaFile
import com.youdao.crackingenglish.model.lesson.Exercise
import com.youdao.crackingenglish.model.lesson.ExercisePage
import com.youdao.crackingenglish.network.api.ContentApiService
import com.youdao.crackingenglish.network.core.ApiServiceProviders
import com.youdao.crackingenglish.network.response.BadResponseException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * A process-wide singleton. Its context is used only to open MainDatabase for MediaFile lookups
 * and inserts.
 */
class MediaManager private constructor(private val context: Context) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: MediaManager? = null

        fun getInstance(): MediaManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = MediaManager(Env.context())
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Reports onComplete exactly once when there is nothing to fetch, otherwise once the whole
     * queue ends, with onError instead if any task failed.
     */
    fun downloadExercisePage(pageList: List<ExercisePage>, callback: DownloadCallback<Unit>?, fileNamePrefix: String? = "") {
        var totalBytes = 0L
        var currentBytes = 0L
        val downloadSet = hashSetOf<String>()

        for (page in pageList) {
            // The progress total is the sum of the declared page sizes, not the sizes of the files
            // actually queued.
            totalBytes += page.bytes

            val mediaList = getMediaList(page)
            for (m in mediaList) {
                // The HashSet drops URLs repeated across pages or fields, so each URL is
                // downloaded once.
                addDownloadSet(m, downloadSet, totalBytes)
            }
        }

        // If every URL is already local, or none was found, the callback completes at once without
        // starting okdownload.
        if (downloadSet.isNotEmpty()) {
            val queueSet = DownloadContext.QueueSet()
            queueSet.setParentPath(FileConsts.resourceDir().path)
            // Limits okdownload progress callbacks to one every 600 ms per task.
            queueSet.setMinIntervalMillisCallbackProcess(600)
            val builder = queueSet.commit()

            var index = 0
            for (url in downloadSet) {
                // Names are unique within a run through the timestamp and counter. For example,
                // prefix "e1" gives "e1_<millis>_0", "e1_<millis>_1"; a null prefix gives
                // "_<millis>_0".
                val filename = "${fileNamePrefix ?: ""}_${System.currentTimeMillis()}_${index++}"
                val taskBuilder = DownloadTask.Builder(url, FileConsts.resourceDir().path, filename)
                // Tags each task with its source URL under EXERCISE_DOWNLOAD_INDEX_TAG.
                builder.bind(taskBuilder).addTag(EXERCISE_DOWNLOAD_INDEX_TAG, url)
            }

            // These flags are written by the per-task taskEnd below and read once in queueEnd,
            // after all tasks have finished.
            var hasError = false
            var finalCause: EndCause? = null
            var finalThrowable: Throwable? = null
            val context = builder.setListener(object : DownloadContextListener {

                override fun taskEnd(context: DownloadContext, task: DownloadTask, cause: EndCause, realCause: Exception?, remainCount: Int) {
                    // do nothing
                }

                override fun queueEnd(context: DownloadContext) {
                    if (hasError) {
                        // If a failing task gave no exception, the last failure cause is wrapped
                        // in an IllegalStateException.
                        callback?.onError(finalThrowable ?: IllegalStateException("download error, cause: $finalCause"))
                    } else {
                        callback?.onComplete(null)
                    }
                }

            }).build()

            context.startOnParallel(object : DownloadListener1() {
                override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {
                    // do nothing
                }

                override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
                    // do nothing
                }

                override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                }

                override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
                    // do nothing
                }

                override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) {
                    when (cause) {
                        // Any of these causes marks the whole batch as failed. Only the most
                        // recent cause and exception are kept.
                        EndCause.CANCELED, EndCause.ERROR, EndCause.PRE_ALLOCATE_FAILED,
                        EndCause.FILE_BUSY, EndCause.SAME_TASK_BUSY -> {
                            finalCause = cause
                            hasError = true
                            if (realCause != null) {
                                finalThrowable = realCause
                            }
                        }

                        EndCause.COMPLETED -> {
                            // Records the URL-to-file mapping that map and isDownloaded later look
                            // up.
                            val mediaFile = MediaFile(task.url, task.file!!)
                            MainDatabase.getInstance(this@MediaManager.context).mediaFileDao().insertOrUpdate(mediaFile)
                        }

                        else -> {
                        }
                    }
                }

                override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
                    super.fetchProgress(task, blockIndex, increaseBytes)
                    // Sums the bytes of all tasks and caps the result at the page total. For
                    // example, a total of 1000 with 950 done plus 100 more reports 1000, not 1050.
                    currentBytes += increaseBytes
                    if (currentBytes >= totalBytes) {
                        currentBytes = totalBytes
                    }
                    callback?.onProgress(currentBytes, totalBytes)
                }
            })
        } else {
            callback?.onComplete(null)
        }
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread. The
     * returned Disposable cancels only the API subscription.
     */
    fun downloadExercise(exerciseId: String, callback: DownloadCallback<Exercise>?): Disposable {
        val contentApiService = ApiServiceProviders.of().get(ContentApiService::class.java)
        return contentApiService.getExercise(exerciseId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isOk()) {
                    val exercise = it.exercise
                    // The exercise id becomes the file name prefix, and the fetched Exercise is
                    // passed to the caller's onComplete.
                    downloadExercisePage(exercise.pageList!!, object : DownloadCallback<Unit> {
                        override fun onComplete(result: Unit?) {
                            callback?.onComplete(it.exercise)
                        }

                        override fun onProgress(curBytes: Long, totalBytes: Long) {
                            callback?.onProgress(curBytes, totalBytes)
                        }

                        override fun onError(e: Throwable) {
                            callback?.onError(e)
                        }
                    }, it.exercise.exerciseId)
                } else {
                    // A response that is not OK is reported as a BadResponseException and no
                    // download starts.
                    callback?.onError(BadResponseException(it))
                }
            }, {
                callback?.onError(it)
            })
    }

    /**
     * Only URLs beginning with "http" (which also covers https) and not yet downloaded are queued.
     */
    private fun addDownloadSet(url: String?, downloadSet: HashSet<String>, totalByte: Long) {
        if (url != null && url.startsWith("http")) {
            if (!isDownloaded(url)) {
                downloadSet.add(url)
            } else {
                getDownloadSize(url)
            }
        }
    }

    /**
     * Gathers media URLs from five places in the page detail: each entry of a "segments" array, a
     * single "segment" object, the top-level audio, image and speaker URLs, analysis.audioUrl, and
     * every string in "options". Duplicates may remain here.
     */
    private fun getMediaList(exercisePage: ExercisePage): List<String> {
        val mediaList = ArrayList<String>()
        val detail = exercisePage.detail
        if (detail != null) {

            detail.get("segments")?.asJsonArrayOrNull()?.let {
                for (e in it) {
                    e.asJsonObjectOrNull()?.let {
                        mediaList.addIfHttpUrl(it["audioUrl"]?.asStringOrNull())
                        mediaList.addIfHttpUrl(it["imageUrl"]?.asStringOrNull())
                        mediaList.addIfHttpUrl(it["speakerUrl"]?.asStringOrNull())
                    }
                }
            }

            detail["segment"]?.asJsonObjectOrNull()?.let {
                mediaList.addIfHttpUrl(it["audioUrl"]?.asStringOrNull())
                mediaList.addIfHttpUrl(it["imageUrl"]?.asStringOrNull())
                mediaList.addIfHttpUrl(it["speakerUrl"]?.asStringOrNull())
            }

            mediaList.addIfHttpUrl(detail["audioUrl"]?.asStringOrNull())
            mediaList.addIfHttpUrl(detail["imageUrl"]?.asStringOrNull())
            mediaList.addIfHttpUrl(detail["speakerUrl"]?.asStringOrNull())
            mediaList.addIfHttpUrl(detail["analysis"]?.asJsonObjectOrNull()?.get("audioUrl")?.asStringOrNull())

            detail["options"]?.asJsonArrayOrNull()?.let {
                for (jsonUrl in it) {
                    mediaList.addIfHttpUrl(jsonUrl.asStringOrNull())
                }
            }
        }
        return mediaList
    }

    private fun ArrayList<String>.addIfHttpUrl(url: String?) {
        if (url != null && url.startsWith("http")) {
            add(url)
        }
    }

    /**
     * Returns the local path when one exists, otherwise the online URL unchanged. A null input
     * gives null.
     */
    fun localOrOnline(onlineUrl: String?): String? {
        val map = this.map(onlineUrl)
        return if (map != null) {
            map
        } else {
            onlineUrl
        }
    }

    /**
     * 查找本地文件
     */
    fun map(onlineUrl: String?): String? {
        if (onlineUrl == null) {
            return null
        }
        // A row alone is not enough; its file must still exist on disk, so a deleted file falls
        // back to the online URL.
        val mediaFile = MainDatabase.getInstance(context).mediaFileDao().get(onlineUrl)
        return if (mediaFile != null && mediaFile.exists()) {
            mediaFile.filePath
        } else {
            null
        }
    }

    /**
     * 此URL是否已下载
     */
    fun isDownloaded(onlineUrl: String): Boolean {
        val mediaFile = MainDatabase.getInstance(context).mediaFileDao().get(onlineUrl)
        // Stricter than map: an existing but empty file counts as not downloaded, so it is queued
        // again.
        return mediaFile != null && mediaFile.exists() && mediaFile.length > 0
    }

    /**
     * Returns 0 when there is no row or the file is missing.
     */
    fun getDownloadSize(onlineUrl: String): Long {
        val mediaFile = MainDatabase.getInstance(context).mediaFileDao().get(onlineUrl)
        return if (mediaFile != null && mediaFile.exists()) {
            mediaFile.length
        } else {
            0
        }
    }

    /**
     * For page downloads onComplete receives null, and for downloadExercise it receives the
     * fetched Exercise.
     */
    interface DownloadCallback<T> {
        fun onComplete(result: T?)

        fun onProgress(curBytes: Long, totalBytes: Long)

        fun onError(e: Throwable)
    }
}

/**
 * Tag key under which each download task stores its source URL.
 */
const val EXERCISE_DOWNLOAD_INDEX_TAG = 1
