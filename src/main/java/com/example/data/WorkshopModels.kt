/*
 * Converts size item lists to and from a JSON array of objects holding length, width and quantity,
 * and formats numbers for display.
 */
package com.example.data

import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

fun encodeSizeItemsJson(items: List<SizeItem>): String {
    val arr = JSONArray()
    items.forEach { item ->
        val obj = JSONObject()
        obj.put("length", item.length)
        obj.put("width", item.width)
        obj.put("quantity", item.quantity)
        arr.put(obj)
    }
    return arr.toString()
}

/**
 * Ids are not stored, so they are rebuilt from the index (item_0, item_1...). Missing fields
 * default to 0.0 and quantity 1. Blank or malformed text, or any non-object element, gives an
 * empty list.
 */
fun parseSizeItemsJson(jsonStr: String): List<SizeItem> {
    if (jsonStr.isBlank()) return emptyList()
    return try {
        val arr = JSONArray(jsonStr)
        val result = mutableListOf<SizeItem>()
        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            result.add(
                SizeItem(
                    id = "item_$i",
                    length = obj.optDouble("length", 0.0),
                    width = obj.optDouble("width", 0.0),
                    quantity = obj.optInt("quantity", 1)
                )
            )
        }
        result
    } catch (e: Exception) {
        emptyList()
    }
}

fun formatNumberClean(value: Double): String {
    // Whole values drop the decimals, so 12.0 shows as 12, while 12.34 shows as 12.3.
    return if (value == value.toLong().toDouble()) {
        value.toLong().toString()
    } else {
        "%.1f".format(Locale.US, value)
    }
}
