/*
 * Holds the radio screen's state: the station list, loading flag, error text, search query and
 * genre, plus favorites and recents read straight from the store. Every list fetch, whether top
 * stations, a genre or a debounced search, runs in one tracked job, so starting another cancels it
 * and only the latest result lands. Top stations load on creation.
 */
package com.quatetix.player.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.quatetix.player.AuroraApp
import com.quatetix.player.data.RadioRepository
import com.quatetix.player.data.RadioStore
import com.quatetix.player.model.RadioStation
import com.quatetix.player.playback.PlayerConnection
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RadioViewModel(
    private val repo: RadioRepository,
    private val radioStore: RadioStore,
    val player: PlayerConnection,
) : ViewModel() {

    private val _state = MutableStateFlow(RadioState())
    val state: StateFlow<RadioState> = _state.asStateFlow()
    val favorites: StateFlow<List<RadioStation>> = radioStore.favorites
    val recents: StateFlow<List<RadioStation>> = radioStore.recents

    /**
     * Shared by load and onQueryChange, which each cancel the job held here before starting
     * theirs, so at most one fetch is live.
     */
    private var searchJob: Job? = null

    init {
        loadTop()
    }

    fun loadTop() = load { repo.topStations() }

    fun selectGenre(genre: String?) {
        _state.value = _state.value.copy(genre = genre, query = "")
        // The query is blanked above so that only the genre filter is active.
        if (genre == null) loadTop() else load { repo.stationsByTag(genre) }
    }

    fun onQueryChange(query: String) {
        _state.value = _state.value.copy(query = query, genre = null)
        searchJob?.cancel()
        if (query.isBlank()) {
            loadTop()
            return
        }
        searchJob = viewModelScope.launch {
            // Each keystroke cancels the job still waiting here: typing j, a, z, z less than 400
            // ms apart searches only "jazz", once, 400 ms after the last key.
            delay(400) // debounce typing
            loadNow { repo.searchStations(query) }
        }
    }

    private fun load(block: suspend () -> List<RadioStation>) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch { loadNow(block) }
    }

    private suspend fun loadNow(block: suspend () -> List<RadioStation>) {
        _state.value = _state.value.copy(loading = true, error = null)
        try {
            // The state is read before the block runs and its result is applied to that snapshot.
            _state.value = _state.value.copy(loading = false, stations = block())
        } catch (e: CancellationException) {
            // A newer load or search replaced this one: that is no failure, and the newer one owns
            // the state.
            throw e
        } catch (e: Exception) {
            // The list is emptied so that old stations never show beside the error.
            _state.value = _state.value.copy(
                loading = false,
                stations = emptyList(),
                error = "Could not reach the radio directory. Check your connection.",
            )
        }
    }

    fun play(station: RadioStation) {
        player.playRadio(station)
        // This runs outside searchJob, so a later search cannot cancel recording the play.
        viewModelScope.launch { radioStore.recordPlayed(station) }
    }

    fun toggleFavorite(station: RadioStation) = viewModelScope.launch {
        radioStore.toggleFavorite(station)
    }

    fun clearRecents() = viewModelScope.launch { radioStore.clearRecents() }

    class Factory(private val app: AuroraApp) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            RadioViewModel(app.radioRepository, app.radioStore, app.playerConnection) as T
    }
}
