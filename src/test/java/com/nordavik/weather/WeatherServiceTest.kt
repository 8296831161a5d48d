/*
 * Tests WeatherService against a local WeatherServer on a free port with a fixed clock. @Before
 * points both URL properties at its base URL, and @After stops it and clears them. The tests check
 * three things: bad city names are refused before any request, an unknown city throws and clears
 * the state, and disabling weather clears the state and skips later fetches. The server's request
 * counter shows how many HTTP calls each case made.
 */
package com.nordavik.weather

import com.nordavik.stubs.weather.WeatherServer
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeatherServiceTest {

    private val now = Instant.parse("2024-01-15T21:30:00Z")
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own server and
     * a request count that starts at 0.
     */
    private val server = WeatherServer.start(0, Clock.fixed(now, ZoneOffset.UTC))
    private val service = WeatherService()

    @Before
    fun pointTheServiceAtTheStandIn() {
        System.setProperty("nordavik.weather.geocoding.url", server.baseUrl())
        System.setProperty("nordavik.weather.forecast.url", server.baseUrl())
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("nordavik.weather.geocoding.url")
        System.clearProperty("nordavik.weather.forecast.url")
    }

    /**
     * Padded with outer spaces and a run of inner spaces. Each test that uses it needs the fetch
     * to succeed and fill the state.
     */
    private fun fetchNewYork() = runBlocking { service.fetchWeather("  New   York ") }

    private fun assertCleared() {
        assertNull(service.weatherState.value)
        assertNull(service.weatherInfo.value)
    }

    @Test
    fun anUnknownCityThrowsAndClearsTheWeather() {
        // Fills the state first, so the clearing after the failure can be observed.
        fetchNewYork()
        val error = assertThrows(WeatherNetworkException::class.java) {
            runBlocking { service.fetchWeather("Atlantis") }
        }
        // The server answers an unknown name with "{}" and no "results". The test expects this
        // exception and message for that answer.
        assertEquals("Geocoding request timed out", error.message)
        assertCleared()
    }

    @Test
    fun badNamesAreRefusedBeforeAnyRequest() {
        // Cases: blanks only are empty, " a " is one character after trimming and too short, 101
        // characters is too long, and a digit is an invalid character.
        mapOf(
            "   " to "City name cannot be empty",
            " a " to "City name too short",
            "a".repeat(101) to "City name too long",
            "Oslo 1" to "Invalid characters in city name"
        ).forEach { (name, message) ->
            val error = assertThrows(IllegalArgumentException::class.java) {
                runBlocking { service.fetchWeather(name) }
            }
            assertEquals(message, error.message)
        }
        // None of the four names reached the server.
        assertEquals(0, server.requests())
    }

    @Test
    fun disabledWeatherClearsAndSkipsTheFetch() {
        fetchNewYork()
        service.setEnabled(false)
        assertCleared()
        fetchNewYork()
        assertCleared()
        // The two requests are the first fetch's search and forecast. The fetch after
        // setEnabled(false) sends none.
        assertEquals(2, server.requests())
    }
}
