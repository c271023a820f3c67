/*
 * Wraps a platform Equalizer created at priority 0 on one audio session and left disabled until
 * setEnabled(true). Once construction has failed or release() has run, the field is null and every
 * member returns a neutral value (false, empty list, 0, or 0 to 0) or does nothing.
 */
package com.quatetix.player.audio

import android.media.audiofx.Equalizer

/**
 * Thin wrapper over the platform [Equalizer] ([android.media.audiofx.Equalizer])
 * attached to an audio session.
 */
class EqualizerController(audioSessionId: Int) {

    /**
     * Any exception while creating it leaves the field null, so isAvailable reports false.
     */
    private var equalizer: Equalizer? = try {
        Equalizer(0, audioSessionId).apply { enabled = false }
    } catch (e: Exception) {
        null
    }

    val isAvailable: Boolean get() = equalizer != null

    val presetNames: List<String>
        get() = equalizer?.let { eq ->
            (0 until eq.numberOfPresets).map { eq.getPresetName(it.toShort()) }
        } ?: emptyList()

    val bandCount: Int get() = equalizer?.numberOfBands?.toInt() ?: 0

    fun bandLevelRange(): Pair<Short, Short> {
        val range = equalizer?.bandLevelRange ?: return 0.toShort() to 0.toShort()
        return range[0] to range[1]
    }

    fun centerFreq(band: Int): Int = equalizer?.getCenterFreq(band.toShort()) ?: 0

    fun setEnabled(enabled: Boolean) {
        equalizer?.enabled = enabled
    }

    fun usePreset(preset: Int) {
        val eq = equalizer ?: return
        // An out-of-range preset index is ignored rather than passed on.
        if (preset in 0 until eq.numberOfPresets) eq.usePreset(preset.toShort())
    }

    fun setBandLevel(band: Int, level: Short) {
        equalizer?.setBandLevel(band.toShort(), level)
    }

    fun getBandLevel(band: Int): Short = equalizer?.getBandLevel(band.toShort()) ?: 0

    fun release() {
        try {
            equalizer?.release()
        } catch (_: Exception) {
        }
        // Nulled even if release threw, so later calls become no-ops.
        equalizer = null
    }
}
