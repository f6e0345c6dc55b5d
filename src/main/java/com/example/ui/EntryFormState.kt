/*
 * Holds the add or edit form's inputs as raw text and selections, with editRecordId null by
 * default.
 */
package com.example.ui

// Form state for adding / editing
data class EntryFormState(
    val editRecordId: String? = null,
    val selectedCustomerId: String = "cust_1",
    val date: String = "",
    val time: String = "",
    val gauge: String = "18 Gauge",
    val sizeRows: List<EditableSizeRow> = emptyList(),
    val totalWeightText: String = "",
    val ratePerKgText: String = "",
    val paymentStatus: String = "PENDING",
    val orderStatus: String = "COMPLETED",
    val notes: String = ""
) {
    /**
     * Unparseable and negative quantities both count as 0, so quantities "3", "x" and "-2" give 3.
     */
    val totalPieces: Int
        get() = sizeRows.sumOf { it.quantityText.toIntOrNull()?.coerceAtLeast(0) ?: 0 }
}
