package com.example

import android.content.Context
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.ViewModelProvider
import com.example.data.WorkshopDatabase
import com.example.ui.WorkshopUiState
import com.example.ui.WorkshopViewModel
import org.junit.rules.ExternalResource

// Runs before the activity starts: a fresh database and both sync settings on this machine.
class FreshAppRule(private val syncUrl: String = "http://127.0.0.1:9/topic", private val pasteUrl: String = "http://127.0.0.1:9/") : ExternalResource() {
    override fun before() {
        // Both singletons would otherwise keep the first test's Application (its files and prefs).
        for ((owner, name) in listOf(WorkshopDatabase::class.java to "INSTANCE", ViewModelProvider.AndroidViewModelFactory::class.java to "_instance")) {
            owner.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.getSharedPreferences("example_workshop_prefs", Context.MODE_PRIVATE).edit()
            .putString("cloudflare_api_url", syncUrl).putString("paste_service_url", pasteUrl).commit()
    }
}

fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

val AndroidComposeTestRule<*, MainActivity>.viewModel: WorkshopViewModel
    get() = ViewModelProvider(activity)[WorkshopViewModel::class.java]

fun AndroidComposeTestRule<*, MainActivity>.awaitState(check: (WorkshopUiState) -> Boolean) =
    waitUntil(10_000) { check(viewModel.uiState.value) }
