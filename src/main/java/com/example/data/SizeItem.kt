/*
 * Holds one size row's length, width and quantity, with a time-based default id.
 */
package com.example.data

data class SizeItem(
    val id: String = "row_" + System.nanoTime(),
    val length: Double,
    val width: Double,
    val quantity: Int
)
