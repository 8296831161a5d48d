/*
 * Lists map tile kinds, each with whether it can be crossed and a brightness level.
 */
package com.nordavik.data.models

enum class TileType(val passable: Boolean, val brightness: Int) {
    EMPTY(true, 60),
    GRASS(true, 80),
    ROCK(false, 180),
    WATER(false, 100),
    BUSH(true, 120),
    TREE(false, 160),
    SAND(true, 90),
    PATH(true, 70);

    companion object {
        /**
         * Any ordinal outside 0..7 (for example 8 or -1) falls back to GRASS.
         */
        fun fromOrdinal(ordinal: Int): TileType = values().getOrNull(ordinal) ?: GRASS
    }
}
