/*
 * Draws the parts of the Discover page from one DiscoverData: a search bar, a greeting with the
 * user's avatar and type, a row of entry shortcuts, one card of profile rows per section, and a
 * footer. Each part is a separate composable, so a host places them itself. Clicks go either to
 * callbacks the host passes in or straight to Router. The entry row also reports each entry's
 * on-screen bounds through onEntryPositioned. The four private colours are shared by every part.
 */
package pdb.app.search.discover

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.router.Router
import pdb.app.repo.profile.ProfileItem
import pdb.app.search.R
import unnamed.DiscoverGuide
import unnamed.EntryGuideTarget
import unnamed.ProfileSource

private val Ink = Color(0xFF1A1A1A)
private val Muted = Color(0xFF6B6B6B)
private val Green = Color(0xFF1F9D6B)
private val Card = Color(0xFFF2F4F3)

@Composable
fun DiscoverSearchBar(data: DiscoverData, onSearchClick: (String?) -> Unit) {
    // The first padding is a margin outside the rounded card. The second is inside it, so the
    // whole card takes the click and not just the text. A click always passes null as the String
    // argument.
    Text(
        data.searchHint,
        Modifier
            .padding(16.dp, 8.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(Card)
            .clickable { onSearchClick(null) }
            .padding(16.dp, 10.dp),
        color = Muted,
    )
}

@Composable
fun DiscoverGreeting(data: DiscoverData, onAvatarClick: () -> Unit) {
    Row(Modifier.padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The green circle is drawn behind the image, so it shows wherever the image draws
        // nothing, including when avatar is null.
        AsyncImage(
            data.avatar, contentDescription = data.userName,
            modifier = Modifier.size(44.dp).clip(CircleShape).background(Green).clickable(onClick = onAvatarClick),
        )
        Column(Modifier.padding(start = 12.dp)) {
            Text(stringResource(R.string.discover_greeting, data.userName), color = Ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // The type line is left out entirely when mbti is null.
            data.mbti?.let { Text(stringResource(R.string.discover_your_type, it), color = Muted) }
        }
    }
}

/** The entries; each reports its bounds, as a guide for it, whenever it is laid out. */
@Composable
fun DiscoverEntries(data: DiscoverData, density: Density, onEntryPositioned: (DiscoverGuide) -> Unit) {
    // The inset is 4 dp in pixels for this density. At density 2.5 it is 10 px, so an entry of 200
    // by 80 px at (40, 300) is reported at (30, 290) with size 220 by 100. The size adds the inset
    // truncated to whole pixels, while the position subtracts it unrounded.
    val inset = with(density) { 4.dp.toPx() }
    Row(Modifier.padding(12.dp, 8.dp).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each entry has weight 1, so all entries share the row's width equally after the 8 dp
        // gaps. An entry without a jumpLink is still clickable but routes nowhere.
        data.entries.forEach { entry ->
            Text(
                entry.title,
                Modifier
                    .weight(1f)
                    .onGloballyPositioned {
                        // onGloballyPositioned comes before the clip, background and padding, so
                        // these coordinates cover the whole weighted card. The guide then widens
                        // it by the inset on every side.
                        val at = it.positionInRoot()
                        onEntryPositioned(
                            DiscoverGuide(
                                at.copy(at.x - inset, at.y - inset),
                                IntSize(it.size.width + 2 * inset.toInt(), it.size.height + 2 * inset.toInt()),
                                EntryGuideTarget(entry),
                                entry.clientType,
                            )
                        )
                    }
                    .clip(RoundedCornerShape(12.dp))
                    .background(Card)
                    .clickable { entry.jumpLink?.let { Router.tryRoute(it) } }
                    .padding(8.dp, 16.dp),
                color = Ink,
                fontSize = 13.sp,
            )
        }
    }
}

/** A section's card of profile rows; a row opens the profile. */
@Composable
fun DiscoverSectionCards(section: DiscoverSection) {
    Column(Modifier.padding(16.dp, 8.dp).fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Card).padding(12.dp)) {
        Text(section.title, color = Ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // rows() wraps the profiles of a top section before each row is drawn. A section with no
        // profiles shows only its title.
        section.rows().forEach { ProfileRow(it) }
    }
}

@Composable
private fun ProfileRow(profile: ProfileItem) {
    // Only a ProfileSource whose viewHolderType is 6 gets the top style: a 48 dp green avatar and
    // a bold title instead of 36 dp grey and normal weight. Any ProfileItem that is not a
    // ProfileSource is a plain row.
    val top = (profile as? ProfileSource)?.viewHolderType == 6
    // The whole row, not just the title, opens the profile through Router with its id and title.
    Row(
        Modifier.fillMaxWidth().clickable { Router.toPersonality(profile.id(), profile.title()) }.padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(if (top) 48.dp else 36.dp).clip(CircleShape).background(if (top) Green else Muted)) {
            AsyncImage(profile.coverUrl(), contentDescription = profile.title())
        }
        Column(Modifier.padding(start = 12.dp).weight(1f)) {
            // A null title is shown as empty text.
            Text(profile.title().orEmpty(), color = Ink, fontWeight = if (top) FontWeight.Bold else FontWeight.Normal)
            // Joins only the non-null values, giving "A · B", just "A" when xwx is null, or an
            // empty line when both are null.
            Text(listOfNotNull(profile.mbti(), profile.xwx()).joinToString(" · "), color = Muted, fontSize = 12.sp)
        }
        Text(stringResource(R.string.discover_votes, profile.voteCount()), color = Muted, fontSize = 12.sp)
    }
}

@Composable
fun DiscoverFooter(data: DiscoverData, onSearchClick: () -> Unit) {
    // The text depends only on hasMore. Either way a click calls onSearchClick, and nothing here
    // loads more.
    Text(
        stringResource(if (data.hasMore) R.string.discover_loading_more else R.string.discover_footer),
        Modifier.fillMaxWidth().clickable(onClick = onSearchClick).padding(16.dp),
        color = Green,
    )
}
