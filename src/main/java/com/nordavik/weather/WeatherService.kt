/*
 * Resolves a city name to coordinates, fetches that place's current temperature, weather code and
 * day/night flag over HTTP, and publishes the result through two state flows. fetchWeather
 * validates the name, then on the IO dispatcher calls geocodeCity and fetchWeatherData in that
 * order, each under a 5-second timeout, and sets both flows together. Any failure clears both
 * flows and rethrows. An enabled flag gates fetching, and setEnabled(false) and clearWeather also
 * clear both flows. Companion functions turn a numeric weather code into a category, a description
 * and an emoji.
 */
package com.nordavik.weather

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

@Singleton
class WeatherService @Inject constructor() {
    private val TAG = "WeatherService"

    /**
     * Display form built from WeatherState, with the temperature truncated toward zero by toInt,
     * so -3.7 becomes -3 and 21.9 becomes 21.
     */
    data class WeatherInfo(
        val temperature: Int,
        val description: String,
        val emoji: String
    )

    /**
     * Raw values parsed from the forecast response; isDay is true only when is_day equals 1.
     */
    data class WeatherState(
        val temperature: Double,
        val weatherCode: Int,
        val cityName: String,
        val isDay: Boolean
    )

    /**
     * Both flows start null and are set or cleared together in fetchWeather, setEnabled and
     * clearWeather, so collectors see null whenever no successful fetch is current.
     */
    private val _weatherState = MutableStateFlow<WeatherState?>(null)
    val weatherState: StateFlow<WeatherState?> = _weatherState.asStateFlow()

    private val _weatherInfo = MutableStateFlow<WeatherInfo?>(null)
    val weatherInfo: StateFlow<WeatherInfo?> = _weatherInfo.asStateFlow()

    /**
     * While false, fetchWeather returns before validation and leaves the flows untouched.
     */
    private var isEnabled = true

    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
        if (!enabled) {
            _weatherState.value = null
            _weatherInfo.value = null
        }
    }

    /**
     * Returns without fetching when disabled. Throws IllegalArgumentException for a bad name
     * before any network work, and WeatherNetworkException when either lookup produces null.
     */
    suspend fun fetchWeather(cityName: String) {
        if (!isEnabled) {
            Log.d(TAG, "Weather is disabled, skipping fetch")
            return
        }

        // Collapses runs of whitespace, so "  New   York " becomes "New York" (8 chars), and the
        // length checks count the normalized name.
        val sanitizedCity = cityName.trim().replace(Regex("\\s+"), " ")
        if (sanitizedCity.isEmpty()) {
            throw IllegalArgumentException("City name cannot be empty")
        }
        if (sanitizedCity.length < 2) {
            throw IllegalArgumentException("City name too short")
        }
        if (sanitizedCity.length > 100) {
            throw IllegalArgumentException("City name too long")
        }
        // Allows only letters in any script, whitespace, hyphen, apostrophe, comma and period, so
        // "St. John's" passes and "Area 51" fails on its digits.
        val hasInvalidChars = !sanitizedCity.matches(Regex("^[\\p{L}\\s\\-',\\.]{2,100}$"))
        if (hasInvalidChars) {
            throw IllegalArgumentException("Invalid characters in city name")
        }

        withContext(Dispatchers.IO) {
            try {
                // A null here comes either from the 5-second timeout or from geocodeCity's own
                // null returns, and both end in the same exception.
                val coordinates = withTimeoutOrNull(5000) { geocodeCity(sanitizedCity) }
                    ?: throw WeatherNetworkException("Geocoding request timed out")

                val weather = withTimeoutOrNull(5000) {
                    fetchWeatherData(coordinates.first, coordinates.second, sanitizedCity)
                } ?: throw WeatherNetworkException("Weather request timed out")

                // Set only after both requests succeed, so the flows never mix an earlier city's
                // values with new ones.
                _weatherState.value = weather
                _weatherInfo.value = WeatherInfo(
                    temperature = weather.temperature.toInt(),
                    description = getWeatherDescription(weather.weatherCode),
                    emoji = getWeatherEmoji(weather.weatherCode)
                )
                Log.d(TAG, "Successfully fetched weather for $sanitizedCity")
            } catch (e: Exception) {
                // Clears both flows so a failed fetch leaves no earlier result visible, then
                // rethrows so the caller still receives the error.
                Log.e(TAG, "Error fetching weather: ${e.message}")
                _weatherState.value = null
                _weatherInfo.value = null
                throw e
            }
        }
    }

    fun clearWeather() {
        _weatherState.value = null
        _weatherInfo.value = null
    }

    /**
     * Returns the latitude and longitude of the single requested match (count=1). Returns null on
     * a non-200 status, on missing or empty results, or on any exception, which is logged rather
     * than thrown.
     */
    private fun geocodeCity(cityName: String): Pair<Double, Double>? {
        try {
            // Encoding keeps spaces, apostrophes and non-ASCII letters from breaking the query
            // string.
            val encodedCity = URLEncoder.encode(cityName, "UTF-8")
            // A system property can override the base address; otherwise the built-in default host
            // is used.
            val url = URL("${System.getProperty("nordavik.weather.geocoding.url", "https://geocoding-api.open-meteo.com")}/v1/search?name=$encodedCity&count=1&language=en&format=json")

            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 5000
            connection.readTimeout = 5000

            if (connection.responseCode == 200) {
                val response = connection.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(response)

                if (json.has("results")) {
                    val results = json.getJSONArray("results")
                    if (results.length() > 0) {
                        val firstResult = results.getJSONObject(0)
                        val lat = firstResult.getDouble("latitude")
                        val lon = firstResult.getDouble("longitude")
                        return Pair(lat, lon)
                    }
                }
            }
            connection.disconnect()
        } catch (e: Exception) {
            Log.e(TAG, "Geocoding error: ${e.message}")
        }
        return null
    }

    private fun fetchWeatherData(latitude: Double, longitude: Double, cityName: String): WeatherState? {
        try {
            // Asks only for the current temperature, weather code and is_day; timezone=auto lets
            // the service choose the local zone for the coordinates.
            val url = URL("${System.getProperty("nordavik.weather.forecast.url", "https://api.open-meteo.com")}/v1/forecast?latitude=$latitude&longitude=$longitude&current=temperature_2m,weather_code,is_day&timezone=auto")

            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 5000
            connection.readTimeout = 5000

            if (connection.responseCode == 200) {
                val response = connection.inputStream.bufferedReader().use { it.readText() }
                val json = JSONObject(response)

                if (json.has("current")) {
                    val current = json.getJSONObject("current")
                    // getDouble and getInt throw JSONException when a field is missing, and the
                    // catch below turns that into a null return.
                    return WeatherState(
                        temperature = current.getDouble("temperature_2m"),
                        weatherCode = current.getInt("weather_code"),
                        cityName = cityName,
                        isDay = current.getInt("is_day") == 1
                    )
                }
            }
            connection.disconnect()
        } catch (e: Exception) {
            Log.e(TAG, "Weather fetch error: ${e.message}")
        }
        return null
    }

    /**
     * Categories produced by getWeatherType; only clear and partly cloudy skies have separate
     * night variants.
     */
    enum class WeatherType {
        SUNNY, PARTLY_CLOUDY, CLOUDY_NIGHT, CLEAR_NIGHT,
        RAINY, SNOWY, STORMY, FOGGY
    }

    companion object {
        /**
         * Branches are checked top to bottom. Unlisted codes fall back to the partly cloudy pair,
         * so code 2 at night gives CLOUDY_NIGHT, while code 99 gives STORMY whatever isDay is.
         */
        fun getWeatherType(code: Int, isDay: Boolean): WeatherType = when {
            code == 0 -> if (isDay) WeatherType.SUNNY else WeatherType.CLEAR_NIGHT
            code in 1..3 -> if (isDay) WeatherType.PARTLY_CLOUDY else WeatherType.CLOUDY_NIGHT
            code in listOf(45, 48) -> WeatherType.FOGGY
            code in listOf(51, 53, 55, 56, 57) -> WeatherType.RAINY
            code in listOf(61, 63, 65, 66, 67) -> WeatherType.RAINY
            code in listOf(80, 81, 82) -> WeatherType.RAINY
            code in listOf(71, 73, 75, 77) -> WeatherType.SNOWY
            code in listOf(85, 86) -> WeatherType.SNOWY
            code in listOf(95, 96, 99) -> WeatherType.STORMY
            else -> if (isDay) WeatherType.PARTLY_CLOUDY else WeatherType.CLOUDY_NIGHT
        }

        /**
         * Any code not listed returns "Unknown", and fetchWeather puts that text into WeatherInfo.
         */
        fun getWeatherDescription(code: Int): String = when (code) {
            0 -> "Clear"
            1, 2, 3 -> "Partly Cloudy"
            45, 48 -> "Foggy"
            51, 53, 55 -> "Drizzle"
            56, 57 -> "Freezing Drizzle"
            61, 63, 65 -> "Rain"
            66, 67 -> "Freezing Rain"
            71, 73, 75 -> "Snow"
            77 -> "Snow Grains"
            80, 81, 82 -> "Showers"
            85, 86 -> "Snow Showers"
            95 -> "Thunderstorm"
            96, 99 -> "Thunderstorm with Hail"
            else -> "Unknown"
        }

        /**
         * Groups differ from getWeatherDescription: freezing drizzle, freezing rain and snow
         * showers share one emoji, and unlisted codes get the final fallback.
         */
        fun getWeatherEmoji(code: Int): String = when {
            code == 0 -> "\u2600\uFE0F"
            code in 1..3 -> "\u26C5"
            code in listOf(51, 53, 55) -> "\uD83C\uDF26\uFE0F"
            code in listOf(61, 63, 65, 80, 81, 82) -> "\uD83C\uDF27\uFE0F"
            code in listOf(56, 57, 66, 67, 85, 86) -> "\uD83C\uDF28\uFE0F"
            code in listOf(71, 73, 75, 77) -> "\u2744\uFE0F"
            code in listOf(95, 96, 99) -> "\u26C8\uFE0F"
            code in listOf(45, 48) -> "\uD83C\uDF2B\uFE0F"
            else -> "\u2601\uFE0F"
        }
    }
}
