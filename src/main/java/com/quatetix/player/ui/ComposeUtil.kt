package com.quatetix.player.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.StateFlow

/**
 * Collects a StateFlow as Compose state, pausing with the lifecycle so background state changes don't
 * drive recomposition while the screen is hidden.
 */
@Composable
fun <T> StateFlow<T>.collectAsStateSafe(): State<T> = collectAsStateWithLifecycle()
