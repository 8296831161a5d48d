/*
 * Draws the trailing icon for the city search field, reading the same isSearchingState that the
 * search action toggles. Reading these State values makes the icon recompose whenever any of them
 * changes. It shows a small spinner while a search runs. Otherwise it shows a check whose shape
 * and tint mark whether the typed text names the current city and weather data has loaded.
 */
package com.nordavik.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nordavik.weather.WeatherService

internal class SettingsScreenSearchIcon(
    private val isSearchingState: MutableState<Boolean>,
    private val weatherCityState: State<String>,
    private val cityInputState: MutableState<String>,
    private val weatherInfoState: State<WeatherService.WeatherInfo?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (isSearchingState.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp
            )
        } else {
            // This is an exact comparison without trimming, so an input of "Oslo " does not match
            // a stored "Oslo".
            val cityMatches = weatherCityState.value == cityInputState.value
            val hasWeatherInfo = weatherInfoState.value != null

            // Check with the primary tint appears only when both conditions hold; a matching city
            // with null weather info still gets CheckCircle with the onSurface tint.
            Icon(
                imageVector = if (cityMatches && hasWeatherInfo) Icons.Default.Check else Icons.Default.CheckCircle,
                contentDescription = "Set City",
                tint = if (cityMatches && hasWeatherInfo) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
            )
        }
    }
}
