/*
 * Sorts customers by ascending orderIndex for UiStateCombiner, and each element must be a
 * CustomerEntity.
 */
package com.example.ui

import com.example.data.CustomerEntity

internal class UiStateOrderComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as CustomerEntity).orderIndex, (b as CustomerEntity).orderIndex)
}
