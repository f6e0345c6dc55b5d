/*
 * The three states a cloud sync can be in.
 */
package com.example.data

enum class CloudSyncStatus {
    ONLINE,
    SYNCING,
    OFFLINE
}
