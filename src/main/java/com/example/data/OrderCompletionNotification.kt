/*
 * Immutable notice about a completed order, with its message, details and timestamp.
 */
package com.example.data

data class OrderCompletionNotification(
    val id: String,
    val customerName: String,
    val message: String,
    val details: String,
    val timestamp: Long
)
