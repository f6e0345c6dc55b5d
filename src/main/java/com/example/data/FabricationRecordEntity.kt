/*
 * Holds one fabrication job, with its line items stored as a JSON string beside totals, rate and
 * statuses; helpers derive the parsed items, the bill and a pending flag.
 */
package com.example.data

import kotlin.math.roundToInt

data class FabricationRecordEntity(
    val id: String,
    val customerId: String,
    val customerName: String,
    val date: String,
    val time: String,
    val itemName: String = "TOP COVER",
    val gauge: String = "18 Gauge",
    val itemsJson: String,
    val totalPieces: Int,
    val totalWeight: Double,
    val ratePerKg: Double = 0.0,
    val paymentStatus: String = "PENDING",
    val orderStatus: String = "COMPLETED",
    val notes: String = "",
    val createdBy: String = "u_owner",
    val createdAt: Long = System.currentTimeMillis()
) {
    /**
     * Parses itemsJson again on every call, since nothing is cached.
     */
    fun getParsedItems(): List<SizeItem> {
        return parseSizeItemsJson(itemsJson)
    }

    // Rounded to two decimals; zero when no rate is set
    fun getTotalBillAmount(): Double {
        return if (ratePerKg > 0.0) {
            // Example: 2.5 kg at 13.333 per kg gives 33.3325, which scales to 3333.25, rounds to
            // 3333 and returns 33.33.
            val raw = totalWeight * ratePerKg
            (raw * 100.0).roundToInt() / 100.0
        } else 0.0
    }

    /**
     * Case-insensitive, so "pending" also counts, while the default COMPLETED does not.
     */
    val isPendingWork: Boolean
        get() = orderStatus.equals("PENDING", ignoreCase = true)
}
