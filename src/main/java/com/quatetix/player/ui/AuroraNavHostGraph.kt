/*
 * Declares every navigation route of the app as a function over NavGraphBuilder. Simple screens
 * are called inline with values read from the State holders. The others go through content classes
 * that are built per composition and then invoked with the route's scope and back-stack entry.
 * Detail routes take their key from the entry's arguments and look up the library or the playlists
 * with it.
 */
package com.quatetix.player.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.quatetix.player.data.Settings
import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.screens.EqualizerScreen
import com.quatetix.player.ui.screens.MusicScreen
import com.quatetix.player.ui.screens.TrackListScreen
import com.quatetix.player.ui.screens.VideoPlayerScreen

/**
 * Builds a route for every [Dest]. The State objects are read inside each route, so a route
 * recomposes on its own when library, player or settings change.
 */
class AuroraNavHostGraph(
    private val vm: LibraryViewModel,
    private val inner: PaddingValues,
    private val libraryState: State<LibraryState>,
    private val playerState: State<PlayerState>,
    private val nav: NavHostController,
    private val radioVm: RadioViewModel,
    private val settings: State<Settings>,
) : (NavGraphBuilder) -> Unit {
    override fun invoke(graph: NavGraphBuilder) = with(graph) {
        // One back action over nav, shared by every route that closes itself.
        val back = PopBackStackAction(nav)
        // Opening an album, artist or folder navigates to the detail route built by the matching
        // Dest of(...).
        composable(Dest.Music.route) {
            MusicScreen(
                vm, libraryState.value, playerState.value, inner,
                onOpenAlbum = { nav.navigate(Dest.AlbumDetail.of(it)) },
                onOpenArtist = { nav.navigate(Dest.ArtistDetail.of(it)) },
                onOpenFolder = { nav.navigate(Dest.FolderDetail.of(it)) },
                onSearch = { nav.navigate(Dest.Search.route) },
            )
        }
        // Each content class is a function value; (this, it) passes the route scope and the entry
        // to it.
        composable(Dest.Videos.route) { VideosScreenContent(inner, libraryState, vm, nav)(this, it) }
        composable(Dest.Radio.route) { RadioScreenContent(radioVm, inner, playerState)(this, it) }
        composable(Dest.Playlists.route) { PlaylistsScreenContent(vm, inner, nav)(this, it) }
        composable(Dest.Settings.route) { SettingsScreenContent(inner, vm, settings, nav)(this, it) }
        composable(Dest.Search.route) { SearchRoute(vm, inner, playerState, nav)(this, it) }
        composable(Dest.NowPlaying.route) { NowPlayingRoute(vm, playerState, nav)(this, it) }
        composable(Dest.Queue.route) { QueueRoute(vm, inner, playerState, nav)(this, it) }
        composable(Dest.PartyLights.route) { PartyLightsRoute(vm, playerState, nav)(this, it) }
        // eqEnabled and eqPreset are read here, so the screen redraws when either setting changes;
        // changes go back through the view model.
        composable(Dest.Equalizer.route) {
            EqualizerScreen(settings.value.eqEnabled, settings.value.eqPreset, vm::setEqEnabled, vm::setEqPreset, back)
        }
        composable(Dest.VideoPlayer.route) { VideoPlayerScreen(vm.player, playerState.value, back) }
        // A missing or non-numeric albumId leaves the route empty.
        composable(Dest.AlbumDetail.route) { entry ->
            val id = entry.arguments?.getString("albumId")?.toLongOrNull() ?: return@composable
            // An album that is no longer in the library gives an empty title.
            val album = libraryState.value.albums.firstOrNull { it.id == id }
            TrackListScreen(album?.title.orEmpty(), vm.tracksForAlbum(id), vm, playerState.value, inner, back)
        }
        composable(Dest.ArtistDetail.route) { entry ->
            val name = entry.arguments?.getString("name") ?: return@composable
            TrackListScreen(name, vm.tracksForArtist(name), vm, playerState.value, inner, back)
        }
        composable(Dest.FolderDetail.route) { entry ->
            val path = entry.arguments?.getString("path") ?: return@composable
            // The title is the folder's last path segment.
            TrackListScreen(path.substringAfterLast('/'), vm.tracksForFolder(path), vm, playerState.value, inner, back)
        }
        composable(Dest.PlaylistDetail.route) { entry ->
            val id = entry.arguments?.getString("id")
            // Collected here, so a rename or a track removal redraws the list.
            val playlists by vm.playlists.collectAsStateSafe()
            // A missing id or a deleted playlist shows nothing.
            val playlist = playlists.firstOrNull { it.id == id } ?: return@composable
            // The trailing lambda removes the given track from this playlist by its id.
            TrackListScreen(playlist.name, vm.tracksForPlaylist(playlist), vm, playerState.value, inner, back) {
                vm.removeFromPlaylist(playlist.id, it.id)
            }
        }
    }
}
