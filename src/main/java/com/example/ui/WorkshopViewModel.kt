/*
 * Keeps the screen state for a workshop order book and connects the UI to a local DAO,
 * SharedPreferences and a cloud sync client. Three DAO streams and fourteen private
 * MutableStateFlows are merged in uiState into one WorkshopUiState, so UI actions only change a
 * flow or write to the database and the merged state recomputes. Saves, deletions and customer
 * changes write locally first and then call pushToCloudflareNow, which uploads the whole local
 * snapshot. A loop started in init pulls remote state about every 1.8 seconds. When a new event id
 * arrives, that loop replaces the local tables, and isPushingCloud and lastSyncedEventId stop a
 * pull from overwriting a push in flight.
 */
package com.example.ui

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CloudSyncStatus
import com.example.data.CloudflareBackendSync
import com.example.data.CustomerEntity
import com.example.data.FabricationRecordEntity
import com.example.data.OrderCompletionNotification
import com.example.data.SizeItem
import com.example.data.WorkshopDao
import com.example.data.WorkshopDatabase
import com.example.data.WorkshopDefaults
import com.example.data.WorkshopUserEntity
import com.example.data.encodeSizeItemsJson
import com.example.data.formatNumberClean
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WorkshopViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The preferences store the active user uid, the cloud URLs, the popup flag, the seeding flags
     * and the last synced event and notification ids; each value is read when this view model is
     * constructed.
     */
    private val prefs: SharedPreferences = application.getSharedPreferences("example_workshop_prefs", Context.MODE_PRIVATE)
    /**
     * Internal rather than private, so other code in the same module can reach the DAO through
     * this view model.
     */
    internal val dao: WorkshopDao = WorkshopDatabase.getInstance(application).workshopDao()
    /**
     * The client's base URL is read from "paste_service_url" only once, at construction, while
     * every push and pull separately passes _cloudflareApiUrl as its target.
     */
    private val cloudSync = CloudflareBackendSync(prefs.getString("paste_service_url", CloudflareBackendSync.BYTEBIN_GET_BASE) ?: CloudflareBackendSync.BYTEBIN_GET_BASE)

    /**
     * This flag is true for as long as a push coroutine runs; pullFromCloudflareNow checks it both
     * before starting and after its network fetch, and skips when it is set.
     */
    private var isPushingCloud = false

    // Core States
    private val _searchQuery = MutableStateFlow("")
    /**
     * The selected customer and the pending-orders flag together form the navigation state; the
     * open functions below set one and clear the other so that both screens are never requested at
     * once.
     */
    private val _selectedCustomerId = MutableStateFlow<String?>(null)
    private val _showPendingOrdersScreen = MutableStateFlow(false)
    private val _activeUserUid = MutableStateFlow(prefs.getString("active_user_uid", "u_owner") ?: "u_owner")
    
    // Cloud config & status
    private val _cloudSyncStatus = MutableStateFlow(CloudSyncStatus.ONLINE)
    /**
     * Read once from preferences; each push and pull reads the current value rather than a copy
     * taken at launch.
     */
    private val _cloudflareApiUrl = MutableStateFlow(prefs.getString("cloudflare_api_url", "https://ntfy.sh/example_workshop_sync") ?: "https://ntfy.sh/example_workshop_sync")
    
    // APK popup states
    private val _showApkInstallPopup = MutableStateFlow(false)
    /**
     * Defaults to true when the key has never been written, so the install popup is suppressed
     * until the user turns the option off.
     */
    private val _hideApkPopupNextTime = MutableStateFlow(prefs.getBoolean("hide_apk_popup", true))
    
    private val _showEntryModal = MutableStateFlow(false)
    private val _showAddCustomerModal = MutableStateFlow(false)
    /**
     * Internal so code outside this class in the module can open or clear the long-press dialog
     * state.
     */
    internal val _longPressedCustomer = MutableStateFlow<CustomerEntity?>(null)
    /**
     * Holds the id of a record awaiting confirmation; requestDeleteRecord sets it, and
     * confirmDeleteRecord or cancelDeleteRecord clears it.
     */
    private val _pendingDeleteRecordId = MutableStateFlow<String?>(null)
    
    /**
     * Cleared automatically eight seconds after display, but only if no newer notification has
     * replaced it.
     */
    private val _activeNotificationBanner = MutableStateFlow<OrderCompletionNotification?>(null)
    /**
     * The pair holds the message text and whether it is an error; showToast clears it after 2.8
     * seconds.
     */
    private val _toastMessage = MutableStateFlow<Pair<String, Boolean>?>(null)

    // Entry Modal FormState
    private val _entryFormState = MutableStateFlow(EntryFormState())
    /**
     * Read-only view for the UI; all form edits go through the update functions below, which
     * replace the whole state with a copy.
     */
    val entryFormState: StateFlow<EntryFormState> = _entryFormState.asStateFlow()

    // Background live polling event tracker
    private var lastSyncedEventId: String = prefs.getString("last_synced_event_id", "") ?: ""
    /**
     * Persisted so that a completion alert already shown on this device is not replayed by a later
     * pull or after a restart.
     */
    private var lastSeenNotificationId: String = prefs.getString("last_seen_notif_id", "") ?: ""
    /**
     * Kept only in memory and attached to every push when no new notification is given, so the
     * last alert keeps travelling with each snapshot.
     */
    private var latestKnownNotification: OrderCompletionNotification? = null

    // Combined UI State
    val uiState: StateFlow<WorkshopUiState> = combine(
        listOf(
            dao.getAllCustomersFlow(),
            dao.getAllRecordsFlow(),
            dao.getAllUsersFlow(),
            _searchQuery,
            _selectedCustomerId,
            _showPendingOrdersScreen,
            _activeUserUid,
            _cloudSyncStatus,
            _cloudflareApiUrl,
            _showApkInstallPopup,
            _hideApkPopupNextTime,
            _showEntryModal,
            _showAddCustomerModal,
            _longPressedCustomer,
            _pendingDeleteRecordId,
            _activeNotificationBanner,
            _toastMessage
        )
    ) { args ->
        val customersList = args[0] as List<CustomerEntity>
        // combine over a list passes an Array<Any?> in list order, so each index here must match
        // the position of its flow above; inserting or reordering a flow means shifting every cast
        // after it.
        val recordsList = args[1] as List<FabricationRecordEntity>
        val usersList = args[2] as List<WorkshopUserEntity>
        val search = args[3] as String
        val selectedCustId = args[4] as String?
        val isPendingScreen = args[5] as Boolean
        val currentUid = args[6] as String
        val syncStatus = args[7] as CloudSyncStatus
        val apiUrl = args[8] as String
        val showApkPopup = args[9] as Boolean
        val hideApkPopupNext = args[10] as Boolean
        val showEntry = args[11] as Boolean
        val showAddCust = args[12] as Boolean
        val longPressCust = args[13] as CustomerEntity?
        val deleteRecId = args[14] as String?
        val banner = args[15] as OrderCompletionNotification?
        @Suppress("UNCHECKED_CAST")
        val toast = args[16] as Pair<String, Boolean>?

        val activeUser = usersList.find { it.uid == currentUid } ?: usersList.firstOrNull() ?: WorkshopDefaults.DEFAULT_USERS[1]

        // Sort customers by orderIndex
        val sortedCustomers = customersList.sortedBy { it.orderIndex }

        // Build CustomerSummary combining filter query
        val now = Date()
        // The pattern matches the one used in openNewEntryModal, so todayShifts counts only
        // records whose date string equals today's text exactly; records saved with hand-edited or
        // "Today" dates are not counted.
        val todayFormatted = SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(now)

        // Each customer's records are filtered from the full list, so every emission scans all
        // records once per customer.
        val summaries = sortedCustomers.map { cust ->
            val custRecords = recordsList.filter { it.customerId == cust.id }.sortedByDescending { it.createdAt }
            val totalWork = custRecords.sumOf { it.totalPieces }
            // Only PENDING-paid records add to pendingPayments; for example, records of 10 pcs
            // PENDING and 5 pcs PAID give totalPieces 15 and pendingPayments 10.
            val totalPend = custRecords.filter { it.paymentStatus == "PENDING" }.sumOf { it.totalPieces }
            
            CustomerSummary(
                customer = cust,
                totalPieces = totalWork,
                pendingPayments = totalPend,
                pendingWorkShifts = custRecords.count { it.isPendingWork },
                todayShifts = custRecords.count { it.date == todayFormatted },
                records = custRecords
            )
        }.filter { summary ->
            if (search.isBlank()) {
                true
            } else {
                // Sizes match through Double.toString, so a search for "12" finds a length of 12.0
                // and also 112.5, and "12.0" matches a length stored as 12.
                summary.customer.name.contains(search, ignoreCase = true) ||
                summary.records.any { r ->
                    r.getParsedItems().any { i ->
                        i.length.toString().contains(search) || i.width.toString().contains(search)
                    }
                }
            }
        }

        // Build Pending records for Orders screen
        val pendingRecords = recordsList.filter { it.isPendingWork }.sortedByDescending { it.createdAt }

        // Only customerSummaries is narrowed by the search; customers and records stay complete,
        // and records are ordered newest first. Under WhileSubscribed(5000) the upstream stays
        // collected for 5 seconds after the last subscriber leaves, and uiState.value is the
        // default WorkshopUiState() until the first emission.
        WorkshopUiState(
            customers = sortedCustomers,
            records = recordsList.sortedByDescending { it.createdAt },
            users = usersList,
            activeUser = activeUser,
            customerSummaries = summaries,
            pendingOrdersList = pendingRecords,
            selectedCustomerId = selectedCustId,
            showPendingOrdersScreen = isPendingScreen,
            searchQuery = search,
            cloudSyncStatus = syncStatus,
            cloudflareApiUrl = apiUrl,
            showApkInstallPopup = showApkPopup,
            hideApkPopupNextTime = hideApkPopupNext,
            showEntryModal = showEntry,
            showAddCustomerModal = showAddCust,
            longPressedCustomer = longPressCust,
            pendingDeleteRecordId = deleteRecId,
            activeNotificationBanner = banner,
            toastMessage = toast
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        WorkshopUiState()
    )

    /**
     * The channel is created before anything can raise an alert, and seeding and polling share one
     * coroutine, so the first pull starts only after seeding has finished.
     */
    init {
        // Set up the notification channel
        WorkshopNotificationHelper.ensureNotificationChannel(application)

        // Seed first real-world items on database if empty
        viewModelScope.launch {
            seedInitialDatabaseIfNeeded()
            
            // Background sync polling loop
            while(isActive) {
                // join makes each pull finish before the delay, so this loop never overlaps its
                // own pulls; when a push is running, the call returns null and the loop waits for
                // the next tick.
                pullFromCloudflareNow(silent = true)?.join()
                delay(1800)
            }
        }
    }

    /**
     * Seeds each table only when it is empty, so existing data is never overwritten.
     */
    private suspend fun seedInitialDatabaseIfNeeded() {
        val currentCustomers = dao.getAllCustomersList()
        // The preference flag stops the default customers from returning after the user deletes
        // every customer.
        if (currentCustomers.isEmpty() && !prefs.getBoolean("seeded_initial_customers_v2", false)) {
            dao.insertCustomers(WorkshopDefaults.DEFAULT_CUSTOMERS)
            prefs.edit().putBoolean("seeded_initial_customers_v2", true).apply()
        }

        val currentUsers = dao.getAllUsersList()
        // Users have no flag, so the defaults are inserted again whenever the user table is empty.
        if (currentUsers.isEmpty()) {
            dao.insertUsers(WorkshopDefaults.DEFAULT_USERS)
        }

        val currentRecords = dao.getAllRecordsList()
        // The sample record is inserted at most once per install, even if all records are later
        // deleted.
        if (currentRecords.isEmpty() && !prefs.getBoolean("seeded_initial_sample", false)) {
            // Insert the example shift entry
            dao.insertRecord(WorkshopDefaults.INITIAL_SAMPLE_RECORD)
            prefs.edit().putBoolean("seeded_initial_sample", true).apply()
        }
    }

    // UI State Toggles
    fun showToast(message: String, isError: Boolean = false) {
        // Each call runs its own timer. The clear checks the text, so an older timer does not
        // remove a newer, different toast, but repeating the same text within 2.8 seconds is
        // cleared by the first timer.
        viewModelScope.launch {
            _toastMessage.value = Pair(message, isError)
            delay(2800)
            if (_toastMessage.value?.first == message) {
                _toastMessage.value = null
            }
        }
    }

    fun dismissNotificationBanner() {
        _activeNotificationBanner.value = null
    }

    /**
     * The system alert fires at once, while the in-app banner is shown in a separate coroutine and
     * removed after eight seconds.
     */
    private fun displayLiveCompletionBannerAndSound(notification: OrderCompletionNotification) {
        // Trigger System notification & audio chime
        WorkshopNotificationHelper.triggerOrderCompletedAlert(getApplication(), notification)
        
        // Show overlay modal/snackbar
        viewModelScope.launch {
            _activeNotificationBanner.value = notification
            // Auto remove overlay after 8 seconds
            delay(8000)
            // Comparing ids keeps a newer banner that arrived during the delay on screen.
            if (_activeNotificationBanner.value?.id == notification.id) {
                _activeNotificationBanner.value = null
            }
        }
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    /**
     * Clears the pending screen first so that only the customer detail is requested.
     */
    fun openCustomerDetail(customerId: String) {
        _showPendingOrdersScreen.value = false
        _selectedCustomerId.value = customerId
    }

    /**
     * Clears the selection so the pending-orders screen is not covered by a customer detail.
     */
    fun openPendingOrdersScreen() {
        _selectedCustomerId.value = null
        _showPendingOrdersScreen.value = true
    }

    fun closePendingOrdersScreen() {
        _showPendingOrdersScreen.value = false
    }

    fun navigateBackToHome() {
        _selectedCustomerId.value = null
        _showPendingOrdersScreen.value = false
    }

    /**
     * Updates the flow for the current screen and saves the choice for later launches.
     */
    fun setHideApkPopupNextTime(hide: Boolean) {
        _hideApkPopupNextTime.value = hide
        prefs.edit().putBoolean("hide_apk_popup", hide).apply()
    }

    fun dismissApkInstallPopup() {
        _showApkInstallPopup.value = false
    }

    // Customer Long Press & Profile Management
    fun openCustomerLongPressDialog(customer: CustomerEntity) {
        _longPressedCustomer.value = customer
    }

    fun closeCustomerLongPressDialog() {
        _longPressedCustomer.value = null
    }

    /**
     * The name is trimmed before the check, so input of only spaces is rejected with a toast and
     * no coroutine starts.
     */
    fun renameCustomer(customer: CustomerEntity, newName: String) {
        val cleanName = newName.trim()
        if (cleanName.isEmpty()) {
            showToast("Customer ka naam khaali nahi ho sakta!", true)
            return
        }
        viewModelScope.launch {
            // The rest of the rename is handed to RenameCustomerAction, which receives this view
            // model.
            RenameCustomerAction(customer, cleanName, this@WorkshopViewModel).run()
        }
    }

    /**
     * Deletes the customer and its records, renumbers the remaining customers, resets dialog and
     * selection state, and then pushes the new snapshot.
     */
    fun deleteCustomerProfile(customer: CustomerEntity) {
        viewModelScope.launch {
            dao.deleteCustomerById(customer.id)
            
            // Delete all records of this customer
            dao.deleteRecordsByCustomerId(customer.id)
            
            val remainingAll = dao.getAllCustomersList().sortedBy { it.orderIndex }
            // Indices are rebuilt as 1..n in the current order; for example, remaining indices 1,
            // 3 and 4 become 1, 2 and 3.
            val reOrdered = remainingAll.mapIndexed { index, cust ->
                cust.copy(orderIndex = index + 1)
            }
            // Re-write all remaining to maintain consecutive order index
            dao.clearAllCustomers()
            // The table was cleared just before, so all rows are written back with the new
            // indices; the insert is skipped when no customer remains.
            if (reOrdered.isNotEmpty()) {
                dao.insertCustomers(reOrdered)
            }
            
            // A detail screen showing the deleted customer would otherwise stay selected.
            if (_selectedCustomerId.value == customer.id) {
                _selectedCustomerId.value = null
            }
            _longPressedCustomer.value = null
            showToast("\"${customer.name}\" ki profile delete kar di gayi.", false)
            // The push runs in its own coroutine; this one does not wait for it.
            pushToCloudflareNow()
        }
    }

    // Fabrication modals
    fun openNewEntryModal(preselectedCustomerId: String? = null, defaultOrderStatus: String = "COMPLETED") {
        val currentDate = Date()
        val dateStr = java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH).format(currentDate)
        val timeStr = java.text.SimpleDateFormat("hh:mm a", java.util.Locale.ENGLISH).format(currentDate)
        
        // The precedence is the explicit argument, then the open customer, then the first customer
        // in uiState, and finally the literal "cust_1". uiState.value can still be the empty
        // default if nothing is collecting it.
        val targetCust = preselectedCustomerId ?: _selectedCustomerId.value ?: uiState.value.customers.firstOrNull()?.id ?: "cust_1"
        
        // A new entry starts with no editRecordId, so saving creates a new id. It starts with
        // three rows of quantity 1, "18 Gauge", payment PENDING, and the order status given by the
        // caller.
        _entryFormState.value = EntryFormState(
            editRecordId = null,
            selectedCustomerId = targetCust,
            date = dateStr,
            time = timeStr,
            gauge = "18 Gauge",
            sizeRows = listOf(
                EditableSizeRow(id = "r_1", quantityText = "1"),
                EditableSizeRow(id = "r_2", quantityText = "1"),
                EditableSizeRow(id = "r_3", quantityText = "1")
            ),
            totalWeightText = "",
            ratePerKgText = "",
            paymentStatus = "PENDING",
            orderStatus = defaultOrderStatus,
            notes = ""
        )
        _showEntryModal.value = true
    }

    /**
     * Rebuilds the form from a stored record and keeps its id in editRecordId, so saving
     * overwrites the same record and keeps its createdAt.
     */
    fun openEditEntryModal(record: FabricationRecordEntity) {
        val parsedItems = record.getParsedItems()
        // A record without parsed items still gets one blank row, because removeSizeRow and the
        // save checks expect at least one row.
        val editableItems = if (parsedItems.isNotEmpty()) {
            parsedItems.mapIndexed { index, item ->
                EditableSizeRow(
                    id = "edit_$index",
                    lengthText = formatNumberClean(item.length),
                    widthText = formatNumberClean(item.width),
                    quantityText = item.quantity.toString()
                )
            }
        } else {
            listOf(EditableSizeRow(id = "edit_0", quantityText = "1"))
        }
        
        // A weight or rate of zero is shown as a blank field, so saveEntryForm estimates the
        // weight again; a stored weight of 12.5 appears as "12.50".
        _entryFormState.value = EntryFormState(
            editRecordId = record.id,
            selectedCustomerId = record.customerId,
            date = record.date,
            time = record.time,
            gauge = record.gauge,
            sizeRows = editableItems,
            totalWeightText = if (record.totalWeight > 0.0) String.format(Locale.US, "%.2f", record.totalWeight) else "",
            ratePerKgText = if (record.ratePerKg > 0.0) formatNumberClean(record.ratePerKg) else "",
            paymentStatus = record.paymentStatus,
            orderStatus = record.orderStatus,
            notes = record.notes
        )
        _showEntryModal.value = true
    }

    fun closeEntryModal() {
        _showEntryModal.value = false
    }

    /**
     * Each setter replaces the whole form with a copy that differs in one field, so StateFlow
     * emits a new value for every edit.
     */
    fun updateEntryFormCustomer(customerId: String) {
        _entryFormState.value = _entryFormState.value.copy(selectedCustomerId = customerId)
    }

    fun updateEntryFormDate(date: String) {
        _entryFormState.value = _entryFormState.value.copy(date = date)
    }

    fun updateEntryFormTime(time: String) {
        _entryFormState.value = _entryFormState.value.copy(time = time)
    }

    fun updateEntryFormGauge(gauge: String) {
        _entryFormState.value = _entryFormState.value.copy(gauge = gauge)
    }

    fun updateEntryFormWeight(weight: String) {
        _entryFormState.value = _entryFormState.value.copy(totalWeightText = weight)
    }

    fun updateEntryFormRate(rate: String) {
        _entryFormState.value = _entryFormState.value.copy(ratePerKgText = rate)
    }

    fun updateEntryFormPaymentStatus(status: String) {
        _entryFormState.value = _entryFormState.value.copy(paymentStatus = status)
    }

    fun updateEntryFormNotes(notes: String) {
        _entryFormState.value = _entryFormState.value.copy(notes = notes)
    }

    // Size rows management
    fun updateSizeRow(rowId: String, lengthText: String? = null, widthText: String? = null, quantityText: String? = null) {
        // A null argument keeps that field's current text, so a caller can change only the length,
        // width or quantity; an unknown rowId leaves every row unchanged.
        val currentForm = _entryFormState.value
        val updatedRows = currentForm.sizeRows.map { row ->
            if (row.id == rowId) {
                row.copy(
                    lengthText = lengthText ?: row.lengthText,
                    widthText = widthText ?: row.widthText,
                    quantityText = quantityText ?: row.quantityText
                )
            } else {
                row
            }
        }
        _entryFormState.value = currentForm.copy(sizeRows = updatedRows)
    }

    fun addSingleSizeRow() {
        val currentForm = _entryFormState.value
        // Row ids are the keys used by updateSizeRow and removeSizeRow, so each new row gets a
        // distinct id from the nanosecond clock.
        val newRowId = "row_${System.nanoTime()}"
        _entryFormState.value = currentForm.copy(
            sizeRows = currentForm.sizeRows + EditableSizeRow(id = newRowId, quantityText = "1")
        )
    }

    fun addFiveSizeRows() {
        val currentForm = _entryFormState.value
        // The "_$i" suffix keeps the five ids distinct even if the clock returns the same value
        // for consecutive calls.
        val newRows = (1..5).map { i ->
            EditableSizeRow(id = "row_${System.nanoTime()}_$i", quantityText = "1")
        }
        _entryFormState.value = currentForm.copy(
            sizeRows = currentForm.sizeRows + newRows
        )
        showToast("5 more size rows added!")
    }

    fun removeSizeRow(rowId: String) {
        val currentForm = _entryFormState.value
        // The size check comes before filtering, so at least one row always remains; removing an
        // unknown id from two or more rows changes nothing.
        if (currentForm.sizeRows.size <= 1) {
            showToast("Kam se kam 1 size hona zaroori hai", true)
            return
        }
        _entryFormState.value = currentForm.copy(
            sizeRows = currentForm.sizeRows.filter { it.id != rowId }
        )
    }

    /**
     * Builds SizeItems from the rows that can be used and writes an estimated batch weight into
     * the form.
     */
    fun autoCalculateBatchWeight() {
        val currentForm = _entryFormState.value
        val validItems = currentForm.sizeRows.mapNotNull { row ->
            val l = row.lengthText.toDoubleOrNull() ?: 0.0
            val w = row.widthText.toDoubleOrNull() ?: 0.0
            // A blank or non-numeric quantity counts as 1, but an explicit 0 or a negative number
            // drops the row; for example, "10", "5" and "" give SizeItem(10.0, 5.0, 1).
            val q = row.quantityText.toIntOrNull() ?: 1
            if (l > 0.0 && w > 0.0 && q > 0) {
                SizeItem(length = l, width = w, quantity = q)
            } else {
                null
            }
        }
        if (validItems.isEmpty()) {
            showToast("Kripya pehle Length aur Width (Inches me) daalein!", true)
            return
        }
        // The estimate depends on the form's current gauge and is stored as text with two
        // decimals, the same format that openEditEntryModal uses.
        val totalWeight = WorkshopDefaults.calculateBatchTopCoverWeight(validItems, currentForm.gauge)
        _entryFormState.value = currentForm.copy(
            totalWeightText = String.format(Locale.US, "%.2f", totalWeight)
        )
        // The toast shows the unformatted Double, while the field shows the two-decimal text.
        showToast("Estimated weight (${validItems.size} sizes): $totalWeight kg")
    }

    // Save entries
    fun saveEntryAsPendingOrder() {
        // Uses the same row rules as saveEntryForm, but a blank weight stays 0.0 instead of being
        // estimated, and no completion notification is sent.
        val formState = _entryFormState.value
        
        val validItems = formState.sizeRows.mapNotNull { row ->
            val l = row.lengthText.toDoubleOrNull() ?: 0.0
            val w = row.widthText.toDoubleOrNull() ?: 0.0
            val q = row.quantityText.toIntOrNull() ?: 1
            if (l > 0.0 && w > 0.0 && q > 0) {
                SizeItem(length = l, width = w, quantity = q)
            } else {
                null
            }
        }
        
        if (validItems.isEmpty()) {
            showToast("Kripya kam se kam ek size (Length & Width) daalein!", true)
            return
        }
        
        val calculatedPieces = validItems.sumOf { it.quantity }
        // Unparsable weight or rate text is stored as 0.0.
        val customKanta = formState.totalWeightText.toDoubleOrNull() ?: 0.0
        val customRate = formState.ratePerKgText.toDoubleOrNull() ?: 0.0
        
        viewModelScope.launch {
            val allCusts = dao.getAllCustomersList()
            val customerObj = allCusts.find { it.id == formState.selectedCustomerId }
            // If the selected id matches no customer, for example the "cust_1" fallback, the
            // record stores the name "Customer".
            val customerNameStr = customerObj?.name ?: "Customer"
            val allExisting = dao.getAllRecordsList()
            // Reusing the existing createdAt keeps an edited record in its place in the
            // newest-first lists.
            val existingToUpdate = if (formState.editRecordId != null) {
                allExisting.find { it.id == formState.editRecordId }
            } else {
                null
            }
            
            // Edits reuse the record's id; new records get a millisecond-based id.
            val saveId = formState.editRecordId ?: "rec_${System.currentTimeMillis()}"
            val dbRecord = FabricationRecordEntity(
                id = saveId,
                customerId = formState.selectedCustomerId,
                customerName = customerNameStr,
                date = formState.date.ifBlank { "Today" },
                time = formState.time.ifBlank { "12:00 PM" },
                itemName = "TOP COVER",
                gauge = formState.gauge,
                itemsJson = encodeSizeItemsJson(validItems),
                totalPieces = calculatedPieces,
                totalWeight = customKanta,
                ratePerKg = customRate,
                paymentStatus = formState.paymentStatus,
                orderStatus = "PENDING", // ALWAYS PENDING for this specific button
                notes = formState.notes.trim(),
                createdBy = _activeUserUid.value,
                createdAt = existingToUpdate?.createdAt ?: System.currentTimeMillis()
            )
            
            // Edits are saved with the same insertRecord call as new records, passing the existing
            // id.
            dao.insertRecord(dbRecord)
            _showEntryModal.value = false
            showToast("⏳ $customerNameStr ka Pending Order save ho gaya ($calculatedPieces pcs)!", false)
            
            pushToCloudflareNow()
        }
    }

    /**
     * Saves the form as a completed order, sends a completion notification locally and through the
     * cloud push, and closes the modal.
     */
    fun saveEntryForm() {
        val formState = _entryFormState.value
        
        val validItems = formState.sizeRows.mapNotNull { row ->
            val l = row.lengthText.toDoubleOrNull() ?: 0.0
            val w = row.widthText.toDoubleOrNull() ?: 0.0
            val q = row.quantityText.toIntOrNull() ?: 1
            if (l > 0.0 && w > 0.0 && q > 0) {
                SizeItem(length = l, width = w, quantity = q)
            } else {
                null
            }
        }
        
        if (validItems.isEmpty()) {
            showToast("Kripya kam se kam ek size (Length & Width) daalein!", true)
            return
        }
        
        val calculatedPieces = validItems.sumOf { it.quantity }
        var customKanta = formState.totalWeightText.toDoubleOrNull() ?: 0.0
        
        // A blank, unparsable or non-positive weight is replaced by the gauge-based estimate, so
        // completed orders always carry a computed weight when the user gives none.
        if (customKanta <= 0.0) {
            customKanta = WorkshopDefaults.calculateBatchTopCoverWeight(validItems, formState.gauge)
        }
        
        val customRate = formState.ratePerKgText.toDoubleOrNull() ?: 0.0
        
        viewModelScope.launch {
            val allCusts = dao.getAllCustomersList()
            val customerObj = allCusts.find { it.id == formState.selectedCustomerId }
            val customerNameStr = customerObj?.name ?: "Customer"
            val allExisting = dao.getAllRecordsList()
            val existingToUpdate = if (formState.editRecordId != null) {
                allExisting.find { it.id == formState.editRecordId }
            } else {
                null
            }
            
            val saveId = formState.editRecordId ?: "rec_${System.currentTimeMillis()}"
            val dbRecord = FabricationRecordEntity(
                id = saveId,
                customerId = formState.selectedCustomerId,
                customerName = customerNameStr,
                date = formState.date.ifBlank { "Today" },
                time = formState.time.ifBlank { "12:00 PM" },
                itemName = "TOP COVER",
                gauge = formState.gauge,
                itemsJson = encodeSizeItemsJson(validItems),
                totalPieces = calculatedPieces,
                totalWeight = customKanta,
                ratePerKg = customRate,
                paymentStatus = formState.paymentStatus,
                orderStatus = "COMPLETED", // ALWAYS COMPLETED
                notes = formState.notes.trim(),
                createdBy = _activeUserUid.value,
                createdAt = existingToUpdate?.createdAt ?: System.currentTimeMillis()
            )
            
            dao.insertRecord(dbRecord)
            _showEntryModal.value = false
            
            // Create & diffuse notification banner since order is Completed!
            val timeEventMillis = System.currentTimeMillis()
            // The random three-digit suffix separates notification ids created in the same
            // millisecond.
            val eventNotifId = "notif_${timeEventMillis}_${(100..999).random()}"
            val customNotifTitle = "$customerNameStr ka order complete ho gaya hai!"
            // For example, 5 pieces at 12.5 kg in "18 Gauge" give "5 pcs • 12.50 kg (18 Gauge)".
            val customNotifDesc = "$calculatedPieces pcs • ${String.format(Locale.US, "%.2f", customKanta)} kg (${formState.gauge})"
            
            val dispatchNotification = OrderCompletionNotification(
                id = eventNotifId,
                customerName = customerNameStr,
                message = customNotifTitle,
                details = customNotifDesc,
                timestamp = timeEventMillis
            )
            
            // Save locally so we don't loop alerts
            latestKnownNotification = dispatchNotification
            // The id is stored before the push, so when a later pull returns this same
            // notification it matches lastSeenNotificationId and the alert does not play twice.
            lastSeenNotificationId = eventNotifId
            prefs.edit().putString("last_seen_notif_id", eventNotifId).apply()
            
            // Trigger system alerts & sound banner modal
            displayLiveCompletionBannerAndSound(dispatchNotification)
            
            // Pulse changes over cloud
            pushToCloudflareNow(dispatchNotification)
        }
    }

    /**
     * Saves the flipped status with the record copy and then pushes the change.
     */
    fun toggleRecordPaymentStatus(record: FabricationRecordEntity) {
        viewModelScope.launch {
            // Any status other than "PENDING" becomes "PENDING"; for example, "PAID" becomes
            // "PENDING" and "PENDING" becomes "PAID".
            val newStatus = if (record.paymentStatus == "PENDING") "PAID" else "PENDING"
            dao.insertRecord(record.copy(paymentStatus = newStatus))
            pushToCloudflareNow()
        }
    }

    fun requestDeleteRecord(recordId: String) {
        _pendingDeleteRecordId.value = recordId
    }

    fun cancelDeleteRecord() {
        _pendingDeleteRecordId.value = null
    }

    /**
     * Does nothing when no deletion was requested; the stored id is cleared only after the row is
     * deleted.
     */
    fun confirmDeleteRecord() {
        val id = _pendingDeleteRecordId.value ?: return
        viewModelScope.launch {
            dao.deleteRecordById(id)
            _pendingDeleteRecordId.value = null
            showToast("Record deleted.")
            pushToCloudflareNow()
        }
    }

    // Customer Management
    fun openAddCustomerModal() {
        _showAddCustomerModal.value = true
    }

    fun closeAddCustomerModal() {
        _showAddCustomerModal.value = false
    }

    /**
     * Adds a customer at the end of the order after rejecting empty and duplicate names.
     */
    fun addNewCustomer(name: String, phone: String, notes: String) {
        val cleanName = name.trim()
        if (cleanName.isEmpty()) {
            showToast("Customer name daalna zaroori hai!", true)
            return
        }
        viewModelScope.launch {
            val existing = dao.getAllCustomersList()
            // Duplicates are found by comparing the trimmed name case-insensitively against the
            // database, so "Ravi" and "ravi " count as the same customer.
            if (existing.any { it.name.equals(cleanName, ignoreCase = true) }) {
                showToast("Yeh customer pehle se maujood hai!", true)
                return@launch
            }
            // The new index is one past the current maximum; indices 1, 2 and 5 give 6, and an
            // empty table gives 1.
            val newIndex = (existing.maxOfOrNull { it.orderIndex } ?: 0) + 1
            val newCustomer = CustomerEntity(
                id = "cust_${System.currentTimeMillis()}",
                name = cleanName,
                orderIndex = newIndex,
                phone = phone.trim(),
                notes = notes.trim()
            )
            dao.insertCustomer(newCustomer)
            _showAddCustomerModal.value = false
            showToast("Naya customer \"$cleanName\" add ho gaya!")
            pushToCloudflareNow()
        }
    }

    // Cloud sync logic

    fun pushToCloudflareNow(lastNotification: OrderCompletionNotification? = null) {
        // Marks a push in progress, uploads the full local snapshot, and sets the sync status from
        // the result.
        viewModelScope.launch {
            isPushingCloud = true
            _cloudSyncStatus.value = CloudSyncStatus.SYNCING
            try {
                if (lastNotification != null) {
                    latestKnownNotification = lastNotification
                }
                
                val localCust = dao.getAllCustomersList()
                val localRec = dao.getAllRecordsList()
                // An empty user table is replaced by the default users in the uploaded snapshot
                // only, not in the database.
                val localUsr = dao.getAllUsersList().ifEmpty { WorkshopDefaults.DEFAULT_USERS }
                
                val eventId = cloudSync.pushStateToCloud(
                    targetUrl = _cloudflareApiUrl.value,
                    customers = localCust,
                    records = localRec,
                    users = localUsr,
                    activeUserUid = _activeUserUid.value,
                    lastNotification = lastNotification ?: latestKnownNotification
                )
                
                // A non-blank event id is recorded as the latest state, so a pull that returns
                // this same id does not replace the database again; a null or blank id means
                // OFFLINE.
                if (!eventId.isNullOrBlank()) {
                    lastSyncedEventId = eventId
                    prefs.edit().putString("last_synced_event_id", eventId).apply()
                    _cloudSyncStatus.value = CloudSyncStatus.ONLINE
                } else {
                    _cloudSyncStatus.value = CloudSyncStatus.OFFLINE
                }
            } catch (e: Exception) {
                // Any exception from the DAO or network call ends in OFFLINE, and finally clears
                // the push flag on every path.
                _cloudSyncStatus.value = CloudSyncStatus.OFFLINE
            } finally {
                isPushingCloud = false
            }
        }
    }

    /**
     * Returns null without launching when a push is running; otherwise it returns the Job so the
     * polling loop can wait for it.
     */
    fun pullFromCloudflareNow(silent: Boolean = false): Job? {
        if (isPushingCloud) return null
        return viewModelScope.launch {
            // The id is captured before the fetch and compared with lastSyncedEventId afterwards;
            // a push that finishes meanwhile changes it.
            val knownEventId = lastSyncedEventId
            val cloudState = cloudSync.pullStateFromCloud(
                targetUrl = _cloudflareApiUrl.value,
                lastKnownEventId = knownEventId
            )
            // A save pushed or pushing while the pull waited is newer than what the pull fetched
            if (isPushingCloud || lastSyncedEventId != knownEventId) return@launch
            
            // Applies only a non-null state with a non-blank, new event id. The id is stored
            // before the tables are replaced, so a repeated pull of the same state is skipped.
            if (cloudState != null && cloudState.eventId.isNotBlank() && cloudState.eventId != lastSyncedEventId) {
                lastSyncedEventId = cloudState.eventId
                prefs.edit().putString("last_synced_event_id", cloudState.eventId).apply()
                
                // Replace all database state to match incoming cloud configuration
                dao.replaceFullStateFromCloud(
                    customers = cloudState.customers,
                    records = cloudState.records,
                    users = cloudState.users
                )
                
                _cloudSyncStatus.value = CloudSyncStatus.ONLINE
                
                // Receive global popup notifications if they came with this cloud pulse
                val notif = cloudState.lastNotification
                // latestKnownNotification is updated for every valid notification so the next push
                // carries it, even when it was already seen.
                if (notif != null && notif.id.isNotBlank()) {
                    latestKnownNotification = notif
                    // Only an unseen notification id raises the alert, and that id is saved first
                    // so later pulls stay silent.
                    if (notif.id != lastSeenNotificationId) {
                        lastSeenNotificationId = notif.id
                        prefs.edit().putString("last_seen_notif_id", notif.id).apply()
                        displayLiveCompletionBannerAndSound(notif)
                    }
                }
            }
        }
    }

    /**
     * Builds a plain-text summary of one record using WhatsApp's asterisk bold markup, with sizes
     * numbered from 1 and the status taken from isPendingWork rather than orderStatus.
     */
    fun formatRecordForWhatsAppChallan(record: FabricationRecordEntity): String {
        return buildString {
            append("*EXAMPLE WORKSHOP - TOP COVER*\n")
            append("Customer: *${record.customerName}*\n")
            append("Date: ${record.date} (${record.time})\n")
            append("Sheet Spec: *${record.gauge}*\n")
            append("Status: *${if (record.isPendingWork) "PENDING WORK" else "COMPLETED"}*\n")
            append("----------------------------\n")
            record.getParsedItems().forEachIndexed { index, item ->
                append("${index + 1}) ${formatNumberClean(item.length)}\" × ${formatNumberClean(item.width)}\" = *${item.quantity} pcs*\n")
            }
            append("----------------------------\n")
            append("*Total Pieces:* ${record.totalPieces} pcs\n")
            // Lines with no data are left out: the weight line when the weight is zero and the
            // remarks line when the notes are blank.
            if (record.totalWeight > 0) {
                append("*Total Kanta Weight:* ${String.format(Locale.US, "%.2f", record.totalWeight)} kg\n")
            }
            if (record.notes.isNotBlank()) {
                append("Remarks: ${record.notes}\n")
            }
        }
    }
}
