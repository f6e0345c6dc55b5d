/*
 * UI tests for the entry form and the actions on a record. Each test waits for the sample record
 * on fresh data and then works the entry modal, by clicking on-screen text or typing into tagged
 * fields, or by calling view model methods on the UI thread. Results are read from entryFormState
 * and uiState, Robolectric's notification manager, started intents and shared preferences.
 * newRecordWhere treats any record other than rec_sample_1 as the new one, so each test adds at
 * most one record.
 */
package com.example

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.FabricationRecordEntity
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class EntryJobsTest {
    @get:Rule(order = 0) val fresh = FreshAppRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val vm get() = compose.viewModel
    /**
     * Limiting the match to the entry_modal subtree stops labels such as customer names from
     * matching the same text on the screen behind the modal. Scrolling first brings the node into
     * view inside the form.
     */
    private fun modal(text: String): SemanticsNodeInteraction =
        compose.onNode(hasText(text) and hasAnyAncestor(hasTestTag("entry_modal"))).performScrollTo()
    /**
     * The field is cleared before typing, so it ends up holding exactly the given text instead of
     * having it appended to what was there.
     */
    private fun field(tag: String, text: String) = compose.onNodeWithTag(tag).performScrollTo().run { performTextClearance(); performTextInput(text) }
    private fun awaitSample() = compose.awaitState { s -> s.records.any { it.id == "rec_sample_1" } }
    private fun record(id: String) = vm.uiState.value.records.firstOrNull { it.id == id }
    private fun openRavi() {
        awaitSample()
        compose.onNodeWithText("Ravi Kumar", useUnmergedTree = true).performClick()
        compose.waitForText("FABRICATION RECORDS")
    }
    /**
     * Fills the first size row through the view model rather than the UI, so callers run it on the
     * UI thread.
     */
    private fun fillOneSize(length: String, width: String, qty: String) = vm.run {
        val id = entryFormState.value.sizeRows.first().id
        updateSizeRow(id, length, width, qty)
    }
    private fun newRecordWhere(check: (FabricationRecordEntity) -> Boolean): FabricationRecordEntity {
        compose.awaitState { s -> s.records.any { it.id != "rec_sample_1" && check(it) } }
        // Once the check passes, this returns the first record other than the sample, which is the
        // new one as long as only one has been added.
        return vm.uiState.value.records.first { it.id != "rec_sample_1" }
    }

    @Test
    fun newEntryModalEditsTheForm() {
        awaitSample()
        compose.onNodeWithText("+ Add New Entry", useUnmergedTree = true).performClick()
        compose.waitForText(compose.activity.getString(R.string.add_new_entry))
        modal("Sunil").performClick()
        modal("14 Gauge").performClick()
        modal("Auto Calculate Weight").performClick()
        // Auto weight needs the first row's length and width, so pressing it while they are empty
        // only shows this message.
        compose.waitForText("Kripya pehle Length aur Width (Inches me) daalein!")
        field("length_0", "98"); field("width_0", "13"); field("qty_0", "2")
        modal("+ 1 Row").performClick()
        modal("+ 5 Rows").performClick()
        // Adding 1 row and then 5 gives nine rows, so the form opened with three.
        compose.awaitState { vm.entryFormState.value.sizeRows.size == 9 }
        field("qty_1", "3")
        modal("Total Pieces: 12").assertExists()
        modal("Auto Calculate Weight").performClick()
        compose.waitUntil(5_000) { vm.entryFormState.value.totalWeightText == "25.55" }
        // Removes eight of the nine rows one at a time, always the first one left, until a single
        // row remains.
        repeat(8) { compose.onAllNodes(hasContentDescription("Remove Size")).onFirst().performScrollTo().performClick() }
        assertEquals(1, vm.entryFormState.value.sizeRows.size)
        compose.onNode(hasContentDescription("Remove Size")).performScrollTo().performClick()
        // The last row can't be removed. Trying shows this message and keeps the row.
        compose.waitForText("Kam se kam 1 size hona zaroori hai")
        field("rate_field", "80")
        modal("PAID").performClick()
        val form = vm.entryFormState.value
        // Checks that every choice made above reached entryFormState, including the rate typed
        // over the field's earlier value.
        assertEquals(listOf("cust_2", "14 Gauge", "80", "PAID", "1"), listOf(form.selectedCustomerId, form.gauge, form.ratePerKgText, form.paymentStatus, form.sizeRows.size.toString()))
        modal("Close").performClick()
        compose.awaitState { !it.showEntryModal }
    }

    @Test
    fun saveDropsEmptyRowsComputesWeightAndStoresCompleted() {
        awaitSample()
        compose.onNodeWithText("+ Add New Entry", useUnmergedTree = true).performClick()
        compose.waitForText("Save Entry")
        // A save with no size filled in is refused and adds nothing, so only the sample record
        // remains.
        modal("Save Entry").performClick()
        compose.waitForText("Kripya kam se kam ek size (Length & Width) daalein!")
        assertEquals(1, vm.uiState.value.records.size)
        field("length_1", "98"); field("width_1", "13"); field("qty_1", "2")
        // A row with a length but no width is dropped on save, which leaves one parsed item and 2
        // pieces.
        field("length_2", "50")
        modal("Save Entry").performClick()
        val saved = newRecordWhere { true }
        // With no customer picked, the entry goes to Ravi Kumar, is created by u_owner, and is
        // stored as COMPLETED by a plain save.
        assertEquals(listOf("COMPLETED", "Ravi Kumar", "u_owner", "2"), listOf(saved.orderStatus, saved.customerName, saved.createdBy, saved.totalPieces.toString()))
        assertEquals(15.61, saved.totalWeight, 0.0)
        assertEquals(1, saved.getParsedItems().size)
    }

    @Test
    fun completedSaveRaisesBannerAndSystemNotification() {
        awaitSample()
        // Opens the form for cust_3 and fills one row from code, skipping the UI steps covered
        // above.
        compose.runOnUiThread { vm.openNewEntryModal("cust_3"); fillOneSize("84", "12", "5") }
        modal("Save Entry").performClick()
        compose.waitForText("Deepak Verma ka order complete ho gaya hai!")
        compose.waitForText("5 pcs", substring = true)
        // Reads what was posted through Robolectric's shadow NotificationManager. There should be
        // one alert whose title and text are the completion's message and details, as
        // WorkshopNotificationHelper sets them.
        val notifications = shadowOf(compose.activity.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, notifications.size)
        assertEquals("Deepak Verma ka order complete ho gaya hai!", notifications[0].extras.getString(Notification.EXTRA_TITLE))
        assertTrue(notifications[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("5 pcs • "))
        compose.onNodeWithContentDescription("Dismiss Notification").performClick()
        compose.awaitState { it.activeNotificationBanner == null }
    }

    @Test
    fun pendingOrdersScreenSavesPendingOrders() {
        awaitSample()
        compose.onNodeWithText("⏳ PENDING ORDERS", useUnmergedTree = true).performClick()
        compose.waitForText("Koi Pending Order Nahi Hai!")
        compose.onNodeWithText("+ Naya Pending Order Daalein", useUnmergedTree = true).performClick()
        compose.waitForText("Save Pending Order")
        // Opening the form from the pending screen presets orderStatus to PENDING.
        assertEquals("PENDING", vm.entryFormState.value.orderStatus)
        compose.runOnUiThread { fillOneSize("72", "10", "8") }
        modal("Save Pending Order").performClick()
        val saved = newRecordWhere { it.orderStatus == "PENDING" }
        // The pending order keeps its 8 pieces, but its stored weight is 0.0.
        assertEquals(listOf(8, 0.0), listOf(saved.totalPieces, saved.totalWeight))
        compose.waitForText("⏳ Ravi Kumar ka Pending Order save ho gaya (8 pcs)!")
        compose.waitForText("72\" × 10\" = 8 pcs")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("+ Add New Entry")
    }

    @Test
    fun completingAPendingOrderKeepsItsIdAndCreationTime() {
        awaitSample()
        // Sets up a pending order from code: the pending screen, a form preset to PENDING, and one
        // 72 × 10 row of 8 pieces.
        compose.runOnUiThread { vm.openPendingOrdersScreen(); vm.openNewEntryModal(defaultOrderStatus = "PENDING"); fillOneSize("72", "10", "8") }
        modal("Save Pending Order").performClick()
        val pending = newRecordWhere { it.isPendingWork }
        compose.onNodeWithTag("pending_list").performScrollToNode(hasText("Complete & Weight"))
        compose.onNodeWithText("Complete & Weight", useUnmergedTree = true).performClick()
        compose.waitForText("Complete & Save")
        modal("Complete & Save").performClick()
        // Completing the order empties the pending list without adding a record, so the sample
        // plus this one make 2.
        compose.awaitState { s -> s.pendingOrdersList.isEmpty() && s.records.size == 2 }
        val done = record(pending.id)!!
        // The completed record is looked up by the pending order's id and keeps its createdAt, so
        // completing updates the record in place.
        assertEquals(listOf("COMPLETED", pending.createdAt), listOf(done.orderStatus, done.createdAt))
        compose.waitForText("Koi Pending Order Nahi Hai!")
        compose.waitForText("Ravi Kumar ka order complete ho gaya hai!")
    }

    @Test
    fun editFillsTheFormAndReplacesTheRecord() {
        openRavi()
        compose.onNodeWithContentDescription("Edit Order").performClick()
        compose.waitForText("Save Entry")
        val form = vm.entryFormState.value
        assertEquals(listOf("98", "13", "2"), form.sizeRows.first().let { listOf(it.lengthText, it.widthText, it.quantityText) })
        // Editing loads the sample record into the form: four rows, the stored 142.50 kg weight
        // and ₹75 rate, its payment status, and its id as editRecordId.
        assertEquals(listOf(4, "142.50", "75", "PENDING", "rec_sample_1"), listOf(form.sizeRows.size, form.totalWeightText, form.ratePerKgText, form.paymentStatus, form.editRecordId))
        field("rate_field", "80")
        modal("Save Entry").performClick()
        compose.awaitState { s -> s.records.single().ratePerKg == 80.0 }
        // The new rate is saved while the weight stays at 142.5, and single() confirms that no
        // second record was added.
        assertEquals(142.5, record("rec_sample_1")!!.totalWeight, 0.0)
    }

    @Test
    fun deleteAsksFirst() {
        openRavi()
        // Delete asks for confirmation first. Cancelling clears pendingDeleteRecordId and keeps
        // the record.
        compose.onNodeWithContentDescription("Delete Order").performClick()
        compose.onNodeWithText("Cancel").performClick()
        compose.awaitState { it.pendingDeleteRecordId == null }
        assertTrue(record("rec_sample_1") != null)
        compose.onNodeWithContentDescription("Delete Order").performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.awaitState { it.records.isEmpty() }
        compose.waitForText("Record deleted.")
        compose.waitForText("No Top Cover Entries Yet")
    }

    @Test
    fun paymentStatusToggles() {
        openRavi()
        compose.onNodeWithTag("detail_list").performScrollToNode(hasText("Payment: PENDING"))
        compose.onNodeWithText("Payment: PENDING", useUnmergedTree = true).performClick()
        // Tapping the status flips the record to PAID, so the summary's pending pieces drop from
        // 18 to 0. Tapping again restores 18.
        compose.awaitState { s -> s.customerSummaries.first().pendingPayments == 0 }
        compose.waitForText("Payment: PAID")
        compose.onNodeWithText("Payment: PAID", useUnmergedTree = true).performClick()
        compose.awaitState { s -> s.customerSummaries.first().pendingPayments == 18 }
    }

    @Test
    fun shareSendsTheChallanText() {
        openRavi()
        compose.onNodeWithContentDescription("Share Challan").performClick()
        // Sharing starts a chooser that wraps an ACTION_SEND text intent, and Robolectric records
        // it as the next started activity.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain"), listOf(send.action, send.type))
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // Spot checks of the challan text: the first and fourth size rows and both totals, with
        // the key values wrapped in asterisks.
        listOf("Customer: *Ravi Kumar*", "Sheet Spec: *18 Gauge*", "1) 98\" × 13\" = *2 pcs*", "4) 72\" × 10\" = *8 pcs*",
            "*Total Pieces:* 18 pcs", "*Total Kanta Weight:* 142.50 kg").forEach { assertTrue(it, text.contains(it)) }
    }

    @Test
    fun apkPopupKeepsDontShowAgainAndDismisses() {
        awaitSample()
        @Suppress("UNCHECKED_CAST")
        val flag = vm.javaClass.getDeclaredField("_showApkInstallPopup").apply { isAccessible = true }.get(vm) as MutableStateFlow<Boolean>
        flag.value = true
        compose.waitForText(compose.activity.getString(R.string.apk_install_popup_title))
        compose.onNodeWithText("Don't show again").assertIsDisplayed()
        compose.onNode(isToggleable()).performClick()
        compose.awaitState { !it.hideApkPopupNextTime }
        // Unticking the checkbox is written to shared preferences, so hide_apk_popup reads false
        // even though the lookup's default is true.
        assertFalse(compose.activity.getSharedPreferences("example_workshop_prefs", Context.MODE_PRIVATE).getBoolean("hide_apk_popup", true))
        compose.onNodeWithText("OK").performClick()
        compose.awaitState { !it.showApkInstallPopup }
    }
}
