package com.quatetix.player.ui.screens

/** The light shows that PartyLightsScreen draws, in its picker's order. */
enum class PartyEffect(val label: String) {
    Strobe("Strobe"),
    ColorPulse("Color pulse"),
    Spectrum("Spectrum"),
    Waveform("Waveform"),
    Rings("Rings"),
    Lasers("Lasers"),
    DiscoFloor("Disco floor"),
    Plasma("Plasma"),
    Confetti("Confetti"),
    Tunnel("Tunnel"),
}
