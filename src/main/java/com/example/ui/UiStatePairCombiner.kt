/*
 * Joins the customer, record and user Triple with a positional flags list into one Pair, altering
 * neither. Its result type matches the pair argument of UiStateModalPairCombiner.
 */
package com.example.ui

import com.example.data.CustomerEntity
import com.example.data.FabricationRecordEntity
import com.example.data.WorkshopUserEntity

private class UiStatePairCombiner {
    suspend operator fun invoke(
        firstPart: Triple<List<CustomerEntity>, List<FabricationRecordEntity>, Triple<List<WorkshopUserEntity>, String, String?>>,
        secondPart: List<Any?>
    ): Pair<Triple<List<CustomerEntity>, List<FabricationRecordEntity>, Triple<List<WorkshopUserEntity>, String, String?>>, List<Any?>> =
        firstPart to secondPart
}
