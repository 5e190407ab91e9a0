/*
 * Route states of the account session; only ACCOUNT gives requests a routing context.
 */
package com.elderex.client.data.auth

enum class AccountTransportMode {
    ACCOUNT,
    DEVICE_SELECTION_REQUIRED,
    REAUTHENTICATION_REQUIRED,
    ACCOUNT_DELETION_COMMITTED,
    SIGNED_OUT,
}
