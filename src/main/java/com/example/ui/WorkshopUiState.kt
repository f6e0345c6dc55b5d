package com.example.ui

import com.example.data.CloudSyncStatus
import com.example.data.CustomerEntity
import com.example.data.FabricationRecordEntity
import com.example.data.OrderCompletionNotification
import com.example.data.WorkshopDefaults
import com.example.data.WorkshopUserEntity

// One customer's row on the home screen, with its records newest first
data class CustomerSummary(
    val customer: CustomerEntity,
    val totalPieces: Int,
    val pendingPayments: Int,
    val pendingWorkShifts: Int,
    val todayShifts: Int,
    val records: List<FabricationRecordEntity>
)

// Everything the screens show, built by WorkshopViewModel.uiState
data class WorkshopUiState(
    val customers: List<CustomerEntity> = emptyList(),
    val records: List<FabricationRecordEntity> = emptyList(),
    val users: List<WorkshopUserEntity> = emptyList(),
    val activeUser: WorkshopUserEntity = WorkshopDefaults.DEFAULT_USERS[0],
    val customerSummaries: List<CustomerSummary> = emptyList(),
    val pendingOrdersList: List<FabricationRecordEntity> = emptyList(),
    val selectedCustomerId: String? = null,
    val showPendingOrdersScreen: Boolean = false,
    val searchQuery: String = "",
    val cloudSyncStatus: CloudSyncStatus = CloudSyncStatus.ONLINE,
    val cloudflareApiUrl: String = "",
    val showApkInstallPopup: Boolean = false,
    val hideApkPopupNextTime: Boolean = true,
    val showEntryModal: Boolean = false,
    val showAddCustomerModal: Boolean = false,
    val longPressedCustomer: CustomerEntity? = null,
    val pendingDeleteRecordId: String? = null,
    val activeNotificationBanner: OrderCompletionNotification? = null,
    val toastMessage: Pair<String, Boolean>? = null
)
