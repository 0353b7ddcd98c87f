package pdb.app.base.toast

import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import pdb.app.base.databinding.ToastLayoutBinding
import unnamed.AppContext

/** Shows one [AppToast] at a time. */
object ToastManager {
    private var current: Toast? = null

    fun show(builder: AppToast.Builder) {
        dismiss()
        val context = AppContext.get()
        val binding = ToastLayoutBinding.inflate(LayoutInflater.from(context))
        binding.icon.setImageResource(builder.iconRes)
        binding.icon.visibility = if (builder.iconRes != 0) View.VISIBLE else View.GONE
        binding.singleContent.text = builder.text
        binding.singleTitle.visibility = View.GONE
        binding.endIcon.visibility = View.GONE
        binding.tvEndLabelAction.visibility = View.GONE
        current = Toast(context).apply {
            @Suppress("DEPRECATION")
            view = binding.root
            duration = Toast.LENGTH_SHORT
            show()
        }
    }

    /** Hides the toast on screen, if any. */
    fun dismiss() {
        current?.cancel()
        current = null
    }
}
