/*
 * Stand-in helper for the host (not app code): writes short PCM WAV tones, the media that the
 * media store stand-in serves and that the radio directory stand-in streams.
 */
package stubs

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

object Wav {
    const val RATE = 8000

    /** A mono 16-bit tone of [seconds] at [hz]. */
    fun tone(seconds: Double, hz: Double = 440.0): ByteArray {
        val samples = (seconds * RATE).toInt()
        val pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until samples) pcm.putShort((sin(2 * PI * hz * i / RATE) * 8000).toInt().toShort())
        val out = ByteArrayOutputStream()
        val head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        head.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        head.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2)
            .putShort(2).putShort(16)
        head.put("data".toByteArray()).putInt(samples * 2)
        out.write(head.array()); out.write(pcm.array())
        return out.toByteArray()
    }

    fun write(file: File, seconds: Double, hz: Double = 440.0): File {
        file.parentFile?.mkdirs()
        file.writeBytes(tone(seconds, hz))
        return file
    }

    /** The length that a WAV header gives, or 0 when the file is no WAV. */
    fun durationMs(file: File): Long = runCatching {
        val b = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        if (b.getInt(0) != 0x46464952) return 0 // "RIFF"
        val byteRate = b.getInt(28)
        var pos = 12
        while (pos + 8 <= b.limit()) {
            val size = b.getInt(pos + 4)
            if (b.getInt(pos) == 0x61746164) return size * 1000L / byteRate // "data"
            pos += 8 + size
        }
        0L
    }.getOrDefault(0L)
}
