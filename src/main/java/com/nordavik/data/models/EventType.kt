/*
 * Kinds of GameEvent, one stored per events row.
 */
package com.nordavik.data.models

enum class EventType { 
    FEED, PLAY, CLEAN, SLEEP, WAKE, POOP, SICK, MEDICATE, EVOLVE, DECAY 
}
