/*
 * Builds the app's Material theme by choosing one of four colour schemes from two flags. It also
 * styles the host window from a SideEffect and passes the scheme and shared Typography to
 * MaterialTheme.
 */
package com.nordavik.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Fixed purple palette used when darkTheme is true and dynamicColor is false.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Color(0xFFBB86FC),
    onPrimary = Color(0xFF3700B3),
    primaryContainer = Color(0xFF6A1B9A),
    onPrimaryContainer = Color.White,
    secondary = Color(0xFFCE93D8),
    onSecondary = Color(0xFF121212),
    secondaryContainer = Color(0xFF7B1FA2),
    onSecondaryContainer = Color.White,
    tertiary = Color(0xFFE1BEE7),
    onTertiary = Color(0xFF121212),
    tertiaryContainer = Color(0xFF4A148C),
    onTertiaryContainer = Color.White,
    background = Color(0xFF121212),
    onBackground = Color(0xFFE8E8E8),
    surface = Color(0xFF1E1E1E),
    onSurface = Color(0xFFE8E8E8),
    surfaceVariant = Color(0xFF2C2C2C),
    onSurfaceVariant = Color(0xFFCACACA),
    error = Color(0xFFCF6679),
    onError = Color.Black,
)

/**
 * Used only when both flags are false; its background and surface colours are dark purples rather
 * than light tones.
 */
private val LightColorScheme = lightColorScheme(
    primary = Color(0xFF9C27B0),
    onPrimary = Color.White,
    primaryContainer = Color(0xFF6A1B9A),
    onPrimaryContainer = Color.White,
    secondary = Color(0xFFE1BEE7),
    onSecondary = Color.Black,
    secondaryContainer = Color(0xFF7B1FA2),
    onSecondaryContainer = Color.White,
    tertiary = Color(0xFFCE93D8),
    onTertiary = Color.Black,
    tertiaryContainer = Color(0xFF4A148C),
    onTertiaryContainer = Color.White,
    background = Color(0xFF7B1FA2),
    onBackground = Color(0xFFF3E5F5),
    surface = Color(0xFF3F2861),
    onSurface = Color(0xFFF3E5F5),
    surfaceVariant = Color(0xFF4A3366),
    onSurfaceVariant = Color(0xFFE1BEE7),
    error = Color(0xFFCF6679),
    onError = Color.Black,
)

@Composable
fun NordaVikTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // dynamicColor is checked first, so it overrides the fixed palettes whatever darkTheme says.
    val colorScheme = when {
        dynamicColor -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }
    val view = LocalView.current
    // Edit mode is true in layout previews, where the window changes below are skipped.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the window is restyled whenever
        // darkTheme changes.
        SideEffect {
            // The cast requires the view's context to be an Activity and throws otherwise.
            val window = (view.context as Activity).window
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.statusBarColor = if (darkTheme) Color(0xFF121212).toArgb() else Color(0xFF6A1B9A).toArgb()
            // Both bar colours are dark, so light status bar icons are kept in either theme.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
