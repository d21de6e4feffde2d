@file:JvmName("MainDatabaseKt")

package com.youdao.crackingenglish.db

/**
 * The file name Room opens. Changing it makes the app start on a new, empty database file.
 */
const val DATABASE_NAME = "content"
