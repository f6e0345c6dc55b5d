/*
 * Snapshot of cloud data tagged with an event id and update time; lastNotification may be null.
 */
package com.example.data

data class ParsedCloudState(
    val eventId: String,
    val updatedAt: Long,
    val customers: List<CustomerEntity>,
    val records: List<FabricationRecordEntity>,
    val users: List<WorkshopUserEntity>,
    val lastNotification: OrderCompletionNotification? = null
)
