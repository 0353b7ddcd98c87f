package unnamed

import androidx.compose.ui.graphics.Color

/** A small text pill after a user's name (MBTI, role). */
data class BadgeLabel(val label: String, val textColor: Color, val backgroundColor: Color = Color.Transparent)
