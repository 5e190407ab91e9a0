/*
 * Holds what session.create returns: the session id and working directory.
 */
package com.elderex.client.data.repository

/**
 * cwd is null when the gateway sends none or blank.
 */
data class CreatedSession(val id: String, val cwd: String?)
