package com.quatetix.player.audio

import android.media.audiofx.Visualizer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.pow

/**
 * Captures frequency data from an audio session via
 * [android.media.audiofx.Visualizer] and condenses it into [BAND_COUNT]
 * logarithmically-spaced bands plus an overall level and a simple beat counter.
 */
class AudioVisualizer {

    private val _data = MutableStateFlow(VisualizerData())
    val data: StateFlow<VisualizerData> = _data

    private var visualizer: Visualizer? = null

    // Beat-detection state.
    private var bassAverage = 0f
    private var beats = 0
    private var beatCooldownUntil = 0L

    /** Starts capturing for the given [audioSessionId]. Returns false on failure. */
    fun start(audioSessionId: Int): Boolean {
        // 0 means no active session, so nothing is attached.
        if (audioSessionId == 0) return false
        // Releases any earlier Visualizer first, so only one capture runs at a time.
        stop()
        // Construction or configuration may throw; any failure gives null and start returns false.
        val viz = runCatching {
            Visualizer(audioSessionId).apply {
                captureSize = CAPTURE_SIZE
                setDataCaptureListener(object : Visualizer.OnDataCaptureListener {
                    override fun onWaveFormDataCapture(v: Visualizer?, w: ByteArray?, r: Int) = Unit
                    override fun onFftDataCapture(v: Visualizer?, fft: ByteArray?, rate: Int) {
                        if (fft != null) publish(fft)
                    }
                }, Visualizer.getMaxCaptureRate().coerceAtMost(20_000), false, true)
                enabled = true
            }
        }.getOrNull()
        visualizer = viz
        // copy keeps the last frame and only updates the active flag.
        _data.value = _data.value.copy(active = viz != null)
        return viz != null
    }

    fun stop() {
        runCatching {
            visualizer?.enabled = false
            visualizer?.release()
        }
        visualizer = null
        bassAverage = 0f
        _data.value = VisualizerData()
    }

    // Each FFT bin is read as a (real, imaginary) byte pair; bins are mapped to bands.
    private fun publish(fft: ByteArray) {
        val bins = fft.size / 2
        if (bins <= 1) return
        val magnitudes = FloatArray(bins)
        for (i in 0 until bins) {
            val re = fft[2 * i].toFloat()
            val im = fft[2 * i + 1].toFloat()
            magnitudes[i] = hypot(re, im)
        }

        // Logarithmic band mapping: band b spans bins [start(b), start(b+1)).
        val bands = MutableList(BAND_COUNT) { band ->
            val start = binForBand(band, bins)
            // At least one bin per band, so the mean below never divides by zero. With 256 bins,
            // bands 0 and 1 both start at bin 0.
            val end = binForBand(band + 1, bins).coerceAtLeast(start + 1)
            var sum = 0f
            for (i in start until end.coerceAtMost(bins)) sum += magnitudes[i]
            val mean = sum / (end - start)
            // Boost higher bands.
            val boosted = mean * (1f + HIGH_BAND_GAIN * band)
            (boosted / MAGNITUDE_SCALE).coerceIn(0f, 1f)
        }

        val level = bands.average().toFloat().coerceIn(0f, 1f)

        // Beat detection: bass energy (low bands) exceeding its recent average
        // by a margin, with a cooldown to avoid double counting.
        val bass = bands.take(2).average().toFloat()
        val now = System.currentTimeMillis()
        // The first frame seeds the average. After that it is an exponential moving average giving
        // each new frame 10% weight.
        bassAverage = if (bassAverage == 0f) bass else bassAverage * 0.9f + bass * 0.1f
        // A beat needs bass 25% above its average, above 0.08 absolute, and 180 ms since the last
        // beat.
        if (bass > bassAverage * BEAT_FACTOR && abs(bass) > BEAT_FLOOR && now >= beatCooldownUntil) {
            beats++
            beatCooldownUntil = now + BEAT_COOLDOWN_MS
        }

        _data.value = VisualizerData(
            bands = bands,
            level = level,
            beatCount = beats,
            active = true,
        )
    }

    private fun binForBand(band: Int, bins: Int): Int {
        // Logarithmic spacing from bin 0 up to the last bin.
        val frac = band.toFloat() / BAND_COUNT
        // Gives 256^(band/12) - 1. With 256 bins, band 0 starts at bin 0, band 6 at 15, and band
        // 12 at 255.
        val bin = (bins.toDouble().pow(frac.toDouble())).toFloat() - 1f
        return bin.toInt().coerceIn(0, bins - 1)
    }

    companion object {
        const val BAND_COUNT = 12
        private const val CAPTURE_SIZE = 512
        private const val BEAT_FACTOR = 1.25f
        private const val BEAT_FLOOR = 0.08f
        private const val BEAT_COOLDOWN_MS = 180L
        /**
         * The average magnitude that maps to a full-scale band value of 1.
         */
        private const val MAGNITUDE_SCALE = 90f
        /**
         * Band 11 is multiplied by 1 + 0.35 × 11 = 4.85.
         */
        private const val HIGH_BAND_GAIN = 0.35f
    }
}
