/*
 * Flips one record's payment status between PAID and PENDING, saves the copy and pushes it to the
 * cloud.
 */
package com.example.ui

import com.example.data.FabricationRecordEntity

private class ToggleRecordPaymentStatusAction(
    private val record: FabricationRecordEntity,
    private val model: WorkshopViewModel
) {
    suspend fun run() {
        // Any status other than PAID becomes PAID, including PENDING and any other value.
        val nextStatus = if (record.paymentStatus == "PAID") "PENDING" else "PAID"
        model.dao.insertRecord(record.copy(paymentStatus = nextStatus))
        model.pushToCloudflareNow()
    }
}
