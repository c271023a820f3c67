/*
 * Action that takes no arguments and calls togglePlayPause on the PlayerConnection it was built
 * with.
 */
package com.quatetix.player.ui

import com.quatetix.player.playback.PlayerConnection

class PlayPauseToggle(
    private val connection: PlayerConnection,
) : () -> Unit {
    override fun invoke() {
        connection.togglePlayPause()
    }
}
