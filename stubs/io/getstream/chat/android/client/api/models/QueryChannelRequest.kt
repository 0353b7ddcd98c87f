/*
 * Stands in for Stream's channel query options (io.getstream:stream-chat-android-client, not
 * served). Only whether the query also watches the channel.
 */
package io.getstream.chat.android.client.api.models

class QueryChannelRequest(val watch: Boolean = false)
