/*
 * Always returns null; no account connection is produced here.
 */
package com.elderex.client.data.network

import com.elderex.client.data.auth.AccountConnection

internal suspend fun accountConnectionOrNull(): AccountConnection? = null
