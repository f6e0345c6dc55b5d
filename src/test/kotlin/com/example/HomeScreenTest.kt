/*
 * Checks the first screen after a fresh start: the notification permission request, the title and
 * sync label, the sample record's totals, and that each default customer can be scrolled to in the
 * home list.
 */
package com.example

import android.Manifest
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.WorkshopDefaults
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class HomeScreenTest {
    @get:Rule(order = 0) val fresh = FreshAppRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnHomeWithSeededCustomersAndSampleFigures() {
        // Launching MainActivity requests POST_NOTIFICATIONS and nothing else, as recorded by
        // Robolectric.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(compose.activity).lastRequestedPermission.requestedPermissions.toList())
        compose.onNodeWithTag("developer_credit_subtitle", useUnmergedTree = true).assertIsDisplayed()
        compose.onNodeWithText("WORKSHOP REGISTER", useUnmergedTree = true).assertIsDisplayed()
        compose.onNodeWithText("Live Cloud Sync", substring = true, useUnmergedTree = true).assertIsDisplayed()
        // The sample record: 18 pieces, payment pending, completed, not dated today
        compose.waitForText("Total: 18 pcs")
        compose.onNodeWithText("Payment Pending: 18 pcs", useUnmergedTree = true).assertIsDisplayed()
        WorkshopDefaults.DEFAULT_CUSTOMERS.forEach {
            // Lower rows may not be composed yet, so each name is scrolled to before it is
            // checked.
            compose.onNodeWithTag("home_list").performScrollToNode(hasText(it.name))
            compose.onNodeWithText(it.name, useUnmergedTree = true).assertIsDisplayed()
        }
    }
}
