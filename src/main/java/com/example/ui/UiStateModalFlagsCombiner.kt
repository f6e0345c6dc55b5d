/*
 * Packs the modal flags into a positional list in the order hideApk, showEntry, showAddCust,
 * longPressCust, delId, and readers must index it in that order.
 */
package com.example.ui

import com.example.data.CustomerEntity

private class UiStateModalFlagsCombiner {
    suspend operator fun invoke(
        hideApk: Boolean,
        showEntry: Boolean,
        showAddCust: Boolean,
        longPressCust: CustomerEntity?,
        delId: String?
    ): List<Any?> = listOf(hideApk, showEntry, showAddCust, longPressCust, delId)
}
