/*
 * Stands in for Stream's push device types (io.getstream:stream-android-push, not served): a
 * device's push token, the push service that issued it and the name the chat service knows that
 * provider by.
 */
package io.getstream.android.push

enum class PushProvider { FIREBASE, HUAWEI, XIAOMI, UNKNOWN }

data class PushDevice(val token: String, val pushProvider: PushProvider, val providerName: String?)
