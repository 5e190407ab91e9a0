/*
 * Pairs a base URL with a bearer string in one value with structural equality.
 */
package com.elderex.client.data.auth

data class AccountControlConnection(val baseUrl: String, val bearer: String)
