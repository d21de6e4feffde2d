/*
 * Room type converters that store a Calendar as epoch milliseconds and read it back.
 */
package com.youdao.crackingenglish.db.converter

import android.arch.persistence.room.TypeConverter
import java.util.Calendar

/**
 * Calendar converters.
 */
class CalendarConverters {

    @TypeConverter
    fun calendarToDatestamp(calendar: Calendar): Long = calendar.timeInMillis

    /**
     * The rebuilt Calendar takes the device's default time zone, so only the instant survives the
     * round trip.
     */
    @TypeConverter
    fun datestampToCalendar(value: Long): Calendar = Calendar.getInstance().apply { timeInMillis = value }

}
