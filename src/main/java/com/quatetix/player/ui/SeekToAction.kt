/*
 * Passes a Long position unchanged to seekTo on the view model's player.
 */
package com.quatetix.player.ui

class SeekToAction(
    private val vm: LibraryViewModel,
) : (Long) -> Unit {
    override fun invoke(position: Long) {
        vm.player.seekTo(position)
    }
}
