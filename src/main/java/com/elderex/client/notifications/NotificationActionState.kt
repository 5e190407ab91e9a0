/*
 * Enumerates three states for a notification action: none, pending or failed.
 */
package com.elderex.client.notifications

enum class NotificationActionState {
    NONE,
    PENDING,
    FAILED,
}
