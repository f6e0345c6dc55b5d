/*
 * Immutable customer data with an integer orderIndex; phone and notes are optional.
 */
package com.example.data

data class CustomerEntity(
    val id: String,
    val name: String,
    val orderIndex: Int,
    val phone: String = "",
    val notes: String = ""
)
