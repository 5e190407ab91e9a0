/*
 * Lists the three phases of the record screen: idle, recording and transcribing.
 */
package com.elderex.client.ui.record

enum class RecordPhase { IDLE, RECORDING, TRANSCRIBING }
