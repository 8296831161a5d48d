package com.nordavik.weather

/**
 * Thrown when a city cannot be found.
 */
class CityNotFoundException(message: String) : Exception(message)
