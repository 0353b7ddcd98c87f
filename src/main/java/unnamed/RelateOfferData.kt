package unnamed

import pdb.app.billing.RelateOfferData
import pdb.app.billing.RelateOfferState
import pdb.app.wording.R

/** The popup's texts for the news: "likes" or "visits". */
fun RelateOfferData.toState(): RelateOfferState {
    val context = AppContext.get()
    val likes = type == "likes"
    return RelateOfferState(
        type = type,
        images = images,
        title = context.getString(if (likes) R.string.relate_offer_likes_title else R.string.relate_offer_visits_title, count),
        description = context.getString(if (likes) R.string.relate_offer_likes_desc else R.string.relate_offer_visits_desc),
        buttonText = context.getString(R.string.relate_offer_see_who),
        footnote = null,
        iconRes = null,
        offerText = null,
        route = route,
        showEvent = "relateOfferShow",
        clickEvent = "relateOfferClick",
    )
}
