/*
 * Uses the US integer format, so the separator is always a comma whatever the device locale.
 */
package com.lanravio.service.utils

import java.text.NumberFormat
import java.util.Locale

/** Groups the digits of a count, e.g. 1250 gives "1,250". */
object NumberFormatter {
    fun format(value: Int): String = NumberFormat.getIntegerInstance(Locale.US).format(value)

    /** A numeric text is grouped; any other text is returned as it is, null as "". */
    fun format(value: String?): String = value?.trim()?.toLongOrNull()
        ?.let { NumberFormat.getIntegerInstance(Locale.US).format(it) } ?: value.orEmpty()
}
