package com.briredex.vrmoverlay

import java.io.File

/**
 * Orders entries by file name.
 */
class MainActivityModelEntriesComparator : Comparator<File> {
    override fun compare(first: File, second: File): Int {
        return compareValues(first.name, second.name)
    }
}
