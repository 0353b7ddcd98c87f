/*
 * Draws the onboarding screen from OnboardingViewModel state, in one of two modes picked by
 * state.currentPage: a step flow or a full-screen intro page. The step flow stacks an optional
 * progress bar, a top action, a title and subtitle, a body chosen by the concrete step type,
 * loading and error overlays, and a back/next bar that rides above the keyboard. The intro page
 * shows a background image and fades in its image, title, description, coin row and action button
 * one after another. State flows in through model.uiState and model.keyboardHeight. User input
 * goes back to the model, or to the activity for image pickers, the language picker, option
 * prompts and the notification permission. The activity's coinNotifyChecked field and a Prefs flag
 * are shared with the activity so the coin permission prompt happens once.
 */
package pdb.app.onboarding

import android.os.Build
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.fundation.LanguagePickerSheetV2
import pdb.app.repo.Personality
import pdb.app.wording.R as WordingR
import unnamed.AvatarStep
import unnamed.BubbleStep
import unnamed.CategoryStep
import unnamed.DetailsStep
import unnamed.EmptyView
import unnamed.ErrorView
import unnamed.FormStep
import unnamed.GenderStep
import unnamed.KeyboardHelper
import unnamed.LanguageType
import unnamed.ListState
import unnamed.LoadableStep
import unnamed.LoadingOverlay
import unnamed.LottieImage
import unnamed.NotificationGuide
import unnamed.OptionsMode
import unnamed.OptionsStep
import unnamed.PersonalityIntroStep
import unnamed.PersonalityStep
import unnamed.PhotoStep
import unnamed.Prefs
import unnamed.SystemBars
import unnamed.StoryStep
import unnamed.SubcategoryStep
import unnamed.currentActivity
import unnamed.imageLoaderOf
import unnamed.noRippleClickable
import unnamed.pickImageRequest
import unnamed.pxToDp
import unnamed.trackEvent

/**
 * Holds no state of its own; every value shown comes from the model's flows or the activity, so
 * Content can be recomposed freely. The activity reference is needed for fragment-based sheets,
 * launchers and permission calls that the model does not perform.
 */
class ScreenContent(
    private val model: OnboardingViewModel,
    private val lifecycle: Lifecycle,
    private val activity: OnboardingActivity,
) {

    /**
     * Reads both flows with collectAsState, so any new uiState or keyboard height recomposes the
     * whole screen. innerPadding only contributes its bottom value; the top inset is taken from
     * the status bar height instead.
     */
    @Composable
    fun Content(innerPadding: PaddingValues) {
        // A snapshot of the state at this composition. Click lambdas below capture this value, so
        // they see the step and buttons as drawn, not any later update.
        val state = model.uiState.collectAsState().value
        val keyboardHeight = model.keyboardHeight.collectAsState().value

        // Children are stacked in order, so the video drawn first sits under both the step flow
        // and the intro page.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {

            // Only drawn when the state carries a video; the black background covers the area
            // while the video is not yet showing frames.
            if (state.video != null) VideoBackground(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black),
                state.video,
                lifecycle
            )

            // Smart-cast to a non-null page inside the else branch, where the intro layout reads
            // its fields.
            val page = state.currentPage
            // A null page means the step flow is shown. Otherwise the full-screen intro
            // page is shown instead.
            if (page == null) Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        top = pxToDp(SystemBars.statusBarHeight()),
                        bottom = innerPadding.calculateBottomPadding()
                    ),
            ) {
                // stepProgress goes straight to LinearProgressIndicator, which expects a fraction
                // from 0 to 1, so 0.5 fills half the track.
                if (state.showProgress) {
                    LinearProgressIndicator(
                        progress = state.stepProgress,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(24.dp),
                        color = colorResource(R.color.pbdgreen_04),
                        trackColor = colorResource(R.color.bg_03),
                        strokeCap = StrokeCap.Round,
                    )
                }

                // This full-width row always takes part in the layout, but it only has height when
                // the top text below is drawn.
                Box(modifier = Modifier.fillMaxWidth()) {
                    val topAction = state.topAction
                    // A PhotoStep keeps this slot even without a topAction: the text is then empty
                    // and gray and the click does nothing, so only its padding keeps the header
                    // height steady.
                    if (topAction != null || state.step is PhotoStep) {
                        Text(
                            text = topAction?.text ?: "",
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .clickable {
                                    if (topAction != null) {
                                        // The keyboard is closed before advancing so its height
                                        // does not linger on the next step, where keyboardHeight
                                        // offsets the bottom bar.
                                        KeyboardHelper.hide(currentActivity())
                                        // Passing the action tells the model which top action was
                                        // tapped, unlike the plain onNextClicked(activity) used by
                                        // the next button.
                                        model.onNextClicked(activity, topAction)
                                    }
                                }
                                .padding(horizontal = 24.dp, vertical = 24.dp),
                            style = TextStyle(
                                color = topAction?.color ?: colorResource(R.color.gray_04),
                                fontWeight = FontWeight(600),
                                fontSize = 16.sp,
                                letterSpacing = 0.48.sp,
                                textAlign = TextAlign.Right,
                                lineHeight = 22.4.sp
                            ),
                        )
                    }
                }

                // HeaderTitle
                if (state.title.isNotEmpty()) {
                    // The bottom gap depends on what follows: 8dp when the step is a
                    // PersonalityIntroStep or a subtitle comes next, otherwise 24dp before the
                    // body. For a FormStep with an empty subtitle the title therefore gets 24dp
                    // below it.
                    Text(
                        text = state.title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = 24.dp,
                                top = 24.dp,
                                end = 24.dp,
                                bottom = if (state.step is PersonalityIntroStep) {
                                    8.dp
                                } else if (!state.subtitle.isNullOrEmpty()) {
                                    8.dp
                                } else {
                                    24.dp
                                }
                            ),
                        color = colorResource(R.color.gray_02),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 36.sp
                    )
                }

                // HeaderHint
                if (state.subtitle.isNotEmpty()) {
                    // The subtitle carries its own 24dp bottom gap, which is why the title above
                    // shrinks its own gap to 8dp when a subtitle exists.
                    Text(
                        text = state.subtitle,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
                        color = colorResource(R.color.gray_04),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal
                    )
                }

                // weight(1f) gives the step body all height left after the header and the bottom
                // bar, so long bodies scroll or clip inside it rather than pushing the buttons off
                // screen.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .align(Alignment.CenterHorizontally)
                ) {
                    // Exactly one branch renders per step type; step types not listed draw nothing
                    // here, and the loadState overlay below is still drawn.
                    when (val step = state.step) {
                        is FormStep -> FormStepContent(model, state, step)
                        is DetailsStep -> DetailsStepContent(model, state, step)
                        is GenderStep -> GenderStepContent(model, state, step,
                            { gender ->
                                model.updateGender(gender, null)
                                // Each callback passes only one of the two values and null for the
                                // other, so the model receives one change at a time.
                                trackEvent("onboardingMyGenderSelect_v3")
                            },
                            { prefer ->
                                model.updateGender(null, prefer)
                                // Tracked after the model update, as for the own-gender callback
                                // above.
                                trackEvent("onboardingPreferGenderSelect_v3")
                            }
                        )
                        is PersonalityStep -> PersonalityStepContent(model, state, step,
                            { personality: Personality ->
                                trackEvent("setMbtiClick_v3")
                                // The tap is tracked before the model handles the choice.
                                model.onMbtiSelected(personality)
                            }
                        )
                        is OptionsStep -> {
                            // observeAsState returns null until the LiveData has a value, so the
                            // body starts with ListState.NONE until the language load reports.
                            val selection = activity.languageViewModel.languageLoadState
                                .observeAsState().value ?: ListState.NONE
                            OptionsStepContent(
                                step,
                                selection,
                                { item -> model.onSelectionChanged(item) },
                                { type ->
                                    // Opens the language picker for the given type and adds the chosen language
                                    val title = when (type) {
                                        // The sheet title follows the list the user is editing;
                                        // the same type value also decides which list the picked
                                        // language is added to.
                                        LanguageType.Speaking ->
                                            activity.getString(WordingR.string.languages_title_speaking)
                                        LanguageType.Learning ->
                                            activity.getString(WordingR.string.languages_title_learning)
                                    }
                                    // Runs with the activity's fragment manager, because the
                                    // picker is a fragment sheet rather than a composable.
                                    LanguagePickerSheetV2.show(activity.supportFragmentManager, null, title) { language ->
                                        when (type) {
                                            LanguageType.Speaking ->
                                                activity.languageViewModel.addSpeakingLanguage(language)
                                            LanguageType.Learning ->
                                                activity.languageViewModel.addLearningLanguage(language)
                                        }
                                    }
                                },
                                { type, language ->
                                    when (type) {
                                        // Removal needs no sheet; the language is dropped from the
                                        // list named by type.
                                        LanguageType.Speaking ->
                                            activity.languageViewModel.removeSpeakingLanguage(language)
                                        LanguageType.Learning ->
                                            activity.languageViewModel.removeLearningLanguage(language)
                                    }
                                }
                            )
                        }
                        is PersonalityIntroStep -> {
                            // Read into a local so the null check smart-casts; with null data the
                            // body area stays empty.
                            val data = step.data
                            if (data != null) PersonalityIntroContent(data)
                        }
                        is StoryStep -> StoryStepContent(step.info)
                        is PhotoStep -> PhotoStepContent(Modifier.align(Alignment.TopCenter), step) {
                            trackEvent("onboardingMorePhotoAddClick")
                            // Adding a photo opens the media picker; the step itself is not
                            // advanced by this tap.
                            activity.mediaPickerLauncher.launch(pickImageRequest())
                        }
                        is BubbleStep -> {
                            // The step's config supplies the length limit and placeholder; the
                            // success page is passed through unchanged.
                            val config = step.config
                            BubbleStepContent(
                                config.maxMessageLength,
                                config.placeholder,
                                step.successPage,
                                { text -> model.onBubbleTextChanged(text) },
                                { text ->
                                    model.onBubbleTextChanged(text)
                                    // Reads model.uiState.value rather than the captured state, so
                                    // the check uses whatever the model holds after
                                    // onBubbleTextChanged returns, not the button state from
                                    // before the submitted text.
                                    if (model.uiState.value.nextButton.enabled) {
                                        // Submitting only advances when the next button would be
                                        // enabled; otherwise the text is stored and the step
                                        // stays.
                                        model.onNextClicked(activity)
                                    }
                                },
                                { model.onBackClicked() }
                            )
                        }
                        is CategoryStep -> CategoryStepContent(model, state, step) { cat -> model.toggleCategory(cat) }
                        is SubcategoryStep -> SubcategoryStepContent(model, state, step) { sub -> model.toggleSubcategory(sub) }
                        is AvatarStep -> AvatarStepContent(step) {
                            // Uses the separate avatar launcher, so the picked image is handled
                            // apart from the story and photo picks.
                            activity.avatarPickerLauncher.launch(pickImageRequest())
                        }
                        is LoadableStep -> Box(modifier = Modifier.fillMaxSize()) {
                            // The step's own load state; LOADING, ERROR and EMPTY each draw a
                            // centered view, and any other state draws nothing, leaving the box
                            // empty.
                            when (step.loadState) {
                                ListState.LOADING -> {
                                    LoadingOverlay(
                                        Modifier.align(Alignment.Center),
                                        colorResource(R.color.gray_02)
                                    )
                                }
                                ListState.ERROR -> {
                                    // Composition locals can only be read during composition, so
                                    // the owner is captured here for use inside the non-composable
                                    // retry lambda.
                                    val lifecycleOwner = LocalLifecycleOwner.current
                                    // Retry on a loadable step goes through model.reload, unlike
                                    // the screen-level error below, which calls onErrorRetry.
                                    ErrorView(Modifier.align(Alignment.Center)) { model.reload(lifecycleOwner) }
                                }
                                ListState.EMPTY -> {
                                    EmptyView(Modifier.align(Alignment.Center))
                                }
                                else -> {}
                            }
                        }

                        else -> {}
                    }

                    // Drawn after the step body in the same box, so this screen-level overlay sits
                    // on top of whatever the step shows. States other than LOADING and ERROR add
                    // nothing.
                    when (state.loadState) {
                        ListState.LOADING -> {
                            LoadingOverlay(
                                Modifier.align(Alignment.Center),
                                colorResource(R.color.gray_02)
                            )
                        }
                        ListState.ERROR -> {
                            ErrorView(Modifier.align(Alignment.Center)) { model.onErrorRetry() }
                        }
                        else -> {}
                    }

                }

                // The bar is present when either button could show. With a topAction set, showBack
                // true and the next button hidden, the bar keeps its height but draws nothing.
                if (state.showBack || state.nextButton.visible) Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .requiredSizeIn(minHeight = 56.dp)
                        .offset(y = pxToDp(-keyboardHeight))
                        .padding(horizontal = 24.dp, vertical = 16.dp)
                ) {
                    // A top action replaces the back button: the left button only shows when
                    // topAction is null.
                    val buttonLeft = state.topAction
                    // Back goes to the model only; it does not hide the keyboard, unlike the top
                    // action.
                    if (buttonLeft == null && state.showBack) Button(
                        onClick = { model.onBackClicked() },
                        modifier = Modifier.size(56.dp),
                        shape = RoundedCornerShape(28.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            contentColor = Color.Transparent
                        ),
                        border = BorderStroke(
                            width = 1.dp,
                            color = colorResource(R.color.gray_03)
                        ),
                        contentPadding = PaddingValues(),
                    ) { Text("←", color = colorResource(R.color.gray_02)) }

                    // The next button is aligned to the end, so it stays on the right whether or
                    // not the back button is present.
                    if (state.nextButton.visible) {
                        // A disabled button is dimmed to 0.3 alpha and painted gray_03 for both
                        // fill and border, ignoring the colors from state.
                        val enabled = state.nextButton.enabled
                        Button(
                            onClick = {
                                when (val step = state.step) {
                                    is OptionsStep -> {
                                        // Only the Start mode of an options step may divert to the
                                        // activity's prompt; other modes advance directly.
                                        if (step.mode == OptionsMode.Start) {
                                            // Skips the prompt when the community option is already selected
                                            if (step.items.any { it.key == "community" && it.selected }) {
                                                model.onNextClicked(activity)
                                            } else {
                                                activity.promptOptions(step)
                                            }
                                        } else {
                                            model.onNextClicked(activity)
                                        }
                                    }
                                    is StoryStep -> {
                                        // On a story step the next button picks media instead of
                                        // advancing.
                                        trackEvent("uploadStoryClick_v2")
                                        activity.mediaPickerLauncher.launch(pickImageRequest())
                                    }
                                    else -> model.onNextClicked(activity)
                                }
                            },
                            modifier = Modifier
                                .requiredHeight(56.dp)
                                .requiredWidthIn(min = 68.dp)
                                .align(Alignment.TopEnd)
                                .alpha(if (!enabled) 0.3f else 1f),
                            enabled = enabled,
                            shape = RoundedCornerShape(28.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (enabled) Color(state.nextButton.containerColor)
                                else colorResource(R.color.gray_03),
                                contentColor = Color.Transparent
                            ),
                            border = BorderStroke(
                                width = 1.dp,
                                color = if (enabled) Color(state.nextButton.borderColor)
                                else colorResource(R.color.gray_03)
                            ),
                            contentPadding = PaddingValues(horizontal = 16.dp),
                        ) { Text(state.nextButton.text.ifEmpty { if (state.nextButton.showArrow) "→" else "" }, color = Color(state.nextButton.textColor)) }
                    }

                }

            } else {
                // Captured during composition, like the owner below, because the effect's
                // coroutine body cannot read composition locals.
                val context = LocalContext.current
                val lifecycleOwner = LocalLifecycleOwner.current
                val imageLoader = imageLoaderOf(LocalContext.current)
                // Keyed on preloadList, so the preload runs once per distinct list rather than on
                // every recomposition, and restarts when the list changes.
                LaunchedEffect(state.preloadList) {
                    imageLoader.preload(context, lifecycleOwner, state.preloadList)
                }

                // Tapping anywhere on the background, or on the content columns below, calls
                // onIntroNext.
                AsyncImage(
                    model = page.backgroundImage.picURL,
                    contentDescription = "",
                    modifier = Modifier
                        .fillMaxSize()
                        .noRippleClickable { model.onIntroNext() },
                    placeholder = ColorPainter(colorResource(R.color.window_bg)),
                    contentScale = ContentScale.Crop,
                )

                // The lower content column is clickable too, so taps that land on it still advance
                // even though it covers the background image.
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .noRippleClickable { model.onIntroNext() }
                ) {
                    // Switched on by the effect below once the page is shown; drives the fade-in animations
                    var showContent by remember(page) { mutableStateOf(false) }

                    // Takes all height above the action button and bottom spacer; it is vertically
                    // scrollable, so tall text is not clipped outright.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .scrollable(rememberScrollState(), Orientation.Vertical)
                            .noRippleClickable { model.onIntroNext() },
                    ) {
                        // The spacer and the image box split the leftover height by equal weight,
                        // so the image box gets at most half of it and may be shorter since fill
                        // is false.
                        Spacer(Modifier.weight(1f))

                        // The image takes the height that the texts below leave (measured first).
                        Box(
                            modifier = Modifier
                                .weight(1f, fill = false)
                                .fillMaxWidth()
                                .align(Alignment.CenterHorizontally)
                        ) {
                            // Tracks only the bitmap branch: onLoading sets it, and success or
                            // error clears it. The Lottie branch never changes it.
                            var isImageLoading by remember { mutableStateOf(false) }
                            // Zero duration when hidden makes content vanish at once on a page
                            // change; when shown it fades in over 500ms with no delay, so the
                            // image leads the sequence.
                            val contentAlpha by animateFloatAsState(
                                targetValue = if (showContent) 1f else 0f,
                                animationSpec = tween(durationMillis = if (showContent) 500 else 0),
                                label = "titleAlpah"
                            )

                            // A page counts as animated when it has a non-empty lottie value or
                            // when the image URL contains "lottie" or "json"; everything else is
                            // loaded as a normal image.
                            if (!page.lottie.isNullOrEmpty() ||
                                page.image.picURL.contains("lottie") ||
                                page.image.picURL.contains("json")
                            ) {
                                // The explicit lottie value wins; without it the image URL itself
                                // is handed to the Lottie view.
                                LottieImage(
                                    page.lottie ?: page.image.picURL,
                                    Modifier
                                        .alpha(if (showContent) contentAlpha else 0f)
                                        .fillMaxWidth()
                                )
                            } else {
                                // A local image model, when set, is used in place of the remote
                                // URL.
                                AsyncImage(
                                    model = page.localImageModel ?: page.image.picURL,
                                    contentDescription = "",
                                    modifier = Modifier
                                        .alpha(if (showContent) contentAlpha else 0f)
                                        .fillMaxWidth(),
                                    onLoading = { isImageLoading = true },
                                    onSuccess = { isImageLoading = false },
                                    onError = { isImageLoading = false },
                                    contentScale = ContentScale.Fit,
                                )
                            }

                            // Drawn after the image in the same box, so the spinner sits on top
                            // while the bitmap loads.
                            if (isImageLoading) LoadingOverlay(
                                Modifier.align(Alignment.Center),
                                colorResource(R.color.gray_01)
                            )
                        }

                        // tween takes duration then delay here, so the title fades over 500ms
                        // after a 500ms delay: visible from 0.5s to 1s after the page shows.
                        val titleAlpha by animateFloatAsState(
                            targetValue = if (showContent) 1f else 0f,
                            animationSpec = tween(if (showContent) 500 else 0, if (showContent) 500 else 0),
                            label = "titleAlpah"
                        )
                        // The title slides from 10dp above its place down to 0 on the same timing
                        // as its fade.
                        val titleOffset by animateDpAsState(
                            targetValue = if (showContent) 0.dp else -10.dp,
                            animationSpec = tween(if (showContent) 500 else 0, if (showContent) 500 else 0),
                            label = "titleOffset"
                        )

                        // The offset and alpha fall back to their hidden values directly when
                        // showContent is false, so the title is hidden in the same frame a new
                        // page arrives, whatever the animation state is.
                        Text(
                            text = page.title,
                            modifier = Modifier
                                .fillMaxWidth()
                                .offset(y = if (showContent) titleOffset else -10.dp)
                                .alpha(if (showContent) titleAlpha else 0f)
                                .padding(top = 24.dp)
                                .padding(horizontal = 48.dp)
                                .defaultMinSize(minHeight = 68.dp),
                            textAlign = TextAlign.Center,
                            style = TextStyle(
                                color = colorResource(R.color.gray_01),
                                fontSize = 24.sp,
                                fontWeight = FontWeight(600),
                                textAlign = TextAlign.Center,
                                lineHeight = 33.6.sp,
                                letterSpacing = 0.24.sp
                            ),
                        )

                        // The description starts after a 1000ms delay, fading in from 1s to 1.5s,
                        // after the title has finished.
                        val descAlpha by animateFloatAsState(
                            targetValue = if (showContent) 1f else 0f,
                            animationSpec = tween(if (showContent) 500 else 0, if (showContent) 1000 else 0),
                            label = "descAlpah"
                        )
                        // Delay is 1000ms when shown and 0 when hidden, the same timing as
                        // descAlpha, so the slide and fade run together.
                        val descOffset by animateDpAsState(
                            targetValue = if (showContent) 0.dp else -10.dp,
                            animationSpec = tween(if (showContent) 500 else 0, if (!showContent) 0 else 1000),
                            label = "descOffset"
                        )

                        Text(
                            text = page.description,
                            modifier = Modifier
                                .fillMaxWidth()
                                .offset(y = if (showContent) descOffset else -10.dp)
                                .alpha(if (showContent) descAlpha else 0f)
                                .padding(top = 8.dp)
                                .padding(horizontal = 48.dp)
                                .defaultMinSize(minHeight = 68.dp),
                            textAlign = TextAlign.Center,
                            style = TextStyle(
                                color = colorResource(R.color.gray_01),
                                fontSize = 16.sp,
                                fontWeight = FontWeight(400),
                                textAlign = TextAlign.Center,
                                lineHeight = 22.4.sp,
                                letterSpacing = 0.48.sp
                            )
                        )

                        // Read into a local for the smart-cast; pages without a coin value draw no
                        // row.
                        val coin = page.coin
                        // Reuses the description's offset and alpha, so the coin row appears
                        // together with the description instead of on its own timing.
                        if (coin != null) Row(
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .offset(y = if (showContent) descOffset else (-10).dp)
                                .alpha(if (showContent) descAlpha else 0f)
                                .padding(top = 32.dp),
                        ) {
                            // The label text comes from the shared wording module, with a colon
                            // added here.
                            Text(
                                text = "${stringResource(WordingR.string.earn)}:",
                                modifier = Modifier.align(Alignment.CenterVertically),
                                style = TextStyle(
                                    color = colorResource(R.color.gray_01),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight(400),
                                    letterSpacing = 0.42.sp,
                                    textAlign = TextAlign.Center,
                                    lineHeight = 19.6.sp
                                ),
                            )
                            Image(
                                painter = painterResource(R.drawable.ic_pcoins),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(start = 4.dp)
                                    .size(20.dp)
                                    .align(Alignment.CenterVertically)
                            )
                            // The coin amount is shown with toString, with no formatting.
                            Text(
                                text = coin.toString(),
                                modifier = Modifier.align(Alignment.CenterVertically),
                                style = TextStyle(
                                    color = colorResource(R.color.gray_01),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight(400),
                                    letterSpacing = 0.42.sp,
                                    textAlign = TextAlign.Center,
                                    lineHeight = 19.6.sp
                                )
                            )
                        }
                    }

                    // The button fades in last, from 1.5s to 2s after the page shows, following
                    // the image, title and description.
                    val buttonAlpha by animateFloatAsState(
                        targetValue = if (showContent) 1f else 0f,
                        animationSpec = tween(if (showContent) 500 else 0, if (showContent) 1500 else 0),
                        label = "btnAlpah"
                    )
                    val buttonOffset by animateDpAsState(
                        targetValue = if (showContent) 0.dp else -10.dp,
                        animationSpec = tween(if (showContent) 500 else 0, if (showContent) 1500 else 0),
                        label = "btnOffset"
                    )

                    val action = page.action
                    // Without an action text the button keeps its border and click handling but
                    // gets a transparent fill and empty label.
                    val buttonColors = if (action.isNullOrEmpty()) Color.Transparent
                    else colorResource(R.color.gray_01)
                    // Clicking on a coin page for the first time routes through the notification
                    // flow; every later click, and every click on a page without a coin, just
                    // calls onIntroNext.
                    Button(
                        onClick = {
                            // Pages that grant coins ask once for the notification permission before going on
                            if (!activity.coinNotifyChecked && page.coin != null) {
                                // The in-memory flag and the stored preference are set before the
                                // permission work, so a second tap cannot enter this branch again
                                // during this activity.
                                activity.coinNotifyChecked = true
                                Prefs.putBoolean("checkNotifyOnForCoinOBD", true)
                                // API 33 and above can request the notification permission at
                                // runtime. On that branch this click does not call onIntroNext
                                // itself.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    activity.requestNotificationPermission()
                                } else {
                                    // Below API 33 a guide is shown instead of a system prompt,
                                    // and the page advances through the activity's lifecycle
                                    // scope.
                                    NotificationGuide.show(activity, "obdNotifyDeferCoin")
                                    activity.lifecycleScope.launch { model.onIntroNext() }
                                }
                            } else {
                                // The usual path: each tap on the button, the background or the
                                // content columns moves to the next intro page.
                                model.onIntroNext()
                            }
                        },
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .offset(y = if (showContent) buttonOffset else -10.dp)
                            .alpha(if (showContent) buttonAlpha else 0f)
                            .padding(top = 32.dp)
                            .defaultMinSize(minHeight = 56.dp),
                        shape = CircleShape,
                        colors = ButtonDefaults.buttonColors(containerColor = buttonColors),
                        border = BorderStroke(width = 1.dp, color = colorResource(R.color.gray_01)),
                        contentPadding = PaddingValues(horizontal = 32.dp, vertical = 16.dp),
                    ) { Text(action ?: "") }

                    // Keeps the button group 100dp above the bottom edge, since the column is
                    // aligned to the bottom of the screen.
                    Spacer(Modifier.height(100.dp))

                    // Runs after the first composition for each new page value. The page is
                    // therefore drawn hidden once, and then showContent flips to true to start the
                    // staged fade-in. Without this effect nothing below would ever become visible.
                    LaunchedEffect(page) { showContent = true }
                }

            }

        }

    }
}
