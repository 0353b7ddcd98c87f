/*
 * Runs a multi-step onboarding flow. buildSteps turns the UserOnboarding flags into an ordered
 * list of step types, and goNextStep walks that list by index. Each show method then rebuilds the
 * single OnboardingUiState the screen observes. Input arrives through the select, toggle and
 * changed methods, which update both the private step field and the published state; onNextClick
 * dispatches on the step on screen to submit it before advancing. setup (or buildSteps) must run
 * first; startSteps then begins the list and wires listeners that re-render the gender, IRL and
 * offer steps, while signals such as loading, age confirmation and finishing go through a separate
 * event flow.
 */
package pdb.app.onboarding

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.launch
import androidx.lifecycle.lifecycleScope
import java.lang.ref.SoftReference
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.internal.toImmutableList
import pdb.app.base.R as BaseR
import pdb.app.base.common.Cache
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showMessage
import pdb.app.common.UserViewModel
import pdb.app.billing.BillingRepository
import pdb.app.billing.OfferManager
import pdb.app.common.PrefKeys
import pdb.app.common.UserContext
import pdb.app.im.api.IMAPI
import pdb.app.network.IRLSettings
import pdb.app.onboarding.api.BubbleReqBody
import pdb.app.onboarding.api.CategoryIDSBody
import pdb.app.onboarding.api.OnboardingBubbleConfig
import pdb.app.onboarding.api.OnboardingCategory
import pdb.app.onboarding.api.SubcategoryIDSBody
import pdb.app.repo.Personality
import pdb.app.repo.analysis.VoteReqBody
import pdb.app.repo.auth.UserOnboarding
import pdb.app.repo.profile.Subcategory
import pdb.app.repo.user.UpdateUsernameBody
import pdb.app.wording.R as WordingR
import unnamed.ABTest
import unnamed.ActivityTracker
import unnamed.AgeConfirm
import unnamed.ApiClient
import unnamed.ApiException
import unnamed.AppContext
import unnamed.BirthErrorEvent
import unnamed.BirthStep
import unnamed.BubbleRejectedEvent
import unnamed.BubbleStep
import unnamed.BubbleTooShortEvent
import unnamed.ButtonState
import unnamed.CategoryStep
import unnamed.DevSettings
import unnamed.EmptyStep
import unnamed.EventBus
import unnamed.ExperienceOption
import unnamed.ExperiencePhase
import unnamed.ExperienceStep
import unnamed.FinishEvent
import unnamed.GenderStep
import unnamed.IdleEvent
import unnamed.IrlMoreStep
import unnamed.IrlService
import unnamed.IrlUploadStep
import unnamed.LoadState
import unnamed.LoadingEvent
import unnamed.Logger
import unnamed.MbtiStep
import unnamed.NameStep
import unnamed.OfferStep
import unnamed.OnboardingApi
import unnamed.OnboardingEvent
import unnamed.OnboardingFinishedEvent
import unnamed.OnboardingStep
import unnamed.OnboardingUiState
import unnamed.PersonalityIntroStep
import unnamed.Prefs
import unnamed.RemoteConfig
import unnamed.SkipAction
import unnamed.StoryItem
import unnamed.StorySkippedEvent
import unnamed.StoryUploadedEvent
import unnamed.TextStep
import unnamed.UserApi
import unnamed.UserLanguages
import unnamed.WorkStep
import unnamed.SubcategoryStep
import unnamed.callApi
import unnamed.colorOf
import unnamed.fillIrlPlaceholders
import unnamed.firstValue
import unnamed.introPagesFlow
import unnamed.isError
import unnamed.logError
import unnamed.orElse
import unnamed.personalityOf
import unnamed.reportError
import unnamed.throwIfError
import unnamed.toastError
import unnamed.track

class OnboardingViewModel : UserViewModel() {
    /**
     * Created by ensureOfferManager on first need and then reused; showOfferStep only hands it an
     * offer once it exists, and checkOffer does nothing while it is still null.
     */
    var offerManager: OfferManager? = null
    /**
     * Set by buildSteps. Being a SoftReference, the owner can be reclaimed, and showOfferStep and
     * showCategoryStep then skip creating the offer manager.
     */
    var ownerRef: SoftReference<LifecycleOwner>? = null
    /**
     * Makes onBirthChanged send the onboardingBirthInput_v3 event only for the first non-empty
     * input in this view model's life.
     */
    var birthInputTracked = false

    /**
     * Read once on first use and kept; the birth checks accept years from currentYear - 100 up to
     * currentYear.
     */
    val currentYear: Int by lazy { Calendar.getInstance().get(Calendar.YEAR) }

    /**
     * Local copy of the onboarding flags; init, setup and the submit methods replace it and write
     * it back into user info so both agree.
     */
    private var userOnboarding = UserOnboarding(false, false, false, false, false, false)
    private var nameStep = NameStep("", false)
    private var genderStep = GenderStep("", "")
    private var birthStep = BirthStep("", "", false)
    private var mbtiStep = MbtiStep(emptyList(), "")
    private var categoryStep = CategoryStep(emptyList())
    private var workStep = WorkStep(emptyList())
    private var textStep = TextStep("")
    private var irlUploadStep = IrlUploadStep(R.drawable.img_onboarding_irl_intro, false)
    private var irlMoreStep = IrlMoreStep(emptyList())
    private var personalityIntroStep = PersonalityIntroStep(null)
    private var bubbleStep = BubbleStep(OnboardingBubbleConfig())
    private var offerStep = OfferStep()
    private var experienceStep = ExperienceStep(emptyList())
    /**
     * Ordered step list built by buildSteps and edited in place later: the personality intro and
     * experience steps are inserted after MbtiStep, and the birth reply can remove the IRL and
     * bubble steps. goNextStep reads only each entry's type, and the show method for that type
     * renders the current field, so entries here never need refreshing.
     */
    private val steps = ArrayList<OnboardingStep>()
    /**
     * Index into steps of the step on screen; -1 means no step has been shown yet, and goNextStep
     * never stores a value below 0 or past the last entry.
     */
    private var stepIndex = -1
    /**
     * Set from the birth submit reply, where a missing irl value counts as enabled, and copied
     * into genderStep.
     */
    private var irlEnabled = true

    /**
     * Retrofit services are made on first use and then reused.
     */
    private val api by lazy { ApiClient.retrofit().create(OnboardingApi::class.java) }
    private val userApi by lazy { ApiClient.retrofit().create(UserApi::class.java) }
    private val imApi by lazy { ApiClient.retrofit().create(IMAPI::class.java) }
    /**
     * Decided once per view model: a DevSettings override wins, else the onboardingSteps remote
     * value, and only the exact text simple turns it on. Simple mode leaves out the IRL more,
     * bubble and work steps and submits categories in one call.
     */
    private val simpleMode by lazy {
        orElse(DevSettings.onboardingSteps()) { RemoteConfig.getString("onboardingSteps") } == "simple"
    }

    /**
     * Baseline that every show method except the two IRL ones copies from, so any field a step
     * does not set goes back to these values.
     */
    private val initialState = OnboardingUiState(
        EmptyStep,
        0f,
        AnnotatedString(""),
        AnnotatedString(""),
        false,
        null,
        ButtonState()
    )

    private val _uiState = MutableStateFlow(initialState)
    /**
     * Single screen state; being a StateFlow, it only emits when the new value differs from the
     * old one by equals.
     */
    val uiState: StateFlow<OnboardingUiState> = _uiState

    private val _event = MutableStateFlow<OnboardingEvent>(IdleEvent)
    /**
     * Signals to the screen: loading, idle, finish, age confirm, and bubble and birth errors.
     * Being a StateFlow, sending the same event twice in a row emits once, and a later sendEvent
     * replaces an event the collector has not yet read.
     */
    val event: StateFlow<OnboardingEvent> = _event

    private val _page = MutableStateFlow(0)
    /**
     * Page index the screen reports through setPage; nothing in this class reads it.
     */
    val page: StateFlow<Int> = _page

    /** The keyboard's height in px, which lifts the screen's footer; the host sets it. */
    val keyboardHeight = MutableStateFlow(0)

    // The screen's names for the members below
    fun onNextClicked(owner: LifecycleOwner, skipAction: SkipAction? = null) = onNextClick(owner, skipAction)
    fun updateGender(gender: String?, pronoun: String?) = selectGender(gender, pronoun)
    fun onMbtiSelected(planet: Personality) = selectPersonality(planet)
    fun onSelectionChanged(option: ExperienceOption) = toggleExperienceOption(option)
    fun onBackClicked() = goBack()
    /**
     * Only refreshes the offer manager; the step list is not rebuilt.
     */
    fun reload(owner: LifecycleOwner) = checkOffer(owner)
    fun onErrorRetry() = retry()

    /**
     * Keeps userOnboarding equal to the latest non-null onboarding in user info, for the whole
     * life of the view model.
     */
    init {
        launch {
            UserContext.get().userInfo
                .filterNotNull()
                .map { it.onboarding }
                .filterNotNull()
                .collectLatest { userOnboarding = it }
        }
    }

    /**
     * Computed from stepIndex and steps.size: (stepIndex + 1) / steps.size, capped at 1. At
     * stepIndex 2 of 6 steps that is 3 / 6 = 0.5; before the first step (-1) it is 0.
     */
    private fun progressFor(step: Int): Float {
        return ((stepIndex + 1).coerceAtLeast(0).toFloat() / steps.size).coerceAtMost(1f)
    }

    /**
     * Renders the offer step. The title comes from the loaded offer's theme, the skip link has id
     * offer, and the button stays disabled until an offer exists. When a manager exists and the
     * step is not loading, showOffer either presents the offer or skips ahead.
     */
    fun showOfferStep() {
        // Creates the manager on first need, so offers can start loading.
        ownerRef?.get()?.let { ensureOfferManager(it) }
        val progress = progressFor(3)
        val title = offerStep.offer?.state?.data?.theme?.title ?: ""
        val skip = AppContext.localized().getString(WordingR.string.common_skip).uppercase(Locale.ROOT)
        val skipAction = SkipAction("offer", skip, Color(AppContext.localized().colorOf(BaseR.color.gray_04)))
        val enabled = offerStep.offer != null
        val backgroundColor = AppContext.app().colorOf(BaseR.color.bg_02)
        val textColor = AppContext.app().colorOf(BaseR.color.pbdgreen_04)
        _uiState.value = initialState.copy(
            step = offerStep,
            progress = progress,
            title = AnnotatedString(title),
            subtitle = AnnotatedString(""),
            wideContent = false,
            skipAction = skipAction,
            button = ButtonState(
                visible = true,
                showArrow = true,
                backgroundColor = backgroundColor,
                textColor = textColor,
                borderColor = 0,
                enabled = enabled
            )
        )
        val manager = offerManager
        // ensureOfferManager calls this method again for each offer that arrives while the offer
        // step is shown, so the offer is presented once one exists.
        if (manager != null && offerStep.loadState != LoadState.LOADING) {
            showOffer(manager)
        }
    }

    /**
     * Starts or resumes the flow and wires the listeners that re-render steps from outside
     * changes; with no steps it finishes at once.
     */
    private fun startSteps() {
        if (steps.isEmpty()) {
            sendEvent(FinishEvent)
            return
        }
        // Steps back one so goNextStep lands on the same index: from -1 it stays -1 and shows step
        // 0; from 2 it drops to 1 and re-shows step 2.
        stepIndex = (stepIndex - 1).coerceAtLeast(-1)
        goNextStep()
        // Re-renders the gender step whenever user info changes, so its title can pick up the user
        // title once loaded.
        launch {
            UserContext.get().userInfo.filterNotNull().collectLatest {
                if (_uiState.value.step is GenderStep) {
                    showGenderStep()
                }
            }
        }
        // Re-renders the upload step whenever the story list changes, which refreshes its
        // hasStories flag.
        launch {
            UserContext.get().getService(IrlService::class.java).stories.collectLatest {
                if (_uiState.value.step is IrlUploadStep) {
                    showIrlUploadStep()
                }
            }
        }
        // A finished upload either advances from the upload step or adds the story to the
        // more-photos grid; a skipped story advances from any step.
        launch {
            EventBus.subscribe { event ->
                if (event is StoryUploadedEvent) {
                    if (_uiState.value.step is IrlUploadStep) {
                        // The upload flag is cleared locally and in user info before moving on.
                        userOnboarding = userOnboarding.copy(needUploadIRL = false)
                        UserContext.get().updateUserInfo { copy(onboarding = userOnboarding) }
                        goNextStep()
                    } else if (_uiState.value.step is IrlMoreStep) {
                        track("onboardingMorePhotoAddDone")
                        // Keeps the stories already in the grid, appends the new one, then lets
                        // fillIrlPlaceholders top up the list.
                        val items = buildList {
                            addAll(irlMoreStep.items.filterIsInstance<StoryItem>())
                            val story = event.story
                            if (story != null) {
                                add(StoryItem(story))
                            }
                            fillIrlPlaceholders(
                                this,
                                AppContext.app(),
                                UserContext.selfId(),
                                pdb.app.user.R.drawable.irl_profile_default_cover,
                                0,
                                UserContext.get().configs.value.irlPlaceholders,
                                3,
                                false,
                                2
                            )
                        }
                        irlMoreStep = IrlMoreStep(items)
                        // The button goes from the grey, disabled look set by showIrlMoreStep to
                        // an enabled style with a green border once a story exists.
                        _uiState.update { state ->
                            val greenColor = BaseR.color.pbdgreen_04
                            state.copy(
                                step = irlMoreStep,
                                skipAction = null,
                                button = state.button.copy(
                                    backgroundColor = AppContext.app().colorOf(BaseR.color.bg_02),
                                    textColor = AppContext.app().colorOf(greenColor),
                                    borderColor = AppContext.app().colorOf(greenColor),
                                    enabled = true
                                )
                            )
                        }
                    }
                } else if (event is StorySkippedEvent) {
                    goNextStep()
                }
            }
        }
    }

    /**
     * Shows the personality intro with whatever data is held; loadPersonalityIntro, started right
     * after by goNextStep, sets the title once the request returns.
     */
    fun showPersonalityIntroStep() {
        val progress = progressFor(6)
        val title = personalityIntroStep.data?.title ?: ""
        val textColor = AppContext.app().colorOf(BaseR.color.pbdgreen_04)
        val backgroundColor = AppContext.app().colorOf(BaseR.color.bg_02)
        _uiState.value = initialState.copy(
            step = personalityIntroStep,
            progress = progress,
            title = AnnotatedString(title),
            subtitle = AnnotatedString(""),
            wideContent = false,
            skipAction = null,
            button = ButtonState(
                visible = true,
                showArrow = true,
                backgroundColor = backgroundColor,
                textColor = textColor,
                borderColor = 0,
                enabled = true
            )
        )
    }

    /**
     * Renders the subcategory (work) step and starts loading the subcategories of the chosen
     * categories.
     */
    fun showWorkStep() {
        val progress = progressFor(5)
        val title = AppContext.app().getString(WordingR.string.onboarding_category_title)
        val subtitle = buildAnnotatedString {
            val atLeast = AppContext.app().getString(WordingR.string.at_least_2)
            val hint = AppContext.app().getString(WordingR.string.select_x_to_continue, atLeast)
            append(hint)
            // Colours only the atLeast part of the hint. If the hint were Select at least 2 to
            // continue and atLeast were at least 2, start would be 7 and end 17.
            val start = hint.indexOf(atLeast)
            val end = atLeast.length + start
            addStyle(SpanStyle(color = Color(AppContext.app().colorOf(BaseR.color.pbdgreen_04))), start, end)
        }
        // Counts the loaded subcategories here; once the list arrives, loadSubcategories resets
        // the button to need at least 2 selected ids.
        val enabled = workStep.subcategories.size >= 2
        val buttonText = AppContext.localized().getString(WordingR.string.onboarding_let_party)
        val textColor = AppContext.app().colorOf(BaseR.color.pbdgreen_04)
        val backgroundColor = AppContext.app().colorOf(BaseR.color.bg_02)
        _uiState.value = initialState.copy(
            step = workStep,
            progress = progress,
            title = AnnotatedString(title),
            subtitle = subtitle,
            wideContent = true,
            skipAction = null,
            button = ButtonState(
                visible = true,
                text = buttonText,
                showArrow = true,
                backgroundColor = backgroundColor,
                textColor = textColor,
                enabled = enabled
            )
        )
        // Loading also submits the chosen category ids before it fetches their subcategories.
        loadSubcategories(categoryStep.selectedIds.toTypedArray())
    }

    /**
     * Confirms the bubble step: a pending warning is cleared and the button shown again, and the
     * flow advances in either case.
     */
    fun continueFromBubble() {
        if (uiState.value.step is BubbleStep && bubbleStep.warning != null) {
            bubbleStep = bubbleStep.copy(warning = null)
            _uiState.update { state ->
                state.copy(button = state.button.copy(visible = true), bubbleConfirmed = true)
            }
        }
        goNextStep()
    }

    /**
     * The button is enabled only while some option is selected; the title comes from the A/B
     * config through experienceStepFor.
     */
    fun showExperienceStep() {
        val progress = progressFor(6)
        val enabled = experienceStep.options.any { it.selected }
        val backgroundColor = AppContext.app().colorOf(BaseR.color.bg_02)
        val textColor = AppContext.app().colorOf(BaseR.color.pbdgreen_04)
        _uiState.value = initialState.copy(
            step = experienceStep,
            progress = progress,
            title = AnnotatedString(experienceStep.title),
            subtitle = AnnotatedString(""),
            wideContent = false,
            skipAction = null,
            button = ButtonState(
                visible = true,
                showArrow = true,
                backgroundColor = backgroundColor,
                textColor = textColor,
                borderColor = 0,
                enabled = enabled
            )
        )
    }

    /**
     * Steps through the intro pages; on the last page it records the intro as seen, clears the
     * page fields and starts the steps.
     */
    fun onIntroNext() {
        if (!uiState.value.isLastPage) {
            track("onboardingIntroNextClick")
            val pages = uiState.value.pages ?: return
            // Stops quietly if there are no pages or no page after pageIndex.
            val next = uiState.value.pages?.getOrNull(uiState.value.pageIndex + 1) ?: return
            _uiState.update { state ->
                state.copy(
                    currentPage = next,
                    isLastPage = state.pageIndex == pages.size - 2,
                    pageIndex = state.pageIndex + 1
                )
            }
            return
        }
        _uiState.update { state -> state.copy(currentPage = null, isLastPage = false, pageIndex = 0) }
        // Writes the unscoped key; setup checks both this key and the scoped one.
        Prefs.putBoolean("isIntroShown", true)
        track("onboardingIntroDoneClick")
        startSteps()
    }

    /**
     * Sends the selected experience ids, then either stays for the language phase or moves on. The
     * LOADING check drops taps while a submit runs, and invokeOnCompletion resets loadState to
     * NONE whether the coroutine succeeds, fails or is cancelled.
     */
    fun submitExperience(owner: LifecycleOwner) {
        if (_uiState.value.loadState == LoadState.LOADING) {
            return
        }
        track("onboardingCustomizeSubmit")
        launch {
            _uiState.update { it.copy(loadState = LoadState.LOADING) }
            val result = callApi(OnboardingApi::class.java) { service ->
                service.submitExperience(experienceStep.options.filter { it.selected }.map { it.id })
            }
            // An error throws here before the phase changes, so the phase stays Start and the next
            // tap submits again.
            result.error.throwIfError()
            experienceStep = experienceStep.copy(phase = ExperiencePhase.PickLanguages)
            // With languages enabled the same step shows its language phase, and the button is
            // enabled only once languages are set; setLanguages updates it later.
            if (experienceStep.languageEnabled && _uiState.value.step is ExperienceStep) {
                val title = AppContext.localized().getString(WordingR.string.onboarding_my_languages_title)
                _uiState.value = _uiState.value.copy(
                    step = experienceStep,
                    title = AnnotatedString(title),
                    button = _uiState.value.button.copy(enabled = !experienceStep.languages.isNotSet()),
                    loadState = LoadState.SUCCESS
                )
            }
            // Without the language phase it advances right away; with it, the next tap reaches
            // goNextStep because the phase is no longer Start.
            if (steps.isEmpty() || !experienceStep.languageEnabled) {
                goNextStep()
            }
        }.invokeOnCompletion {
            _uiState.update { state -> state.copy(loadState = LoadState.NONE) }
        }
    }

    /**
     * Moves by delta through steps and shows the step at the new index. Going past the end sends
     * FinishEvent; going below 0 does nothing, so back from the first step is ignored. With 5
     * steps at index 4 and delta 1, next is 5 and the flow finishes.
     */
    fun goNextStep(delta: Int = 1) {
        val next = stepIndex + delta
        if (next >= steps.size) {
            Logger.info(message = "Onboarding goNextStep done $next")
            sendEvent(FinishEvent)
        }
        if (next >= 0 && next < steps.size) {
            stepIndex = next
            Logger.info(message = "Onboarding goNextStep $next -> ${steps.size} ${steps[stepIndex]}")
            // Dispatch is by type only. MbtiStep and PersonalityIntroStep also start their data
            // loads, and any other type finishes the flow.
            when (steps[stepIndex]) {
                is NameStep -> showNameStep()
                is BirthStep -> showBirthStep()
                is GenderStep -> showGenderStep()
                is MbtiStep -> {
                    showMbtiStep()
                    loadPersonalities()
                }
                is ExperienceStep -> showExperienceStep()
                is PersonalityIntroStep -> {
                    showPersonalityIntroStep()
                    loadPersonalityIntro()
                }
                is BubbleStep -> showBubbleStep()
                is IrlUploadStep -> showIrlUploadStep()
                is IrlMoreStep -> showIrlMoreStep()
                is CategoryStep -> showCategoryStep()
                is SubcategoryStep -> showWorkStep()
                is OfferStep -> showOfferStep()
                else -> sendEvent(FinishEvent)
            }
            // The back control is shown from the second step on.
            _uiState.update { it.copy(showBack = stepIndex > 0) }
        }
    }

    /**
     * Same path as tapping next on the name step.
     */
    fun submitName(name: String) {
        updateUsername(name)
    }

    /**
     * Acts only while the offer step is on screen. An offer with no products, or no current
     * FragmentActivity to show it in, skips ahead; with no offer yet it waits, unless loading
     * reported EMPTY.
     */
    private fun showOffer(manager: OfferManager) {
        val step = _uiState.value.step as? OfferStep ?: return
        val offer = step.offer
        if (offer != null) {
            if (offer.products.isEmpty()) {
                goNextStep()
            } else {
                val activity = ActivityTracker.current() as? FragmentActivity
                if (activity == null) {
                    track("invalidActiveForOffer")
                    goNextStep()
                    return
                }
                manager.showOffer(activity, offer.state, offer.products)
            }
        } else if (step.loadState == LoadState.EMPTY) {
            goNextStep()
        }
    }

    /**
     * Flips one option, found by id, in experienceStep; the button stays enabled while any option
     * is selected. Does nothing off the experience step.
     */
    fun toggleExperienceOption(option: ExperienceOption) {
        if (uiState.value.step is ExperienceStep) {
            val toggled = option.copy(selected = !option.selected)
            if (!toggled.selected) {
                // Only deselection is tracked, with the option id in the event name.
                track("OnboardingExp${toggled.id}Unselected")
            }
            val index = experienceStep.options.indexOfFirst { it.id == toggled.id }
            val current = experienceStep
            val options = current.options.toMutableList().apply { set(index, toggled) }
            experienceStep = current.copy(options = options.toImmutableList())
            _uiState.update { state ->
                state.copy(
                    step = experienceStep,
                    button = state.button.copy(enabled = experienceStep.options.any { it.selected })
                )
            }
        }
    }

    /**
     * A null argument keeps the earlier value, so gender and pronoun can be picked in separate
     * calls; the button follows isComplete.
     */
    fun selectGender(gender: String?, pronoun: String?) {
        track("setGenderClick_v2")
        _uiState.update { state ->
            val current = genderStep
            val updated = current.copy(
                gender = gender ?: current.gender,
                pronoun = pronoun ?: genderStep.pronoun
            )
            genderStep = updated
            state.copy(step = updated, button = state.button.copy(enabled = updated.isComplete))
        }
    }

    /**
     * Entry point from the screen: it stores the flags and the language option, decides whether
     * the intro pages are needed, and builds the steps. The steps start at once unless the intro
     * is shown; then onIntroNext on the last page, or a failed intro load, starts them.
     */
    fun setup(
        userOnboarding: UserOnboarding,
        lifecycleOwner: LifecycleOwner,
        showIntro: Boolean,
        languageEnabled: Boolean
    ) {
        experienceStep = experienceStep.copy(languageEnabled = languageEnabled)
        this.userOnboarding = userOnboarding
        Logger.info(message = "Init Onboarding $userOnboarding")
        var needIntro = false
        if (showIntro) {
            // The intro is needed only when showIntro is set and neither the scoped nor the
            // unscoped isIntroShown key is true.
            if (!Prefs.getBoolean(PrefKeys.scoped("isIntroShown")) && !Prefs.getBoolean("isIntroShown")) {
                needIntro = true
            }
        }
        if (needIntro) {
            launch {
                _uiState.update { it.copy(loadState = LoadState.LOADING) }
                // Each emission marks loading as done and shows the first page; with one page or
                // none, isLastPage is set at once. A failed load skips the intro and starts the
                // steps.
                api.introPagesFlow()
                    .onEach { _uiState.update { state -> state.copy(loadState = LoadState.SUCCESS) } }
                    .catch { startSteps() }
                    .collect { pages ->
                        _uiState.update { state ->
                            state.copy(
                                pages = pages,
                                currentPage = pages.firstOrNull(),
                                pageIndex = 0,
                                isLastPage = pages.size <= 1
                            )
                        }
                    }
            }
        }
        // Steps are built right away in both cases; startNow is false only while the intro is
        // shown.
        buildSteps(userOnboarding, lifecycleOwner, !needIntro)
    }

    /**
     * Submits the gender on screen, only when the button is enabled. On success it clears the
     * gender flag and stores the returned genderStatus in user info before advancing; on failure
     * it shows a toast and stays on the step.
     */
    fun submitGender() {
        val selected = _uiState.value.step as? GenderStep
        if (selected != null && _uiState.value.button.enabled) {
            launch {
                sendEvent(LoadingEvent)
                runCatching {
                    val result = callApi(OnboardingApi::class.java) { service ->
                        service.submitGender(selected.gender, selected.pronoun)
                    }
                    result.error.throwIfError()
                    val data = result.data
                    val context = UserContext.get()
                    userOnboarding = userOnboarding.copy(needGenderRecording = false)
                    context.updateUserInfo {
                        copy(genderStatus = data.genderStatus, onboarding = userOnboarding)
                    }
                    genderStep = selected
                    goNextStep()
                }.exceptionOrNull()?.toastError()
                sendEvent(IdleEvent)
            }
        }
    }

    /**
     * Rebuilds steps from the flags in a fixed order: MBTI and experience, birth, gender, name,
     * IRL upload and more, bubble, then category, work and offer. Simple mode leaves out IRL more,
     * bubble and work. A second call clears the list first.
     */
    fun buildSteps(onboarding: UserOnboarding, owner: LifecycleOwner, startNow: Boolean) {
        steps.clear()
        ownerRef = SoftReference(owner)
        if (isSimple()) {
            track("startSimpleOnboarding")
        }
        if (onboarding.needMBTIRecording) {
            steps.add(mbtiStep)
            // Variant name: a DevSettings override first, else the customizeExp remote value; it
            // is tracked and passed to experienceStepFor.
            val customizeExp = orElse(DevSettings.customizeExp()) { RemoteConfig.getString("customizeExp") }
            track("setupAppExpOnboarding") { putString("variant", customizeExp) }
            // If the A/B result is not in yet, listens for config changes and inserts the
            // experience step right after MbtiStep once the result arrives. The filter adds none
            // while an ExperienceStep is already listed, and drop(1) skips the value current when
            // collection starts.
            if (!ABTest.hasResult("onboardingAppExperienceCustomize")) {
                UserContext.get().setFetchingExperiments(true)
                owner.lifecycleScope.launch {
                    UserContext.get().configs
                        .map { ABTest.hasResult("onboardingAppExperienceCustomize") }
                        .drop(1)
                        .filter { it && steps.none { step -> step is ExperienceStep } }
                        .collectLatest {
                            val step = experienceStepFor(customizeExp) ?: return@collectLatest
                            experienceStep = step
                            val index = steps.indexOfFirst { item -> item is MbtiStep }
                            // With MbtiStep at index 0 the step goes to index 1; if MbtiStep were
                            // missing, -1 + 1 would put it first.
                            steps.add(minOf(index + 1, steps.size), step)
                        }
                }
            }
            // The language phase is off in simple mode, and customizeExp is stored so that the
            // copy made by experienceStepFor keeps both values.
            experienceStep = experienceStep.copy(languageEnabled = !isSimple(), customizeExp = customizeExp)
            val step = experienceStepFor(customizeExp)
            if (step != null) {
                experienceStep = step
                steps.add(step)
            }
        }
        if (onboarding.needBirthYearRecording) {
            steps.add(birthStep)
        }
        if (onboarding.needGenderRecording) {
            steps.add(genderStep)
        }
        if (onboarding.needUsernameEditing) {
            steps.add(nameStep)
        }
        if (onboarding.needUploadIRL) {
            steps.add(irlUploadStep)
            if (!isSimple()) {
                steps.add(irlMoreStep)
            }
        }
        if (onboarding.needOnboardingBubble) {
            if (!isSimple()) {
                steps.add(bubbleStep)
            } else {
                // In simple mode the bubble is not shown, so its flag is cleared locally and in
                // user info.
                updateOnboarding { copy(needOnboardingBubble = false) }
            }
        }
        if (onboarding.needInterestsSelecting) {
            steps.add(categoryStep)
            if (!isSimple()) {
                steps.add(workStep)
            }
            // The offer step always follows the interest steps.
            steps.add(offerStep)
        }
        if (startNow) {
            startSteps()
        }
    }

    /**
     * Applies transform to the local flags and writes the result into user info.
     */
    private fun updateOnboarding(transform: UserOnboarding.() -> UserOnboarding) {
        userOnboarding = userOnboarding.transform()
        UserContext.get().updateUserInfo { copy(onboarding = userOnboarding) }
    }

    /**
     * Publishes the event. FinishEvent also ends onboarding: with no session the app routes home;
     * otherwise onboarding is cleared from user info and completed. In both cases
     * OnboardingFinishedEvent is posted, and these side effects run on every call with
     * FinishEvent.
     */
    private fun sendEvent(event: OnboardingEvent) {
        _event.value = event
        if (event == FinishEvent) {
            if (UserContext.session() == null) {
                Router.toHome()
            } else {
                UserContext.get().updateUserInfo { copy(onboarding = null) }
                UserContext.completeOnboarding()
            }
            EventBus.post(OnboardingFinishedEvent())
        }
    }

    private fun isSimple(): Boolean {
        return simpleMode
    }

    /**
     * Shows cached categories first, read on the IO dispatcher, then the network list, which
     * replaces both the field and the cache. Any failure shows a toast and sets ERROR, so retry
     * can reload.
     */
    fun loadCategories() {
        launch {
            runCatching {
                _uiState.value = _uiState.value.copy(loadState = LoadState.LOADING)
                val cached = withContext(Dispatchers.IO) {
                    Cache.load<List<OnboardingCategory>>(true, Cache.Type.RESPONSE, "InterestsCategories")
                }
                if (cached != null) {
                    // The cached list goes into a new CategoryStep on screen only; categoryStep is
                    // not changed.
                    _uiState.value = _uiState.value.copy(step = CategoryStep(cached))
                }
                val cursor = api.getCategories()
                cursor.error.throwIfError()
                val result = cursor.data.result ?: emptyList()
                categoryStep = categoryStep.copy(categories = result)
                _uiState.value = _uiState.value.copy(step = categoryStep.copy(), loadState = LoadState.SUCCESS)
                Cache.save(result, Cache.Type.RESPONSE, "InterestsCategories")
            }.exceptionOrNull()?.let { error ->
                error.toastError()
                _uiState.value = _uiState.value.copy(loadState = LoadState.ERROR)
            }
        }
    }

    /**
     * Fetches the personality options into mbtiStep; the screen changes only if the MBTI step is
     * still shown. Errors are logged rather than shown in a toast, and set ERROR so retry can
     * reload.
     */
    fun loadPersonalities() {
        launch {
            _uiState.value = _uiState.value.copy(loadState = LoadState.LOADING)
            runCatching {
                callApi(OnboardingApi::class.java) { service ->
                    val result = service.getPersonalities()
                    result.error.throwIfError()
                    mbtiStep = mbtiStep.copy(options = result.data)
                    if (_uiState.value.step is MbtiStep) {
                        _uiState.value = _uiState.value.copy(step = mbtiStep, loadState = LoadState.SUCCESS)
                    }
                }
            }.exceptionOrNull()?.let { error ->
                error.logError()
                _uiState.value = _uiState.value.copy(loadState = LoadState.ERROR)
            }
        }
    }

    /**
     * Loads the intro for the chosen personality, falling back to the user's stored four-letter
     * type; with neither, the coroutine ends without a request.
     */
    fun loadPersonalityIntro() {
        launch {
            _uiState.value = _uiState.value.copy(loadState = LoadState.LOADING)
            val outcome = runCatching {
                val personalityId = mbtiStep.selectedId
                    ?: UserContext.get().userInfo.value?.fourLetter()?.id
                    ?: return@launch
                val result = api.getPersonalityIntro(personalityId)
                result.error.throwIfError()
                result
            }
            outcome.exceptionOrNull()?.let { error ->
                error.toastError()
                if (_uiState.value.step is PersonalityIntroStep) {
                    _uiState.value = _uiState.value.copy(step = personalityIntroStep, loadState = LoadState.ERROR)
                }
            }
            // On success the data is stored even off-screen, and the title is taken from it if the
            // intro step is shown.
            outcome.onSuccess { result ->
                personalityIntroStep = personalityIntroStep.copy(data = result.data)
                if (_uiState.value.step is PersonalityIntroStep) {
                    _uiState.value = _uiState.value.copy(
                        step = personalityIntroStep,
                        title = AnnotatedString(result.data.title),
                        loadState = LoadState.SUCCESS
                    )
                }
            }
        }
    }

    /**
     * Submits the chosen category ids, then fetches their subcategories into workStep. The button
     * is set from the selected ids (at least 2), so a selection made before a reload still counts.
     */
    private fun loadSubcategories(ids: Array<String>) {
        launch {
            try {
                _uiState.value = _uiState.value.copy(loadState = LoadState.LOADING)
                val submitResult = api.submitCategories(CategoryIDSBody(ids.toList()))
                submitResult.error.throwIfError()
                val cursor = api.getSubcategories(CategoryIDSBody(ids.toList()))
                cursor.error.throwIfError()
                workStep = workStep.copy(subcategories = cursor.data.result ?: emptyList())
                val state = _uiState.value
                _uiState.value = state.copy(
                    step = workStep,
                    progress = progressFor(0),
                    button = _uiState.value.button.copy(enabled = workStep.selectedIds.size >= 2),
                    loadState = LoadState.SUCCESS
                )
            } catch (e: Throwable) {
                Logger.error(TAG, e)
                e.toastError()
                _uiState.value = _uiState.value.copy(loadState = LoadState.ERROR)
            }
        }
    }

    /**
     * Checks a birth entry without changing state: it is false off the birth step, when both
     * inputs are empty, or when the month is empty. A null input falls back to the value held in
     * the step.
     */
    fun isBirthValid(month: String?, year: String?): Boolean {
        val step = _uiState.value.step
        if (step !is BirthStep) {
            return false
        }
        if (!month.isNullOrEmpty() || !year.isNullOrEmpty()) {
            val monthStr = month ?: step.month
            val yearStr = year ?: step.year
            if (monthStr.isEmpty()) {
                return false
            }
            // The return statements inside runCatching leave isBirthValid itself, because the
            // lambda is inlined; a value that does not parse throws, and the result is false.
            return runCatching {
                // removePrefix drops one leading 0, so month 0 is rejected here, 00 becomes 0 and
                // fails the range check, and 07 reads as 7.
                if (monthStr.removePrefix("0").isEmpty() && monthStr.isNotEmpty()) {
                    return false
                }
                val monthValue = monthStr.removePrefix("0").toInt()
                val yearValue = orElse(yearStr) { "0" }.toInt()
                if (monthValue < 1 || monthValue >= 13) {
                    return false
                }
                // The year must be exactly 4 characters and lie from currentYear - 100 to
                // currentYear.
                if (yearStr.length != 4) {
                    return false
                }
                val minYear = currentYear - 100
                if (yearValue > currentYear || minYear > yearValue) {
                    return false
                }
            }.exceptionOrNull() == null
        }
        return false
    }

    /**
     * With selectCommunity, the community option is added to the selection while the others are
     * kept; then the same path as tapping next runs.
     */
    fun confirmExperience(lifecycleOwner: LifecycleOwner, selectCommunity: Boolean) {
        if (selectCommunity) {
            val current = experienceStep
            experienceStep = current.copy(
                options = current.options.map { it.copy(selected = it.selected || it.id == "community") }
            )
            _uiState.update { state -> state.copy(step = experienceStep) }
        }
        onNextClick(lifecycleOwner)
    }

    /** The languages that the host's language view model saved; the language phase needs some. */
    fun setLanguages(languages: UserLanguages) {
        experienceStep = experienceStep.copy(languages = languages)
        // The button follows the languages only during the language phase of the experience step.
        if (_uiState.value.step is ExperienceStep && experienceStep.phase == ExperiencePhase.PickLanguages) {
            _uiState.update { state ->
                state.copy(step = experienceStep, button = state.button.copy(enabled = !languages.isNotSet()))
            }
        }
    }

    /**
     * Empty text disables the button; sendBubble checks the length.
     */
    fun onBubbleTextChanged(text: String) {
        if (_uiState.value.step is BubbleStep) {
            bubbleStep = bubbleStep.copy(text = text)
            _uiState.update { state ->
                state.copy(step = bubbleStep, button = state.button.copy(enabled = text.isNotEmpty()))
            }
        }
    }

    fun setPage(index: Int) {
        _page.value = index
    }

    /**
     * The name is stored even when another step is shown; the button needs a non-blank name, so
     * three spaces keep it disabled.
     */
    fun onNameChanged(name: String) {
        nameStep = nameStep.copy(name = name)
        if (_uiState.value.step is NameStep) {
            _uiState.value = _uiState.value.copy(
                step = nameStep,
                button = _uiState.value.button.copy(enabled = nameStep.name.trim().isNotEmpty())
            )
        }
    }

    /**
     * Handles the main button and the skip link for the step on screen. A skip link passes a
     * SkipAction whose id chooses the skip path; steps that need a server call advance only after
     * it succeeds.
     */
    fun onNextClick(lifecycleOwner: LifecycleOwner, skipAction: SkipAction? = null) {
        when (val step = _uiState.value.step) {
            is NameStep -> updateUsername(nameStep.name)
            is BirthStep -> goNextStep()
            is GenderStep -> {
                track("setGenderClick_v3")
                submitGender()
            }
            is MbtiStep -> {
                // Skipping MBTI clears most onboarding flags in user info, then advances through
                // the current list, which is not rebuilt here.
                if (skipAction?.id == "mbti") {
                    launch {
                        UserContext.get().updateUserInfo {
                            userOnboarding = userOnboarding.copy(
                                needBirthYearRecording = false,
                                needGenderRecording = false,
                                needIRLIntro = false,
                                needInterestsSelecting = false,
                                needUsernameEditing = false,
                                needMBTIRecording = false
                            )
                            copy(onboarding = userOnboarding)
                        }
                    }
                    goNextStep()
                    return
                }
                // The personality intro is inserted once, right after MbtiStep, so goNextStep
                // shows it next.
                val index = steps.indexOfFirst { it is MbtiStep }
                if (steps.none { it is PersonalityIntroStep }) steps.add(minOf(index + 1, steps.size), personalityIntroStep)
                goNextStep()
                launch {
                    UserContext.get().updateUserInfo {
                        userOnboarding = userOnboarding.copy(needMBTIRecording = false)
                        copy(onboarding = userOnboarding)
                    }
                }
            }
            is ExperienceStep -> {
                // The first tap submits the options; in the language phase a tap just advances.
                if (step.phase == ExperiencePhase.Start) {
                    submitExperience(lifecycleOwner)
                } else {
                    goNextStep()
                }
            }
            is PersonalityIntroStep -> {
                // The intro has two pages. The first tap shows the compatible page by setting
                // data.step to 1 on screen only; the second tap sees step 1 and advances.
                val data = step.data
                if (data != null && data.step != 1) {
                    val state = _uiState.value
                    val introStep = personalityIntroStep.copy(data = data.copy(step = 1))
                    val title = AppContext.localized().getString(WordingR.string.onboarding_personality_compatible_title)
                    _uiState.value = state.copy(step = introStep, title = AnnotatedString(title))
                    return
                }
                goNextStep()
            }
            is BubbleStep -> {
                // Skipping the bubble clears its flag with the other basic flags before advancing.
                if (skipAction?.id == "bubble") {
                    track("sendBubbleSkip_v3")
                    UserContext.get().updateUserInfo {
                        userOnboarding = userOnboarding.copy(
                            needBirthYearRecording = false,
                            needGenderRecording = false,
                            needIRLIntro = false,
                            needUsernameEditing = false,
                            needMBTIRecording = false,
                            needOnboardingBubble = false
                        )
                        copy(onboarding = userOnboarding)
                    }
                    goNextStep()
                } else {
                    // The "disableObdBubbleLen" flag turns the 10-character minimum in sendBubble off.
                    sendBubble(RemoteConfig.getBoolean("disableObdBubbleLen"))
                }
            }
            is IrlUploadStep -> {
                // Only the skip link acts here; an upload advances through the StoryUploadedEvent
                // listener from startSteps.
                if (skipAction?.id == "irl") {
                    track("uploadStorySkip")
                    userOnboarding = userOnboarding.copy(needUploadIRL = false)
                    UserContext.get().updateUserInfo { copy(onboarding = userOnboarding) }
                    goNextStep()
                }
            }
            is IrlMoreStep -> {
                // Any skip action counts as a skip for tracking; both paths advance.
                if (skipAction != null) {
                    track("onboardingMorePhotoSkip")
                } else {
                    track("onboardingMorePhotoNext")
                }
                goNextStep()
            }
            is CategoryStep -> {
                track("selectCategoryDone_v3")
                // Simple mode submits the categories here, since no work step follows.
                if (isSimple()) {
                    submitSimpleCategories()
                } else {
                    goNextStep()
                }
            }
            is SubcategoryStep -> {
                track("selectWorkDone_v3")
                submitWork()
            }
            is OfferStep -> goNextStep()
        }
    }

    /**
     * Back reuses goNextStep, so from the first step it is ignored, and it never finishes the
     * flow.
     */
    fun goBack() {
        goNextStep(-1)
    }

    /**
     * Stores each edit of the birth inputs. Once the year has 4 digits and both parts pass the
     * checks, it asks the screen to confirm the age with AgeConfirm. Bad values show a toast and
     * reset the inputs; clearing both inputs empties them.
     */
    fun onBirthChanged(month: String?, year: String?, inputDone: Boolean) {
        val step = _uiState.value.step
        if (step !is BirthStep) {
            return
        }
        if (!month.isNullOrEmpty() || !year.isNullOrEmpty()) {
            if (!birthInputTracked) {
                birthInputTracked = true
                track("onboardingBirthInput_v3")
            }
            // Null inputs fall back to the step's values; an empty month stops here without
            // storing anything.
            val monthStr = month ?: step.month
            val yearStr = year ?: step.year
            if (monthStr.isEmpty()) {
                return
            }
            _uiState.value = _uiState.value.copy(step = step.copy(month = monthStr, year = yearStr, inputDone = inputDone))
            runCatching {
                // A month of just 0 skips the checks and waits for more input.
                if (monthStr.removePrefix("0").isNotEmpty() || monthStr.isEmpty()) {
                    val monthValue = monthStr.removePrefix("0").toInt()
                    val yearValue = orElse(yearStr) { "0" }.toInt()
                    if (monthValue < 1 || monthValue >= 13) {
                        AppToast.showMessage(AppContext.app().getString(WordingR.string.onboarding_invalid_birth))
                        throw IllegalArgumentException("Invalid month / year $month - $year -> $monthValue - $yearValue")
                    }
                    if (yearStr.length == 4) {
                        val minYear = currentYear - 100
                        if (yearValue > currentYear || minYear > yearValue) {
                            AppToast.showMessage(AppContext.app().getString(WordingR.string.onboarding_invalid_birth))
                            throw IllegalArgumentException("Invalid month / year  $month - $year -> $monthValue - $yearValue")
                        }
                        // Age in whole years, less one when the birth month is after the current
                        // month. With the current month 3 and a birth in month 7 of currentYear -
                        // 20, years is 20 and age 19.
                        val years = currentYear - yearValue
                        // Not yet had the birthday this year
                        val age = if (monthValue > Calendar.getInstance().get(Calendar.MONTH) + 1) years - 1 else years
                        _uiState.value = _uiState.value.copy(
                            step = step.copy(month = monthStr, year = yearStr, inputDone = inputDone)
                        )
                        // Clamped at 0 for a birth later this year; submitBirth takes this
                        // AgeConfirm.
                        _event.value = AgeConfirm(age.coerceAtLeast(0), monthValue, yearValue)
                    }
                }
            }.exceptionOrNull()?.let { error ->
                error.toastError()
                resetBirth()
            }
            return
        }
        _uiState.value = _uiState.value.copy(step = step.copy(month = "", year = "", inputDone = inputDone))
    }

    /**
     * Asks the existing offer manager for a fresh offer; with no manager yet, it only tracks.
     */
    fun checkOffer(lifecycleOwner: LifecycleOwner) {
        launch {
            track("checkOfferObd")
            offerManager?.refresh(lifecycleOwner, true, true)
        }
    }

    /**
     * Clears the month and year only while the birth step is shown.
     */
    private fun resetBirth() {
        if (_uiState.value.step is BirthStep) {
            _uiState.value = _uiState.value.copy(step = birthStep.copy(month = "", year = "", inputDone = false))
        }
    }

    /**
     * Reloads the data the current step failed to fetch; other steps ignore it.
     */
    fun retry() {
        when (_uiState.value.step) {
            is CategoryStep -> loadCategories()
            is SubcategoryStep -> loadSubcategories(categoryStep.selectedIds.toTypedArray())
            is MbtiStep -> loadPersonalities()
        }
    }

    /**
     * Adds or removes one id, and the button needs at least 2. Selecting A then B enables it;
     * removing B disables it again.
     */
    fun toggleCategory(category: OnboardingCategory) {
        val current = categoryStep
        val selected = current.selectedIds.toMutableSet()
        if (selected.contains(category.id)) {
            selected.remove(category.id)
        } else {
            selected.add(category.id)
        }
        categoryStep = current.copy(selectedIds = selected)
        _uiState.value = _uiState.value.copy(
            step = categoryStep.copy(),
            button = _uiState.value.button.copy(enabled = categoryStep.selectedIds.size >= 2)
        )
    }

    /**
     * Creates the offer manager once, starts preparing it, and collects its offers for as long as
     * the owner's lifecycle scope lives. Each offer is stored, and the offer step is re-rendered
     * if it is shown.
     */
    fun ensureOfferManager(owner: LifecycleOwner) {
        if (offerManager != null) {
            return
        }
        val manager = OfferManager(UserContext.get(), BillingRepository.instance.config())
        offerManager = manager
        launch { manager.prepare(owner) }
        owner.lifecycleScope.launch {
            manager.offer.collect { offer ->
                offerStep = offerStep.copy(offer = offer)
                if (_uiState.value.step is OfferStep) {
                    showOfferStep()
                }
            }
        }
    }

    /**
     * Same toggle rule as toggleCategory: one id added or removed, and the button needs at least 2
     * selected.
     */
    fun toggleSubcategory(subcategory: Subcategory) {
        val current = workStep
        val selected = current.selectedIds.toMutableSet()
        if (selected.contains(subcategory.id)) {
            selected.remove(subcategory.id)
        } else {
            selected.add(subcategory.id)
        }
        workStep = current.copy(selectedIds = selected)
        _uiState.value = _uiState.value.copy(
            step = workStep.copy(),
            button = _uiState.value.button.copy(enabled = workStep.selectedIds.size >= 2)
        )
    }

    /**
     * Calls refreshUserInfo in the background after a successful birth submit.
     */
    private fun syncProfile() {
        launch { UserContext.get().refreshUserInfo() }
    }

    /**
     * Votes for the chosen personality, then marks it selected and enables the button; on an error
     * reply it just returns to idle. In user info, personalities lose any Four Letter entry and
     * gain the new one, and the MBTI flag is cleared locally.
     */
    fun selectPersonality(planet: Personality) {
        track("setPlanetClick_v2")
        launch {
            sendEvent(LoadingEvent)
            val context = UserContext.get()
            val result = ApiClient.retrofit().create(UserApi::class.java)
                .vote(context.userId(), VoteReqBody("1", planet.id))
            if (result.error.isError()) {
                sendEvent(IdleEvent)
                return@launch
            }
            sendEvent(IdleEvent)
            mbtiStep = mbtiStep.copy(selectedId = planet.id, selectedName = planet.personality)
            _uiState.value = _uiState.value.copy(
                step = mbtiStep,
                skipAction = null,
                button = _uiState.value.button.copy(
                    text = "",
                    showArrow = true,
                    backgroundColor = AppContext.app().colorOf(BaseR.color.bg_02),
                    textColor = AppContext.app().colorOf(BaseR.color.pbdgreen_04),
                    enabled = true
                )
            )
            val user = context.userInfo.value ?: return@launch
            userOnboarding = userOnboarding.copy(needMBTIRecording = false)
            val personalities = buildList {
                user.personalities?.let { addAll(it) }
                removeIf { it.system == "Four Letter" }
                add(personalityOf(planet.id, planet.personality))
            }
            context.setUserInfo(user.copy(personalities = personalities, onboarding = userOnboarding))
        }
    }

    /**
     * Sends the confirmed birth month and year and applies the reply, which sets IRL availability
     * and can remove the IRL and bubble steps. Success advances and refreshes the profile. Failure
     * shows a toast and either resets the inputs or, for one error code, sends BirthErrorEvent.
     */
    fun submitBirth(ageConfirm: AgeConfirm) {
        val month = ageConfirm.month
        val year = ageConfirm.year
        track("submitBirth_v3") { putString("y_m", "${year}_$month") }
        launch {
            sendEvent(LoadingEvent)
            val outcome = runCatching {
                val context = UserContext.get()
                // Formats the date as year-month-01 with a 2-digit month: month 7 gives -07-01 and
                // month 11 gives -11-01.
                val birthDate = buildString {
                    append(year)
                    append("-")
                    if (month < 10) {
                        append("0")
                    }
                    append(month).append("-01")
                }
                val result = imApi.setBirthDate(context.userId(), IMAPI.BirthDate(birthDate))
                result.error.throwIfError()
                val data = result.data
                // Only an explicit false turns IRL off; null keeps it on.
                irlEnabled = data.irl != false
                genderStep = genderStep.copy(showIrl = irlEnabled)
                if (data.doIRLUploading == false) {
                    // In buildSteps' order these steps come after the birth step, so removing them
                    // leaves stepIndex on the birth step.
                    steps.removeIf { it is IrlUploadStep || it is IrlMoreStep }
                    userOnboarding = userOnboarding.copy(needUploadIRL = false)
                }
                if (data.doBubbleSending == false) {
                    steps.removeIf { it is BubbleStep }
                    userOnboarding = userOnboarding.copy(needOnboardingBubble = false)
                }
                userOnboarding = userOnboarding.copy(needBirthYearRecording = false)
                context.updateUserInfo {
                    val ageStatus = result.data.ageStatus
                    copy(hasBirthday = true, onboarding = userOnboarding, ageStatus = ageStatus)
                }
            }
            outcome.exceptionOrNull()?.let { error ->
                error.toastError()
                // Only an ApiException with code E403128 reaches the screen as BirthErrorEvent;
                // every other failure clears the birth inputs.
                if (error is ApiException) {
                    if (error.error.code == "E403128") {
                        sendEvent(BirthErrorEvent(error.error))
                    } else {
                        resetBirth()
                    }
                } else {
                    resetBirth()
                }
            }
            if (outcome.isSuccess) {
                track("inputBirthDone_v3")
                goNextStep()
                syncProfile()
            }
            // Sent last, after any error event, so the screen ends idle in every case.
            sendEvent(IdleEvent)
        }
    }

    /**
     * Checks the bubble length unless ignoreLength is set, then sends the bubble and advances.
     * Text shorter than 10 characters, or no text, raises BubbleTooShortEvent; hello has 5 and is
     * stopped.
     */
    fun sendBubble(ignoreLength: Boolean) {
        track("sendBubbleClick_v3")
        if (!ignoreLength) {
            val text = bubbleStep.text
            if (text == null || text.length < 10) {
                sendEvent(BubbleTooShortEvent(bubbleStep.text ?: ""))
                return
            }
        }
        launch {
            runCatching {
                sendEvent(LoadingEvent)
                val text = requireNotNull(bubbleStep.text) { "Invalid bubble message" }
                val body = BubbleReqBody(text)
                val result = callApi(OnboardingApi::class.java) { service -> service.sendBubble(body) }
                // This code sends BubbleRejectedEvent before the error is thrown; other errors
                // only throw.
                if (result.error.code == "E403118") {
                    sendEvent(BubbleRejectedEvent)
                    result.error.throwIfError(false)
                } else {
                    result.error.throwIfError()
                }
                result.data.send == true
                // On success the text is cleared, a per-user obdBubbleDone flag is saved and the
                // step advances.
                bubbleStep = bubbleStep.copy(text = null)
                sendEvent(IdleEvent)
                Prefs.putBoolean(UserContext.userKey("obdBubbleDone"), true)
                _uiState.update { state -> state.copy(step = bubbleStep) }
                goNextStep()
            }.exceptionOrNull()?.let { error ->
                sendEvent(IdleEvent)
                error.toastError()
            }
        }
    }

    /**
     * Saves the username. Success clears the name flag, writes the name into user info and
     * advances. Failure reports and logs the error, and marks the name step as failed if it is
     * still shown.
     */
    fun updateUsername(username: String) {
        track("changeNameSubmit") { putString("name", username) }
        launch {
            try {
                sendEvent(LoadingEvent)
                val context = UserContext.get()
                val result = userApi.updateUsername(context.userId(), UpdateUsernameBody(username))
                result.error.throwIfError()
                userOnboarding = userOnboarding.copy(needUsernameEditing = false)
                context.userInfo.value?.let { user ->
                    context.setUserInfo(user.copy(username = username, onboarding = userOnboarding))
                }
                track("changeNameDone_v3")
                sendEvent(IdleEvent)
                goNextStep()
            } catch (e: Throwable) {
                e.reportError()
                Logger.error(TAG, e)
                if (_uiState.value.step is NameStep) {
                    nameStep = nameStep.copy(error = true)
                    _uiState.value = _uiState.value.copy(step = nameStep)
                }
                sendEvent(IdleEvent)
            }
        }
    }

    /**
     * Simple-mode submit of the chosen categories alone. The reply's irl value updates the IRL
     * settings in configs, creating them if absent; then the interests flag is cleared and the
     * flow advances.
     */
    fun submitSimpleCategories() {
        launch {
            try {
                sendEvent(LoadingEvent)
                val result = api.submitCategories(CategoryIDSBody(categoryStep.selectedIds.toList()))
                result.error.throwIfError()
                UserContext.get().updateConfigs { configs ->
                    val settings = configs.irlSettings?.copy(enabled = result.data.irl)
                        ?: IRLSettings(result.data.irl, result.data.irl)
                    configs.copy(irlSettings = settings)
                }
                updateOnboarding { copy(needInterestsSelecting = false) }
                sendEvent(IdleEvent)
                track("selectWorkDone_v4") { putBoolean("isSimple", true) }
                goNextStep()
            } catch (e: Throwable) {
                e.toastError()
                sendEvent(IdleEvent)
            }
        }
    }

    /**
     * Full submit: the categories again (as in loadSubcategories), the IRL settings from that
     * reply, then the selected subcategories. The interests flag is cleared only after both calls
     * succeed.
     */
    fun submitWork() {
        launch {
            try {
                sendEvent(LoadingEvent)
                val result = api.submitCategories(CategoryIDSBody(categoryStep.selectedIds.toList()))
                result.error.throwIfError()
                UserContext.get().updateConfigs { configs ->
                    val settings = configs.irlSettings?.copy(enabled = result.data.irl)
                        ?: IRLSettings(result.data.irl, result.data.irl)
                    configs.copy(irlSettings = settings)
                }
                val workResult = api.submitSubcategories(SubcategoryIDSBody(workStep.selectedIds.toList()))
                workResult.error.throwIfError()
                updateOnboarding { copy(needInterestsSelecting = false) }
                sendEvent(IdleEvent)
                track("selectWorkDone_v2")
                goNextStep()
            } catch (e: Throwable) {
                e.toastError()
                sendEvent(IdleEvent)
            }
        }
    }

    /**
     * The button is hidden on this step; submitBirth advances once the birth date is saved.
     */
    fun showBirthStep() {
        val progress = progressFor(2)
        val title = AppContext.app().getString(WordingR.string.onboarding_birth_title)
        val description = AppContext.app().getString(WordingR.string.onboarding_birth_desc)
        _uiState.value = initialState.copy(
            step = birthStep,
            progress = progress,
            title = AnnotatedString(title),
            subtitle = AnnotatedString(description),
            wideContent = false,
            skipAction = null,
            button = ButtonState(visible = false, text = "", showArrow = true, enabled = false)
        )
    }

    /**
     * Shows the bubble step with the held config title or a default, then loads the config and
     * updates the title if still on this step. The skip link has id bubble.
     */
    fun showBubbleStep() {
        val progress = progressFor(3)
        val title = bubbleStep.config.title
            ?: AppContext.localized().getString(WordingR.string.onboarding_bubble_title)
        val skip = AppContext.localized().getString(WordingR.string.common_skip).uppercase(Locale.ROOT)
        val skipAction = SkipAction("bubble", skip, Color(AppContext.localized().colorOf(BaseR.color.gray_04)))
        val enabled = !bubbleStep.text.isNullOrEmpty()
        val backgroundColor = AppContext.app().colorOf(BaseR.color.bg_02)
        val textColor = AppContext.app().colorOf(BaseR.color.pbdgreen_04)
        _uiState.value = initialState.copy(
            step = bubbleStep,
            progress = progress,
            title = AnnotatedString(title),
            subtitle = AnnotatedString(""),
            wideContent = false,
            skipAction = skipAction,
            button = ButtonState(
                visible = true,
                showArrow = true,
                backgroundColor = backgroundColor,
                textColor = textColor,
                borderColor = 0,
                enabled = enabled
            )
        )
        launch {
            val result = callApi(OnboardingApi::class.java) { service -> service.getBubbleConfig() }
            val data = result.data
            bubbleStep = bubbleStep.copy(config = data)
            // The config is stored even after the user moves on; the title changes only on the
            // bubble step.
            if (_uiState.value.step is BubbleStep) {
                _uiState.update { state ->
                    val configTitle = bubbleStep.config.title
                        ?: AppContext.localized().getString(WordingR.string.onboarding_bubble_title)
                    state.copy(step = bubbleStep, title = AnnotatedString(configTitle))
                }
            }
        }
    }

    /**
     * Also starts the offer manager, so an offer can load before the offer step; categories load
     * only when none are held yet.
     */
    fun showCategoryStep() {
        ownerRef?.get()?.let { ensureOfferManager(it) }
        val progress = progressFor(4)
        val title = AppContext.app().getString(WordingR.string.onboarding_category_title)
        val subtitle = buildAnnotatedString {
            val atLeast = AppContext.app().getString(WordingR.string.at_least_2)
            val hint = AppContext.app().getString(WordingR.string.select_x_to_continue, atLeast)
            append(hint)
            val start = hint.indexOf(atLeast)
            val end = atLeast.length + start
            addStyle(SpanStyle(color = Color(AppContext.app().colorOf(BaseR.color.pbdgreen_04))), start, end)
        }
        val enabled = categoryStep.selectedIds.size >= 2
        val textColor = AppContext.app().colorOf(BaseR.color.pbdgreen_04)
        val backgroundColor = AppContext.app().colorOf(BaseR.color.bg_02)
        _uiState.value = initialState.copy(
            step = categoryStep,
            progress = progress,
            title = AnnotatedString(title),
            subtitle = subtitle,
            wideContent = false,
            skipAction = null,
            button = ButtonState(
                visible = true,
                text = "",
                showArrow = true,
                backgroundColor = backgroundColor,
                textColor = textColor,
                enabled = enabled
            )
        )
        if (categoryStep.categories.isEmpty()) {
            loadCategories()
        }
    }

    /**
     * Builds an experience step from the A/B result map, or returns null. It needs show set to
     * true, a non-empty title and at least one valid option. An option needs an id, a text and an
     * image from image or picURL, or it is dropped. The community option of the popup_puzzel_soft
     * variant uses a local image. The result copies experienceStep, so languageEnabled and
     * customizeExp carry over.
     */
    private fun experienceStepFor(customizeExp: String): ExperienceStep? {
        return ABTest.withABTestResult(
            "onboardingAppExperienceCustomize",
            "onboardingAppExperienceCustomize"
        ) {
            if (this["show"] as? Boolean == true) {
                val title = this["title"] as? String
                @Suppress("UNCHECKED_CAST")
                val options = (this["options"] as? List<Map<String, Any?>>)?.mapNotNull { map ->
                    val id = map["id"] as? String
                    val text = map["text"] as? String
                    val textV2 = map["textV2"] as? String
                    var image = firstValue(map, "image", "picURL")
                    if (id == "community" && customizeExp == "popup_puzzel_soft") {
                        image = R.drawable.img_make_friends_by_personality
                    }
                    if (id == null || text == null || image == null) {
                        null
                    } else {
                        ExperienceOption(id, text, textV2, image, false)
                    }
                }
                if (!title.isNullOrEmpty() && !options.isNullOrEmpty()) {
                    experienceStep.copy(options = options, title = title)
                } else {
                    null
                }
            } else {
                null
            }
        }
    }

    /**
     * The title names the user by the chosen personality name, else the user title, else empty;
     * startSteps re-runs this whenever user info changes.
     */
    fun showGenderStep() {
        val progress = progressFor(3)
        val name = mbtiStep.selectedName
            ?: UserContext.get().userInfo.value?.userTitle
            ?: ""
        val title = AppContext.app().getString(WordingR.string.onboarding_gender_title_v3, name)
        val enabled = genderStep.isComplete
        val backgroundColor = AppContext.app().colorOf(BaseR.color.bg_02)
        val textColor = AppContext.app().colorOf(BaseR.color.pbdgreen_04)
        _uiState.value = initialState.copy(
            step = genderStep,
            progress = progress,
            title = AnnotatedString(title),
            subtitle = AnnotatedString(""),
            wideContent = false,
            skipAction = null,
            button = ButtonState(
                visible = true,
                showArrow = true,
                backgroundColor = backgroundColor,
                textColor = textColor,
                borderColor = 0,
                enabled = enabled
            )
        )
    }

    /**
     * Built from the current state rather than initialState, so fields it does not set carry over.
     * The image is the remote IRL feature link when configured, else a local drawable, and
     * hasStories comes from the story count. Also clears needIRLIntro locally.
     */
    fun showIrlUploadStep() {
        userOnboarding = userOnboarding.copy(needIRLIntro = false)
        val state = _uiState.value
        val title = buildAnnotatedString {
            append(AppContext.app().getString(WordingR.string.onboarding_irl_upload_title_v4))
            addStyle(SpanStyle(color = Color.White), 0, length)
        }
        val progress = progressFor(7)
        val image: Any = UserContext.get().configs.value.urlConfig?.irlFeatureImageLinkV2
            ?: R.drawable.img_onboarding_irl_intro
        val hasStories = UserContext.get().getService(IrlService::class.java).storyCount() > 0
        val step = IrlUploadStep(image, hasStories)
        val button = _uiState.value.button
        val buttonText = AppContext.app().getString(WordingR.string.onboarding_create_now).uppercase(Locale.ROOT)
        _uiState.value = state.copy(
            step = step,
            progress = progress,
            title = title,
            subtitle = AnnotatedString(""),
            wideContent = false,
            skipAction = null,
            button = button.copy(
                visible = true,
                text = buttonText,
                showArrow = true,
                backgroundColor = AppContext.app().colorOf(BaseR.color.black),
                textColor = AppContext.app().colorOf(BaseR.color.white),
                borderColor = -1,
                enabled = true
            )
        )
    }

    /**
     * Keeps the stories already in the grid and fills the rest with placeholders. The button stays
     * grey and disabled until the upload listener in startSteps enables it; the skip link, id
     * irlMore, advances.
     */
    fun showIrlMoreStep() {
        val items = buildList {
            addAll(irlMoreStep.items.filterIsInstance<StoryItem>())
            fillIrlPlaceholders(
                this,
                AppContext.app(),
                UserContext.selfId(),
                pdb.app.user.R.drawable.irl_profile_default_cover,
                0,
                UserContext.get().configs.value.irlPlaceholders,
                3,
                false,
                2
            )
        }
        irlMoreStep = IrlMoreStep(items)
        val state = _uiState.value
        val title = buildAnnotatedString {
            append(AppContext.app().getString(WordingR.string.onboarding_irl_upload_more_title))
            addStyle(SpanStyle(color = Color.White), 0, length)
        }
        val progress = progressFor(8)
        val skip = AppContext.localized().getString(WordingR.string.common_skip).uppercase(Locale.ROOT)
        val skipAction = SkipAction("irlMore", skip, Color(AppContext.localized().colorOf(BaseR.color.gray_04)))
        val button = _uiState.value.button
        _uiState.value = state.copy(
            step = irlMoreStep,
            progress = progress,
            title = title,
            subtitle = AnnotatedString(""),
            wideContent = false,
            skipAction = skipAction,
            button = button.copy(
                visible = true,
                text = "",
                showArrow = true,
                backgroundColor = AppContext.app().colorOf(BaseR.color.gray_05),
                textColor = 0,
                borderColor = AppContext.app().colorOf(BaseR.color.gray_05),
                enabled = false
            )
        )
    }

    /**
     * The button is enabled once a personality is selected; loadPersonalities fills the options.
     */
    fun showMbtiStep() {
        val progress = progressFor(6)
        val title = AppContext.app().getString(WordingR.string.onboarding_mbti_title_v2)
        val enabled = !mbtiStep.selectedId.isNullOrEmpty()
        val backgroundColor = AppContext.app().colorOf(BaseR.color.bg_02)
        val textColor = AppContext.app().colorOf(BaseR.color.pbdgreen_04)
        _uiState.value = initialState.copy(
            step = mbtiStep,
            progress = progress,
            title = AnnotatedString(title),
            subtitle = AnnotatedString(""),
            wideContent = false,
            skipAction = null,
            button = ButtonState(
                visible = true,
                showArrow = true,
                backgroundColor = backgroundColor,
                textColor = textColor,
                borderColor = 0,
                enabled = enabled
            )
        )
    }

    /**
     * The button is enabled for any non-empty name, spaces included; onNameChanged then applies
     * trim.
     */
    fun showNameStep() {
        val progress = progressFor(1)
        val title = AppContext.app().getString(WordingR.string.onboarding_name_title)
        val enabled = nameStep.name.isNotEmpty()
        val backgroundColor = AppContext.app().colorOf(BaseR.color.bg_02)
        val textColor = AppContext.app().colorOf(BaseR.color.pbdgreen_04)
        _uiState.value = initialState.copy(
            step = nameStep,
            progress = progress,
            title = AnnotatedString(title),
            subtitle = AnnotatedString(""),
            wideContent = false,
            skipAction = null,
            button = ButtonState(
                visible = true,
                text = "",
                showArrow = true,
                backgroundColor = backgroundColor,
                textColor = textColor,
                enabled = enabled
            )
        )
    }
}
