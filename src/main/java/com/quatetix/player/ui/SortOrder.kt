package com.quatetix.player.ui

/** The song list's orders, each with the label its menu shows. */
enum class SortOrder(val label: String) {
    TITLE("Title"),
    ARTIST("Artist"),
    ALBUM("Album"),
    DURATION("Duration"),
    DATE_ADDED("Date added"),
}
