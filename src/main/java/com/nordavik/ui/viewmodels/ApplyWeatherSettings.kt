/*
 * Applies the weather setting: when enabled with a non-blank city it fetches that city's weather,
 * otherwise it clears it.
 */
package com.nordavik.ui.viewmodels

import android.util.Log

suspend fun MainViewModel.applyWeatherSettings(
    enabled: Boolean,
    city: String
) {
        if (enabled && city.isNotBlank()) {
            try {
                weatherService.fetchWeather(city)
            } catch (e: Exception) {
                // A failed fetch is only logged, so the settings change still completes.
                Log.e("MainViewModel", "Failed to fetch weather on settings change: ${e.message}")
            }
        } else {
            weatherService.clearWeather()
        }
}
