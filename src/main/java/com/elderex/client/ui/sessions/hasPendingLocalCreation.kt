/*
 * Reports whether any unsent record is still queued as the local creation of the given session.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.data.repository.UnsentRecord
import com.elderex.client.domain.Session

internal fun hasPendingLocalCreation(session: Session, records: List<UnsentRecord>): Boolean {
    // Records without a conversation never match, and an empty list gives false.
    return records.any { record -> record.conversation?.sessionId == session.id && record.conversation?.localCreation == true }
}
