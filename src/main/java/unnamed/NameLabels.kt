/*
 * Draws a one-line user name with a row of extras after it: role badges, a gender image, label
 * pills, a subtitle and muted icons. The name and the row share remembered width state. The row's
 * onSizeChanged sets the widest the name may be, and the name's onTextLayout records how wide it
 * really is. Both callbacks then set the row's horizontal offset to the smaller of those two
 * widths. UsernameStyle supplies the name's default style, and renderUsernameNameBadge passes its
 * list through as label pills with every other extra turned off.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

import pdb.app.base.R
import pdb.app.repo.analysis.UserRoleBadge

/**
 * A non-null annotatedName is shown in place of name; otherwise both branches are identical. A
 * null list or string simply omits that part of the row.
 */
@Composable
fun UsernameNameBadge(
    modifier : Modifier = Modifier,
    id : String,
    name : String,
    annotatedName : AnnotatedString? = null,
    gender : String?,
    subtitle : String?,
    labels : List<BadgeLabel>?,
    mutedIcons : List<Int>?,
    badges : List<UserRoleBadge>? = null,
    subtitleStyle : (@Composable () -> TextStyle)? = null,
    showBackground : Boolean = false,
    backgroundAlpha : Float = 0.1f,
    textStyle : TextStyle? = null,
) {
    // Holds 108.dp until the badge row is first measured. All three widths are keyed on id, so a
    // different user starts from fresh values instead of the previous user's measurements.
    var maxWidth by remember(id) { mutableStateOf(108.dp) };
    // Stays at 0.dp until the first text layout, so before that the row sits 4.dp from the left
    // edge.
    var nameWidth by remember(id) { mutableStateOf(0.dp) };
    // Always ends up as min(nameWidth, maxWidth). Example: box 300dp and row 60dp give maxWidth
    // 236dp. A 120dp name gives offset 120dp, so the row starts at 124dp. A 300dp name is cut to
    // 236dp, so the row starts at 240dp and ends exactly at 300dp.
    var badgeOffset by remember(id) { mutableStateOf(0.dp) };
    val density = LocalDensity.current;
    // True when any badge has type "proUser"; a null list gives false. Recomputed only when the
    // badges list changes.
    val isPro = remember(badges) { badges?.any { it.type == "proUser" } ?: false };

    // Supplies the box's own maxWidth, read in the row's size callback. Name and row are both
    // placed at the box's start, and only the row's offset separates them.
    BoxWithConstraints(modifier = modifier) {
        if (annotatedName != null) {
            // An explicit textStyle wins. Otherwise the default colour depends on showBackground
            // and isPro.
            val finalTextStyle = textStyle ?: UsernameStyle(showBackground, isPro);

            val nameModifier = if (showBackground) {
                // The grey is made translucent by backgroundAlpha, which defaults to 0.1.
                val color = colorResource(R.color.gray_01).copy(alpha = backgroundAlpha);
                val radius = with(LocalDensity.current) { 4.dp.toPx() };
                // requiredSizeIn caps the text at maxWidth, which is what makes the ellipsis
                // appear once the badge row claims space.
                Modifier
                    .requiredSizeIn(maxWidth = maxWidth)
                    .drawWithContent {
                        // The rounded rectangle is drawn after the content, so it covers the
                        // Text's whole laid-out area. With the default style the text itself is
                        // transparent, leaving only this shape visible.
                        drawContent()
                        drawIntoCanvas {
                            drawRoundRect(
                                color = color,
                                cornerRadius = CornerRadius(radius, radius)
                            )
                        }
                    }
            } else {
                Modifier.requiredSizeIn(maxWidth = maxWidth)
            };

            // Measured pixel width is converted with the density captured above, so nameWidth is
            // in the same dp units as maxWidth.
            Text(annotatedName,
                modifier = nameModifier,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                onTextLayout = { textLayoutResult ->
                    nameWidth = with(density) { textLayoutResult.size.width.toDp() };
                    badgeOffset = if (nameWidth > maxWidth) {
                        maxWidth;
                    } else {
                        nameWidth;
                    };
                },
                style = finalTextStyle
            );
        } else {
            // Same style, background and measuring logic as the annotated branch, applied to the
            // plain name.
            val finalTextStyle = textStyle ?: UsernameStyle(showBackground, isPro);

            val nameModifier = if (showBackground) {
                val color = colorResource(R.color.gray_01).copy(alpha = backgroundAlpha);
                val radius = with(LocalDensity.current) { 4.dp.toPx() };
                Modifier
                    .requiredSizeIn(maxWidth = maxWidth)
                    .drawWithContent {
                        drawContent()
                        drawIntoCanvas {
                            drawRoundRect(
                                color = color,
                                cornerRadius = CornerRadius(radius, radius)
                            )
                        }
                    }
            } else {
                Modifier.requiredSizeIn(maxWidth = maxWidth)
            };

            Text(name,
                modifier = nameModifier,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                onTextLayout = { textLayoutResult ->
                    nameWidth = with(density) { textLayoutResult.size.width.toDp() };
                    badgeOffset = if (nameWidth > maxWidth) {
                        maxWidth;
                    } else {
                        nameWidth;
                    };
                },
                style = finalTextStyle
            );
        }

         // The row is laid out from the box's start and shifted right by badgeOffset, not placed
         // by a parent Row together with the name.
         Row(
            Modifier
                .onSizeChanged {
                    // The name may use whatever width the badge row leaves free
                    maxWidth = this@BoxWithConstraints.maxWidth - 4.dp - with(density) { it.width.toDp() };
                    // Recomputed here as well because maxWidth just changed. Either callback may
                    // fire last, and each keeps the offset consistent on its own.
                    badgeOffset = if (nameWidth > maxWidth) {
                        maxWidth;
                    } else {
                        nameWidth;
                    };
                }
                .offset(x = badgeOffset + 4.dp)
                .align(Alignment.CenterStart),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Badges appear in list order as 16dp images, each showing a placeholder colour while
            // its image loads.
            if (badges != null) {
                for (badge in badges) {
                    AsyncImage(
                        model = badge.imgModel,
                        contentDescription = "premium badge",
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.CenterVertically),
                        contentScale = ContentScale.Fit,
                        placeholder = ColorPainter(color = colorResource(id = R.color.common_placeholder_color)),
                    )
                }
            }
            // The gender string is passed straight to the image loader as its model.
            if (gender != null) {
                AsyncImage(
                    model = gender,
                    contentDescription = "gender",
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.CenterVertically),
                    contentScale = ContentScale.Fit,
                    placeholder = ColorPainter(color = colorResource(id = R.color.common_placeholder_color))
                )
            }
            // CircleShape on a wider-than-tall label gives fully rounded ends. Because padding
            // comes after background, the 4.dp side padding lies inside the coloured area.
            if (labels != null) {
                for (badgeLabel in labels) {
                    Text(badgeLabel.label,
                        modifier = Modifier
                            .background(
                                color = badgeLabel.backgroundColor,
                                shape = CircleShape
                            )
                            .padding(horizontal = 4.dp)
                            .align(Alignment.CenterVertically),
                        maxLines = 1,
                        style = TextStyle(
                            color = badgeLabel.textColor,
                            fontSize = 10.sp,
                            fontWeight = FontWeight(600),
                            letterSpacing = 0.3.sp,
                            lineHeight = 14.sp
                        )
                    );
                }
            }
            // A supplied subtitleStyle lambda is invoked during composition; without one, a 14sp
            // grey regular style is used.
            if (subtitle != null) {
                Text(subtitle,
                    modifier = Modifier.align(Alignment.CenterVertically),
                    style = subtitleStyle?.invoke() ?: TextStyle(
                        color = colorResource(id = R.color.gray_04),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.42.sp,
                        lineHeight = 19.6.sp
                    )
                );
            }
            // Each entry is a drawable resource id, drawn at 12dp and tinted grey.
            if (mutedIcons != null) {
                for (iconRes in mutedIcons) {
                    Icon(painter = painterResource(id = iconRes),
                        "muted",
                        modifier = Modifier
                            .size(12.dp)
                            .align(Alignment.CenterVertically),
                        tint = colorResource(R.color.gray_04)
                    );
                }
            }
        }
    }
}

/**
 * showBackground takes precedence over isPro. Example: showBackground true and isPro true still
 * gives Transparent, so the name is hidden under its background shape.
 */
@Composable
fun UsernameStyle(showBackground: Boolean, isPro: Boolean): TextStyle {
    val color = if (showBackground) {
        Color.Transparent
    } else if (isPro) {
        colorResource(R.color.premium_main)
    } else {
        colorResource(R.color.gray_02)
    };

    // Size, weight and spacing stay fixed; only the colour varies between the three cases.
    return TextStyle(
        color = color,
        fontSize = 16.sp,
        fontWeight = FontWeight(600),
        letterSpacing = 0.48.sp,
        lineHeight = 22.4.sp
    );
}

/** The name row as the chat calls it: [badges] are its label pills. */
@Composable
fun renderUsernameNameBadge(modifier: Modifier = Modifier, id: String, name: String, badges: List<BadgeLabel>?, style: TextStyle? = null) =
    UsernameNameBadge(modifier, id, name, gender = null, subtitle = null, labels = badges, mutedIcons = null, textStyle = style)
