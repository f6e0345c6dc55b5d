/*
 * Orders customers by ascending orderIndex, and every compared element must be a CustomerEntity.
 */
package com.example.ui

import com.example.data.CustomerEntity

private class DeleteCustomerProfileOrderComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as CustomerEntity).orderIndex, (b as CustomerEntity).orderIndex)
}
