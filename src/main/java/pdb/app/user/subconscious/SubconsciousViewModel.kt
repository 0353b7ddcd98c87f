/*
 * Drives the subconscious fortune screen by keeping one SubconsciousUiState in mutableState and
 * replacing it with a copy of the current value on every change, so observers of state always see
 * a whole new snapshot. Question cards, tokens, products, answer feedback and questions each load
 * in a coroutine stored in its own Job field, and a call made while that job is active is dropped.
 * Asking a question first checks tokens, then required profile info, and only then sends it and
 * moves to the Loading or Result page. A timed fallback and event-bus updates fill in the answer
 * later, and purchases pass through the Purchased page back to Main.
 */
package pdb.app.user.subconscious

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.launch
import java.util.concurrent.CancellationException
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.billing.Billing
import pdb.app.billing.BillingApi
import pdb.app.billing.QuestionTokenData
import pdb.app.common.UserViewModel
import pdb.app.common.rate.InAppRateSheet
import pdb.app.repo.subconscious.FeedbackBody
import pdb.app.repo.subconscious.Fortune
import pdb.app.repo.subconscious.QuestionCard
import pdb.app.wording.R
import unnamed.AnswerState
import unnamed.ActivityStack
import unnamed.AppContext
import unnamed.ErrorHandler
import unnamed.EventBus
import unnamed.FortuneAnswerState
import unnamed.FortuneReadEvent
import unnamed.FortuneUpdatedEvent
import unnamed.HeaderState
import unnamed.ListState
import unnamed.Page
import unnamed.ProductItem
import unnamed.ProductState
import unnamed.PurchaseSuccessEvent
import unnamed.RemoteConfig
import unnamed.RequiredInfo
import unnamed.SubconsciousApi
import unnamed.SubconsciousUiState
import unnamed.TokensChangedEvent
import unnamed.Tracker
import unnamed.requestApi

/**
 * 潜意识占卜页面的 ViewModel，界面状态统一汇总在 [state] 中。
 */
class SubconsciousViewModel : UserViewModel() {
    /**
     * Held so sendQuestion, askCardQuestion and their completion handler can tell whether an ask
     * request is still running.
     */
    private var questionJob: Job? = null
    private var productJob: Job? = null
    private var tokenJob: Job? = null
    /**
     * Shared by likeAnswer and dislikeAnswer, so only one feedback request of either kind runs at
     * a time.
     */
    private var answerJob: Job? = null
    private var fortuneJob: Job? = null
    /**
     * A typed question kept while the user is sent to buy tokens; setPage copies it into the
     * header and clearPendingQuestion drops it.
     */
    private var pendingQuestion: String? = null
    /**
     * Paging cursor for question cards, null before the first load; each successful loadFortune
     * replaces it with the server's next cursor, so the next call asks for the following page.
     */
    private var cursor: String? = null
    private var loadingMore = false
    /**
     * Starts with empty header, answer, fortune and product parts, so every later copy can rely on
     * a non-null value; answer starts in ListState.NONE.
     */
    private val mutableState = MutableLiveData(
        SubconsciousUiState(
            header = HeaderState("", "", 0, emptyList()),
            answer = AnswerState(ListState.NONE, "", "", false, emptyList()),
            fortune = FortuneAnswerState("", "", "", true, "", "", "", false, false),
            product = ProductState(),
        )
    )
    val state: LiveData<SubconsciousUiState> = mutableState

    init {
        // 监听全局事件：代币数量变化、占卜结果更新、购买成功
        launch {
            EventBus.subscribe { event ->
                if (event is TokensChangedEvent) {
                    // Token counts are kept in both the header and the product part, so both are
                    // updated together here and in loadTokens.
                    mutableState.value = mutableState.value?.let {
                        it.copy(
                            header = it.header.copy(tokens = event.tokens),
                            product = it.product.copy(tokens = event.tokens),
                        )
                    }
                } else if (event is FortuneUpdatedEvent) {
                    onFortuneUpdated(event.fortuneId)
                } else if (event is PurchaseSuccessEvent) {
                    // A purchase only counts when the Purchased page is open and the bought
                    // product id is among the loaded token products; then tokens are reloaded and
                    // the page returns to Main.
                    if (state.value?.page == Page.Purchased) {
                        val products = state.value?.product?.data?.results
                        if (products != null && products.any { it.id == event.productId }) {
                            Tracker.logEvent("fortuneProductPurchased")
                            loadTokens()
                            setPage(Page.Main)
                        }
                    }
                }
            }
        }
        // 合并用户与会话两个流，首次满足条件时加载一次列表
        launch {
            // The user flow is reduced to the id, and the session flow to whether a session
            // exists.
            val userFlow = userContext.userFlow().map { it?.id }
            val sessionFlow = userContext.sessionFlow().map { it != null }.distinctUntilChanged()
            // Sessionless emissions are filtered out and take(1) stops after the first id seen
            // with a session, so this path calls loadFortune exactly once per ViewModel.
            combine(userFlow, sessionFlow.filter { it }) { id, _ -> id }
                .distinctUntilChanged()
                .take(1)
                .collectLatest { loadFortune() }
        }
    }

    /**
     * Clearing completion hides the required-info prompt that checkRequiredInfo sets.
     */
    fun clearOverlay() {
        mutableState.value = mutableState.value?.copy(completion = null)
    }

    fun clearNotice() {
        mutableState.value = mutableState.value?.let {
            it.copy(header = it.header.copy(notice = null))
        }
    }

    fun clearPendingQuestion() {
        pendingQuestion = null
        mutableState.value = mutableState.value?.let {
            it.copy(header = it.header.copy(pendingQuestion = null))
        }
    }

    fun markFortuneRead() {
        Tracker.logEvent("fortuneAnswerRead")
        // The read event is posted only when a fortune id is present; the page goes back to Main
        // either way, and the rate sheet is shown only if the current activity is a
        // FragmentActivity.
        state.value?.fortune?.id?.let { userContext.events().post(FortuneReadEvent(it)) }
        mutableState.value = mutableState.value?.copy(page = Page.Main)
        (ActivityStack.current() as? FragmentActivity)?.supportFragmentManager?.let {
            InAppRateSheet.show(it, "fortuneRead")
        }
    }

    fun toggleAnswerChange() {
        Tracker.logEvent("fortuneAnswerChangeClick")
        mutableState.value = mutableState.value?.let {
            it.copy(fortune = it.fortune.copy(expanded = !it.fortune.expanded))
        }
    }

    /**
     * Fallback for a slow answer: skipped if the answer already reached SUCCESS, otherwise it
     * waits, marks the answer done with the single bottom hint, and fetches the current fortune if
     * none has been shown.
     */
    private fun loadFortuneWithTimeout() {
        if (state.value?.answer?.state == ListState.SUCCESS) return
        launch {
            val timeout = RemoteConfig.getLong("fortuneTimeout")
            // A remote timeout of zero or less falls back to 30 * 1000 = 30000 ms, so a value of 0
            // waits 30 seconds.
            delay(if (timeout > 0) timeout else 30 * 1000L)
            mutableState.value = mutableState.value?.let {
                it.copy(
                    answer = it.answer.copy(
                        state = ListState.SUCCESS,
                        hints = listOf(AppContext.get().getString(R.string.subconscious_loading_bottom_hint)),
                    )
                )
            }
            // A fortune word already shown (for example after a FortuneUpdatedEvent during the
            // wait) means no extra request is made.
            val existing = state.value?.fortune?.fortuneWord
            if (existing.isNullOrEmpty()) {
                val result = requestApi(SubconsciousApi::class.java) { currentFortune() }
                ErrorHandler.handle(result.error, false)
                result.data.fortune?.let { showFortune(it) }
            }
        }
    }

    /**
     * The isReloading parameter is not read; the guard alone drops a call while a load is active.
     */
    fun loadFortune(isReloading: Boolean = false) {
        if (fortuneJob?.isActive == true) return
        fortuneJob = launch {
            mutableState.value = mutableState.value?.let {
                it.copy(header = it.header.copy(questionsState = ListState.LOADING))
            }
            val result = requestApi(SubconsciousApi::class.java) { questionCards(cursor) }
            ErrorHandler.handle(result.error)
            // The cursor is advanced before the list is written, and the new page replaces the
            // questions rather than being appended.
            cursor = result.data.cursor.nextCursor
            mutableState.value = mutableState.value?.let {
                it.copy(
                    header = it.header.copy(
                        questions = result.data.result ?: emptyList(),
                        questionsState = ListState.SUCCESS,
                        loadingMore = loadingMore,
                    )
                )
            }
        }
        loadingMore = true
        // On any failure, cancellation included, questionsState falls back to NONE instead of
        // staying LOADING.
        fortuneJob?.invokeOnCompletion { error ->
            if (error != null) {
                mutableState.value = mutableState.value?.let {
                    it.copy(header = it.header.copy(questionsState = ListState.NONE))
                }
            }
        }
    }

    /**
     * Returns at once when products are already loaded or loading, so showProductPurchase can call
     * it every time the page opens.
     */
    fun loadProductList() {
        if (state.value?.product?.state == ListState.SUCCESS) return
        if (productJob?.isActive == true) return
        productJob = launch {
            mutableState.value = mutableState.value?.let {
                it.copy(product = it.product.copy(state = ListState.LOADING))
            }
            // 已有商品配置时直接复用，否则向服务端请求
            val data = state.value?.product?.data ?: run {
                val result = requestApi(BillingApi::class.java) { questionTokens() }
                ErrorHandler.handle(result.error)
                result.data
            }
            mutableState.value = mutableState.value?.let {
                it.copy(product = it.product.copy(data = data))
            }
            // The default selection is the product whose id matches defaultProductID, or null when
            // none of the fetched products match.
            val products = fetchProducts(data)
            mutableState.value = mutableState.value?.let {
                it.copy(
                    product = it.product.copy(
                        state = ListState.SUCCESS,
                        products = products,
                        selected = products.firstOrNull { item -> item.details?.productId == data.defaultProductID },
                    )
                )
            }
        }
        // Every failure is logged and turns the product state to ERROR, which lets a later call
        // retry because the SUCCESS guard no longer applies.
        productJob?.invokeOnCompletion { error ->
            error?.let { ErrorHandler.log(it) }
            if (error != null) {
                mutableState.value = mutableState.value?.let {
                    it.copy(product = it.product.copy(state = ListState.ERROR))
                }
            }
        }
    }

    fun selectProduct(item: ProductItem) {
        Tracker.logEvent("fortuneProductSelect")
        mutableState.value = mutableState.value?.let {
            it.copy(product = it.product.copy(selected = item))
        }
        // The selection is shown at once, and billing preparation for that item then runs in the
        // background.
        launch { Billing.get().prepare(item) }
    }

    fun setPage(page: Page) {
        mutableState.value = mutableState.value?.let {
            // Every page change copies the held question into the header. clearPendingQuestion
            // clears both the header copy and this field.
            it.copy(header = it.header.copy(pendingQuestion = pendingQuestion), page = page)
        }
    }

    /**
     * Loading starts before the page switch, so the Purchased page first shows the LOADING product
     * state.
     */
    fun showProductPurchase() {
        loadProductList()
        mutableState.value = mutableState.value?.copy(page = Page.Purchased)
        Tracker.logEvent("fortuneProductShow")
    }

    /**
     * Skipped while a feedback request runs or when the answer is already disliked; on success
     * liked and disliked are set so that only one is true.
     */
    fun dislikeAnswer(id: String) {
        if (answerJob?.isActive == true) return
        if (state.value?.fortune?.disliked == true) return
        Tracker.logEvent("fortuneAnswerDislike")
        answerJob = launch {
            val result = requestApi(SubconsciousApi::class.java) { dislike(id) }
            ErrorHandler.handle(result.error)
            mutableState.value = mutableState.value?.let {
                it.copy(fortune = it.fortune.copy(liked = false, disliked = true))
            }
        }
    }

    fun likeAnswer(id: String) {
        if (answerJob?.isActive == true) return
        if (state.value?.fortune?.liked == true) return
        Tracker.logEvent("fortuneAnswerLike")
        answerJob = launch {
            val result = requestApi(SubconsciousApi::class.java) { like(id) }
            ErrorHandler.handle(result.error)
            mutableState.value = mutableState.value?.let {
                it.copy(fortune = it.fortune.copy(liked = true, disliked = false))
            }
        }
    }

    /**
     * The click is logged before the guards, so ignored taps are counted too; blank or
     * whitespace-only input is dropped, and typed questions are always paid.
     */
    fun sendQuestion(content: String) {
        Tracker.logEvent("fortuneQuestionInputAsk")
        if (questionJob?.isActive == true) return
        if (content.trim().isEmpty()) return
        askFortuneQuestion(content, null, false)
    }

    fun askCardQuestion(card: QuestionCard) {
        if (questionJob?.isActive == true) return
        // Premium cards go through the token check; free cards skip it by passing free = true.
        if (card.premium) Tracker.logEvent("fortuneQuestionPaidClick")
        else Tracker.logEvent("fortuneQuestionFreeClick")
        askFortuneQuestion(card.content, card.id, !card.premium)
    }

    /**
     * Gate order matters: the token check runs before checkRequiredInfo, so a user with no tokens
     * sees the purchase page before any profile prompt.
     */
    fun askFortuneQuestion(content: String, id: String?, free: Boolean = false) {
        if (!free) {
            val header = state.value?.header
            // A missing header counts as zero tokens. Only a typed question (id null or empty) is
            // held in pendingQuestion; a card question clears it.
            if (header == null || header.tokens <= 0) {
                mutableState.value = mutableState.value?.copy(page = Page.Purchased)
                Tracker.logEvent("fortuneProductShow")
                pendingQuestion = if (!id.isNullOrEmpty()) null else content
                loadProductList()
                return
            }
        }
        // Missing profile info stops the ask before any request; checkRequiredInfo has already
        // shown the prompt.
        if (checkRequiredInfo()) return
        questionJob = launch {
            val result = requestApi(SubconsciousApi::class.java) { ask(content, id) }
            ErrorHandler.handle(result.error)
            val fortune = result.data.fortune
            // Passing LOADING means that, when the fortune has no answer data yet, showFortune
            // shows the five rotating loading hints instead of the finished hint.
            if (fortune != null) showFortune(fortune, ListState.LOADING)
            else {
                mutableState.value = mutableState.value?.let {
                    it.copy(
                        answer = AnswerState(
                            state = ListState.LOADING,
                            title = AppContext.get().getString(R.string.subconscious_you_asked),
                            text = "“$content”",
                            notificationsDisabled = !NotificationManagerCompat.from(AppContext.get()).areNotificationsEnabled(),
                            hints = listOf(
                                AppContext.get().getString(R.string.subconscious_loading_bottom_hint_1),
                                AppContext.get().getString(R.string.subconscious_loading_bottom_hint_2),
                                AppContext.get().getString(R.string.subconscious_loading_bottom_hint_3),
                                AppContext.get().getString(R.string.subconscious_loading_bottom_hint_4),
                                AppContext.get().getString(R.string.subconscious_loading_bottom_hint_5),
                            )
                        ),
                        page = Page.Loading,
                    )
                }
            }
            // After asking, the question list and token count are refreshed and the timeout
            // fallback is armed.
            loadFortune()
            loadTokens()
            loadFortuneWithTimeout()
        }
        questionJob?.invokeOnCompletion {
            // Only real failures, not cancellation, are logged and send the user back to Main.
            if (it != null && it !is CancellationException) {
                ErrorHandler.log(it)
                mutableState.value = mutableState.value?.copy(page = Page.Main)
            }
        }
    }

    /**
     * Called for FortuneUpdatedEvent; fetches that fortune by id and shows it.
     */
    private fun onFortuneUpdated(fortuneId: String) {
        launch {
            val result = requestApi(SubconsciousApi::class.java) { fortune(fortuneId) }
            ErrorHandler.handle(result.error)
            result.data.fortune?.let { showFortune(it) }
        }
    }

    /**
     * Sets the main title and subtitle, then enters the session, loads tokens and loads configs,
     * each started without waiting for the others.
     */
    fun startSession(userId: String) {
        mutableState.value = mutableState.value?.let {
            it.copy(
                header = it.header.copy(
                    title = AppContext.get().getString(R.string.subconscious_main_title),
                    subtitle = AppContext.get().getString(R.string.subconscious_main_subtitle),
                )
            )
        }
        launch { userContext.enterSubconscious(userId) }
        loadTokens()
        loadConfigs()
    }

    fun loadTokens() {
        if (tokenJob?.isActive == true) return
        tokenJob = launch {
            mutableState.value = mutableState.value?.let {
                it.copy(header = it.header.copy(tokensState = ListState.LOADING))
            }
            val result = requestApi(SubconsciousApi::class.java) { tokens() }
            ErrorHandler.handle(result.error)
            val tokens = result.data.tokens
            userContext.setGiftTokens(result.data.giftTokens)
            mutableState.value = mutableState.value?.let {
                it.copy(
                    header = it.header.copy(tokens = tokens),
                    product = it.product.copy(tokens = tokens),
                )
            }
        }
        // Runs on success and failure alike, so tokensState always ends as NONE after a load.
        tokenJob?.invokeOnCompletion {
            mutableState.value = mutableState.value?.let {
                it.copy(header = it.header.copy(tokensState = ListState.NONE))
            }
        }
    }

    /**
     * Not job-guarded, so repeated calls each send a request; the configs stored here decide which
     * extra profile field checkRequiredInfo demands.
     */
    fun loadConfigs() {
        launch {
            val result = requestApi(SubconsciousApi::class.java) { configs() }
            ErrorHandler.handle(result.error, false)
            mutableState.value = mutableState.value?.copy(configs = result.data)
        }
    }

    /**
     * With answer data it shows the Result page; without it, the Loading page, whose hints depend
     * on progress.
     */
    private fun showFortune(fortune: Fortune, progress: ListState = ListState.SUCCESS) {
        val answer = fortune.answer?.data
        if (answer != null) {
            // 答案格式版本高于当前支持的版本时提示更新
            fortune.answer?.schema_version?.replace("v", "")?.toIntOrNull()?.let {
                if (it > 1) AppToast
                    .builder()
                    .message(AppContext.get().getString(R.string.subconscious_version_not_match_update))
                    .action { _, _ -> Router.tryRoute("https://play.google.com/store/apps/details?id=pdb.app") }
                    .actionText(AppContext.get().getString(R.string.common_update))
                    .show()
            }
            // The title and text prefer the answer's questionException fields and otherwise use
            // the asked-question label and the quoted question.
            mutableState.value = mutableState.value?.let {
                it.copy(
                    fortune = FortuneAnswerState(
                        id = fortune.id,
                        title = fortune.answer?.data?.questionException?.motion
                            ?: AppContext.get().getString(R.string.subconscious_you_asked),
                        text = fortune.answer?.data?.questionException?.hint
                            ?: "“${fortune.question}”",
                        expanded = true,
                        fortuneWord = answer.fortuneWord,
                        fortuneConclusion = answer.fortuneConclusion,
                        personalityAnalysis = answer.personalityAnalysis,
                        liked = fortune.feedback == FeedbackBody.like().feedback,
                        disliked = fortune.feedback == FeedbackBody.dislike().feedback,
                    ),
                    page = Page.Result,
                )
            }
            Tracker.logEvent("fortuneAnswerShow")
        } else mutableState.value = mutableState.value?.let {
            it.copy(
                answer = it.answer.copy(
                    state = progress,
                    title = AppContext.get().getString(R.string.subconscious_you_asked),
                    text = "“${fortune.question}”",
                    notificationsDisabled = !NotificationManagerCompat.from(AppContext.get()).areNotificationsEnabled(),
                    hints = if (progress == ListState.SUCCESS)
                        listOf(AppContext.get().getString(R.string.subconscious_loading_bottom_hint))
                    else listOf(
                        AppContext.get().getString(R.string.subconscious_loading_bottom_hint_1),
                        AppContext.get().getString(R.string.subconscious_loading_bottom_hint_2),
                        AppContext.get().getString(R.string.subconscious_loading_bottom_hint_3),
                        AppContext.get().getString(R.string.subconscious_loading_bottom_hint_4),
                        AppContext.get().getString(R.string.subconscious_loading_bottom_hint_5),
                    ),
                ),
                page = Page.Loading,
            )
        }
    }

    /** 检查提问前必须补全的资料（MBTI、简介、教育经历），缺失时展示补全提示并返回 true。 */
    fun checkRequiredInfo(): Boolean {
        // A null user info makes isNullOrEmpty true, so it counts as missing MBTI.
        val mbti = userContext.userInfo().value?.mbti().isNullOrEmpty()
        // Bio and education are checked only when configs name them as the extra required field;
        // before configs load both stay false.
        val bio = if (state.value?.configs?.extraRequiredInfo == "bio")
            userContext.userInfo().value?.bio().isNullOrEmpty() else false
        val edu = if (state.value?.configs?.extraRequiredInfo == "education")
            userContext.userInfo().value?.userInstitution?.display.isNullOrEmpty() else false
        if (mbti || bio || edu) mutableState.value = mutableState.value?.copy(
            completion = RequiredInfo(mbti, bio, edu)
        )
        if (mbti) Tracker.logEvent("fortuneCompleteMBTIShow")
        if (bio) Tracker.logEvent("fortuneCompleteBioShow")
        if (edu) Tracker.logEvent("fortuneCompleteEducationShow")
        return mbti || bio || edu
    }

    override fun onCleared() {
        super.onCleared()
        // runCatching keeps an exception from release from escaping onCleared.
        runCatching { userContext.release() }
    }

    @OptIn(FlowPreview::class)
    private suspend fun fetchProducts(data: QuestionTokenData): List<ProductItem> {
        // Takes the first batch of product details and keeps only the items whose product id
        // appears in data.results; a null results list keeps none.
        return Billing.get().queryProductDetails(3)
            .flatMapMerge { items ->
                flowOf(items.filter { item -> data.results.orEmpty().any { it.id == item.details?.productId } })
            }
            .first()
    }
}
