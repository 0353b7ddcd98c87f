/*
 * Wraps a single-line EditText that has the search IME action and passes its edits to two optional
 * listeners: one for every change and one debounced on the main thread. Each edit cancels the
 * pending debounce and posts it again. Detaching from the window drops any pending call, so it
 * does not fire after the view leaves the window.
 */
package pdb.app.base.wigets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout

/** A search box: a callback on every change, one once typing pauses, and one on the search key. */
class SearchInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val editText: EditText = EditText(context).apply {
        isSingleLine = true
        imeOptions = EditorInfo.IME_ACTION_SEARCH
    }
    private val handler = Handler(Looper.getMainLooper())
    private var continuous: ((String) -> Unit)? = null
    private var debounced: ((String) -> Unit)? = null
    /**
     * Reads the text when it fires, not when it was posted, so it gets the text as it stands after
     * the last edit.
     */
    private val debounce = Runnable { debounced?.invoke(editText.text.toString()) }

    init {
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                continuous?.invoke(s.toString())
                handler.removeCallbacks(debounce)
                // Example: typing a at 0 ms and b at 200 ms cancels the first post, and one
                // debounced call with ab follows at 500 ms.
                handler.postDelayed(debounce, DEBOUNCE_MS)
            }
        })
    }

    fun setContinuousInputChangedListener(listener: (String) -> Unit) {
        continuous = listener
    }

    fun setDebouncedInputChangedListener(listener: (String) -> Unit) {
        debounced = listener
    }

    /** [onSearch] gets the text on the IME search action or the Enter key. */
    fun setupKeyListener(onSearch: (String) -> Unit) {
        editText.setOnEditorActionListener { _, actionId, event ->
            val enter = event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                onSearch(editText.text.toString())
                true
            } else false
        }
    }

    fun setHint(hint: String?) {
        editText.hint = hint
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(debounce)
        super.onDetachedFromWindow()
    }

    companion object {
        const val DEBOUNCE_MS = 300L
    }
}
