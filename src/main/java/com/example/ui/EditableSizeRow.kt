package com.example.ui

// UI Editable size row state
data class EditableSizeRow(
    val id: String = "row_" + System.nanoTime(),
    val lengthText: String = "",
    val widthText: String = "",
    val quantityText: String = "1"
)
