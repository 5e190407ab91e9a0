/*
 * Two-value enum choosing between the SESSIONS and BOTS view modes.
 */
package com.elderex.client.ui.sessions

enum class ViewMode { SESSIONS, BOTS }
