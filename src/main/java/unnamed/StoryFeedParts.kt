package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import pdb.app.common.UserContext
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.user.User
import pdb.app.repo.user.UserItem
import pdb.app.wording.R

/** One user's stories as the profile's story card shows them, with the user's music and how they met the viewer. */
class StoryTrack(
    val id: String,
    val stories: List<StoryItem>,
    val user: UserItem,
    val irlTrack: IRLTrack?,
    /** "visited" or "liked" when the user visited or liked the viewer. */
    val expType: String?,
)

/** The user part of the story card. */
data class StoryUserItem(
    val item: UserItem,
    val nearbyWording: String?,
    val ratioLayout: Boolean,
    val recommendReason: String?,
    val relationText: String?,
)

/** Where the user is, for a user of the server's user lists. */
fun UserItem.nearbyWording(): String? = (this as? User)?.region

/** The IRL part of a user's card: the user, the viewer's name and type, and the user's music. */
class IrlUserInfoState(val user: User, val viewerName: String?, val viewerMbti: String?, private val irlInfo: IrlInfo?) {
    fun irlInfo(): IrlInfo? = irlInfo
}

class IrlInfo(private val track: IRLTrack) {
    fun track(): IRLTrack = track
}

/** The entry a profile edit is opened from. */
enum class ProfileEntry { EDIT_PROFILE }

/** The story progress display: the story count and how far the stories have played, in stories. */
interface IndicatorCallback {
    fun setItemCount(itemCount: Int)
    fun setProgress(value: Float)
}

/**
 * The stories' timer: while [canAdvance] and not paused (a long press pauses and resumes), each story
 * plays [PAGE_MS]; then the next is selected, and after the last the first again. Progress goes to
 * the [IndicatorCallback] as stories played (1.5 = the second story half played).
 */
class PagerController(private val indicator: IndicatorCallback, private val canAdvance: () -> Boolean) {
    private val handler = Handler(Looper.getMainLooper())
    private var onPageSelected: ((Any?, Int) -> Unit)? = null
    private var tag: Any? = null
    private var itemCount = 0
    private var page = 0
    private var elapsed = 0L
    private var paused = false

    private val tick = object : Runnable {
        override fun run() {
            if (!paused && canAdvance()) {
                elapsed += TICK_MS
                if (elapsed >= PAGE_MS) selectPage((page + 1) % itemCount.coerceAtLeast(1), tag)
                indicator.setProgress(page + elapsed.toFloat() / PAGE_MS)
            }
            handler.postDelayed(this, TICK_MS)
        }
    }

    fun setOnPageSelected(listener: (Any?, Int) -> Unit) {
        onPageSelected = listener
    }

    /** Plays [itemCount] stories of [tag] from the first. */
    fun start(itemCount: Int, tag: Any?) {
        this.itemCount = itemCount
        paused = false
        selectPage(0, tag)
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, TICK_MS)
    }

    fun stop() = handler.removeCallbacks(tick)

    fun selectPage(index: Int, tag: Any?) {
        this.tag = tag
        page = index
        elapsed = 0
        onPageSelected?.invoke(tag, index)
    }

    fun onLongPress() {
        paused = !paused
    }

    companion object {
        const val PAGE_MS = 5000L
        private const val TICK_MS = 100L
    }
}

object StoryFeedConfig {
    fun isEnabled(): Boolean = RemoteConfig.getString("storyFeedEnabled") != "false"
}

/** Whether the signed-in user's story card asks to complete the profile: while the profile is not complete. */
class StoryFeedViewModel {
    private val state = MutableStateFlow(false)
    val showCompletedProfile: Flow<Boolean> = state

    fun load() {
        CoroutineScope(Dispatchers.Main).launch {
            val result = callApi(UserApi::class.java) { it.editProfileProgress(UserContext.currentUid()) }
            if (!result.error.handleError(false)) state.value = result.data.progress < 100
        }
    }
}

data class AlertButton(val id: String, val text: AnnotatedString, val background: Color, val content: Color)

data class ItemBounds(val size: IntSize, val offset: Offset)

/** A blurred story under an alert with its buttons; [onPlaced] gets each button's size and place. */
@Composable
fun StoryBlurAlert(
    image: Any,
    title: String,
    subtitle: String,
    buttons: List<AlertButton>,
    onClick: (AlertButton) -> Unit,
    onPlaced: (String, IntSize, Offset) -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        AsyncImage(model = image, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize().blur(24.dp))
        Column(
            modifier = Modifier.fillMaxSize().background(Color(0x66000000)).padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
            buttons.forEach { button ->
                Button(
                    onClick = { onClick(button) },
                    colors = ButtonDefaults.buttonColors(containerColor = button.background, contentColor = button.content),
                    modifier = Modifier.onGloballyPositioned { onPlaced(button.id, it.size, it.positionInRoot()) },
                ) { Text(button.text) }
            }
        }
    }
}

/** The image of a story, as the image loader takes it. */
object StoryImages {
    fun imageModel(story: StoryItem): Any? = story.story.image
}

/** The app's async image (Coil), telling each state of the load. */
@Composable
fun AppAsyncImage(
    model: Any?,
    contentDescription: String?,
    placeholder: Painter,
    contentScale: ContentScale,
    modifier: Modifier,
    onState: (AsyncImagePainter.State) -> Unit,
) = AsyncImage(
    model = model, contentDescription = contentDescription, modifier = modifier, placeholder = placeholder,
    onLoading = onState, onSuccess = onState, onError = onState, contentScale = contentScale,
)

object BitmapColors {
    /** The most common colour of the bitmap, its channels rounded to 16 steps. */
    fun dominantColor(bitmap: Bitmap): Int {
        val small = Bitmap.createScaledBitmap(bitmap, 24, 24, true)
        val pixels = IntArray(24 * 24).also { small.getPixels(it, 0, 24, 0, 0, 24, 24) }
        return pixels.groupBy { it and 0xFFF0F0F0.toInt() }.maxBy { it.value.size }.key
    }
}

/** The story feed's events. */
object FeedEventBus : EventBus()

/** The story card took over the vertical scroll. */
object ScrollLockedEvent

/** One bar per story, filled as far as [progress] (in stories) has come. */
@Composable
fun StoryProgressIndicator(progress: Float, segmentCount: Int, color: Color, backgroundColor: Color) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        repeat(segmentCount) { index ->
            Box(modifier = Modifier.weight(1f).height(3.dp).clip(RoundedCornerShape(2.dp)).background(backgroundColor)) {
                Box(modifier = Modifier.fillMaxWidth((progress - index).coerceIn(0f, 1f)).height(3.dp).background(color))
            }
        }
    }
}

object StoryFeedComposableSingletons {
    fun completeProfileButtonContent(): @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.irl_complete_profile_action), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** The story card's palette from its first image: the bottom (content), top and middle (background) shades. */
data class PrimaryColors(val contentColor: Color, val topColor: Color, val backgroundColor: Color) {
    companion object {
        fun default() = PrimaryColors(Color(0xFF0D0707), Color(0xFF290808), Color(0xFF403030))
    }
}

typealias StoryGradientColors = PrimaryColors

/** The story card's colours: the light set; [DarkThemeColors] and [BlurThemeColors] below. */
class ThemeColors(
    val placeholderColor: Color = Color(0xFFE6E8EB),
    private val shadow: Color = Color(0x33000000),
    private val background: Color = Color(0xFFFFFFFF),
    private val content: Color = Color(0xFF1A1A1A),
    private val accent: Color = Color(0xFF2BB673),
) {
    fun shadowColor() = shadow
    fun backgroundColor() = background
    fun contentColor() = content
    fun accentColor() = accent
}

val DarkThemeColors = ThemeColors(Color(0xFF2A2A2E), Color(0x66000000), Color(0xFF141416), Color(0xFFFFFFFF), Color(0xFF3FD68C))

/** Over a blurred story. */
val BlurThemeColors = ThemeColors(Color(0x33FFFFFF), Color(0x66000000), Color(0xFF141416), Color(0xFFFFFFFF), Color(0xFF3FD68C))

val LocalThemeColors = staticCompositionLocalOf { ThemeColors() }

object ThemeLocals {
    val colors get() = LocalThemeColors

    fun localColors() = LocalThemeColors
}

object StatusBarUtil {
    fun statusBarHeight(): Int = SystemBars.statusBarHeight()
}

/** A detail page draws edge to edge, under a transparent status bar. */
fun Activity.applyWindowStyle() {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    window.statusBarColor = android.graphics.Color.TRANSPARENT
}
