package com.elderex.client.update

/** View-layer projection: version + its eligibility. */
data class UpdateRow(
    val version: UpdateVersion,
    val eligibility: VersionEligibility,
)
