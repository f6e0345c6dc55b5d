package com.example.ui

import com.example.data.CloudSyncStatus
import com.example.data.CustomerEntity
import com.example.data.FabricationRecordEntity
import com.example.data.OrderCompletionNotification
import com.example.data.WorkshopDefaults
import com.example.data.WorkshopUserEntity

internal suspend fun assembleWorkshopUiState(
    nested: Pair<Pair<Triple<List<CustomerEntity>, List<FabricationRecordEntity>, Triple<List<WorkshopUserEntity>, String, String?>>, List<Any?>>, List<Any?>>,
    alerts: Pair<OrderCompletionNotification, Pair<String, Boolean>?>
): WorkshopUiState {
    val (dataAndModes, modals) = nested
    val (customersRecordsUsers, modes) = dataAndModes
    val (customersList, recordsList, usersQueryCust) = customersRecordsUsers
    val (usersList, query, selectedCustomerId) = usersQueryCust
    // The modes entries are read by position as pending, active user, sync status, URL and the
    // APK popup flag, so the producer must keep this order. A wrong type throws ClassCastException.
    // The active user and URL may be null: no user signed in, or no backend URL set yet.
    val pending = modes[0] as Boolean
    val activeUid = modes[1] as String?
    val syncStatus = modes[2] as CloudSyncStatus
    val cloudUrl = modes[3] as String?
    val showApkPopup = modes[4] as Boolean
    
    val hideApkPopupNext = modals[0] as Boolean
    val showEntry = modals[1] as Boolean
    val showAddCust = modals[2] as Boolean
    // The nullable casts let the last two modal entries be null, meaning no customer is being
    // edited and no record is pending deletion.
    val longPressCust = modals[3] as CustomerEntity?
    val deleteId = modals[4] as String?
    
    val notification = alerts.first
    val toast = alerts.second

    return WorkshopUiState(
        customers = customersList,
        records = recordsList,
        users = usersList,
        searchQuery = query,
        selectedCustomerId = selectedCustomerId,
        showPendingOrdersScreen = pending,
        activeUser = usersList.find { it.uid == activeUid } ?: usersList.firstOrNull() ?: WorkshopDefaults.DEFAULT_USERS[1],
        cloudSyncStatus = syncStatus,
        cloudflareApiUrl = cloudUrl ?: "",
        showApkInstallPopup = showApkPopup,
        hideApkPopupNextTime = hideApkPopupNext,
        showEntryModal = showEntry,
        showAddCustomerModal = showAddCust,
        longPressedCustomer = longPressCust,
        pendingDeleteRecordId = deleteId,
        activeNotificationBanner = notification,
        toastMessage = toast
    )
}
