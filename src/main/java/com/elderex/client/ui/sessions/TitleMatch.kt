/*
 * Pairs a session with a flag telling whether it is archived.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.domain.Session

data class TitleMatch(val session: Session, val archived: Boolean)
