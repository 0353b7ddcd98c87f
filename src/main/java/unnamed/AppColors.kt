/*
 * Defines the theme colours as a class with a light and a dark set, provided to Compose through a
 * composition local. Several accessors are aliases: secondaryText is contentSecondary,
 * foreground() is primaryText, and onForeground() and background() both return the background
 * colour. The premium gradient colours are fixed in the class, so they are the same in both sets.
 */
package unnamed

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** The theme's colour set, read through [LocalAppColors]. */
class AppColors(
    val primaryText: Color,
    val contentSecondary: Color,
    val contentTertiary: Color,
    val accent: Color,
    private val backgroundColor: Color,
    private val overlayColor: Color,
) {
    val secondaryText: Color get() = contentSecondary

    fun foreground(): Color = primaryText
    fun onForeground(): Color = backgroundColor
    fun background(): Color = backgroundColor
    fun overlay(): Color = overlayColor
    fun premiumGradientStart(): Color = Color(0xFFFFE29A)
    fun premiumGradientCenter(): Color = Color(0xFFFFC24B)
    fun premiumGradientEnd(): Color = Color(0xFFE0913A)
}

/**
 * The light set, which is also the default when no provider supplies colours.
 */
val LightAppColors = AppColors(
    primaryText = Color(0xFF1A1A1A),
    contentSecondary = Color(0xFF666666),
    contentTertiary = Color(0xFF999999),
    accent = Color(0xFF2BB673),
    backgroundColor = Color(0xFFFFFFFF),
    overlayColor = Color(0x99000000),
)

val DarkAppColors = AppColors(
    primaryText = Color(0xFFFFFFFF),
    contentSecondary = Color(0xFFB3B3B3),
    contentTertiary = Color(0xFF808080),
    accent = Color(0xFF3FD68C),
    backgroundColor = Color(0xFF141416),
    overlayColor = Color(0xB3000000),
)

/**
 * A static local: changing the provided value recomposes the whole content under the provider
 * rather than only the readers. Content outside any provider gets the light set.
 */
val LocalAppColors = staticCompositionLocalOf { LightAppColors }

/** Fixed colours of the offer texts. */
object LunaUI {
    val offerTextColor = Color(0xFFFF6A3D)
    val offerBackgroundColor = Color(0x1FFF6A3D)
}

/** Fixed colours of the paywall's plan cards. */
object PlanColors {
    fun accentStart(): Color = Color(0xFFFFC24B)
    fun accentEnd(): Color = Color(0xFFFF7A45)
    fun dailyPriceColor(): Color = Color(0xFFFFC24B)
    fun discountBadgeColor(): Color = Color(0xFFFF5A5F)
}
