package unnamed

import pdb.app.billing.QuestionTokenData
import pdb.app.repo.subconscious.QuestionCard

/** The pages of the subconscious screen. */
enum class SubconsciousPage { Main, Purchased, Loading, Result }

/** The view model's name for [SubconsciousPage]. */
typealias Page = SubconsciousPage

/** Everything the subconscious screen shows. */
data class SubconsciousUiState(
    val header: HeaderState,
    val answer: AnswerState,
    val fortune: FortuneAnswerState,
    val product: ProductState,
    val page: Page = Page.Main,
    /** The profile information to add before asking, shown over the page; null for none. */
    val completion: RequiredInfo? = null,
    val configs: SubconsciousConfigs? = null,
)

/** The main page: titles, the token balance, the question cards, and a typed question kept for later. */
data class HeaderState(
    val title: String,
    val subtitle: String,
    val tokens: Int,
    val questions: List<QuestionCard>,
    val notice: String? = null,
    val pendingQuestion: String? = null,
    val questionsState: ListState = ListState.NONE,
    val loadingMore: Boolean = false,
    val tokensState: ListState = ListState.NONE,
)

/** The loading page of an asked question and its hints. */
data class AnswerState(
    val state: ListState,
    val title: String,
    val text: String,
    val notificationsDisabled: Boolean,
    val hints: List<String>,
)

/** The result page: the answer and the user's feedback on it. */
data class FortuneAnswerState(
    val id: String,
    val title: String,
    val text: String,
    val expanded: Boolean,
    val fortuneWord: String?,
    val fortuneConclusion: String?,
    val personalityAnalysis: String?,
    val liked: Boolean,
    val disliked: Boolean,
)

/** The purchase page: the server's token products as the store offers them, and the selected one. */
data class ProductState(
    val state: ListState = ListState.NONE,
    val data: QuestionTokenData? = null,
    val products: List<ProductItem> = emptyList(),
    val selected: ProductItem? = null,
    val tokens: Int = 0,
)

/** Which profile information is missing. */
data class RequiredInfo(val mbti: Boolean, val bio: Boolean, val edu: Boolean)

/** The server's settings of the screen: "bio" or "education" when that must be filled in too. */
class SubconsciousConfigs(val extraRequiredInfo: String?)

class TokensChangedEvent(val tokens: Int)

class FortuneUpdatedEvent(val fortuneId: String)

class FortuneReadEvent(val id: String)
