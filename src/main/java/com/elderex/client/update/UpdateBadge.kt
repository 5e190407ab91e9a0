package com.elderex.client.update

import javax.inject.Inject
import javax.inject.Singleton

/** Whether an update is available, for the home card. */
@Singleton
class UpdateBadge @Inject constructor(
    private val repository: UpdateRepositoryContract,
)
