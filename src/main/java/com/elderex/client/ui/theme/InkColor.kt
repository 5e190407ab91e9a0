/*
 * Declares six ink colour constants, whose ordinals run from red through ink.
 */
package com.elderex.client.ui.theme

enum class InkColor { RED, AMBER, GREEN, BLUE, WHITE, INK }
