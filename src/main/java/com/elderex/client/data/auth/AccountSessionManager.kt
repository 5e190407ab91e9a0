package com.elderex.client.data.auth

val REAUTHENTICATION_REASON_CODES = setOf(
    "HR-AUTH-003",
    "HR-AUTH-004",
    "HR-AUTH-005",
    "HR-BIND-004",
)

fun normalizeReauthenticationReason(code: String?): String =
    code?.takeIf { it in REAUTHENTICATION_REASON_CODES } ?: "HR-AUTH-003"
