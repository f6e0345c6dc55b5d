/*
 * UI tests for the customer list under Robolectric. Each test starts the app on freshly seeded
 * data and waits for the six default customers and the sample record. It then drives the home
 * screen through its visible text and tags and checks the result against the view model's uiState.
 * Messages are matched by their exact on-screen wording.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CustomerJobsTest {
    /**
     * Order 0 makes this the outer rule, so its setup runs before the compose rule launches
     * MainActivity.
     */
    @get:Rule(order = 0) val fresh = FreshAppRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Both conditions are needed, because the tests below depend on the sample record rec_sample_1
     * and on exactly six customers being loaded.
     */
    private fun awaitSample() = compose.awaitState { s -> s.records.any { it.id == "rec_sample_1" } && s.customers.size == 6 }

    private fun longPress(name: String) {
        compose.onNodeWithText(name, useUnmergedTree = true).performTouchInput { longClick() }
        // Long-pressing a name opens the rename dialog, and its New Name field shows that the
        // dialog is up.
        compose.waitForText("New Name")
    }

    @Test
    fun addCustomerChecksNameAndAppendsWithNextIndex() {
        awaitSample()
        compose.onNodeWithText("+ Add Customer", useUnmergedTree = true).performClick()
        // A save with an empty name is refused with a message, and the modal stays open.
        compose.onNodeWithText("Save Customer").performClick()
        compose.waitForText("Customer name daalna zaroori hai!")
        // Surrounding spaces and letter case are ignored in the duplicate check, so this matches
        // the existing Ravi Kumar and no customer is added.
        compose.onNodeWithText("Customer Name").performTextInput("  ravi KUMAR ")
        compose.onNodeWithText("Save Customer").performClick()
        compose.waitForText("Yeh customer pehle se maujood hai!")
        assertEquals(6, compose.viewModel.uiState.value.customers.size)
        compose.onNodeWithText("Customer Name").performTextClearance()
        compose.onNodeWithText("Customer Name").performTextInput("Naya Traders")
        compose.onNodeWithText("Phone").performTextInput("98765")
        compose.onNodeWithText("Save Customer").performClick()
        compose.waitForText("Naya customer \"Naya Traders\" add ho gaya!")
        compose.awaitState { s -> s.customers.any { it.name == "Naya Traders" } }
        val added = compose.viewModel.uiState.value.customers.last()
        // The new customer is appended last, with the order index after the six seeded ones: 6 + 1
        // = 7.
        assertEquals(listOf("Naya Traders", "98765", "7"), listOf(added.name, added.phone, added.orderIndex.toString()))
        compose.onNodeWithText("Save Customer").assertDoesNotExist()
    }

    @Test
    fun searchMatchesNameOrRecordSizeAndClears() {
        awaitSample()
        // 110 appears in no name, but it matches the 110 inch size in Ravi Kumar's sample record,
        // so only his summary is left.
        compose.onNodeWithTag("search_field").performTextInput("110")
        compose.waitUntil(5_000) { compose.viewModel.uiState.value.customerSummaries.size == 1 }
        compose.onNodeWithText("Ravi Kumar", useUnmergedTree = true).assertIsDisplayed()
        compose.onNodeWithText("Sunil", useUnmergedTree = true).assertDoesNotExist()
        compose.onNodeWithTag("search_field").performTextClearance()
        // Uppercase SUNR still finds Sunrise Steel Works, so name matching ignores case.
        compose.onNodeWithTag("search_field").performTextInput("SUNR")
        compose.waitForText("Sunrise Steel Works")
        compose.onNodeWithText("Ravi Kumar", useUnmergedTree = true).assertDoesNotExist()
        compose.onNodeWithContentDescription("Clear Search").performClick()
        compose.waitForText("Ravi Kumar")
        assertEquals("", compose.viewModel.uiState.value.searchQuery)
    }

    @Test
    fun openCustomerShowsRecordsOrEmptyPanelAndGoesBack() {
        awaitSample()
        compose.onNodeWithText("Ravi Kumar", useUnmergedTree = true).performClick()
        compose.waitForText("FABRICATION RECORDS")
        compose.onNodeWithText("TOP COVER", useUnmergedTree = true).assertIsDisplayed()
        compose.onNodeWithText("31 Oct 2026 • 11:30 AM", useUnmergedTree = true).assertIsDisplayed()
        // The bill is weight times rate: 142.50 kg × ₹75 = ₹10687.50.
        compose.onNodeWithText("110\" × 14\" = 3 pcs", useUnmergedTree = true).assertExists()
        compose.onNodeWithText("Rate ₹75/kg • Bill ₹10687.50", useUnmergedTree = true).assertExists()
        compose.onNodeWithText("Payment: PENDING", useUnmergedTree = true).assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("WORKSHOP REGISTER")
        compose.onNodeWithTag("home_list").performScrollToNode(hasText("Sunil"))
        compose.onNodeWithText("Sunil", useUnmergedTree = true).performClick()
        // Sunil has no records, so the empty panel shows, and its add button opens the entry form
        // with Sunil (cust_2) preselected.
        compose.waitForText("No Top Cover Entries Yet")
        compose.onNodeWithText("Add New Top Cover Entry", useUnmergedTree = true).performClick()
        compose.awaitState { it.showEntryModal }
        assertEquals("cust_2", compose.viewModel.entryFormState.value.selectedCustomerId)
        compose.viewModel.closeEntryModal()
        // The system back press, and not only the toolbar arrow, must also clear the selected
        // customer.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("WORKSHOP REGISTER")
        assertEquals(null, compose.viewModel.uiState.value.selectedCustomerId)
    }

    @Test
    fun renameUpdatesCustomerAndItsRecords() {
        awaitSample()
        longPress("Ravi Kumar")
        compose.onNodeWithText("New Name").performTextClearance()
        compose.onNodeWithText("Rename").performClick()
        // An emptied name is rejected and the dialog stays open.
        compose.waitForText("Customer ka naam khaali nahi ho sakta!")
        compose.onNodeWithText("New Name").performTextInput("Ravi Steel")
        compose.onNodeWithText("Rename").performClick()
        // Renaming rewrites customerName on the customer's existing records as well as on the
        // customer itself.
        compose.awaitState { s -> s.records.first { it.id == "rec_sample_1" }.customerName == "Ravi Steel" }
        assertEquals("Ravi Steel", compose.viewModel.uiState.value.customers.first { it.id == "cust_1" }.name)
        compose.waitForText("Customer renamed to \"Ravi Steel\"")
        compose.onNodeWithText("New Name").assertDoesNotExist()
    }

    @Test
    fun deleteProfileRemovesRecordsAndRenumbers() {
        awaitSample()
        longPress("Ravi Kumar")
        compose.onNodeWithText("Delete Profile").performClick()
        // Deleting Ravi Kumar also drops his only record, the sample, so no records remain.
        compose.awaitState { s -> s.customers.size == 5 && s.records.isEmpty() }
        compose.waitForText("\"Ravi Kumar\" ki profile delete kar di gayi.")
        // The remaining customers are renumbered 1 to 5 with no gap, and Sunil moves to the front.
        compose.awaitState { s -> s.customers.map { it.orderIndex } == listOf(1, 2, 3, 4, 5) }
        assertEquals("Sunil", compose.viewModel.uiState.value.customers.first().name)
        compose.onNodeWithTag("home_list").performScrollToNode(hasText("Sunrise Steel Works"))
    }
}
