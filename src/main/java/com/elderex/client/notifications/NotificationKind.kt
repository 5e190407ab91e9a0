/*
 * Splits the eight kinds into three disjoint groups through the flags below, so every kind sets
 * exactly one flag.
 */
package com.elderex.client.notifications

/**
 * Why a session notification should be shown.
 */
enum class NotificationKind {
    RUNNING,
    RECONNECTING,
    NEEDS_APPROVAL,
    NEEDS_ANSWER,
    NEEDS_ATTENTION,
    COMPLETED,
    FAILED,
    UNCONFIRMED;

    val needsUser: Boolean get() = this == NEEDS_APPROVAL || this == NEEDS_ANSWER || this == NEEDS_ATTENTION
    /**
     * UNCONFIRMED counts as terminal alongside COMPLETED and FAILED.
     */
    val terminal: Boolean get() = this == COMPLETED || this == FAILED || this == UNCONFIRMED
    val ongoing: Boolean get() = this == RUNNING || this == RECONNECTING
}
