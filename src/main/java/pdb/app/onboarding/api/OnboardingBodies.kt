/*
 * Request bodies and response models for onboarding calls: bubble text, chosen category and
 * subcategory ids, bubble settings and categories.
 */
package pdb.app.onboarding.api

class BubbleReqBody(val text: String)

class CategoryIDSBody(val ids: List<String>)

class SubcategoryIDSBody(val ids: List<String>)

/** The server's settings for the bubble step. */
data class OnboardingBubbleConfig(
    val title: String? = null,
    val maxMessageLength: Int? = null,
    val placeholder: String? = null,
)

/** An interest category. */
data class OnboardingCategory(val id: String, val name: String)
