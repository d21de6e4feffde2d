package com.youdao.crackingenglish.common.constant

import com.youdao.commoninfo.Env
import java.io.File

/**
 * The app's storage folders, made on first use. They live in the app's external files and cache
 * folders, or the internal ones when no external storage is mounted.
 */
object FileConsts {

    fun rootDir(): File = dir(Env.context().getExternalFilesDir(null) ?: Env.context().filesDir)

    /**
     * Downloaded exercise media.
     */
    fun resourceDir(): File = dir(File(rootDir(), "resource"))

    fun imageCacheDir(): File = dir(File(Env.context().externalCacheDir ?: Env.context().cacheDir, "image"))

    private fun dir(file: File): File = file.apply { mkdirs() }
}
