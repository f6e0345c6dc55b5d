/*
 * Renames a customer. It saves a copy with the new name and rewrites that name in the records with
 * this customer id. Then it clears the long-pressed customer, shows a toast and pushes to the
 * cloud.
 */
package com.example.ui

import com.example.data.CustomerEntity

internal class RenameCustomerAction(
    private val customer: CustomerEntity,
    private val trimmed: String,
    private val model: WorkshopViewModel
) {
    suspend fun run() {
        model.dao.insertCustomer(customer.copy(name = trimmed))
        model.dao.updateCustomerNameInRecords(customer.id, trimmed)
        model._longPressedCustomer.value = null
        model.showToast("Customer renamed to \"$trimmed\"")
        model.pushToCloudflareNow()
    }
}
