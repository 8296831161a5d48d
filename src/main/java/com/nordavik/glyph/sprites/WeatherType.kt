/*
 * Lists nine weather conditions, with separate night variants for cloudy and clear skies.
 */
package com.nordavik.glyph.sprites

/**
 * Types of weather conditions
 */
enum class WeatherType {
    SUNNY,
    PARTLY_CLOUDY,
    CLOUDY,
    CLOUDY_NIGHT,
    CLEAR_NIGHT,
    FOGGY,
    RAINY,
    SNOWY,
    STORMY
}
