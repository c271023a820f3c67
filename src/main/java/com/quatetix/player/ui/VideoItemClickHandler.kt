/*
 * Callback that takes a VideoItem and joins a view model call with navigation.
 */
package com.quatetix.player.ui

import androidx.navigation.NavHostController
import com.quatetix.player.model.VideoItem

class VideoItemClickHandler(
    private val vm: LibraryViewModel,
    private val navController: NavHostController,
) : (VideoItem) -> Unit {
    override fun invoke(item: VideoItem) {
        // playVideo is called before navigate, so the view model receives the item before
        // Dest.VideoPlayer.route is pushed.
        vm.playVideo(item); navController.navigate(Dest.VideoPlayer.route)
    }
}
