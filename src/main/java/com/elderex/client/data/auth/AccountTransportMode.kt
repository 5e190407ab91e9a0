package com.elderex.client.data.auth

enum class AccountTransportMode {
    ACCOUNT,
    ACCOUNT_PENDING,
    DEVICE_SELECTION_REQUIRED,
    REAUTHENTICATION_REQUIRED,
    ACCOUNT_DELETION_COMMITTED,
    LEGACY,
}
