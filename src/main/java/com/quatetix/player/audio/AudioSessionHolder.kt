package com.quatetix.player.audio

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds the current audio session id. 0 means no active session.
 */
object AudioSessionHolder {
    /**
     * AudioVisualizer.start rejects 0, so observers should skip that value.
     */
    val audioSessionId = MutableStateFlow(0)
}
