/*
 * Drives one ExoPlayer for a single stream and publishes its url and play state on a StateFlow
 * after each change. LifecycleGates guard playback. A closed gate pauses the player and marks it
 * held. When all gates reopen, a held stream resumes. An explicit pause clears the hold.
 * AppStateCenter counts started activities and posts an update when the count moves between zero
 * and one.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The app's stream player (media3 ExoPlayer), one stream at a time. It plays only while every gate
 * is open: a closed gate holds the stream, and the stream goes on once all are open again.
 */
class AudioPlayer(val context: Context) {
    enum class PlaybackState { None, Playing, Paused }

    data class PlaybackInfo(val url: String, val state: PlaybackState)

    private val player = ExoPlayer.Builder(context).build()
    private val info = MutableStateFlow<PlaybackInfo?>(null)
    val playbackInfo: StateFlow<PlaybackInfo?> = info
    private var url: String? = null
    private val gates = mutableListOf<LifecycleGate>()
    /**
     * True only while a gate, not a caller, keeps the stream paused. It decides whether reopening
     * gates may call play().
     */
    private var heldByGate = false

    init {
        player.addListener(object : Player.Listener {
            // Republishes on every playWhenReady change, including changes not made through this
            // class.
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) = publish()
        })
    }

    /**
     * STATE_IDLE means the player was never prepared, was stopped or failed, so only a live
     * preparation of this url counts.
     */
    fun isPrepared(url: String): Boolean = this.url == url && player.playbackState != Player.STATE_IDLE

    /**
     * Replaces whatever was playing, and REPEAT_MODE_ONE loops this one item. Playback then starts
     * only if every gate is open.
     */
    fun play(uri: Uri, loop: Boolean) {
        url = uri.toString()
        player.setMediaItem(MediaItem.fromUri(uri))
        player.repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        player.prepare()
        start()
    }

    fun resume(url: String) {
        if (url == this.url) start()
    }

    fun pause(url: String) {
        if (url != this.url) return
        // Clears the hold, so a gate that reopens later does not restart a stream the caller
        // paused.
        heldByGate = false
        player.pause()
        publish()
    }

    fun addGate(gate: LifecycleGate) {
        gates += gate
    }

    /** Checks the gates at each event of [lifecycle], and drops its gates when it ends: a stream they held stays stopped. */
    fun observe(lifecycle: Lifecycle) = lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY && gates.removeAll { it.lifecycle === lifecycle }) heldByGate = false
        // With no gates left, all() is true. For example, one gate closes while playing: the
        // player pauses and is held. When the gate reopens, play() runs again. A pause(url) in
        // between leaves it stopped.
        val open = gates.all { it.isOpen() }
        if (!open && player.playWhenReady) {
            heldByGate = true
            player.pause()
        } else if (open && heldByGate) {
            heldByGate = false
            player.play()
        }
        publish()
    })

    fun release() = player.release()

    private fun start() {
        // When a gate is closed, playback is deferred: the hold lets the observer start it once
        // all gates are open.
        if (gates.all { it.isOpen() }) player.play() else heldByGate = true
        publish()
    }

    private fun publish() {
        // Stays null until the first play(). After that, the state comes only from playWhenReady,
        // so a buffering stream reads as Playing.
        info.value = url?.let { PlaybackInfo(it, if (player.playWhenReady) PlaybackState.Playing else PlaybackState.Paused) }
    }
}

private var appPlayer: AudioPlayer? = null

/** The player of the running app. */
fun audioPlayer(): AudioPlayer = appPlayer?.takeIf { it.context === AppContext.app() }
    ?: AudioPlayer(AppContext.app()).also { appPlayer?.release(); appPlayer = it }

/** The controller that plays the app's media: the stream player. */
fun activeController(): AudioPlayer? = audioPlayer()

/** A gate on the [lifecycle]'s owner: open while [predicate] holds. */
class LifecycleGate(val lifecycle: Lifecycle, private val predicate: () -> Boolean) {
    fun isOpen(): Boolean = predicate()
}

sealed interface AppStatus {
    /** The app came to the front or went behind. */
    data class Update(val foreground: Boolean) : AppStatus
}

/** The app's status, from its activities: in front while one of them is started. */
class AppStateCenter private constructor() : Application.ActivityLifecycleCallbacks {
    private var started = 0
    private val updates = MutableLiveData(AppStatus.Update(false))

    fun getStatusUpdates(): LiveData<AppStatus.Update> = updates

    override fun onActivityStarted(activity: Activity) {
        // Uses post-increment, so only the step from zero to one posts: a second activity starting
        // while one is started posts nothing.
        if (started++ == 0) updates.value = AppStatus.Update(true)
    }

    override fun onActivityStopped(activity: Activity) {
        // Posts background only when the last started activity stops. Switching activities keeps
        // the count above zero, because the new activity starts before the old one stops.
        if (--started == 0) updates.value = AppStatus.Update(false)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit

    companion object {
        private var instance = AppStateCenter()

        @JvmStatic
        fun getInstance(): AppStateCenter = instance

        /** Follows the activities of [app] (called by the Application). */
        fun register(app: Application) {
            // Replaces the instance, so an instance fetched from getInstance() earlier is never
            // updated; register must run before callers read it.
            instance = AppStateCenter().also(app::registerActivityLifecycleCallbacks)
        }
    }
}
