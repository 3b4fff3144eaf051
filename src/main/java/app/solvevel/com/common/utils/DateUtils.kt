/*
 * Date helpers for the programme guide, all in the device's default time zone and locale.
 */
package app.solvevel.com.common.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A new Date on every read.
 */
val currentDate: Date
    get() = Date()

/**
 * Hours and minutes of an epoch-millisecond time, for example "18:30".
 */
fun convertTimestampToDateTime(timestamp: Long): String =
    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timestamp))

/**
 * Seven dates one day apart, with [date] (epoch ms) at index 3.
 */
fun getOneWeekDatesFromDate(date: Long): List<Date> = (-3..3).map { offset ->
    Calendar.getInstance().apply {
        // Calendar.add carries across month ends: from the 1st of March, offset -3 gives the 26th
        // or 27th of February depending on the year.
        timeInMillis = date
        add(Calendar.DAY_OF_MONTH, offset)
    }.time
}

fun getDayOfMonthFromTimestamp(timestamp: Long): Int =
    Calendar.getInstance().apply { timeInMillis = timestamp }.get(Calendar.DAY_OF_MONTH)

fun getCurrentTimeStamp(): Long = System.currentTimeMillis()
