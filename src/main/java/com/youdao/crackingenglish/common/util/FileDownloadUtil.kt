/*
 * Keeps downloaded images in a disk cache, named by the MD5 digest of the URL, and reuses a cached
 * .png or .gif before going to the network. A download always writes to the .png path. The
 * listener learns from the response headers whether the content is a GIF and, if so, renames the
 * finished file to .gif. Results reach the caller through Callback: a local path on success, an
 * exception on failure.
 */
package com.youdao.crackingenglish.common.util

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2
import com.youdao.crackingenglish.common.constant.FileConsts
import com.youdao.ysdk.util.MD5Utils
import java.io.File

object FileDownloadUtil {

    fun downloadImage(url: String, callback: Callback?) {
        val fileName = MD5Utils.getMD5ForString(url)
        val dir = FileConsts.imageCacheDir()
        val pngFile = File(dir, "$fileName.png")
        // The png is checked first, so if both cached files exist the png path is returned.
        if (pngFile.exists()) {
            callback?.onSuccess(pngFile.path)
            return
        }
        val gifFile = File(dir, "$fileName.gif")
        if (gifFile.exists()) {
            callback?.onSuccess(gifFile.path)
            return
        }

        DownloadTask.Builder(url, pngFile)
                .build()
                .enqueue(object : DownloadListener2() {
                    // Set in connectEnd and read in taskEnd, so the header check must happen
                    // before completion for the rename to occur.
                    private var isGif = false
                    override fun taskStart(task: DownloadTask) {}

                    override fun connectEnd(task: DownloadTask,
                                            blockIndex: Int,
                                            responseCode: Int,
                                            responseHeaderFields: MutableMap<String, MutableList<String>>) {
                        super.connectEnd(task, blockIndex, responseCode, responseHeaderFields)
                        // Any Content-Type value containing gif counts, such as image/gif. A
                        // missing header leaves the flag false, and the lookup uses the exact key
                        // Content-Type.
                        isGif = responseHeaderFields["Content-Type"]?.any { it.contains("gif") } ?: false
                    }

                    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
                        when (cause) {
                            EndCause.COMPLETED -> {
                                if (isGif) {
                                    pngFile.renameTo(gifFile)
                                }
                                callback?.onSuccess(if (isGif) gifFile.path else pngFile.path)
                            }
                            else -> {
                                // When okdownload gives no underlying exception, a generic one
                                // naming the end cause is built, so onError always receives a
                                // non-null exception.
                                val exception = realCause ?: Exception("download failed, because: ${cause.name}")
                                callback?.onError(exception)
                            }
                        }
                    }
                })
    }

    interface Callback {
        fun onSuccess(localFile: String)
        fun onError(exception: Exception)
    }
}
