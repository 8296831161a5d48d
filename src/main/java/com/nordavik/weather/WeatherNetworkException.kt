package com.nordavik.weather

/**
 * Thrown when weather data cannot be fetched over the network.
 */
class WeatherNetworkException(message: String, cause: Throwable? = null) : Exception(message, cause)
