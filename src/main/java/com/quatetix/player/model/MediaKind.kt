/*
 * Lists two media kinds: audio and video.
 */
package com.quatetix.player.model

enum class MediaKind { AUDIO, VIDEO }
