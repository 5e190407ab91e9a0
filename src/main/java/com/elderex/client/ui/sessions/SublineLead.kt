/*
 * Two-value enum choosing PROJECT or BRANCH as the subline lead.
 */
package com.elderex.client.ui.sessions

enum class SublineLead { PROJECT, BRANCH }
