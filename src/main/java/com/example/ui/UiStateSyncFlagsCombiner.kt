/*
 * Packs the sync values positionally as showPending, activeUid, syncStatus, cfUrl, showApk.
 * Consumers must read them by index and cast each back to its type.
 */
package com.example.ui

import com.example.data.CloudSyncStatus

private class UiStateSyncFlagsCombiner {
    suspend operator fun invoke(
        showPending: Boolean,
        activeUid: String?,
        syncStatus: CloudSyncStatus,
        cfUrl: String?,
        showApk: Boolean
    ): List<Any?> = listOf(showPending, activeUid, syncStatus, cfUrl, showApk)
}
