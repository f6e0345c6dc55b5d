/*
 * Wraps composable content in MaterialTheme with one fixed light color scheme, built from the
 * workshop palette, and the shared Typography.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each container role is paired with a contrasting on-color: white on the dark, navy, emerald and
 * red roles, and WorkshopText on the white and light backgrounds. Roles not set here keep the
 * Material light defaults.
 */
private val NazmiLightColorScheme = lightColorScheme(
    primary = WorkshopDark,
    onPrimary = Color.White,
    primaryContainer = WorkshopNavy,
    onPrimaryContainer = Color.White,
    secondary = WorkshopEmerald,
    onSecondary = Color.White,
    secondaryContainer = WorkshopEmeraldSoft,
    onSecondaryContainer = WorkshopDark,
    tertiary = WorkshopAccent,
    onTertiary = Color.White,
    background = WorkshopLight,
    onBackground = WorkshopText,
    surface = Color.White,
    onSurface = WorkshopText,
    surfaceVariant = WorkshopLight,
    onSurfaceVariant = WorkshopSubtext,
    error = WorkshopRed,
    onError = Color.White,
    outline = WorkshopBorder
    /* Other default colors */
)

@Composable
fun MyApplicationTheme(
    darkTheme: Boolean = false,
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = NazmiLightColorScheme,
        typography = Typography,
        content = content
    )
}
