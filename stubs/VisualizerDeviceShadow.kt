/*
 * Stand-in for the device's audio capture behind the Visualizer effect: Robolectric's own Visualizer
 * never delivers capture data. This shadow takes the 16-bit PCM that players write on the
 * visualizer's audio session (through Robolectric's AudioTrack data listener), hands the Visualizer
 * the FFT of the latest capture-size samples that the track has played (stubs/AudioTrackDeviceShadow
 * plays what is written in time), packed as the platform packs it, and delivers it to the
 * data-capture listener at the rate that was asked for while the visualizer is enabled.
 */
package stubs

import android.media.AudioFormat
import android.media.AudioTrack
import android.media.audiofx.Visualizer
import android.os.Handler
import android.os.Looper
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowVisualizer
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(Visualizer::class)
class VisualizerDeviceShadow : ShadowVisualizer() {
    @RealObject
    private lateinit var visualizer: Visualizer
    private var session = 0
    private var rateMilliHertz = 0
    private var handler: Handler? = null

    // The latest mono samples written on the session (a ring, newest at next - 1) and the track that
    // wrote them, which plays them some frames later.
    private val samples = FloatArray(RING_SIZE)
    private var next = 0
    private var track: AudioTrack? = null

    private val pcm = ShadowAudioTrack.OnAudioDataWrittenListener { track, data, format ->
        if (track.audioSessionId == session && format.encoding == AudioFormat.ENCODING_PCM_16BIT) {
            this.track = track
            take(data, format.channelCount)
        }
    }

    private val capture = object : Runnable {
        override fun run() {
            triggerDataCapture()
            handler?.postDelayed(this, 1_000_000L / rateMilliHertz)
        }
    }

    @Implementation
    protected fun __constructor__(audioSession: Int) {
        session = audioSession
        setSource(object : VisualizerSource {
            override fun getFft(fft: ByteArray) = packedFft(fft)
        })
        ShadowAudioTrack.addAudioDataListener(pcm)
        Shadow.invokeConstructor(Visualizer::class.java, visualizer, ClassParameter.from(Int::class.java, audioSession))
    }

    @Implementation
    override fun setDataCaptureListener(listener: Visualizer.OnDataCaptureListener?, rate: Int, waveform: Boolean, fft: Boolean): Int {
        rateMilliHertz = rate
        // As on a device, captures reach the listener on the looper of the thread that set it.
        handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        return super.setDataCaptureListener(listener, rate, waveform, fft)
    }

    @Implementation
    override fun native_setEnabled(enabled: Boolean): Int {
        handler?.removeCallbacks(capture)
        if (enabled && rateMilliHertz > 0) handler?.postDelayed(capture, 1_000_000L / rateMilliHertz)
        return super.native_setEnabled(enabled)
    }

    @Implementation
    override fun native_release() {
        handler?.removeCallbacks(capture)
        ShadowAudioTrack.removeAudioDataListener(pcm)
        super.native_release()
    }

    /** Mixes each frame of little-endian 16-bit [data] to one sample in -1..1 and keeps it. */
    private fun take(data: ByteArray, channels: Int) = synchronized(samples) {
        val shorts = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        while (shorts.remaining() >= channels) {
            var sum = 0f
            repeat(channels) { sum += shorts.get() / 32768f }
            samples[next] = sum / channels
            next = (next + 1) % samples.size
        }
    }

    /**
     * The DFT of the latest fft.size samples that the track has played, packed as the platform packs
     * it: fft[0] the real part at 0 Hz, fft[1] the real part at half the sampling rate, then the real
     * and imaginary parts of each bin k in 1 until n/2 at fft[2k] and fft[2k + 1], 8-bit, a
     * full-scale sine's bin reading 127.
     * Silence while the session's track is not playing.
     */
    private fun packedFft(fft: ByteArray): Int {
        val n = fft.size
        if (track?.playState != AudioTrack.PLAYSTATE_PLAYING) return Visualizer.SUCCESS.also { fft.fill(0) }
        val x = synchronized(samples) {
            val end = next - Shadow.extract<AudioTrackDeviceShadow>(track).pendingFrames.toInt()
            FloatArray(n) { samples[Math.floorMod(end - n + it, samples.size)] }
        }
        fun part(k: Int, imaginary: Boolean): Byte {
            var sum = 0.0
            for (i in 0 until n) {
                val angle = 2 * PI * k * i / n
                sum += x[i] * if (imaginary) -sin(angle) else cos(angle)
            }
            return (sum * 256 / n).roundToInt().coerceIn(-128, 127).toByte()
        }
        fft[0] = part(0, false)
        fft[1] = part(n / 2, false)
        for (k in 1 until n / 2) {
            fft[2 * k] = part(k, false)
            fft[2 * k + 1] = part(k, true)
        }
        return Visualizer.SUCCESS
    }

    companion object {
        // Room for the frames that a track holds unplayed, and a capture before them.
        private const val RING_SIZE = 1 shl 16

        /** 20 captures a second, as devices offer. */
        @JvmStatic
        @Implementation
        fun getMaxCaptureRate(): Int = 20_000
    }
}
