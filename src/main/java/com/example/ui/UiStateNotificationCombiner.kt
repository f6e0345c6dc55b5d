/*
 * Pairs an optional order-completion notification with an optional string-and-boolean pair,
 * passing either null through as is.
 */
package com.example.ui

import com.example.data.OrderCompletionNotification

private class UiStateNotificationCombiner {
    suspend operator fun invoke(
        notification: OrderCompletionNotification?,
        pair: Pair<String, Boolean>?
    ): Pair<OrderCompletionNotification?, Pair<String, Boolean>?> =
        notification to pair
}
