/*
 * Lists the screens the app can navigate to; detail screens declare a route pattern with a
 * placeholder and an of() helper that builds the concrete route to navigate to.
 */
package com.quatetix.player.ui

import android.net.Uri

/**
 * App navigation destinations, each identified by its route.
 */
sealed class Dest(val route: String) {
    data object Music : Dest("music")
    data object Videos : Dest("videos")
    data object Radio : Dest("radio")
    data object Playlists : Dest("playlists")
    data object Search : Dest("search")
    data object NowPlaying : Dest("now_playing")
    data object Queue : Dest("queue")
    data object Equalizer : Dest("equalizer")
    data object VideoPlayer : Dest("video_player")
    data object Settings : Dest("settings")
    data object AlbumDetail : Dest("album/{albumId}") {
        /**
         * A Long needs no escaping, so 7 gives album/7.
         */
        fun of(albumId: Long) = "album/$albumId"
    }
    data object PlaylistDetail : Dest("playlist/{id}") {
        fun of(id: String) = "playlist/${Uri.encode(id)}"
    }
    data object ArtistDetail : Dest("artist/{name}") {
        fun of(name: String) = "artist/${Uri.encode(name)}"
    }
    data object FolderDetail : Dest("folder/{path}") {
        /**
         * Uri.encode escapes slashes, so /sdcard/Music becomes %2Fsdcard%2FMusic and fills the
         * single {path} segment.
         */
        fun of(path: String) = "folder/${Uri.encode(path)}"
    }
    data object PartyLights : Dest("party_lights")
}
