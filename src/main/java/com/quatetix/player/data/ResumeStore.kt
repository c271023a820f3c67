package com.quatetix.player.data

import android.content.Context

class ResumeStore(private val context: Context) {
    suspend fun save(state: ResumeState): Unit = TODO()
    suspend fun load(): ResumeState? = TODO()
}
