/*
 * Six mood states, from ECSTATIC down to SAD, plus SICK and SLEEPY.
 */
package com.nordavik.data.models

enum class Mood { 
    ECSTATIC, HAPPY, NEUTRAL, SAD, SICK, SLEEPY 
}
