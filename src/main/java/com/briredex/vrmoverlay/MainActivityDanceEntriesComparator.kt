package com.briredex.vrmoverlay

import java.io.File

/**
 * Orders entries by file name; any element that is not a File throws ClassCastException.
 */
class MainActivityDanceEntriesComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues((first as File).name, (second as File).name)
    }
}
