/*
 * Stand-in for the device's equalizer effect: Robolectric's own Equalizer has a level range of
 * [0,0], no centre frequencies and no presets, so this shadow gives a small five-band device with
 * named presets. As on a device, every effect on one audio session controls the same equalizer:
 * the band levels and the current preset are kept per session while an effect lives on it, and the
 * live effects are listed by audio session.
 */
package stubs

import android.media.audiofx.Equalizer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioEffect
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(Equalizer::class)
class EqualizerDeviceShadow : ShadowAudioEffect() {
    private var session = 0
    private val device get() = devices.getOrPut(session) { Device() }
    private val levels get() = device.levels

    @RealObject
    private lateinit var effect: Equalizer

    @Implementation
    protected fun __constructor__(priority: Int, audioSession: Int) {
        session = audioSession
        live += this
        Shadow.invokeConstructor(
            Equalizer::class.java, effect, ClassParameter.from(Int::class.java, priority), ClassParameter.from(Int::class.java, audioSession),
        )
    }

    @Implementation
    override fun native_release() {
        live -= this
        if (live.none { it.session == session }) devices.remove(session)
        super.native_release()
    }

    @Implementation
    protected fun getNumberOfBands(): Short = CENTER_MILLIHERTZ.size.toShort()

    @Implementation
    protected fun getBandLevelRange(): ShortArray = shortArrayOf(MIN, MAX)

    @Implementation
    protected fun getCenterFreq(band: Short): Int = CENTER_MILLIHERTZ[band.toInt()]

    @Implementation
    protected fun getBandLevel(band: Short): Short = levels[band.toInt()]

    @Implementation
    protected fun setBandLevel(band: Short, level: Short) {
        require(level in MIN..MAX) { "level $level out of range" }
        levels[band.toInt()] = level
        // As on a device, a hand-set band leaves no preset current.
        device.preset = -1
    }

    @Implementation
    protected fun getNumberOfPresets(): Short = PRESETS.size.toShort()

    @Implementation
    protected fun getPresetName(preset: Short): String = PRESETS.getOrNull(preset.toInt())?.first ?: ""

    @Implementation
    protected fun usePreset(preset: Short) {
        PRESETS[preset.toInt()].second.copyInto(levels)
        device.preset = preset
    }

    @Implementation
    protected fun getCurrentPreset(): Short = device.preset

    /** The one equalizer of an audio session. */
    private class Device {
        val levels = ShortArray(CENTER_MILLIHERTZ.size)
        var preset: Short = -1
    }

    companion object {
        private val live = mutableListOf<EqualizerDeviceShadow>()
        private val devices = mutableMapOf<Int, Device>()

        /** The equalizers currently attached to [audioSession]. */
        fun effectsOn(audioSession: Int): List<Equalizer> = live.filter { it.session == audioSession }.map { it.effect }

        private const val MIN: Short = -1500
        private const val MAX: Short = 1500
        private val CENTER_MILLIHERTZ = intArrayOf(60_000, 230_000, 910_000, 3_600_000, 14_000_000)
        private val PRESETS = listOf(
            "Normal" to shortArrayOf(300, 0, 0, 0, 300),
            "Rock" to shortArrayOf(500, 300, -100, 300, 500),
            "Jazz" to shortArrayOf(400, 200, -200, 200, 500),
            "Pop" to shortArrayOf(-100, 200, 500, 100, -200),
            "Classical" to shortArrayOf(500, 300, -200, 400, 400),
        )
    }
}
