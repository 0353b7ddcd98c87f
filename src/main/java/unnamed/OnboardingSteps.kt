/*
 * Models onboarding as immutable data. Each screen state is an OnboardingStep: a concrete data
 * class that may also implement a marker interface, which groups steps by the fields a renderer
 * reads. OnboardingUiState pairs the current step with title, progress, button and intro pager
 * fields, and its getters expose some of these under second names. Changing the state means
 * building a new instance.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import pdb.app.network.ApiError
import pdb.app.onboarding.api.OnboardingBubbleConfig
import pdb.app.onboarding.api.OnboardingCategory
import pdb.app.repo.Personality
import pdb.app.repo.profile.Subcategory

/** Onboarding's load state is the app's list state. */
typealias LoadState = ListState

/** One step of onboarding. The screen draws a step by the kind it is (the interfaces below). */
interface OnboardingStep

/**
 * A single shared instance, so every empty step equals every other and carries no data.
 */
object EmptyStep : OnboardingStep

/** The screen's names for the kinds of step. */
interface FormStep : OnboardingStep {
    val name: String
    val error: Boolean
}
interface DetailsStep : OnboardingStep {
    val month: String
    val year: String
}
interface PersonalityStep : OnboardingStep {
    val options: List<Personality>
    val selectedId: String?
}
interface StoryStep : OnboardingStep { val info: Any }
interface PhotoStep : OnboardingStep { val items: List<Any> }
interface LoadableStep : OnboardingStep { val loadState: LoadState }
interface AvatarStep : OnboardingStep { val avatar: Any? }
interface OptionsStep : OnboardingStep {
    val mode: OptionsMode
    val items: List<ExperienceOption>
    val languages: UserLanguages
}

data class NameStep(override val name: String, override val error: Boolean) : FormStep

/**
 * month and year stay as entered strings; inputDone is a separate flag, not derived from them.
 */
data class BirthStep(override val month: String, override val year: String, val inputDone: Boolean) : DetailsStep

data class GenderStep(val gender: String, val pronoun: String, val showIrl: Boolean = true) : OnboardingStep {
    /**
     * Computed on each read, so it is left out of equals, hashCode and copy; e.g. gender "x" with
     * pronoun "" gives false.
     */
    val isComplete: Boolean get() = gender.isNotEmpty() && pronoun.isNotEmpty()
}

/**
 * selectedName defaults to null, so a step built with only selectedId carries no name, even when
 * that id matches an option.
 */
data class MbtiStep(
    override val options: List<Personality>,
    override val selectedId: String?,
    val selectedName: String? = null,
) : PersonalityStep

enum class ExperiencePhase { Start, PickLanguages }

typealias OptionsMode = ExperiencePhase

enum class LanguageType { Speaking, Learning }

data class ExperienceOption(val id: String, val text: String, val textV2: String?, val image: Any, val selected: Boolean) {
    /**
     * Mirrors id, so two options with the same id have the same key whatever their other fields
     * hold.
     */
    val key: String get() = id
}

/** The user's languages as the experience step's language phase shows them. */
data class UserLanguages(val speaking: List<String> = emptyList(), val learning: List<String> = emptyList()) {
    /**
     * True only when both lists are empty; one entry in either list makes it false.
     */
    fun isNotSet(): Boolean = speaking.isEmpty() && learning.isEmpty()
}

/**
 * Every field but options has a default, so ExperienceStep(list) starts in Start, with languages
 * off, an empty title and no custom text.
 */
data class ExperienceStep(
    val options: List<ExperienceOption>,
    val title: String = "",
    val phase: ExperiencePhase = ExperiencePhase.Start,
    val languageEnabled: Boolean = false,
    val customizeExp: String? = null,
    override val languages: UserLanguages = UserLanguages(),
) : OptionsStep {
    /**
     * These are getters over phase and options, so copy(phase = PickLanguages) changes mode as
     * well.
     */
    override val mode: OptionsMode get() = phase
    override val items: List<ExperienceOption> get() = options
}

/** The two pages of the personality intro: the type (step 0), then its compatibility (step 1). */
data class PersonalityIntroData(
    val id: String,
    val title: String,
    val description: String,
    val compatible: List<String>,
    val step: Int = 0,
)

data class PersonalityIntroStep(val data: PersonalityIntroData?) : OnboardingStep

data class BubbleStep(
    val config: OnboardingBubbleConfig,
    val text: String? = null,
    val warning: String? = null,
    val successPage: String? = null,
) : OnboardingStep

data class IrlUploadStep(val image: Any, val hasStories: Boolean) : StoryStep {
    override val info: Any get() = image
}

data class IrlMoreStep(override val items: List<Any>) : PhotoStep

/**
 * selectedIds is a Set, so selecting an id twice keeps one entry; nothing checks that its ids
 * appear in categories.
 */
data class CategoryStep(val categories: List<OnboardingCategory>, val selectedIds: Set<String> = emptySet()) : OnboardingStep

data class WorkStep(val subcategories: List<Subcategory>, val selectedIds: Set<String> = emptySet()) : OnboardingStep

typealias SubcategoryStep = WorkStep

data class TextStep(val text: String) : OnboardingStep

/**
 * Both fields have defaults, so OfferStep() has no offer and the NONE load state.
 */
data class OfferStep(val offer: pdb.app.billing.OfferManager.Offer? = null, override val loadState: LoadState = LoadState.NONE) : LoadableStep

/**
 * The defaults describe a hidden, disabled button with empty text and no arrow.
 */
data class ButtonState(
    val visible: Boolean = false,
    val text: String = "",
    val showArrow: Boolean = false,
    val backgroundColor: Int = 0,
    val textColor: Int = 0,
    val borderColor: Int = 0,
    val enabled: Boolean = false,
) {
    val containerColor: Int get() = backgroundColor
}

data class SkipAction(val id: String, val text: String, val color: Color)

/** One full-screen page of the intro pager, as the server gives it. */
data class IntroPage(
    val backgroundImage: Image,
    val image: Image,
    val lottie: String?,
    val title: String,
    val description: String,
    val coin: Int?,
    val action: String?,
    val localImageModel: Any? = null,
) {
    data class Image(val picURL: String)
}

data class OnboardingUiState(
    val step: OnboardingStep,
    val progress: Float,
    val title: AnnotatedString,
    val subtitle: AnnotatedString,
    val wideContent: Boolean,
    val skipAction: SkipAction?,
    val button: ButtonState,
    val bubbleConfirmed: Boolean = false,
    val loadState: LoadState = LoadState.NONE,
    val pages: List<IntroPage>? = null,
    val currentPage: IntroPage? = null,
    val pageIndex: Int = 0,
    val isLastPage: Boolean = false,
    val showBack: Boolean = false,
    val video: String? = null,
) {
    val stepProgress: Float get() = progress
    /**
     * Only a positive progress shows the bar: 0.25f shows it, while 0f or a negative value hides
     * it.
     */
    val showProgress: Boolean get() = progress > 0f
    val topAction: SkipAction? get() = skipAction
    val nextButton: ButtonState get() = button
    /**
     * Gives two URLs per page, background first, in page order; e.g. two pages give four entries
     * and null pages give none. Duplicates are kept.
     */
    val preloadList: List<String> get() = pages.orEmpty().flatMap { listOf(it.backgroundImage.picURL, it.image.picURL) }
}

/** What the view model asks of its screen host. */
sealed interface OnboardingEvent

object IdleEvent : OnboardingEvent
object LoadingEvent : OnboardingEvent
object FinishEvent : OnboardingEvent
object BubbleRejectedEvent : OnboardingEvent
class AgeConfirm(val age: Int, val month: Int, val year: Int) : OnboardingEvent
class BirthErrorEvent(val error: ApiError) : OnboardingEvent
class BubbleTooShortEvent(val text: String) : OnboardingEvent

/** Posted on the app's event bus when onboarding ends. */
class OnboardingFinishedEvent

/** Posted on the app's event bus when a story has been uploaded, or its upload skipped. */
class StoryUploadedEvent(val story: Story?)
/**
 * An object, so every post sends the one shared instance, with no payload.
 */
object StorySkippedEvent
