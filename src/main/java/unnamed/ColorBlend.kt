package unnamed

import androidx.compose.ui.graphics.Color

object ColorBlend {
    /**
     * 将两种颜色按照透明度混合
     * @param background 下方的背景颜色 (e.g. Color.White)
     * @param overlay 上方的覆盖色 (e.g. Color.Black.copy(alpha = 0.5f))
     * @return 混合后的新颜色
     */
    fun blendColors(
        background: Color,
        overlay: Color
    ): Color {
        // 获取上方颜色的 Alpha 值 (0.0 ~ 1.0)
        val alpha = overlay.alpha

        // 计算背景色的剩余权重：背景色自身的 Alpha 乘以未被覆盖的部分
        val invAlpha = background.alpha * (1 - alpha)

        // 分量混合公式：覆盖色分量 + 背景色分量 * 剩余权重
        // 注意：Color 内部存储的 red/green/blue 已经是 0.0 ~ 1.0 之间的值
        val red = (overlay.red * alpha) + (background.red * invAlpha)
        val green = (overlay.green * alpha) + (background.green * invAlpha)
        val blue = (overlay.blue * alpha) + (background.blue * invAlpha)

        // 计算混合后的总 Alpha
        val finalAlpha = alpha + invAlpha

        // The sums above are weighted by alpha, so they are divided by the total alpha. Example: white
        // under black at alpha 0.5 gives red, green and blue 0.5, and alpha 0.5 + 1 × 0.5 = 1.
        if (finalAlpha <= 0f) return Color.Transparent
        return Color(
            (red / finalAlpha).coerceIn(0f, 1f), (green / finalAlpha).coerceIn(0f, 1f), (blue / finalAlpha).coerceIn(0f, 1f),
            finalAlpha.coerceIn(0f, 1f)
        )
    }
}
