/*
 * Holds seed customers, users, sample sheet sizes and one sample fabrication record, plus the
 * steel weight calculation for top cover batches. The sample record stores its sizes by passing
 * SAMPLE_ITEMS through encodeSizeItemsJson.
 */
package com.example.data

import java.util.Locale

object WorkshopDefaults {
    /**
     * Ids run cust_1 to cust_6; cust_1 is the customer the sample record and the form's default
     * selection use.
     */
    val DEFAULT_CUSTOMERS = listOf(
        CustomerEntity("cust_1", "Ravi Kumar", 1),
        CustomerEntity("cust_2", "Sunil", 2),
        CustomerEntity("cust_3", "Deepak Verma", 3),
        CustomerEntity("cust_4", "Imran Shaikh", 4),
        CustomerEntity("cust_5", "Vikram Rao", 5),
        CustomerEntity("cust_6", "Sunrise Steel Works", 6)
    )

    val DEFAULT_USERS = listOf(
        WorkshopUserEntity("u_owner", "Workshop Owner", "owner@workshop.example", "ADMIN", "APPROVED"),
        WorkshopUserEntity("u_worker1", "Workshop Worker 1", "worker1@workshop.example", "WORKER", "APPROVED"),
        WorkshopUserEntity("u_worker2", "Workshop Worker 2", "worker2@workshop.example", "WORKER", "APPROVED")
    )

    // Standard sheet metal sizes in INCHES
    val SAMPLE_ITEMS = listOf(
        SizeItem("s1", 98.0, 13.0, 2),
        SizeItem("s2", 84.0, 12.0, 5),
        SizeItem("s3", 110.0, 14.0, 3),
        SizeItem("s4", 72.0, 10.0, 8)
    )

    /**
     * totalPieces 18 is the sum of the SAMPLE_ITEMS quantities (2+5+3+8), and createdAt is one
     * hour before this object is first initialized.
     */
    val INITIAL_SAMPLE_RECORD = FabricationRecordEntity(
        id = "rec_sample_1",
        customerId = "cust_1",
        customerName = "Ravi Kumar",
        date = "31 Oct 2026",
        time = "11:30 AM",
        itemName = "TOP COVER",
        gauge = "18 Gauge",
        itemsJson = encodeSizeItemsJson(SAMPLE_ITEMS),
        totalPieces = 18,
        totalWeight = 142.5,
        ratePerKg = 75.0,
        paymentStatus = "PENDING",
        orderStatus = "COMPLETED",
        notes = "Challan #104 - Heavy angle corner framing",
        createdBy = "owner@workshop.example",
        createdAt = System.currentTimeMillis() - 3600000L
    )

    // Weight calculation: Inches -> CM, Density of steel = 7.85g/cm^3
    fun calculateBatchTopCoverWeight(items: List<SizeItem>, gaugeStr: String): Double {
        if (items.isEmpty()) return 0.0

        // Map gauge string to thickness in cm
        val thicknessCm = when {
            // The first matching substring wins, and a string with none of these numbers gets the
            // 18 gauge thickness.
            gaugeStr.contains("12") -> 0.264
            gaugeStr.contains("14") -> 0.198
            gaugeStr.contains("16") -> 0.152
            gaugeStr.contains("18") -> 0.121
            gaugeStr.contains("20") -> 0.091
            gaugeStr.contains("22") -> 0.076
            else -> 0.121 // standard 18 gauge
        }

        // Per-row weights add up unrounded; only the total is rounded, and Locale.US keeps a dot
        // separator so the text parses back, with 0.0 if parsing fails.
        var totalWeightKg = 0.0
        for (item in items) {
            // Rows with a non-positive length, width or quantity add nothing. Example: 98 x 13 in,
            // quantity 2, 18 gauge gives 248.92 x 33.02 x 0.121 cm, about 994.5 cm^3 and 7.81 kg
            // each, so 15.61 kg.
            if (item.length > 0 && item.width > 0 && item.quantity > 0) {
                val lCm = item.length * 2.54
                val wCm = item.width * 2.54
                val volumeCm3 = lCm * wCm * thicknessCm
                // Steel density = 7.85 g/cm^3 = 0.00785 kg/cm^3
                val singleWeightKg = volumeCm3 * 0.00785
                totalWeightKg += singleWeightKg * item.quantity
            }
        }
        // Round to 2 decimal places
        return String.format(Locale.US, "%.2f", totalWeightKg).toDoubleOrNull() ?: 0.0
    }
}
