/*
 * Turns a list of CardItem values into fixed-size cards, choosing one of three holder classes from
 * each item's runtime type. getItemViewType maps the item subclass to a view type,
 * onCreateViewHolder inflates the matching binding and holder, and each holder's bind casts the
 * item back to that subclass, so the two mappings must stay in step. Holders set their size and
 * style once in init and update content in bind. Image cards without an image fall back to the
 * adapter's shared placeholder request.
 */
package pdb.app.user.irl

import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R.color
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.user.databinding.ItemAddProfileCardBinding
import pdb.app.user.databinding.ItemImageProfileCardBinding
import pdb.app.user.databinding.ItemPremiumProfileCardBinding
import pdb.app.wording.R.string
import unnamed.AddItem
import unnamed.CardItem
import unnamed.ImageItem
import unnamed.ImageLoader
import unnamed.ImageRequest
import unnamed.ImageStyle
import unnamed.ListState
import unnamed.PremiumItem
import unnamed.disableClipping
import unnamed.imageUrl
import unnamed.DensityUtil
import unnamed.roundedLoad
import unnamed.setCornerRadius
import unnamed.screenWidthPx

/**
 * Multi-type adapter that renders three kinds of profile cards: image cards,
 * the "add profile card" card and the premium card.
 *
 * View types are raw ints 0/1/2 (image/add/premium).
 */
class UserProfileCardAdapter : BaseAdapter<CardItem>() {

    /**
     * Built on first access rather than at construction, so context() is only called once the
     * request is needed; every later call returns the same object.
     */
    private val placeholderRequest = lazy {
        ImageLoader.with(context()).asDrawable()
            .styleFor(ImageStyle.Story)
            .placeholderColor(color.common_placeholder_color)
    }

    override fun placeholderOptions(): ImageRequest = placeholderRequest.value

    //region Holders
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CardItem> {
        // Any viewType other than 0 or 1 gets the premium holder.
        return when (viewType) {
            0 -> ImageProfileHolder(
                ItemImageProfileCardBinding.inflate(layoutInflater(), parent, false),
                this
            )
            1 -> AddProfileHolder(
                ItemAddProfileCardBinding.inflate(layoutInflater(), parent, false),
                this
            )
            else -> PremiumHolder(
                ItemPremiumProfileCardBinding.inflate(layoutInflater(), parent, false),
                this
            )
        }
    }

    /**
     * Every item that is neither ImageItem nor AddItem gets type 2, and PremiumHolder.bind casts
     * it to PremiumItem, so any other CardItem reaching it throws ClassCastException.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is ImageItem -> 0
        is AddItem -> 1
        else -> 2
    }

    class ImageProfileHolder(
        val binding: ItemImageProfileCardBinding,
        val adapter: UserProfileCardAdapter
    ) : BaseViewHolder<CardItem>(binding.root, adapter) {
        init {
            applyCardStyle(binding.root)
            applyCardStyle(binding.tvState)
            applyFrameStyle(binding.root)
            applyCardStyle(binding.ivMusic)
            binding.tvState.disableClipping()
            binding.root.setCornerRadius(12)
            // Size scales with screen width, multiplied before dividing so integer division
            // truncates only once: on a 1080 px screen, 1080*109/375 = 313 px wide and
            // 1080*145/375 = 417 px tall.
            binding.root.layoutParams = RecyclerView.LayoutParams(screenWidthPx() * 109 / 375, screenWidthPx() * 145 / 375).apply {
                marginEnd = DensityUtil.dp(8)
            }
        }

        override fun bind(data: CardItem, position: Int, payloads: List<Any>) {
            // Relies on getItemViewType sending only ImageItem to type 0.
            data as ImageItem

            // With an image, the URL loads with rounded corners; without one, the shared
            // placeholder request is used with a gray_06 placeholder color, still loading
            // data.imageUrl.
            if (data.hasImage) {
                ImageLoader.with(context()).load(data.imageUrl)
                    .roundedLoad(binding.ivProfile, 10, true)
                    .into(binding.ivProfile)
            } else {
                adapter.placeholderOptions()
                    .placeholderColor(color.gray_06)
                    .load(data.imageUrl)
                    .into(binding.ivProfile)
            }

            binding.tvLabel.isVisible = data.hasCardBio
            // Alpha 255 shows the foreground fully and 0 hides it, so only cards with a bio show
            // it.
            binding.root.foreground.alpha = if (data.hasCardBio) 255 else 0
            binding.ivMusic.isVisible = data.hasMusic

            // LOADING and ERROR both dim the image to 30% and show tvState. Any other state hides
            // tvState and restores full opacity, which also clears dimming left on a recycled
            // view.
            when (data.card.localState) {
                ListState.LOADING -> {
                    binding.ivProfile.alpha = .3f
                    binding.tvState.text = context().getString(string.loading)
                    binding.tvState.isVisible = true
                    binding.tvState.background = null
                }
                ListState.ERROR -> {
                    binding.ivProfile.alpha = .3f
                    binding.tvState.text = context().getString(string.retry)
                    binding.tvState.isVisible = true
                    binding.tvState.setBackgroundResource(color.pbdgreen_04)
                }
                else -> {
                    binding.tvState.isVisible = false
                    binding.ivProfile.alpha = 1f
                }
            }

            binding.tvOverlay.isVisible = data.hasImage
        }
    }

    class AddProfileHolder(
        val binding: ItemAddProfileCardBinding,
        val adapter: UserProfileCardAdapter
    ) : BaseViewHolder<CardItem>(binding.root, adapter) {
        /**
         * Uses corner radius 8 instead of 12, and applies no frame style.
         */
        init {
            binding.badge.isDotMode = true
            applyCardStyle(binding.root)
            binding.root.setCornerRadius(8)
            binding.root.layoutParams = RecyclerView.LayoutParams(screenWidthPx() * 109 / 375, screenWidthPx() * 145 / 375).apply {
                marginEnd = DensityUtil.dp(8)
            }
        }

        override fun bind(data: CardItem, position: Int, payloads: List<Any>) {
            data as AddItem
            // bg and ico are applied only when non-null, so a recycled view keeps the previous
            // item's background or icon when these are null.
            data.bg?.let { binding.root.setBackgroundColor(it) }
            data.ico?.let { binding.ivIcon.setImageResource(it) }
            // isInvisible keeps tvAdd's layout space when hidden, unlike isVisible used for the
            // other views.
            binding.tvAdd.isInvisible = !data.showCross
            binding.tvTitle.text = data.text
            binding.badge.isVisible = data.showTick
            binding.tvLabel.isVisible = data.showText
            // Same foreground rule as the image card, driven by showText.
            binding.root.foreground.alpha = if (data.showText) 255 else 0
        }
    }

    class PremiumHolder(
        val binding: ItemPremiumProfileCardBinding,
        val adapter: UserProfileCardAdapter
    ) : BaseViewHolder<CardItem>(binding.root, adapter) {
        /**
         * Sets no corner radius, unlike the other two holders.
         */
        init {
            applyCardStyle(binding.root)
            binding.tvAdd.disableClipping()
            binding.root.layoutParams = RecyclerView.LayoutParams(screenWidthPx() * 109 / 375, screenWidthPx() * 145 / 375).apply {
                marginEnd = DensityUtil.dp(8)
            }
        }

        override fun bind(data: CardItem, position: Int, payloads: List<Any>) {
            // Any item of view type 2 that is not a PremiumItem throws here.
            data as PremiumItem
            binding.tvTitle.text = data.upgradeText
        }
    }
    //endregion
}
