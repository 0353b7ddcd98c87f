/*
 * Base bottom sheet dialog fragment shaped by three flags: fullscreen picks a style, window flags
 * and a screen-height view; indicatorTop adds a small grab bar and top padding; cancelable drives
 * modality, cancel and hide. On every start it sets the sheet's peek height and observes the host
 * BaseActivity's navBarHeight, so the bottom padding follows the navigation bar. A lazily created
 * LoadingDialog serves showBlockAlert and dismissLoading.
 */
package pdb.app.base.ui

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.google.android.material.R as MaterialR
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import pdb.app.base.R
import pdb.app.wording.R as WordingR
import unnamed.AppLog
import unnamed.DensityUtil
import unnamed.DisplayUtil
import unnamed.KeyboardUtil
import unnamed.LoadingDialog
import unnamed.SheetHost
import unnamed.WindowHelper

@Suppress("unused") abstract class BaseBottomSheetDialogFragment(
    private val fullscreen: Boolean = false,
    private val indicatorTop: Boolean = false,
    private val cancelable: Boolean = true
): BottomSheetDialogFragment(), SheetHost {
    private var loadingDialog: LoadingDialog? = null
    private var sheetBehavior: BottomSheetBehavior<FrameLayout>? = null
    /**
     * Creates the dialog only while attached to a context; when detached with none created, it
     * returns null.
     */
    private fun getLoadingDialog(): LoadingDialog? {
        if (context != null && loadingDialog == null) {
            loadingDialog = LoadingDialog(requireContext())
        }
        return loadingDialog
    }

    /**
     * Found in the dialog window's design_bottom_sheet frame and cached once found; before that
     * view exists it returns null without caching, so later reads look again.
     */
    val bottomSheetBehavior: BottomSheetBehavior<FrameLayout>?
        get() {
            sheetBehavior?.let {
                return it
            }
            dialog?.window
                ?.findViewById<FrameLayout>(MaterialR.id.design_bottom_sheet)?.let {
                    sheetBehavior = BottomSheetBehavior.from(it)
                    return sheetBehavior
                }
            return null
        }

    /**
     * Fullscreen uses the full screen height, otherwise the display height minus
     * DensityUtil.dp(24); a null return leaves the peek height untouched in onStart.
     */
    open fun getPeekHeight(): Int? {
        return if (fullscreen) {
            DisplayUtil.screenHeight()
        } else {
            resources.displayMetrics.heightPixels - DensityUtil.dp(24)
        }
    }

    /** 底部菜单栏的高度
     * @param navBarHeight nav bar height
     */
    open fun applyNavBarPadding(navBarHeight: Int) {
        // Runs for each navBarHeight value, adding DensityUtil.dp(24) to the bar height; does
        // nothing once the view is gone.
        val view = view ?: return
        view.setPadding(
            view.paddingLeft,
            view.paddingTop,
            view.paddingRight,
            navBarHeight + DensityUtil.dp(24)
        )
    }

    open fun applyTopPadding(view: View, height: Int) {
        view.setPadding(
            view.paddingLeft,
            height,
            view.paddingRight,
            view.paddingBottom
        )
    }

    override fun isDraggable(): Boolean {
        return true
    }

    override fun onSheetHidden() {}

    /**
     * Tag for errors logged from onStart.
     */
    val TAG by lazy { this::class.java.simpleName }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // cancelable is passed as both isModal and cancelable, and this fragment as the SheetHost.
        val dialog = BottomSheetDialogWithOutsideCall(
            requireContext(),
            if (fullscreen) R.style.AppSheet_Fullscreen else R.style.AppSheet,
            isModal = cancelable,
            cancelable = cancelable,
            sheetHost = this
        )
        if (fullscreen) {
            dialog.window?.apply {
                attributes = attributes.apply {
                    // Lets the window lay out over the whole screen, with cutout mode ALWAYS on
                    // API 30 and later, then a transparent navigation bar.
                    flags = flags or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_FULLSCREEN
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        WindowHelper.setCutoutMode(this, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS)
                    }
                }
                DisplayUtil.setLightBars(this)
                navigationBarColor = Color.TRANSPARENT
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        if (fullscreen) {
            // With the window edge to edge, fitsSystemWindows lets the root pad itself for the
            // system bars.
            return super.onCreateView(inflater, container, savedInstanceState)?.apply {
                fitsSystemWindows = true
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        // Dismisses any loading dialog before the fragment is torn down.
        getLoadingDialog()?.dismiss()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        try {
            dialog?.window?.apply {
                this.findViewById<FrameLayout>(MaterialR.id.design_bottom_sheet)?.let { frameLayout ->
                    getPeekHeight()?.let {
                        BottomSheetBehavior.from(frameLayout).peekHeight = it
                    }
                    if (indicatorTop) {
                        // A 32 by 4 dp bar at 10% opacity, centered 6 dp from the top;
                        // onViewCreated pads the content by 18 dp, so the bar, ending at 10 dp,
                        // sits above it.
                        var indicatorView = View(context)
                        indicatorView.alpha = .1f
                        indicatorView.setBackgroundResource(R.color.gray_01)
                        KeyboardUtil.setupTouch(indicatorView)
                        frameLayout.addView(
                            indicatorView,
                            FrameLayout.LayoutParams(
                                DensityUtil.dpToPx(32, context),
                                DensityUtil.dpToPx(4, context)
                            ).apply {
                                topMargin = DensityUtil.dpToPx(6, context)
                                gravity = Gravity.CENTER_HORIZONTAL
                            }
                        )
                    }
                } ?: AppLog.warn("BottomSheet") { "can't find view for R.id.design_bottom_sheet" }
            }
        } catch (t: Throwable) {
            // Errors while shaping the sheet are logged and do not stop the nav bar observation
            // below.
            AppLog.error(TAG, t)
        }
        // A start after a stop drops the observer of the earlier start, so one stays.
        (activity as? BaseActivity)?.navBarHeight?.removeObservers(viewLifecycleOwner)
        (activity as? BaseActivity)?.navBarHeight?.observe(viewLifecycleOwner) {
            this.applyNavBarPadding(it)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (fullscreen) {
            val params = view.layoutParams
            // Fullscreen sheets are sized to the full screen height rather than their content.
            params.height = DisplayUtil.screenHeight()
            view.layoutParams = params
        }
        // A non-cancelable sheet is also made non-hideable when the behavior can be found.
        isCancelable = cancelable
        this.bottomSheetBehavior?.let {
            it.isHideable = cancelable
        }
        if (indicatorTop) {
            applyTopPadding(view, DensityUtil.dpToPx(18, view.context))
        }
    }

    fun dismissLoading() {
        // Hides rather than dismisses, so showBlockAlert shows the same dialog again; with no
        // context nothing is done.
        if (context == null) return
        getLoadingDialog()?.hide()
    }

    fun showBlockAlert(content: String = getString(WordingR.string.loading)) {
        getLoadingDialog()?.show(content)
    }
}
