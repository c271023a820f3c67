/*
 * Stand-in for the device's audio output behind AudioTrack: Robolectric's own AudioTrack counts every
 * frame as played the moment it is written. Here a track sounds the frames written to it at its
 * sample rate, on Robolectric's clock, while it plays: its playback head gives the frames played so
 * far, never more than were written; a pause holds it, a flush empties it, and a stop plays out what
 * it holds. A write (the player's are non-blocking) takes only what fits in the track's buffer beside
 * the frames not yet played.
 */
package stubs

import android.media.AudioTrack
import android.os.SystemClock
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

@Implements(AudioTrack::class)
class AudioTrackDeviceShadow : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack

    // Frames written since the last flush; frames played as of [since] (uptime ns); sounding or held.
    private var written = 0L
    private var played = 0L
    private var since = 0L
    private var running = false

    /** The frames written that have not played yet. */
    val pendingFrames: Long
        @Synchronized get() = written - playedNow()

    private fun playedNow(now: Long = SystemClock.uptimeNanos()) =
        if (!running) played else minOf(written, played + (now - since) * track.sampleRate / 1_000_000_000L)

    /** Counts what has played until now, from which the track goes on (or holds). */
    private fun settle() {
        val now = SystemClock.uptimeNanos()
        played = playedNow(now)
        since = now
    }

    @Synchronized
    private fun take(bytes: Int): Int {
        val frameSize = track.format.frameSizeInBytes
        // Once all that was written has played, the sound resumes with this write.
        if (playedNow() == written) settle()
        val frames = minOf(bytes / frameSize.toLong(), track.bufferSizeInFrames - pendingFrames).coerceAtLeast(0)
        written += frames
        return (frames * frameSize).toInt()
    }

    @Implementation
    override fun native_write_native_bytes(audioData: ByteBuffer, positionInBytes: Int, sizeInBytes: Int, format: Int, isBlocking: Boolean): Int {
        val size = take(sizeInBytes)
        return if (size == 0) 0 else super.native_write_native_bytes(audioData, positionInBytes, size, format, isBlocking)
    }

    @Implementation
    @Synchronized
    override fun getPlaybackHeadPosition(): Int = playedNow().toInt()

    @Implementation
    @Synchronized
    protected fun native_start() {
        settle()
        running = true
    }

    @Implementation
    @Synchronized
    protected fun native_pause() {
        settle()
        running = false
    }

    @Implementation
    @Synchronized
    override fun flush() {
        written = 0
        played = 0
        since = SystemClock.uptimeNanos()
        super.flush()
    }
}
