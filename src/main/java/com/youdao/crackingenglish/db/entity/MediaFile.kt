package com.youdao.crackingenglish.db.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.NonNull
import java.io.File

/**
 * A downloaded media file: the online url it came from, where it is stored and its size in bytes
 * when it was recorded.
 */
@Entity
class MediaFile {
    @PrimaryKey @NonNull var url: String = ""
    var filePath: String? = null
    var length: Long = 0

    constructor()

    @Ignore constructor(url: String, file: File) {
        this.url = url
        this.filePath = file.path
        this.length = file.length()
    }

    /**
     * Whether the recorded file is still on disk.
     */
    fun exists(): Boolean = filePath?.let { File(it).exists() } ?: false
}
