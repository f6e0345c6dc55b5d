/*
 * Draws the workshop register in Compose and sends every user action to WorkshopViewModel. The
 * root collects the view model's UI state and picks one screen from it: customer detail first,
 * then pending orders, then home. It then lays a notification banner and a toast over that screen.
 * The three screens are lazy lists that share RecordCard and BackRow, and WorkshopDialogs shows
 * whichever dialogs the state flags ask for. The entry form reads a second flow, entryFormState,
 * while its customer choices come from the main state. The UI keeps no data of its own beyond
 * scroll positions and the text typed into the two customer dialogs.
 */
package com.example

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.CloudSyncStatus
import com.example.data.CustomerEntity
import com.example.data.FabricationRecordEntity
import com.example.data.formatNumberClean
import com.example.ui.CustomerSummary
import com.example.ui.WorkshopUiState
import com.example.ui.WorkshopViewModel
import com.example.ui.theme.*
import java.util.Locale

// The gauges that WorkshopDefaults.calculateBatchTopCoverWeight knows
private val GAUGES = listOf("12 Gauge", "14 Gauge", "16 Gauge", "18 Gauge", "20 Gauge", "22 Gauge")

/**
 * Root screen. Each new uiState recomposes this tree, so navigation depends only on state: there
 * is no back stack, and the visible screen changes only when selectedCustomerId or
 * showPendingOrdersScreen changes.
 */
@Composable
fun NazmiFabricationApp(viewModel: WorkshopViewModel = viewModel()) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates pause in the background and the latest value appears on return.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    Box(Modifier.fillMaxSize().background(WorkshopLight)) {
        Column(Modifier.fillMaxSize()) {
            WorkshopComposables.topAppBar()
            // The selection is looked up by id in the current customer list. If that customer is
            // removed, the lookup returns null and the screen falls back to pending orders or home
            // without a separate reset.
            val selected = state.customers.find { it.id == state.selectedCustomerId }
            when {
                // Branch order is the priority: with a customer selected, the detail screen wins
                // even if the pending-orders flag is also set.
                selected != null -> CustomerDetailScreen(selected, state, viewModel)
                state.showPendingOrdersScreen -> PendingOrdersScreen(state, viewModel)
                else -> HomeScreen(state, viewModel)
            }
        }
        // The banner is drawn after the Column inside the same Box, so it sits on top of the
        // screen content. The extra 80dp top padding keeps it below the app bar area, and a null
        // banner draws nothing.
        state.activeNotificationBanner?.let { banner ->
            Surface(
                modifier = Modifier.fillMaxWidth().padding(12.dp).padding(top = 80.dp).align(Alignment.TopCenter),
                shape = RoundedCornerShape(14.dp), color = WorkshopEmerald, shadowElevation = 6.dp
            ) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(banner.message, color = Color.White, fontWeight = FontWeight.ExtraBold, fontSize = 14.sp)
                        Text(banner.details, color = Color.White, fontSize = 12.sp)
                    }
                    IconButton(onClick = viewModel::dismissNotificationBanner, content = WorkshopComposables.dismissNotificationIcon)
                }
            }
        }
        // The toast value destructures into its text and an error flag; errors get a red
        // background and other messages the dark one. Nothing here times it out, so it stays until
        // toastMessage becomes null.
        state.toastMessage?.let { (text, isError) ->
            Surface(
                modifier = Modifier.padding(24.dp).navigationBarsPadding().align(Alignment.BottomCenter).testTag("toast"),
                shape = RoundedCornerShape(12.dp), color = if (isError) WorkshopRed else WorkshopDark, shadowElevation = 6.dp
            ) {
                Text(text, Modifier.padding(horizontal = 16.dp, vertical = 10.dp), color = Color.White, fontSize = 13.sp)
            }
        }
    }
    // This call sits after the Box, not inside it. The dialogs open in their own windows, so they
    // still appear above the screens and overlays.
    WorkshopDialogs(state, viewModel)
}

/**
 * Fills the full width with the navy bar colour and hands the inner row to
 * WorkshopComposables.topAppBarContent. The root reaches this function through
 * WorkshopComposables.topAppBar.
 */
@Composable
fun WorkshopTopAppBar() {
    Surface(modifier = Modifier.fillMaxWidth(), color = WorkshopNavy, content = WorkshopComposables.topAppBarContent)
}

/**
 * Home list: one header item with the sync chip, the new-entry button, the search field and two
 * shortcut chips, then one card per customerSummaries entry. No filtering happens here; the field
 * only reports text to setSearchQuery, and the list shows whatever summaries the state holds.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun HomeScreen(state: WorkshopUiState, viewModel: WorkshopViewModel) {
    LazyColumn(Modifier.fillMaxSize().testTag("home_list")) {
        item {
            Column(Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Surface(shape = RoundedCornerShape(8.dp), color = WorkshopEmeraldSoft, content = WorkshopComposables.workshopRegisterBadge)
                    Spacer(Modifier.weight(1f))
                    // Tapping the chip asks the view model for an immediate pull, whatever status
                    // it currently shows.
                    SyncStatusChip(state.cloudSyncStatus) { viewModel.pullFromCloudflareNow() }
                }
                Spacer(Modifier.height(12.dp))
                Button(
                    onClick = { viewModel.openNewEntryModal() }, modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = WorkshopEmerald), content = WorkshopComposables.addNewEntryButtonContent
                )
                Spacer(Modifier.height(12.dp))
                // The clear icon exists only while the query is non-empty. Tapping it sends an
                // empty string, the same path as deleting the text by hand.
                OutlinedTextField(
                    value = state.searchQuery, onValueChange = viewModel::setSearchQuery,
                    modifier = Modifier.fillMaxWidth().testTag("search_field"), singleLine = true,
                    placeholder = WorkshopComposables.searchPlaceholder, leadingIcon = WorkshopComposables.searchIcon,
                    trailingIcon = if (state.searchQuery.isEmpty()) null else {
                        { IconButton(onClick = { viewModel.setSearchQuery("") }, content = WorkshopComposables.clearSearchIcon) }
                    }
                )
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Surface(onClick = viewModel::openAddCustomerModal, shape = RoundedCornerShape(10.dp), color = WorkshopEmerald, content = WorkshopComposables.addCustomerChip)
                    Surface(onClick = viewModel::openPendingOrdersScreen, shape = RoundedCornerShape(10.dp), color = WorkshopAmber, content = WorkshopComposables.pendingOrdersChip)
                }
            }
        }
        // Keys are customer ids, so a card keeps its identity when the list is re-sorted or
        // filtered, and two summaries with the same id would make LazyColumn throw. A tap opens
        // the detail screen; a long press opens the rename and delete dialog for that customer.
        items(state.customerSummaries, key = { it.customer.id }) { summary ->
            CustomerCard(
                summary,
                Modifier.combinedClickable(
                    onClick = { viewModel.openCustomerDetail(summary.customer.id) },
                    onLongClick = { viewModel.openCustomerLongPressDialog(summary.customer) }
                )
            )
        }
    }
}

/**
 * The when is used as a value over the enum, so it must cover every CloudSyncStatus; a new status
 * will not compile until it gets a colour here. The label ends in the raw enum name, for example
 * OFFLINE in red.
 */
@Composable
private fun SyncStatusChip(status: CloudSyncStatus, onClick: () -> Unit) {
    val color = when (status) {
        CloudSyncStatus.ONLINE -> WorkshopEmerald
        CloudSyncStatus.SYNCING -> WorkshopAmber
        CloudSyncStatus.OFFLINE -> WorkshopRed
    }
    Row(
        Modifier.background(Color.White, RoundedCornerShape(12.dp)).clickable(onClick = onClick).testTag("sync_status").padding(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(8.dp).background(color, CircleShape))
        Spacer(Modifier.width(6.dp))
        Text("${stringResource(R.string.live_cloud_sync)}: ${status.name}", color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * The caller's click modifier is chained with then after the padding and border. The tap and
 * long-press area is therefore the bordered card only, not its outer 16dp and 5dp margin.
 */
@Composable
private fun CustomerCard(summary: CustomerSummary, modifier: Modifier) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp)
            .border(1.dp, WorkshopBorder, RoundedCornerShape(14.dp)).then(modifier),
        shape = RoundedCornerShape(14.dp), color = Color.White
    ) {
        Column(Modifier.padding(14.dp)) {
            Text(summary.customer.name, color = WorkshopText, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The card shows the counts exactly as CustomerSummary gives them and does no
                // counting of its own.
                Figure("Total: ${summary.totalPieces} pcs", WorkshopNavy)
                Figure("Payment Pending: ${summary.pendingPayments} pcs", WorkshopRed)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Figure("Pending Work: ${summary.pendingWorkShifts}", WorkshopAmber)
                Figure("Today: ${summary.todayShifts}", WorkshopEmerald)
            }
        }
    }
}

@Composable
private fun Figure(text: String, color: Color) {
    Text(text, color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

/**
 * BackHandler makes the system back gesture call the same onBack as the arrow button, but only
 * while this row is in composition.
 */
@Composable
private fun BackRow(title: String, onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = WorkshopNavy) }
        Text(title, color = WorkshopText, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
    }
}

/**
 * Shows one customer's records: state.records is filtered by customerId on every recomposition and
 * kept in the order the state gives. Blank phone or notes lines are left out, and an empty result
 * shows the noEntriesPanel item instead of cards.
 */
@Composable
private fun CustomerDetailScreen(customer: CustomerEntity, state: WorkshopUiState, viewModel: WorkshopViewModel) {
    val records = state.records.filter { it.customerId == customer.id }
    LazyColumn(Modifier.fillMaxSize().testTag("detail_list")) {
        item {
            BackRow(customer.name, viewModel::navigateBackToHome)
            Column(Modifier.padding(horizontal = 16.dp)) {
                if (customer.phone.isNotBlank()) Text("📞 ${customer.phone}", color = WorkshopSubtext, fontSize = 12.sp)
                if (customer.notes.isNotBlank()) Text(customer.notes, color = WorkshopSubtext, fontSize = 12.sp)
                Spacer(Modifier.height(8.dp))
                Surface(shape = RoundedCornerShape(8.dp), color = WorkshopNavy, content = WorkshopComposables.topCoverBadge)
                Spacer(Modifier.height(10.dp))
                // Passes this customer's id to openNewEntryModal, while the home button calls it
                // with no arguments.
                Button(
                    onClick = { viewModel.openNewEntryModal(customer.id) }, modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = WorkshopEmerald), content = WorkshopComposables.addTopCoverEntryButtonContent
                )
            }
        }
        item(content = WorkshopComposables.fabricationRecordsHeader)
        if (records.isEmpty()) {
            item(content = WorkshopComposables.noEntriesPanel)
        } else {
            items(records, key = { it.id }) { RecordCard(it, viewModel) }
        }
    }
}

/**
 * Lists state.pendingOrdersList across all customers, so each card is told to show its customer
 * name.
 */
@Composable
private fun PendingOrdersScreen(state: WorkshopUiState, viewModel: WorkshopViewModel) {
    LazyColumn(Modifier.fillMaxSize().testTag("pending_list")) {
        item {
            BackRow("Pending Orders", viewModel::closePendingOrdersScreen)
            Column(Modifier.padding(horizontal = 16.dp)) {
                Surface(shape = RoundedCornerShape(8.dp), color = WorkshopAmber, content = WorkshopComposables.pendingOrdersChip)
                Spacer(Modifier.height(10.dp))
                // Opens the same entry modal as the other screens, with "PENDING" as
                // defaultOrderStatus. The modal offers its Save Pending Order button only when the
                // form's orderStatus is "PENDING".
                Button(
                    onClick = { viewModel.openNewEntryModal(defaultOrderStatus = "PENDING") }, modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = WorkshopAmber), content = WorkshopComposables.addPendingOrderButtonContent
                )
                Spacer(Modifier.height(10.dp))
            }
        }
        if (state.pendingOrdersList.isEmpty()) {
            item(content = WorkshopComposables.noPendingOrdersPanel)
        } else {
            items(state.pendingOrdersList, key = { it.id }) { RecordCard(it, viewModel, showCustomer = true) }
        }
    }
}

/**
 * One record card, used on the detail screen and, with showCustomer set, on the pending-orders
 * screen. Share, edit, delete and the payment toggle all act on this record through the view
 * model.
 */
@Composable
private fun RecordCard(record: FabricationRecordEntity, viewModel: WorkshopViewModel, showCustomer: Boolean = false) {
    val context = LocalContext.current
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp)
            .border(1.dp, WorkshopBorder, RoundedCornerShape(14.dp)).testTag("record_${record.id}"),
        shape = RoundedCornerShape(14.dp), color = Color.White
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    if (showCustomer) Text(record.customerName, color = WorkshopText, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
                    Text("${record.date} • ${record.time}", color = WorkshopSubtext, fontSize = 12.sp)
                    Text("${record.itemName} • ${record.gauge}", color = WorkshopNavy, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                // Builds a plain-text ACTION_SEND intent with the challan text from the view model
                // and wraps it in a chooser, so the user always picks the target app. The text is
                // built when the icon is tapped, not during composition.
                IconButton(onClick = {
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, viewModel.formatRecordForWhatsAppChallan(record))
                    context.startActivity(Intent.createChooser(send, "Share Challan"))
                }, content = WorkshopComposables.shareChallanIcon)
                IconButton(onClick = { viewModel.openEditEntryModal(record) }, content = WorkshopComposables.editOrderIcon)
                // This only records the delete request; the confirm dialog in WorkshopDialogs
                // makes the delete call.
                IconButton(onClick = { viewModel.requestDeleteRecord(record.id) }, content = WorkshopComposables.deleteOrderIcon)
            }
            // Adds one text line per item from getParsedItems, in the form length" × width" =
            // quantity pcs. An empty list adds no lines.
            record.getParsedItems().forEach { item ->
                Text("${formatNumberClean(item.length)}\" × ${formatNumberClean(item.width)}\" = ${item.quantity} pcs", color = WorkshopText, fontSize = 13.sp)
            }
            Spacer(Modifier.height(4.dp))
            // Locale.US fixes the decimal point, so a weight of 12.5 shows as 12.50 kg even where
            // the device locale uses a comma.
            Text(
                "${record.totalPieces} pcs • ${String.format(Locale.US, "%.2f", record.totalWeight)} kg",
                color = WorkshopText, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold
            )
            // The rate and bill line appears only for a positive rate, so a record with rate 0
            // shows its weight but no bill amount.
            if (record.ratePerKg > 0.0) {
                Text("Rate ₹${formatNumberClean(record.ratePerKg)}/kg • Bill ₹${String.format(Locale.US, "%.2f", record.getTotalBillAmount())}", color = WorkshopNavy, fontSize = 12.sp)
            }
            if (record.notes.isNotBlank()) Text(record.notes, color = WorkshopSubtext, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only the exact string "PAID" counts as paid and turns the chip green; any other
                // value shows red. The chip itself is the toggle button.
                val paid = record.paymentStatus == "PAID"
                Surface(
                    onClick = { viewModel.toggleRecordPaymentStatus(record) }, shape = RoundedCornerShape(8.dp),
                    color = if (paid) WorkshopEmerald else WorkshopRed
                ) {
                    Text("Payment: ${record.paymentStatus}", Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
                // The text comes from orderStatus, but the colour follows isPendingWork, so the
                // two come from separate fields.
                Text(record.orderStatus, color = if (record.isPendingWork) WorkshopAmber else WorkshopEmerald, fontSize = 11.sp, fontWeight = FontWeight.Black)
                if (record.isPendingWork) {
                    Spacer(Modifier.weight(1f))
                    // Complete opens the same edit modal as the pencil icon; the order is
                    // completed from that modal's save buttons, not here.
                    Button(
                        onClick = { viewModel.openEditEntryModal(record) },
                        colors = ButtonDefaults.buttonColors(containerColor = WorkshopEmerald), content = WorkshopComposables.completeOrderButtonContent
                    )
                }
            }
        }
    }
}

/**
 * Each dialog is gated by its own state field, so more than one can be composed at a time. Every
 * close path is a view model call, and a dialog goes away only when its field in the state
 * changes.
 */
@Composable
private fun WorkshopDialogs(state: WorkshopUiState, viewModel: WorkshopViewModel) {
    if (state.showAddCustomerModal) AddCustomerDialog(viewModel)
    state.longPressedCustomer?.let { CustomerOptionsDialog(it, viewModel) }
    // The record id is not passed to confirm or cancel; those calls act on whatever
    // pendingDeleteRecordId holds. Tapping outside counts as cancel.
    if (state.pendingDeleteRecordId != null) {
        AlertDialog(
            onDismissRequest = viewModel::cancelDeleteRecord,
            title = { Text("Delete this record?") },
            text = { Text("This entry will be removed from every synced phone.") },
            confirmButton = { TextButton(onClick = viewModel::confirmDeleteRecord) { Text("Delete", color = WorkshopRed) } },
            dismissButton = { TextButton(onClick = viewModel::cancelDeleteRecord) { Text("Cancel") } }
        )
    }
    if (state.showEntryModal) EntryModal(state, viewModel)
    // The checkbox only reports its value through setHideApkPopupNextTime. Both OK and tapping
    // outside call dismissApkInstallPopup.
    if (state.showApkInstallPopup) {
        AlertDialog(
            onDismissRequest = viewModel::dismissApkInstallPopup,
            title = { Text(stringResource(R.string.apk_install_popup_title)) },
            text = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = state.hideApkPopupNextTime, onCheckedChange = viewModel::setHideApkPopupNextTime)
                    Text("Don't show again")
                }
            },
            confirmButton = { TextButton(onClick = viewModel::dismissApkInstallPopup) { Text("OK") } }
        )
    }
}

/**
 * The three fields are local remembered state, so they start empty each time the dialog enters
 * composition and are lost when it closes. Save sends the raw text with no trimming or checks
 * here.
 */
@Composable
private fun AddCustomerDialog(viewModel: WorkshopViewModel) {
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = viewModel::closeAddCustomerModal,
        title = { Text(stringResource(R.string.add_customer)) },
        text = {
            Column {
                OutlinedTextField(name, { name = it }, label = { Text("Customer Name") }, singleLine = true)
                OutlinedTextField(phone, { phone = it }, label = { Text("Phone") }, singleLine = true)
                OutlinedTextField(notes, { notes = it }, label = { Text("Notes") })
            }
        },
        confirmButton = { TextButton(onClick = { viewModel.addNewCustomer(name, phone, notes) }) { Text("Save Customer") } },
        dismissButton = { TextButton(onClick = viewModel::closeAddCustomerModal) { Text("Cancel") } }
    )
}

/**
 * remember is keyed on customer.id, so long-pressing a different customer resets the field to that
 * customer's name. Recompositions for the same customer keep the typed text.
 */
@Composable
private fun CustomerOptionsDialog(customer: CustomerEntity, viewModel: WorkshopViewModel) {
    var newName by remember(customer.id) { mutableStateOf(customer.name) }
    AlertDialog(
        onDismissRequest = viewModel::closeCustomerLongPressDialog,
        title = { Text(customer.name) },
        text = { OutlinedTextField(newName, { newName = it }, label = { Text("New Name") }, singleLine = true) },
        confirmButton = { TextButton(onClick = { viewModel.renameCustomer(customer, newName) }) { Text("Rename") } },
        dismissButton = {
            Row {
                // Delete Profile sits in the dismiss slot next to Cancel. It calls
                // deleteCustomerProfile at once, with no second confirmation in this code.
                TextButton(onClick = { viewModel.deleteCustomerProfile(customer) }) { Text("Delete Profile", color = WorkshopRed) }
                TextButton(onClick = viewModel::closeCustomerLongPressDialog) { Text("Cancel") }
            }
        }
    )
}

/**
 * Shows (value, label) pairs as chips in a row that scrolls sideways. A chip is selected when its
 * value equals selected, so if no value matches, none is highlighted. A tap reports the value, not
 * the label.
 */
@Composable
private fun ChoiceRow(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { (value, label) ->
            FilterChip(selected = value == selected, onClick = { onSelect(value) }, label = { Text(label) })
        }
    }
}

/**
 * Entry form dialog. Field values come from entryFormState, a flow separate from uiState, while
 * the customer chips come from state.customers. Every edit goes straight to a view model update
 * method, so the form keeps no local copy of its values.
 */
@Composable
private fun EntryModal(state: WorkshopUiState, viewModel: WorkshopViewModel) {
    val form by viewModel.entryFormState.collectAsStateWithLifecycle()
    // usePlatformDefaultWidth = false lets the dialog span the screen width minus the Surface's
    // 12dp padding, instead of the narrower platform width.
    Dialog(onDismissRequest = viewModel::closeEntryModal, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxWidth().padding(12.dp), shape = RoundedCornerShape(18.dp), color = Color.White) {
            // The column scrolls because the add buttons let the size rows grow without limit.
            Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp).testTag("entry_modal")) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.add_new_entry), Modifier.weight(1f), color = WorkshopText, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
                    TextButton(onClick = viewModel::closeEntryModal) { Text("Close") }
                }
                Text("Customer", color = WorkshopSubtext, fontSize = 12.sp)
                // Customer chips use the id as value and the name as label, so two customers with
                // the same name still select separately.
                ChoiceRow(state.customers.map { it.id to it.name }, form.selectedCustomerId, viewModel::updateEntryFormCustomer)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(form.date, viewModel::updateEntryFormDate, Modifier.weight(1f), label = { Text("Date") }, singleLine = true)
                    OutlinedTextField(form.time, viewModel::updateEntryFormTime, Modifier.weight(1f), label = { Text("Time") }, singleLine = true)
                }
                Text("Sheet Gauge", color = WorkshopSubtext, fontSize = 12.sp)
                ChoiceRow(GAUGES.map { it to it }, form.gauge, viewModel::updateEntryFormGauge)
                Text("Sizes (inches)", color = WorkshopSubtext, fontSize = 12.sp)
                // Test tags use the row's position, while edits and removal use row.id. Removing a
                // row renumbers the tags below it, but updates still reach the right row.
                form.sizeRows.forEachIndexed { index, row ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        OutlinedTextField(row.lengthText, { viewModel.updateSizeRow(row.id, lengthText = it) }, Modifier.weight(1f).testTag("length_$index"), label = { Text("Length") }, singleLine = true)
                        OutlinedTextField(row.widthText, { viewModel.updateSizeRow(row.id, widthText = it) }, Modifier.weight(1f).testTag("width_$index"), label = { Text("Width") }, singleLine = true)
                        OutlinedTextField(row.quantityText, { viewModel.updateSizeRow(row.id, quantityText = it) }, Modifier.weight(0.7f).testTag("qty_$index"), label = { Text("Qty") }, singleLine = true)
                        IconButton(onClick = { viewModel.removeSizeRow(row.id) }, ) { Icon(Icons.Default.Close, "Remove Size", tint = WorkshopRed) }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = viewModel::addSingleSizeRow) { Text("+ 1 Row") }
                    OutlinedButton(onClick = viewModel::addFiveSizeRows) { Text("+ 5 Rows") }
                }
                Text("Total Pieces: ${form.totalPieces}", color = WorkshopNavy, fontWeight = FontWeight.ExtraBold)
                // The weight field next to this button stays editable; Auto Calculate is a
                // separate view model action and does not lock the field.
                OutlinedButton(onClick = viewModel::autoCalculateBatchWeight) { Text("Auto Calculate Weight") }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(form.totalWeightText, viewModel::updateEntryFormWeight, Modifier.weight(1f).testTag("weight_field"), label = { Text("Weight (kg)") }, singleLine = true)
                    OutlinedTextField(form.ratePerKgText, viewModel::updateEntryFormRate, Modifier.weight(1f).testTag("rate_field"), label = { Text("Rate / kg") }, singleLine = true)
                }
                Text("Payment", color = WorkshopSubtext, fontSize = 12.sp)
                ChoiceRow(listOf("PENDING" to "PENDING", "PAID" to "PAID"), form.paymentStatus, viewModel::updateEntryFormPaymentStatus)
                OutlinedTextField(form.notes, viewModel::updateEntryFormNotes, Modifier.fillMaxWidth(), label = { Text("Notes") })
                Spacer(Modifier.height(10.dp))
                // A pending order gets two save buttons: this one keeps the order pending, and the
                // main button below, labelled Complete & Save, calls the same saveEntryForm as a
                // normal entry.
                if (form.orderStatus == "PENDING") {
                    Button(
                        onClick = viewModel::saveEntryAsPendingOrder, modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = WorkshopAmber)
                    ) { Text("Save Pending Order") }
                }
                // saveEntryForm is bound whatever the order status; only the button label differs
                // between pending and other orders.
                Button(
                    onClick = viewModel::saveEntryForm, modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = WorkshopEmerald)
                ) { Text(if (form.orderStatus == "PENDING") "Complete & Save" else "Save Entry") }
            }
        }
    }
}
