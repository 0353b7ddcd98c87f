/*
 * Shows a vertical panel with a shuffle button above a fixed-height scrolling area that holds a
 * state layout and a wrapping flexbox list of prompt chips. Loading starts when a lifecycle is
 * assigned, and loadPrompts runs in that lifecycle's coroutine scope. If the stored cursor is
 * empty, it first shows any cached first page, then fetches a page from the prompt API and
 * replaces the list. Each successful fetch advances the shared cursor, so later shuffle taps ask
 * for the following page. Chip taps are passed on through onPromptClicked.
 */
package pdb.app.user.irl.editor.widgets

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.R
import pdb.app.base.common.Cache
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseAsyncAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.PBDTextView
import pdb.app.common.UserContext
import pdb.app.user.R as UserR
import pdb.app.wording.R as WordingR
import unnamed.AppLog
import unnamed.VoidAction
import unnamed.ArgAction
import unnamed.GsonProvider
import unnamed.AdapterItemClickListener
import unnamed.ListState
import unnamed.ApiClient
import unnamed.PromptApi
import unnamed.PromptData
import unnamed.PromptItem
import com.google.gson.reflect.TypeToken
import unnamed.dpToPx as dp
import unnamed.getColorCompat
import unnamed.setCornerRadius
import unnamed.setVisible
import unnamed.sp

class PromptPanelView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attr, defStyleAttr) {

    /**
     * Hides shuffle and shows LOADING while it works. Any failure in the network step lands in the
     * outer catch, which shows shuffle again and sets ERROR. The cursor is left unchanged on
     * failure, so a retry asks for the same page.
     */
    private suspend fun loadPrompts() {
        try {
            // 先隐藏shuffle
            setVisible(shuffleButton, false)

            statusView.setState(ListState.LOADING)
            // 从缓存中获取
            val cacheKey = "defaultPrompt${UserContext.get().uid}"
            // Only a first-page request reads the cache. Cached prompts appear at once while the
            // network call still runs, and the fetched page then replaces them through
            // showPrompts.
            if (nextCursor.isNullOrEmpty()) {
                val withLRU = true
                val type = Cache.Type.RESPONSE
                withContext<List<String>?>(Dispatchers.IO) {
                    try {
                        val start = SystemClock.uptimeMillis()
                        val json: String? = if (withLRU) {
                            Cache.lruCache(type).get(cacheKey)
                        } else {
                            val file = File(Cache.cacheDir(type), cacheKey)
                            if (file.exists()) {
                                FileInputStream(file).use { String(it.readBytes(), Charsets.UTF_8) }
                            } else {
                                null
                            }
                        }
                        val gson = GsonProvider.gson()
                        // A missing entry returns null from withContext, which skips the also
                        // block, so nothing is shown until the fetch finishes.
                        if (json == null) return@withContext null
                        // The anonymous TypeToken subclass keeps the List<String> type argument
                        // at runtime so Gson can build the list.
                        val cached = gson.fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type)
                        AppLog.debug("Cache") {
                            "loadFromCache $type [$cacheKey] cost = ${SystemClock.uptimeMillis() - start}, obj = $cached"
                        }
                        cached
                    } catch (e: Throwable) {
                        AppLog.error("Cache", e)
                        null
                    }
                }?.also {
                    showPrompts(it.map {
                        PromptData(it)
                    })
                }
            }
            val resp = withContext(Dispatchers.IO) {
                val promptApi = ApiClient.retrofit().create(PromptApi::class.java)
                promptApi.fetchPrompts(nextCursor)
            }
            // A null result counts as an empty page. That clears the list and leads to the EMPTY
            // state.
            val promptList = resp.data.result ?: emptyList()
            // 保存到缓存（只保存第一页）
            if (nextCursor.isNullOrEmpty()) {
                // Only the first page is written, under a key built from the user's uid, so the
                // next first-page load can show it immediately.
                Cache.save(promptList, Cache.Type.RESPONSE, cacheKey)
            }
            // The cursor advances before the list is shown. For example, a fetch with a null
            // cursor returning "c1" makes the next shuffle fetch with "c1" and skip the cache. A
            // null next cursor turns the following call back into a first-page request.
            nextCursor = resp.data.cursor.nextCursor
            showPrompts(promptList.map { PromptData(it) })
            // The empty list was already submitted above, so EMPTY is shown over an empty list.
            if (promptList.isEmpty()) {
                statusView.setState(ListState.EMPTY)
            } else {
                statusView.setState(ListState.SUCCESS)
            }
            setVisible(shuffleButton, true)
        } catch (e: Throwable) {
            AppLog.error(throwable = e)
            setVisible(shuffleButton, true)
            statusView.setState(ListState.ERROR)
        }
    }

    /**
     * Stays null until the first successful response, so the first load is treated as the first
     * page.
     */
    private var nextCursor: String? = null
    var onPromptClicked: ArgAction<PromptItem>? = null
    var onShuffleClicked: VoidAction? = null
    /**
     * Each non-null assignment launches another load. While this is null, shuffle and retry taps
     * do not load anything, because they also launch through lifecycle.
     */
    var lifecycle: Lifecycle? = null
        set(value) {
            field = value
            value?.coroutineScope?.launch {
                loadPrompts()
            }
        }

    /**
     * Replaces the whole list, and the adapter diffs it against the current items.
     */
    fun showPrompts(prompts: List<PromptItem>) {
        adapter.submitDataList(prompts)
    }

    /**
     * Property initializers run in declaration order before the init block, so adapter, statusView
     * and shuffleButton already exist when init uses them.
     */
    private val adapter = PromptAdapter()

    private val statusView = StateLayout(context)
    private val shuffleButton = PBDTextView(context)

    init {
        orientation = VERTICAL
        shuffleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_shuffle, 0, 0, 0)
        shuffleButton.textSize = 14f
        shuffleButton.fontWeight = 600
        shuffleButton.text = context.getString(WordingR.string.common_shuffle).uppercase()
        shuffleButton.compoundDrawablePadding = dp(4)
        shuffleButton.setTextColor(context.getColorCompat(R.color.pbdgreen_04))
        // Tints the shuffle icon with the text colors, so the icon and the label share one color.
        TextViewCompat.setCompoundDrawableTintList(shuffleButton, shuffleButton.textColors)
        shuffleButton.setPadding(0, dp(24), dp(24), dp(16))
        addView(shuffleButton, LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.END
        })
        // 状态视图
        statusView.setState(ListState.NONE)

        // 列表
        val rvPrompt = RecyclerView(context).apply {
            id = UserR.id.rvPrompt
            layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW)
            adapter = this@PromptPanelView.adapter
            // getItem(position)!! throws if the position no longer maps to an item.
            this@PromptPanelView.adapter.setOnItemClickListener(object : AdapterItemClickListener {
                override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
                    onPromptClicked?.invoke(this@PromptPanelView.adapter.getItem(position)!!)
                }
            })
        }
        // 3 行
        val scrollView = NestedScrollView(context).apply {
            val containerView =  LinearLayout(context)
            containerView.orientation = VERTICAL
            containerView.addView(statusView, LinearLayout.LayoutParams(
                MATCH_PARENT,
                WRAP_CONTENT
            ))
            containerView.addView(rvPrompt, LinearLayout.LayoutParams(
                MATCH_PARENT,
                WRAP_CONTENT
            ).apply {
                marginStart = dp(24)
                marginEnd = dp(8)
                bottomMargin = dp(8)
            })
            addView(containerView, LinearLayout.LayoutParams(
                MATCH_PARENT,
                WRAP_CONTENT
            ))
        }
        // The height fits three chip rows. Each row is the 16sp text, plus dp(12) of chip padding
        // (6 top and 6 bottom), plus the dp(16) bottom margin, and dp(30) more is added. At
        // density 1 with font scale 1 this is (16+12+16)*3+30 = 162px.
        addView(scrollView, LayoutParams(
            MATCH_PARENT,
            (sp(16, context) + dp(12) + dp(16)) * 3 + dp(16 + 14)
        ))
        // Bottom padding keeps the last row clear of the panel's lower edge when scrolled to the
        // end.
        scrollView.setPadding(scrollView.paddingLeft, scrollView.paddingTop, scrollView.paddingRight, dp(14))

        // Calls the listener first, then loads the next page using the current cursor.
        shuffleButton.setOnClickListener {
            onShuffleClicked?.invoke()
            lifecycle?.coroutineScope?.launch {
                loadPrompts()
            }
        }
        // Retries with the unchanged cursor, since a failed fetch never advanced it.
        statusView.setOnErrorRetryClick {
            lifecycle?.coroutineScope?.launch {
                loadPrompts()
            }
        }
    }

    /**
     * areItemsTheSame returns true for every pair, so DiffUtil treats items as matching and
     * detects changes only through content equality. A changed prompt is rebound in place rather
     * than removed and inserted.
     */
    class PromptAdapter : BaseAsyncAdapter<PromptItem>(object : DiffUtil.ItemCallback<PromptItem>() {
        override fun areItemsTheSame(oldItem: PromptItem, newItem: PromptItem): Boolean {
            return true
        }

        override fun areContentsTheSame(
            oldItem: PromptItem,
            newItem: PromptItem
        ): Boolean {
            return oldItem.content.contentEquals(newItem.content)
        }
    }) {

        // Styles the chip once when the holder is created, and bind only sets the text and the
        // selection colors.
        class PromptViewHolder(val textView: PBDTextView, val adapter: PromptAdapter) : BaseViewHolder<PromptItem>(textView, adapter) {

            init {
                setupView(textView)
                textView.id =  UserR.id.tvPrompt
                textView.textSize = 16f
                textView.setTextColor(textView.context.getColorCompat(R.color.gray_03))
                val padding = dp(6)
                textView.setBackgroundColor(textView.context.getColorCompat(R.color.bg_03))
                textView.setCornerRadius(4)
                textView.setPadding(padding, padding, padding, padding)
                textView.layoutParams = FlexboxLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginEnd = dp(16)
                    // The bottom margin reuses the dp(16) end margin, which matches the margin
                    // counted in the panel's height formula.
                    bottomMargin = marginEnd
                }
            }

            /**
             * Both branches set colors because recycled holders keep the colors from their last
             * bind. The background is bg_03 in either state, and only the text color changes with
             * selection.
             */
            override fun bind(item: PromptItem, position: Int, payloads: List<Any>) {
                textView.text = item.content
                if (adapter.isSelected(position)) {
                    textView.setTextColor(context().getColorCompat(R.color.gray_01))
                    textView.setBackgroundColor(context().getColorCompat(R.color.bg_03))
                } else {
                    textView.setTextColor(context().getColorCompat(R.color.gray_03))
                    textView.setBackgroundColor(context().getColorCompat(R.color.bg_03))
                }
            }
        }

        // Each holder gets a new PBDTextView, whose flexbox layout params are set in the holder's
        // init.
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolder<PromptItem> {
            val textView = PBDTextView(parent.context)
            return PromptViewHolder(textView, this)
        }

        // Throws through the !! when the position has no item.
        fun getPromptText(position: Int): String {
            return getItem(position)!!.content
        }
    }
}
