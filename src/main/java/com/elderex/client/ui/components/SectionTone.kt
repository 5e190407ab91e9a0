package com.elderex.client.ui.components

/**
 * Colour family of a session-list section header. SectionHeader maps every tone in two exhaustive
 * `when`s (label and pillar), so a new tone must be added to both.
 */
enum class SectionTone { NEEDS_YOU, PINNED, TODAY, YESTERDAY, RECENT, OLDER, ACTIVE, PAUSED, CHANNEL }
