package com.nordavik.weather

/**
 * Thrown when weather data is unavailable.
 */
class WeatherDataUnavailableException(message: String) : Exception(message)
