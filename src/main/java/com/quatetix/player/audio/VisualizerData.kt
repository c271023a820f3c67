package com.quatetix.player.audio

/** A single frame of visualizer data. */
data class VisualizerData(
    val bands: List<Float> = List(AudioVisualizer.BAND_COUNT) { 0f },
    val level: Float = 0f,
    val beatCount: Int = 0,
    val active: Boolean = false,
)
