/*
 * The shapes of the fortune feature's data: a fortune with its optional answer, the answer's
 * parts, the feedback body, and pages of question cards. Almost every field is nullable, so a
 * reader has to check each one. FeedbackBody's factories make the only two feedback values built
 * here.
 */
package pdb.app.repo.subconscious

/**
 * The user's fortune: the question asked and, once the server has resolved it, its answer; the
 * user's feedback on it ("like" or "dislike"), and whether the answer was read.
 */
class Fortune(
    val id: String,
    val question: String,
    val feedback: String?,
    val answer: FortuneAnswer?,
    val resolved: Boolean?,
    val read: Boolean?,
)

/** The answer in the format of [schema_version] ("v1"). */
class FortuneAnswer(val schema_version: String?, val data: FortuneAnswerData?)

/**
 * Each part of the answer may be missing on its own.
 */
class FortuneAnswerData(
    val fortuneWord: String?,
    val fortuneConclusion: String?,
    val personalityAnalysis: String?,
    /** Set when the question could not be answered as asked: a title and a text in place of the question. */
    val questionException: QuestionException?,
)

class QuestionException(val motion: String?, val hint: String?)

/** The user's feedback on an answer. */
class FeedbackBody(val feedback: String) {
    companion object {
        fun like() = FeedbackBody("like")

        fun dislike() = FeedbackBody("dislike")
    }
}

/** A ready-made question; a premium one costs a token, the others are free. */
class QuestionCard(val id: String, val content: String, val premium: Boolean)

/** A page of question cards; [cursor] names the next page (null: the list starts again). */
class QuestionCards(val result: List<QuestionCard>?, val cursor: Cursor)

/**
 * Distinct from AnalysisApi's Cursor: it holds only the next page's name.
 */
class Cursor(val nextCursor: String?)
