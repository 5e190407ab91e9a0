package com.elderex.client.data.auth

/** Persists the account session inside the encrypted credential store. */
class AccountSessionStore(
    private val store: EncryptedCredentialStore,
)
