/*
 * Names the file's Java class ToastExtensions and adds helpers on AppToast.Companion, so that
 * Kotlin calls read AppToast.showText and the like. Each helper forwards either to ToastHelpersKt
 * or to create().message().show().
 */
@file:JvmName("ToastExtensions")

package pdb.app.base.toast

import androidx.annotation.StringRes

/** The toast helpers of [ToastHelpersKt] in the form that Kotlin callers import them. */
fun AppToast.Companion.showDefaultError() = ToastHelpersKt.showDefaultError(this)

fun AppToast.Companion.showSuccess() = ToastHelpersKt.showSuccessDefault(this, 0, 1, null)

fun AppToast.Companion.showSuccess(text: String) = ToastHelpersKt.showSuccessText(this, text)

/**
 * Gives the same toast as showDefaultError.
 */
fun AppToast.Companion.showFailure() = ToastHelpersKt.showDefaultError(this)

fun AppToast.Companion.showText(@StringRes text: Int) = create().message(text).show()
/** A plain text toast. */
fun AppToast.Companion.showMessage(text: String) = create().message(text).show()

/**
 * Same as showMessage.
 */
fun AppToast.Companion.showText(text: String) = showMessage(text)

fun AppToast.Companion.showError(text: String) = ToastHelpersKt.showErrorText(this, text)
