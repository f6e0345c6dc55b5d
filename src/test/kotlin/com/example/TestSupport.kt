package com.example

import android.content.Context
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.example.data.WorkshopDatabase
import org.junit.rules.ExternalResource

// Runs before the activity starts: a fresh database and both sync settings on this machine.
class FreshAppRule(private val syncUrl: String = "http://127.0.0.1:9/topic", private val pasteUrl: String = "http://127.0.0.1:9/") : ExternalResource() {
    override fun before() {
        val field = WorkshopDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as WorkshopDatabase?)?.close()
        field.set(null, null)
        ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("example_workshop_prefs", Context.MODE_PRIVATE).edit()
            .putString("cloudflare_api_url", syncUrl).putString("paste_service_url", pasteUrl).commit()
    }
}

fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
