/*
 * Wraps the combined state pair and the modal list, both unchanged, in one nested Pair.
 * first.first.first reaches the customers and second reaches the modal flags.
 */
package com.example.ui

import com.example.data.CustomerEntity
import com.example.data.FabricationRecordEntity
import com.example.data.WorkshopUserEntity

private class UiStateModalPairCombiner {
    suspend operator fun invoke(
        pair: Pair<Triple<List<CustomerEntity>, List<FabricationRecordEntity>, Triple<List<WorkshopUserEntity>, String, String?>>, List<Any?>>,
        modals: List<Any?>
    ): Pair<Pair<Triple<List<CustomerEntity>, List<FabricationRecordEntity>, Triple<List<WorkshopUserEntity>, String, String?>>, List<Any?>>, List<Any?>> =
        pair to modals
}
