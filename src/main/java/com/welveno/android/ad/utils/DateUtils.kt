/*
 * Date helpers that use the device's default time zone, plus millisecond constants. The day, week,
 * year and yesterday checks read the year and day of year of the timestamp and of the current time
 * from one Calendar and compare them, so they follow calendar days, not 24-hour spans. parseDate
 * reads yyyy-MM-dd text through one shared formatter.
 */
package com.welveno.android.ad.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private val dateFormat: SimpleDateFormat by lazy {
    SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
}

/**
 * Integer division drops the remainder: 36 hours (129_600_000 ms) gives 1.
 */
private fun formatDays(millis: Long): Long = millis / ONE_DAY

/**
 * The weekday is taken in the default time zone, so one timestamp can map to different names on
 * devices in different zones.
 */
fun formatWeek(timestamp: Long): String {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = timestamp
    return when (calendar.get(Calendar.DAY_OF_WEEK)) {
        Calendar.MONDAY -> {
            "星期一"
        }

        Calendar.TUESDAY -> {
            "星期二"
        }

        Calendar.WEDNESDAY -> {
            "星期三"
        }

        Calendar.THURSDAY -> {
            "星期四"
        }

        Calendar.FRIDAY -> {
            "星期五"
        }

        Calendar.SATURDAY -> {
            "星期六"
        }

        Calendar.SUNDAY -> {
            "星期日"
        }

        else -> {
            "星期六"
        }
    }
}

/**
 * Calendar days, not a 24-hour window: 23:59 yesterday and 00:01 today differ, while 00:01 and
 * 23:59 of today match.
 */
fun isSameDay(timestamp: Long): Boolean {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = timestamp
    val year = calendar.get(Calendar.YEAR)
    val day = calendar.get(Calendar.DAY_OF_YEAR)
    calendar.timeInMillis = System.currentTimeMillis()
    val currentYear = calendar.get(Calendar.YEAR)
    val currentDay = calendar.get(Calendar.DAY_OF_YEAR)
    return year == currentYear && day == currentDay
}

private fun isSameWeek(timestamp: Long): Boolean {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = timestamp
    val year = calendar.get(Calendar.YEAR)
    val day = calendar.get(Calendar.DAY_OF_YEAR)
    calendar.timeInMillis = System.currentTimeMillis()
    val currentYear = calendar.get(Calendar.YEAR)
    val currentDay = calendar.get(Calendar.DAY_OF_YEAR)
    if (currentYear != year) {
        return false
    }
    // Example: day of year 10 against current day 16 gives 6 and true; day 9 gives 7 and false. A
    // different year already returned false above.
    return (currentDay - day) < 7
}

private fun isSameYear(timestamp: Long): Boolean {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = timestamp
    val year = calendar.get(Calendar.YEAR)
    calendar.timeInMillis = System.currentTimeMillis()
    val currentYear = calendar.get(Calendar.YEAR)
    return year == currentYear
}

private fun isYesterday(timestamp: Long): Boolean {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = timestamp
    val year = calendar.get(Calendar.YEAR)
    val day = calendar.get(Calendar.DAY_OF_YEAR)
    calendar.timeInMillis = System.currentTimeMillis()
    val currentYear = calendar.get(Calendar.YEAR)
    val currentDay = calendar.get(Calendar.DAY_OF_YEAR)
    // Compares within one year only, so the last day of the previous year, checked on the first
    // day of a year, gives false.
    return year == currentYear && currentDay - day == 1
}

fun parseDate(dateStr: String): Long {
    return try {
        // Yields local midnight of that day as epoch millis, or 0 when parsing throws or returns
        // null.
        dateFormat.parse(dateStr)?.time ?: 0L
    } catch (e: Exception) {
        0L
    }
}

private fun formatHours(millis: Long): Long = millis / ONE_HOUR

private fun formatMinutes(millis: Long): Long = millis / ONE_MINUTE

private fun formatSeconds(millis: Long): Long = millis / ONE_SECOND

/**
 * Calendar.add moves one calendar day and keeps the clock time, so across a daylight-saving change
 * the gap differs from ONE_DAY.
 */
fun tomorrowTime(): Long {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = System.currentTimeMillis()
    calendar.add(Calendar.DAY_OF_MONTH, 1)
    return calendar.timeInMillis
}

fun yesterdayTime(): Long {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = System.currentTimeMillis()
    calendar.add(Calendar.DAY_OF_MONTH, -1)
    return calendar.timeInMillis
}

/**
 * All values are Long milliseconds because ONE_SECOND is Long; ONE_MONTH is a fixed 30 days,
 * 2_592_000_000.
 */
const val ONE_SECOND = 1000L
const val ONE_HOUR = 60 * 60 * ONE_SECOND
const val ONE_DAY = 24 * ONE_HOUR
const val ONE_MINUTE = 60 * ONE_SECOND
const val ONE_MONTH = 30 * ONE_DAY
const val ONE_WEEK = 7 * ONE_DAY
