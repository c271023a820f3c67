/*
 * Holds the library screen's state and turns UI actions into calls on the media, playlist,
 * settings, history, resume and lyrics stores and the player connection. A refresh loads tracks
 * and videos into one state flow, derives albums, artists and folders from the same track list,
 * and then restores the previous queue once per ViewModel. History and settings are exposed as
 * eagerly shared flows, so they hold a value before anything collects them. The query, sort and
 * search methods read the current state synchronously, so they see only what the latest finished
 * refresh published. The player is connected at construction, and it is released in onCleared
 * after the resume snapshot is taken.
 */
package com.quatetix.player.ui

import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.quatetix.player.AuroraApp
import com.quatetix.player.data.HistoryStore
import com.quatetix.player.data.Lyrics
import com.quatetix.player.data.LyricsRepository
import com.quatetix.player.data.MediaRepository
import com.quatetix.player.data.PlaylistStore
import com.quatetix.player.data.ResumeState
import com.quatetix.player.data.ResumeStore
import com.quatetix.player.data.Settings
import com.quatetix.player.data.SettingsStore
import com.quatetix.player.model.Playlist
import com.quatetix.player.model.Track
import com.quatetix.player.model.VideoItem
import com.quatetix.player.playback.PlayerConnection
import com.quatetix.player.ui.theme.ThemeMode
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * playlistStore and player are public so callers can use them directly instead of going through
 * the forwarding methods below.
 */
class LibraryViewModel(
    private val repo: MediaRepository,
    val playlistStore: PlaylistStore,
    private val settingsStore: SettingsStore,
    private val historyStore: HistoryStore,
    private val resumeStore: ResumeStore,
    private val lyricsRepository: LyricsRepository,
    val player: PlayerConnection,
) : ViewModel() {

    /**
     * This is the single source for the library lists, and every query and search method below
     * reads its current value.
     */
    private val _state = MutableStateFlow(LibraryState())
    val state: StateFlow<LibraryState> = _state.asStateFlow()

    val playlists = playlistStore.playlists

    private val _sortOrder = MutableStateFlow(SortOrder.TITLE)
    val sortOrder: StateFlow<SortOrder> = _sortOrder.asStateFlow()

    val settings: StateFlow<Settings> = settingsStore.settings
        .stateIn(viewModelScope, SharingStarted.Eagerly, Settings())

    /** Most recently played unique tracks, newest first. */
    val recentlyPlayed: StateFlow<List<Track>> =
        combine(_state, historyStore.stats) { s, stats -> recentlyPlayedTracks(s, stats) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Most played tracks by play count. */
    val mostPlayed: StateFlow<List<Track>> =
        combine(_state, historyStore.stats) { s, stats -> mostPlayedTracks(s, stats) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** trackId -> play count. */
    val playCounts: StateFlow<Map<Long, Int>> =
        historyStore.stats.toPlayCounts()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    /**
     * Restoring happens at most once, even though refresh can run many times; the flag is set
     * before any early return, so a missing snapshot is not retried.
     */
    private var sessionRestored = false

    init {
        // restoreSession polls for the controller instead of assuming this connection is already
        // bound.
        player.connect()
    }

    fun onPermissionResult(granted: Boolean) {
        _state.value = _state.value.copy(hasPermission = granted)
        // On denial, loading is cleared so the UI does not wait forever; on a grant, refresh also
        // sets hasPermission itself.
        if (granted) refresh() else _state.value = _state.value.copy(loading = false)
    }

    fun refresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true)
            // Videos load after tracks, and the state is published in a single copy only when both
            // lists and the derived lists are ready.
            val tracks = repo.loadTracks()
            val videos = repo.loadVideos()
            _state.value = _state.value.copy(
                loading = false,
                hasPermission = true,
                tracks = tracks,
                videos = videos,
                albums = repo.buildAlbums(tracks),
                artists = repo.buildArtists(tracks),
                folders = repo.buildFolders(tracks),
            )
            // This runs after the state is published and uses the same track list, so the queue is
            // built from exactly what the library now shows.
            restoreSession(tracks)
        }
    }

    /** Restores the last playing queue. */
    private suspend fun restoreSession(tracks: List<Track>) {
        if (sessionRestored) return
        sessionRestored = true
        val snap = resumeStore.load() ?: return
        val byId = tracks.associateBy { it.id }
        // Saved ids that are no longer in the library are dropped, and the saved order is kept.
        val restored = snap.trackIds.mapNotNull { byId[it] }
        if (restored.isEmpty()) return
        // Wait for the media controller to bind before queueing.
        var waited = 0
        // The loop checks every 150 ms for up to 3000 ms, which is 20 checks; if the controller is
        // still null, restore is called anyway.
        while (player.controller == null && waited < 3000) {
            delay(150)
            waited += 150
        }
        // The saved index moves back by the tracks dropped before it; when its own track was
        // dropped, the one after it starts from the beginning.
        val index = snap.trackIds.take(snap.index).count { it in byId }
        player.restore(restored, index, if (snap.trackIds.getOrNull(snap.index) in byId) snap.positionMs else 0L)
    }

    fun saveResumeState() {
        // With no snapshot, nothing is written and the last saved state stays in the store.
        val snap = player.snapshot() ?: return
        val (ids, index, pos) = snap
        // Not cancelled with the scope: the activity's destruction must not lose the snapshot.
        viewModelScope.launch(NonCancellable) { resumeStore.save(ResumeState(ids, index, pos)) }
    }

    fun clearHistory() = viewModelScope.launch { historyStore.clear() }

    // ---------- lyrics ----------
    private val _lyrics = MutableStateFlow<Lyrics?>(null)
    val lyrics: StateFlow<Lyrics?> = _lyrics.asStateFlow()
    /**
     * This remembers which track's lyrics were last requested, so repeated calls for the same
     * track do not reload them.
     */
    private var lyricsTrackId: Long? = null

    fun loadLyrics(track: Track) {
        if (lyricsTrackId == track.id) return
        lyricsTrackId = track.id
        // The lyrics are cleared first so the previous track's lyrics are not shown while the new
        // ones load.
        _lyrics.value = null
        viewModelScope.launch { _lyrics.value = lyricsRepository.load(track) }
    }

    fun importLyrics(trackId: Long, uri: Uri) {
        // An unknown id returns without doing anything; a null result from import leaves the
        // current lyrics in place.
        val track = _state.value.tracks.firstOrNull { it.id == trackId } ?: return
        viewModelScope.launch {
            lyricsRepository.import(track, uri)?.let { _lyrics.value = it }
        }
    }

    // ---------- sort ----------
    fun setSortOrder(order: SortOrder) {
        _sortOrder.value = order
    }

    /**
     * This returns a fresh sorted copy on each call and is not reactive, so callers must call it
     * again after the sort order or the tracks change.
     */
    fun sortedSongs(): List<Track> {
        val tracks = _state.value.tracks
        return when (_sortOrder.value) {
            SortOrder.TITLE -> tracks.sortedWith(SortedSongsByTitle())
            SortOrder.ARTIST -> tracks.sortedWith(SortedSongsByArtist())
            SortOrder.ALBUM -> tracks.sortedWith(SortedSongsByAlbum())
            SortOrder.DURATION -> tracks.sortedWith(SortedSongsByDuration())
            SortOrder.DATE_ADDED -> tracks.sortedWith(SortedSongsByDateAddedDesc())
        }
    }

    // ---------- search ----------
    fun search(query: String): SearchResults {
        // The match is a case-insensitive substring test; for example, "  Blue " becomes "blue"
        // and matches "Deep Blue Sea", while a blank query returns empty results.
        val q = query.trim().lowercase()
        if (q.isEmpty()) return SearchResults()
        val s = _state.value
        return SearchResults(
            tracks = s.tracks.filter {
                it.title.lowercase().contains(q) ||
                    it.artist.lowercase().contains(q) ||
                    it.album.lowercase().contains(q)
            },
            albums = s.albums.filter {
                it.title.lowercase().contains(q) || it.artist.lowercase().contains(q)
            },
            artists = s.artists.filter { it.name.lowercase().contains(q) },
            videos = s.videos.filter { it.title.lowercase().contains(q) },
        )
    }

    // ---------- queries ----------
    fun tracksForAlbum(albumId: Long) =
        _state.value.tracks.filter { it.albumId == albumId }.sortedWith(TracksForAlbumByTrackNumber())

    /**
     * Unlike search, this is an exact, case-sensitive match on the artist string.
     */
    fun tracksForArtist(name: String) =
        _state.value.tracks.filter { it.artist == name }

    fun tracksForFolder(path: String) =
        _state.value.tracks.filter { it.folder == path }

    fun tracksForPlaylist(playlist: Playlist): List<Track> {
        val byId = _state.value.tracks.associateBy { it.id }
        // The result keeps the playlist's order, skips ids that are not in the library, and
        // repeats a track if its id appears twice.
        return playlist.trackIds.mapNotNull { byId[it] }
    }

    fun isFavorite(trackId: Long) = playlistStore.isFavorite(trackId)

    // ---------- playback shortcuts ----------
    fun playAll(tracks: List<Track>, index: Int) = player.playTracks(tracks, index)

    fun shufflePlay(tracks: List<Track>) {
        // The early return is needed because random() on an empty range throws.
        if (tracks.isEmpty()) return
        // Enable shuffle and start at a random track.
        player.controller?.shuffleModeEnabled = true
        player.playTracks(tracks, tracks.indices.random())
    }

    fun playVideo(video: VideoItem) = player.playVideo(video)

    // ---------- playlists ----------
    fun createPlaylist(name: String) = viewModelScope.launch { playlistStore.create(name) }

    fun createPlaylistThenAdd(name: String, trackId: Long) =
        viewModelScope.launch {
            // Both calls run in one coroutine, so the track is added only after create has
            // returned the new playlist's id.
            val p = playlistStore.create(name)
            playlistStore.addTrack(p.id, trackId)
        }

    fun deletePlaylist(id: String) = viewModelScope.launch { playlistStore.delete(id) }

    fun renamePlaylist(id: String, name: String) =
        viewModelScope.launch { playlistStore.rename(id, name) }

    fun addToPlaylist(playlistId: String, trackId: Long) =
        viewModelScope.launch { playlistStore.addTrack(playlistId, trackId) }

    fun removeFromPlaylist(playlistId: String, trackId: Long) =
        viewModelScope.launch { playlistStore.removeTrack(playlistId, trackId) }

    fun toggleFavorite(trackId: Long) =
        viewModelScope.launch { playlistStore.toggleFavorite(trackId) }

    fun toggleDislike(trackId: Long) =
        viewModelScope.launch { playlistStore.toggleDislike(trackId) }

    /**
     * The application instance is the context, so the toast does not depend on a live activity.
     */
    fun toast(message: String) =
        Toast.makeText(AuroraApp.instance, message, Toast.LENGTH_SHORT).show()

    // ---------- settings ----------
    fun setThemeMode(mode: ThemeMode) = viewModelScope.launch { settingsStore.setThemeMode(mode) }

    fun setDynamicColor(v: Boolean) = viewModelScope.launch { settingsStore.setDynamicColor(v) }

    fun setGapless(v: Boolean) = viewModelScope.launch { settingsStore.setGapless(v) }

    fun setEqEnabled(v: Boolean) = viewModelScope.launch { settingsStore.setEqEnabled(v) }

    fun setEqPreset(v: Int) = viewModelScope.launch { settingsStore.setEqPreset(v) }

    override fun onCleared() {
        // Snapshot the session before tearing the player down.
        saveResumeState()
        // Release comes after the snapshot, because snapshot reads from the player.
        player.release()
        super.onCleared()
    }

    /**
     * The factory wires in the application's shared instances and returns a LibraryViewModel
     * whatever modelClass is asked for, which is why the unchecked cast is suppressed.
     */
    class Factory(private val app: AuroraApp) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            LibraryViewModel(
                app.mediaRepository, app.playlistStore, app.settingsStore,
                app.historyStore, app.resumeStore, app.lyricsRepository, app.playerConnection
            ) as T
    }
}
