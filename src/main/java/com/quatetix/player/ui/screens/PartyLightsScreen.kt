/*
 * Draws a full-screen light show on a Compose canvas that reacts to AudioVisualizer output, or to
 * a synthetic beat when no live data is present. A per-frame clock, together with bands, level and
 * beat count, feeds the draw function selected by the current PartyEffect. A tap-toggled overlay
 * lets the user pick an effect, turn on timed rotation, request microphone permission and drive
 * playback through PlayerConnection. While shown, the screen keeps the display on, and it stops
 * the visualizer when it leaves composition.
 */
package com.quatetix.player.ui.screens

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.WindowManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.quatetix.player.audio.AudioSessionHolder
import com.quatetix.player.audio.AudioVisualizer
import com.quatetix.player.playback.PlayerConnection
import com.quatetix.player.playback.PlayerState
import com.quatetix.player.ui.collectAsStateSafe
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * Party lights: beat-reactive light shows drawn on a Compose canvas.
 */
@Composable
fun PartyLightsScreen(
    player: PlayerConnection,
    state: PlayerState,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val activity = context as? Activity
    // Remembered so one visualizer instance survives recomposition; it is started by the effect
    // keyed on session and permission, and stopped in onDispose below.
    val visualizer = remember { AudioVisualizer() }
    val audioSessionId by AudioSessionHolder.audioSessionId.collectAsStateSafe()
    val audio by visualizer.data.collectAsStateSafe()

    // Seeded from the current RECORD_AUDIO grant, then overwritten by the launcher result; a
    // change relaunches the start effect below.
    var capturePermitted by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> capturePermitted = granted }

    var effect by remember { mutableStateOf(PartyEffect.ColorPulse) }
    var autoCycle by remember { mutableStateOf(false) }
    var chromeVisible by remember { mutableStateOf(true) }

    // The clock every effect animates from, counted from the screen's first frame so that it
    // keeps its milliseconds as a Float however long the device has been up.
    var clockMs by remember { mutableLongStateOf(0L) }
    var lastBeatAtMs by remember { mutableLongStateOf(0L) }
    // The first withFrameMillis call only captures the baseline frame time. Writing clockMs on
    // every later frame recomposes the screen each frame, which is what makes the Canvas redraw
    // continuously.
    LaunchedEffect(Unit) {
        val startMs = withFrameMillis { it }
        while (true) withFrameMillis { clockMs = it - startMs }
    }
    // Keyed on beatCount, so each new beat records the clock time it arrived at; beatAge is
    // measured from this stamp.
    LaunchedEffect(audio.beatCount) { lastBeatAtMs = clockMs }

    // Restarts when either the session id or the grant changes; without the grant the visualizer
    // is never started here.
    LaunchedEffect(audioSessionId, capturePermitted) {
        if (capturePermitted) visualizer.start(audioSessionId)
    }
    // Rotate effects on a timer while auto-cycle is on.
    LaunchedEffect(autoCycle) {
        // Changing autoCycle cancels this coroutine and launches a new one. Turning rotation off
        // therefore ends the loop, even mid-delay. Advancing past the last entry wraps to index 0.
        while (autoCycle) {
            delay(AUTO_ROTATE_MS)
            effect = PartyEffect.entries[(effect.ordinal + 1) % PartyEffect.entries.size]
        }
    }
    // Screen-on is requested once on entry. The flag is cleared, and capture stopped, when the
    // screen leaves composition.
    DisposableEffect(Unit) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            visualizer.stop()
        }
    }

    val nowSec = clockMs / 1000f
    // Demo mode when no live audio data is available: synthesise a beat so the
    // effects never sit frozen on black.
    val live = audio.active
    // Oscillates between 0.05 and 0.65, so demo effects never go fully dark or fully saturated.
    val simLevel = sin(nowSec * 3f) * 0.3f + 0.35f
    // Each simulated band is a sine with its own frequency and phase, scaled into 0..0.8. Band 0
    // runs at 2 rad/s; band 10 runs at 5.5 rad/s with a phase of 10.
    val bands = if (live) audio.bands else List(AudioVisualizer.BAND_COUNT) { index ->
        (0.5f + 0.5f * sin((index * 0.35f + 2f) * nowSec + index)).coerceIn(0f, 1f) * 0.8f
    }
    val level = if (live) audio.level else simLevel
    // Demo mode fakes a beat every 500 ms. At clockMs 1730, beatAge is 230 and beatCount is 3.
    // Live mode keeps the age non-negative.
    val beatAge = if (live) (clockMs - lastBeatAtMs).coerceAtLeast(0L) else clockMs % 500L
    val beatCount = if (live) audio.beatCount else (clockMs / 500L).toInt()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(Unit) {
                // Any tap on the show toggles the overlay; the chip row and buttons sit above it
                // and receive their own clicks.
                detectTapGestures(onTap = { chromeVisible = !chromeVisible })
            }
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            when (effect) {
                PartyEffect.Strobe -> drawStrobe(beatAge, beatCount, level)
                PartyEffect.ColorPulse -> drawColorPulse(nowSec, level)
                PartyEffect.Spectrum -> drawSpectrum(bands, nowSec)
                PartyEffect.Waveform -> drawWaveform(bands, nowSec, level)
                PartyEffect.Rings -> drawRings(nowSec, beatCount, level)
                PartyEffect.Lasers -> drawLasers(nowSec, bands, level)
                PartyEffect.DiscoFloor -> drawDiscoFloor(bands, beatCount)
                PartyEffect.Plasma -> drawPlasma(nowSec, level)
                PartyEffect.Confetti -> drawConfetti(nowSec, level)
                PartyEffect.Tunnel -> drawTunnel(nowSec, level)
            }
        }

        // Controls over the show: effect picker, mic permission and playback
        // transport.
        AnimatedVisibility(visible = chromeVisible, modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .systemBarsPadding()
                    .padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBack) { PartyBackIcon(Color.White) }
                    Column(modifier = Modifier.weight(1f)) {
                        // An empty title falls back to the fixed heading.
                        Text(text = state.title.ifEmpty { "Party lights" }, color = Color.White, style = MaterialTheme.typography.titleMedium)
                        Text(
                            text = effect.label + if (live) " • audio reactive" else " • tap the mic icon for audio reaction",
                            color = Color.White.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // Shown only while capture is not permitted, so a granted result removes the
                    // button.
                    if (!capturePermitted) IconButton(onClick = {
                        permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                    }) { PartyMicIcon(Color.White) }
                    IconButton(onClick = { autoCycle = !autoCycle }) { PartyAutoIcon(autoCycle, Color.White) }
                }
                Spacer(modifier = Modifier.weight(1f))
                // Effect picker.
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(PartyEffect.entries) { candidate ->
                        FilterChip(
                            selected = candidate == effect,
                            onClick = { effect = candidate; autoCycle = false },
                            label = { Text(candidate.label) },
                        )
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top,
                ) {
                    IconButton(onClick = { player.skipToPrevious() }) { PartyPreviousIcon(Color.White) }
                    IconButton(onClick = { player.togglePlayPause() }) { PartyPlayPauseIcon(state, Color.White) }
                    IconButton(onClick = { player.skipToNext() }) { PartyNextIcon(Color.White) }
                }
            }
        }
    }
}

/**
 * Auto-rotation interval of 20 seconds per effect.
 */
private const val AUTO_ROTATE_MS = 20_000L

/**
 * Normalises any angle, including negative ones, into 0..360. For example, -30 gives (-30 + 360) %
 * 360 = 330.
 */
private fun hue(degrees: Float): Color =
    Color.hsv(((degrees % 360f) + 360f) % 360f, 1f, 1f)

// --- Effects ---------------------------------------------------------------

private fun DrawScope.drawStrobe(beatAgeMs: Long, beatCount: Int, level: Float) {
    // Flash on each beat, decaying over 220ms; every fourth beat is white,
    // the others take a hue derived from the beat number.
    val flash = (1f - (beatAgeMs / 220f)).coerceIn(0.08f, 1f)
    // Non-white beats step the hue by 37 degrees. Beat 5 gives 185.
    val tint = if (beatCount % 4 == 0) Color.White else hue(beatCount * 37f)
    drawRect(Color.Black)
    // Final alpha scales flash by level. At level 0, a fresh beat gives half opacity.
    drawRect(tint.copy(alpha = flash * (0.5f + 0.5f * level)))
}

private fun DrawScope.drawColorPulse(nowSec: Float, level: Float) {
    val base = hue(nowSec * 60f)
    // Background opacity rises from 0.25 at silence to 1 at full level.
    val alpha = (0.25f + 0.75f * level).coerceIn(0f, 1f)
    drawRect(base.copy(alpha = alpha))
    // A breathing core keeps centre interest.
    val radius = size.minDimension * (0.15f + 0.5f * level)
    drawCircle(hue(nowSec * 60f + 180f).copy(alpha = 0.5f), radius, center)
}

private fun DrawScope.drawSpectrum(bands: List<Float>, nowSec: Float) {
    val count = bands.size
    // Each band gets an equal slot across the width. The bar fills the middle 80% of its slot,
    // leaving 10% gaps on both sides.
    val barWidth = size.width / count
    bands.forEachIndexed { index, value ->
        val barHeight = size.height * 0.5f * value
        val color = hue(index * 24f + nowSec * 40f)
        // Mirrored bars hanging from the horizon line.
        drawRect(
            color,
            topLeft = Offset(index * barWidth + barWidth * 0.1f, size.height / 2f - barHeight),
            size = Size(barWidth * 0.8f, barHeight),
        )
        // Reflection of the same height drawn downward from the centre line at 45% alpha.
        drawRect(
            color.copy(alpha = 0.45f),
            topLeft = Offset(index * barWidth + barWidth * 0.1f, size.height / 2f),
            size = Size(barWidth * 0.8f, barHeight),
        )
    }
}

private fun DrawScope.drawWaveform(bands: List<Float>, nowSec: Float, level: Float) {
    // 121 sample points (0..120 inclusive) span the full width.
    val points = 120
    val wave = Path()
    val mid = size.height / 2f
    for (i in 0..points) {
        val x = size.width * i / points
        // Maps each point to a band. Since i never exceeds 120, i * size / 121 stays below size.
        // With 16 bands, point 60 uses band 7.
        val band = bands[(i * bands.size / (points + 1)).coerceIn(0, bands.lastIndex)]
        // Amplitude is at least 20% of 0.8 × half-height, even for a silent band, and grows with
        // that band's value.
        val y = sin(i * 0.2f + nowSec * 6f) * mid * 0.8f * (0.2f + band) + mid
        if (i == 0) wave.moveTo(x, y) else wave.lineTo(x, y)
    }
    drawRect(Color.Black)
    // Stroke thickens from 6 to 24 px with level.
    drawPath(wave, hue(nowSec * 50f), style = Stroke(width = 6f + 18f * level))
}

private fun DrawScope.drawRings(nowSec: Float, beatCount: Int, level: Float) {
    drawRect(Color.Black)
    val maxRadius = size.minDimension * 0.7f
    for (ring in 0 until 5) {
        // Rings are offset by a fifth of a cycle, and each cycle takes about 1.67 s at 0.6 per
        // second. Opacity falls as the radius grows, so rings fade at the outer edge.
        val phase = ((nowSec * 0.6f) + ring / 5f) % 1f
        val radius = maxRadius * phase
        drawCircle(
            color = hue(beatCount * 30f + ring * 40f).copy(alpha = (1f - phase) * (0.55f + 0.45f * level)),
            radius = radius,
            center = center,
            style = Stroke(width = 8f + 30f * level),
        )
    }
}

private fun DrawScope.drawLasers(nowSec: Float, bands: List<Float>, level: Float) {
    drawRect(Color.Black)
    val beams = 10
    val length = size.maxDimension
    for (beam in 0 until beams) {
        // Ten beams spaced 36 degrees apart spin together at 60 degrees per second.
        val angle = nowSec * 60f + beam * (360f / beams)
        // Band values are reused cyclically when there are fewer bands than beams.
        val band = bands[beam % bands.size]
        // Each beam is drawn straight up from the centre and rotated about the centre; its length
        // of maxDimension reaches past the screen edge.
        rotate(angle, pivot = center) {
            drawLine(
                color = hue(beam * 36f + nowSec * 30f).copy(alpha = 0.5f + 0.5f * band),
                start = center,
                end = Offset(center.x, center.y - length),
                strokeWidth = 10f + 26f * (band + level),
            )
        }
    }
}

private fun DrawScope.drawDiscoFloor(bands: List<Float>, beatCount: Int) {
    val columns = 6
    val rows = 4
    val tileW = size.width / columns
    val tileH = size.height / rows
    // Integer division gives beats 4 and 5 the same seed, so tile colours change only every other
    // beat. The seeded generator yields the same palette on every frame in between.
    val rng = Random(beatCount / 2) // re-roll every other beat
    for (row in 0 until rows) {
        for (col in 0 until columns) {
            // Tiles are numbered row-major and mapped to bands cyclically. The band raises tile
            // opacity above the 0.15 base.
            val band = bands[(row * columns + col) % bands.size]
            val color = hue(rng.nextFloat() * 360f)
            drawRect(
                color.copy(alpha = (0.15f + band).coerceAtMost(1f)),
                topLeft = Offset(col * tileW, row * tileH),
                size = Size(tileW * 0.94f, tileH * 0.94f),
            )
        }
    }
}

private fun DrawScope.drawPlasma(nowSec: Float, level: Float) {
    // Summed sine waves shifting a hue ramp, drawn as horizontal stripes.
    val stripes = 48
    val stripeH = size.height / stripes
    for (s in 0 until stripes) {
        // The sum of two sines ranges from -2 to 2, shifting the hue by up to ±180 degrees on top
        // of a slow drift.
        val wave = sin(s * 0.30f + nowSec * 2.0f) + cos(s * 0.17f - nowSec * 1.3f)
        val color = hue(wave * 90f + nowSec * 40f).copy(alpha = 0.35f + 0.5f * level)
        // The extra pixel overlaps neighbouring stripes to hide gaps from fractional heights.
        drawRect(color, topLeft = Offset(0f, s * stripeH), size = Size(size.width, stripeH + 1f))
    }
}

private fun DrawScope.drawConfetti(nowSec: Float, level: Float) {
    // Each particle is seeded by its index, so its position stays stable
    // while time moves it. 80 particles.
    drawRect(Color.Black)
    val particles = 80
    for (i in 0 until particles) {
        // Seeding by index reproduces the same random draws every frame. The order of the
        // nextFloat calls below must stay fixed, or every particle changes.
        val rng = Random(i)
        val baseX = rng.nextFloat()
        val speed = 0.15f + rng.nextFloat() * 0.35f + 0.3f * level
        // A per-particle offset spreads particles vertically. Modulo 1 wraps each one back to the
        // top after it falls off the bottom.
        val fall = (nowSec * speed + rng.nextFloat()) % 1f
        val x = baseX * size.width
        val y = fall * size.height
        val side = 6f + rng.nextFloat() * 14f
        // Each piece spins about its own top-left corner at 180 degrees per second, with a
        // per-index starting angle.
        rotate(degrees = nowSec * 180f + i * 20f, pivot = Offset(x, y)) {
            drawRect(hue(i * 17f), topLeft = Offset(x, y), size = Size(side, side * 0.5f))
        }
    }
}

private fun DrawScope.drawTunnel(nowSec: Float, level: Float) {
    // Expanding star rings — polar particles flying at the camera.
    drawRect(Color.Black)
    val stars = 120
    for (i in 0 until stars) {
        // As with confetti, the index seed fixes each star's angle and depth offset across frames.
        val rng = Random(i)
        val angle = rng.nextFloat() * 2f * PI.toFloat()
        val speed = 0.25f + 0.5f * level
        // Depth cycles from 0 to 1. Louder audio shortens the cycle from 4 s at silence to about
        // 1.3 s at full level.
        val depth = ((nowSec * speed) + rng.nextFloat()) % 1f
        // Squaring depth makes stars crawl near the centre and accelerate outward. At depth 0.5,
        // the radius is 25% of the full 0.7 × shorter side.
        val radius = depth * depth * size.minDimension * 0.7f
        val position = Offset(center.x + cos(angle) * radius, center.y + sin(angle) * radius)
        // Stars grow and brighten with depth, from 1.5 px and transparent at the centre to 9.5 px
        // and opaque at the rim.
        drawCircle(
            color = hue(i * 13f + nowSec * 20f).copy(alpha = abs(depth)),
            radius = 1.5f + 8f * depth,
            center = position,
        )
    }
}
