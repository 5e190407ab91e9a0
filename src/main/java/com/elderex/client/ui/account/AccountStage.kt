/*
 * Six constants naming account states: discovering, unavailable, signed out, code sent, signed in,
 * deletion committed.
 */
package com.elderex.client.ui.account

enum class AccountStage {
    DISCOVERING,
    UNAVAILABLE,
    SIGNED_OUT,
    CODE_SENT,
    SIGNED_IN,
    ACCOUNT_DELETION_COMMITTED
}
