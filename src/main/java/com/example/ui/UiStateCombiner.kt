/*
 * Builds the first part of the UI state. Customers are sorted by orderIndex and records pass
 * through unchanged. Users, the search query and the selected customer id are nested in an inner
 * Triple.
 */
package com.example.ui

import com.example.data.CustomerEntity
import com.example.data.FabricationRecordEntity
import com.example.data.WorkshopDefaults
import com.example.data.WorkshopUserEntity

private class UiStateCombiner {
    suspend operator fun invoke(
        customers: List<CustomerEntity>,
        records: List<FabricationRecordEntity>,
        users: List<WorkshopUserEntity>,
        query: String,
        selectedCustId: String?
    ): Triple<List<CustomerEntity>, List<FabricationRecordEntity>, Triple<List<WorkshopUserEntity>, String, String?>> {
        // sortedWith is stable, so customers with equal orderIndex keep their incoming order.
        val sortedCustomers = customers.sortedWith(UiStateOrderComparator())
        // An empty users list is replaced by WorkshopDefaults.DEFAULT_USERS; a non-empty list is
        // used as given.
        val workshopUsers = if (users.isEmpty()) WorkshopDefaults.DEFAULT_USERS else users
        return Triple(sortedCustomers, records, Triple(workshopUsers, query, selectedCustId))
    }
}
