/*
 * Holds fixed, fully opaque ARGB color constants; the theme's light color scheme maps most of them
 * onto Material color roles.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val WorkshopDark = Color(0xFF0D253F)
val WorkshopNavy = Color(0xFF1E3D59)

val WorkshopAccent = Color(0xFF1769AA)
val WorkshopEmerald = Color(0xFF059669)
val WorkshopEmeraldBright = Color(0xFF34D399)
val WorkshopEmeraldSoft = Color(0xFFECFDF5)

val WorkshopLight = Color(0xFFF4F6F9)
val WorkshopBorder = Color(0xFFE2E8F0)
val WorkshopText = Color(0xFF102A43)
val WorkshopSubtext = Color(0xFF627D98)

/**
 * Amber is not given a role in the light scheme, while Red serves as its error color.
 */
val WorkshopAmber = Color(0xFFD97706)
val WorkshopRed = Color(0xFFDC2626)
