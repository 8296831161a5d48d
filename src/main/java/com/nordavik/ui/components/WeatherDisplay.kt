/*
 * Shows a weather card whose icon is chosen from the weather code and the day flag, with animated
 * icons drawn on a Canvas. WeatherDisplay asks WeatherService.getWeatherType for a WeatherType,
 * then places WeatherIcon next to the truncated temperature and the city name. WeatherIcon picks
 * one icon composable for that type. Animated icons each keep their own infinite transition and
 * feed its value into a rotate, offset or alpha modifier. Combined icons stack full-size layers in
 * a Box, where later children draw on top, and shape drawing is handed to the *Draw functions
 * along with the Canvas DrawScope.
 */
package com.nordavik.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.nordavik.weather.WeatherService

/**
 * WeatherDisplay - Component that shows current weather information with animated Canvas-drawn icons
 */
@Composable
fun WeatherDisplay(
    weatherState: WeatherService.WeatherState?,
    modifier: Modifier = Modifier
) {
    // A null state emits nothing at all, so no card and no padding take up space in the caller's
    // layout.
    if (weatherState == null) return
    
    // This is worked out again on each recomposition from the code and the day flag, so a change
    // in either one swaps the icon.
    val weatherType = WeatherService.getWeatherType(weatherState.weatherCode, weatherState.isDay)
    
    // The padding comes before the clip, so the 8dp margin stays outside the rounded shape. The
    // background is surfaceVariant at 70% alpha, which lets content behind the card show through.
    Surface(
        modifier = modifier
            .padding(8.dp)
            .clip(RoundedCornerShape(16.dp)),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f),
        shadowElevation = 2.dp
    ) {
        // The 32dp icon and the text column sit 8dp apart and are centred vertically against each
        // other.
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weather icon
            WeatherIcon(
                weatherType = weatherType,
                modifier = Modifier.size(32.dp)
            )
            
            // Weather info
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // toInt truncates toward zero rather than rounding, so 21.8 shows as "21°" and
                // -3.7 shows as "-3°".
                Text(
                    text = "${weatherState.temperature.toInt()}°",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                
                // The city line uses the same text colour as the temperature, dimmed to 70% alpha,
                // so the temperature reads first.
                Text(
                    text = weatherState.cityName,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
                )
            }
        }
    }
}

/**
 * Weather icon composable that renders different Canvas icons based on weather type
 */
@Composable
fun WeatherIcon(
    weatherType: WeatherService.WeatherType,
    modifier: Modifier = Modifier
) {
    // Every branch passes the caller's modifier to the icon's root, so the 32dp size from
    // WeatherDisplay fixes the whole icon. Any type that is not listed falls to the empty else
    // branch and draws nothing.
    when (weatherType) {
        WeatherService.WeatherType.SUNNY -> SunIcon(modifier)
        WeatherService.WeatherType.PARTLY_CLOUDY -> PartlyCloudyIcon(modifier)
        WeatherService.WeatherType.CLOUDY_NIGHT -> CloudyNightIcon(modifier)
        WeatherService.WeatherType.CLEAR_NIGHT -> MoonIcon(modifier)
        WeatherService.WeatherType.RAINY -> RainIcon(modifier)
        WeatherService.WeatherType.SNOWY -> SnowIcon(modifier)
        WeatherService.WeatherType.STORMY -> StormIcon(modifier)
        WeatherService.WeatherType.FOGGY -> FogIcon(modifier)
        else -> {}
    }
}

/**
 * Sun icon with rotating animation (20-second rotation)
 */
@Composable
fun SunIcon(modifier: Modifier = Modifier) {
    // The transition is remembered in this composition, so the angle keeps going across
    // recompositions instead of starting again at 0.
    val infiniteTransition = rememberInfiniteTransition()
    // The angle climbs linearly from 0 to 360 degrees over 20000 ms, which is 18 degrees per
    // second. Restart jumps from 360 back to 0, and because both give the same orientation, the
    // jump cannot be seen.
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(20000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "sun_rotation"
    )
    
    // Modifier.rotate turns the drawing about the centre of the layout bounds, so the sun spins in
    // place without shifting its box.
    Canvas(
        modifier = modifier
            .rotate(rotation)
    ) {
        SunIconDraw(this)
    }
}

/**
 * Moon icon for night weather
 */
@Composable
fun MoonIcon(modifier: Modifier = Modifier) {
    // The moon is static and has no transition, unlike the sun.
    Canvas(modifier = modifier) {
        MoonIconDraw(this)
    }
}

/**
 * Cloud icon base component
 */
@Composable
fun CloudIcon(
    modifier: Modifier = Modifier,
    color: Color = Color(0xFF9E9E9E)
) {
    Canvas(modifier = modifier) {
        val center = Offset(size.width / 2, size.height / 2)
        // The radius is a quarter of the shorter side. For a 32dp square it is 8dp, so the left
        // puff has radius 6.4dp centred at (-4, +1.6)dp from the centre, and the right puff has
        // radius 5.6dp at (+4.8, +2.4)dp.
        val radius = size.minDimension / 4
        
        // Draw cloud using overlapping circles
        drawCircle(
            color = color,
            radius = radius * 0.8f,
            center = center + Offset(-radius * 0.5f, radius * 0.2f)
        )
        
        // The largest circle sits exactly at the centre, and its top forms the cloud's peak
        // between the two lower side puffs.
        drawCircle(
            color = color,
            radius = radius,
            center = center
        )
        
        drawCircle(
            color = color,
            radius = radius * 0.7f,
            center = center + Offset(radius * 0.6f, radius * 0.3f)
        )
    }
}

/**
 * Partly cloudy icon combining sun and cloud
 */
@Composable
fun PartlyCloudyIcon(modifier: Modifier = Modifier) {
    // The sun is composed first, so the cloud paints over it. The opposite 4dp offsets pull the
    // two layers 8dp apart diagonally, and offset moves drawing without changing layout size, so
    // parts can extend past the Box bounds. The sun keeps its own rotation here.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Back sun (partially hidden)
        SunIcon(
            modifier = Modifier
                .fillMaxSize()
                .offset((-4).dp, (-4).dp)
                .alpha(0.8f)
        )
        
        // Front cloud
        CloudIcon(
            modifier = Modifier
                .fillMaxSize()
                .offset(4.dp, 4.dp),
            color = Color(0xFFBDBDBD)
        )
    }
}

/**
 * Cloudy night icon combining moon and cloud
 */
@Composable
fun CloudyNightIcon(modifier: Modifier = Modifier) {
    // This uses the same two-layer arrangement as the partly cloudy icon, but the moon is at 60%
    // alpha and the cloud is a darker grey.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Back moon (partially hidden)
        MoonIcon(
            modifier = Modifier
                .fillMaxSize()
                .offset((-4).dp, (-4).dp)
                .alpha(0.6f)
        )
        
        // Front cloud (darker for night)
        CloudIcon(
            modifier = Modifier
                .fillMaxSize()
                .offset(4.dp, 4.dp),
            color = Color(0xFF757575)
        )
    }
}

/**
 * Rain icon with falling drops animation (1-second drop fall)
 */
@Composable
fun RainIcon(modifier: Modifier = Modifier) {
    // Each icon owns its own transition, so two rain icons on screen animate independently.
    val infiniteTransition = rememberInfiniteTransition()
    // The value runs linearly from 0 to 10 each second and is used as a dp offset. At 500 ms the
    // drops sit 5dp lower, and at the restart they snap back to 0.
    val dropFall by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 10f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "rain_fall"
    )
    
    // The cloud is composed before the drop layer, so the drops draw on top of it as they slide
    // down.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Cloud base
        CloudIcon(
            modifier = Modifier.fillMaxSize(),
            color = Color(0xFF616161)
        )
        
        // Falling drops
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .offset(y = dropFall.dp)
        ) {
            RainIconDraw(this)
        }
    }
}

/**
 * Snow icon with falling flakes animation (2-second flake drift)
 */
@Composable
fun SnowIcon(modifier: Modifier = Modifier) {
    val infiniteTransition = rememberInfiniteTransition()
    // This runs the same 0 to 10dp range as rain, but over 2000 ms, so flakes move 5dp per second,
    // half the speed of the drops.
    val flakeDrift by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 10f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "snow_fall"
    )
    
    // The layout matches the rain icon: a light blue-grey cloud underneath and the moving flake
    // layer on top.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Cloud base
        CloudIcon(
            modifier = Modifier.fillMaxSize(),
            color = Color(0xFFB0BEC5)
        )
        
        // Falling snowflakes
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .offset(y = flakeDrift.dp)
        ) {
            SnowIconDraw(this)
        }
    }
}

/**
 * Storm icon with lightning flash animation
 */
@Composable
fun StormIcon(modifier: Modifier = Modifier) {
    val infiniteTransition = rememberInfiniteTransition()
    // The initial and target values play no part in the motion here; the keyframes below set the
    // alpha for the whole 3000 ms cycle.
    val flashAlpha by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                // Alpha stays 0 for the first 2400 ms, rises to 1 at 2450 and is back to 0 at
                // 2500, so the bolt flashes for 100 ms in each 3000 ms cycle.
                durationMillis = 3000
                0.0f at 0 with LinearEasing
                0.0f at 2400 with LinearEasing
                1.0f at 2450 with LinearEasing
                0.0f at 2500 with LinearEasing
            },
            repeatMode = RepeatMode.Restart
        ),
        label = "lightning_flash"
    )
    
    // The cloud layer never changes. Only the bolt layer takes flashAlpha, so for most of each
    // cycle the icon looks like a plain dark cloud.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Dark cloud base
        CloudIcon(
            modifier = Modifier.fillMaxSize(),
            color = Color(0xFF424242)
        )
        
        // Lightning bolt
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .alpha(flashAlpha)
        ) {
            StormIconDraw(this)
        }
    }
}

/**
 * Fog icon
 */
@Composable
fun FogIcon(modifier: Modifier = Modifier) {
    // Fog is drawn static, with no animated modifier applied to its Canvas.
    Canvas(modifier = modifier) {
        FogIconDraw(this)
    }
}
