/*
 * Android bound service that plays a playlist of audio tracks through an AudioPlayer wrapper and
 * reports its state to registered AudioStateListeners and to a media notification. Clients bind to
 * get the service object through VoicePlayerBinder. onBind is the only place the player is
 * created, so a bind has to happen before any other call, including notification commands sent
 * through onStartCommand. Loading a track goes through setAudioData, which sets the path and
 * starts async preparation; a one-shot prepared listener then starts playback. When a track
 * completes, the service replays it, moves through audioList according to playSort, or pauses at
 * zero.
 */
package cn.bririvel.service

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import android.widget.Toast
import cn.bririvel.R
import cn.bririvel.bean.AudioPlayerB
import cn.bririvel.notification.AudioPlayerNotification
import cn.bririvel.util.AudioPlayer
import com.jh352160.basic.ktx.toast
import java.util.Locale

class AudioPlayerService : Service() {
    /**
     * Reading this before onBind has run throws UninitializedPropertyAccessException.
     */
    private lateinit var audioPlayer: AudioPlayer
    val audioPlayerNotification = AudioPlayerNotification()

    var isLoop: Boolean = false
    /**
     * Set from progress callbacks and seekTo, and reset to 0 by setAudioData.
     */
    var currentPosition: Long = 0
    /**
     * Only refreshed when a track finishes preparing, so until then it still holds the previous
     * track's length.
     */
    var totalDuration: Long = 0
    lateinit var targetActivity: Class<*>
    private val mBinder = VoicePlayerBinder()

    var totalDurationStr: String = ""

    /**
     * Speeds are kept as strings, and the trailing character is dropped to get the number, e.g.
     * "1.25x" becomes 1.25f. setPlayNextSpeed cycles through this list.
     */
    private val DEFAULT_SPEED = "1.0x"
    private val playSpeedList = arrayListOf("0.75x", "1.0x", "1.25x", "1.5x", "2.0x")

    private var currentPlaySpeed = DEFAULT_SPEED

    private var smallIcon: Int = 0

    /**
     * Each dispatch walks this ArrayList with forEach, so a callback must not add or remove
     * listeners while it runs.
     */
    private var audioStateListeners = arrayListOf<AudioStateListener>()

    /**
     * Hands bound clients the service instance itself, so callers use its methods directly rather
     * than through IPC.
     */
    inner class VoicePlayerBinder : Binder() {
        val service: AudioPlayerService
            get() = this@AudioPlayerService
    }

    var voicePic: String = ""
    var title: String = ""
    var audioId: String = ""

    val audioList: ArrayList<AudioPlayerB> = arrayListOf()
    /**
     * PLAY_SORT_NORMAL advances to the next list item on completion; any other value goes to the
     * previous one.
     */
    var playSort = PLAY_SORT_NORMAL

    fun getCurrentTime(): Long {
        return currentPosition
    }

    fun getTotalTime(): Long {
        return totalDuration
    }

    fun getCurrentSpeed(): String {
        return currentPlaySpeed
    }

    fun getSpeedList(): ArrayList<String> {
        return playSpeedList
    }

    /**
     * Every callback defaults to a no-op, so a subclass overrides only the events it needs.
     */
    abstract class AudioStateListener {
        open fun onBufferComplete() {}
        open fun onStartBuffer() {}
        open fun onAudioPlay() {}
        open fun onAudioPause() {}
        open fun onError(code: Int) {}
        open fun updateProgress(currentTime: Long, totalTime: Long) {}
        open fun onCancel() {}
        open fun onAudioComplete() {}
        open fun onPlayChange(title: String, voicePic: String) {}
    }

    private fun updateProgress(time: Long) {
        currentPosition = time
        audioStateListeners.forEach { listener ->
            listener.updateProgress(currentPosition, totalDuration)
        }
    }

    override fun onBind(intent: Intent): VoicePlayerBinder {
        // audioPlayer is created only here, so every other member, including onStartCommand,
        // expects a bind to have happened first. Each bind replaces the player and releases the
        // old one.
        initAudioPlayer()
        return mBinder
    }

    override fun onDestroy() {
        audioPlayer.release()
        audioPlayerNotification.closeNotification(this)
        super.onDestroy()
    }

    /**
     * Releases any earlier player before creating a new one so two players never hold media
     * resources at once. The prepared listener added here stays for the player's lifetime and
     * refreshes the duration on every load.
     */
    private fun initAudioPlayer() {
        if (::audioPlayer.isInitialized) audioPlayer.release()
        audioPlayer = AudioPlayer()
        audioPlayer.addOnPreparedListener {
            getAudioTotalTime()
        }
        audioPlayer.setOnInfoListener { _, what, _ ->
            when (what) {
                701 -> { //缓冲开始
                    audioStateListeners.forEach { listener ->
                        listener.onStartBuffer()
                    }
                }
                702 -> { //缓冲结束
                    audioStateListeners.forEach { listener ->
                        listener.onBufferComplete()
                    }
                }
                // Also treated as the end of buffering.
                200 -> {
                    audioStateListeners.forEach { listener ->
                        listener.onBufferComplete()
                    }
                }
            }
            // Returning false marks the info as not handled.
            return@setOnInfoListener false
        }

        audioPlayer.setOnErrorListener { _, what, _ ->
            audioStateListeners.forEach { listener ->
                listener.onError(what)
                // Clears any loading indicator that an earlier onStartBuffer turned on.
                listener.onBufferComplete()
            }
            audioPlayerNotification.closeNotification(this)
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return@setOnErrorListener true
        }

        audioPlayer.setOnCompletionListener {
            playComplete()
        }

        audioPlayer.setOnProgressUpdate { updateProgress(it.toLong()) }
    }

    private fun playComplete() {
        //回调播放完成的接口
        audioStateListeners.forEach { listener ->
            listener.onAudioComplete()
        }
        // Example: with isLoop false, PLAY_SORT_NORMAL and the last track finished, playNextAudio
        // shows a toast and returns false, so playback pauses and rewinds to 0.
        if (isLoop) {
            play()
        } else {
            if (!playNextAudioBySort()) {
                pause()
                seekTo(0)
            }
        }
    }

    private fun getAudioTotalTime() {
        totalDuration = audioPlayer.getTotalTime().toLong()
        // Formatted once here for display, e.g. 125000 ms becomes "02:05".
        totalDurationStr = generateTime(totalDuration)
    }

    fun setAudioDataAndPlay(title: String, url: String, voicePic: String, audioId: String) {
        // An empty URL shows a toast and returns without touching state or notifying listeners.
        if (url == "") {
            Toast.makeText(baseContext, "音频获取失败", Toast.LENGTH_SHORT).show()
            return
        }
        setAudioData(title, url, voicePic, audioId)
        audioStateListeners.forEach { listener ->
            listener.onStartBuffer()
        }
        // Removes itself after firing, so each load starts playback once and reapplies a
        // non-default speed.
        audioPlayer.addOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                audioStateListeners.forEach { listener ->
                    listener.onBufferComplete()
                }
                play()
                if (currentPlaySpeed != DEFAULT_SPEED)
                    setPlaySpeed(currentPlaySpeed)
                audioPlayer.removeOnPreparedListener(this)
            }
        })
    }

    fun setAudioDataAndSeek(title: String, url: String, voicePic: String, audioId: String, seekTo: Long) {
        if (url == "") {
            Toast.makeText(baseContext, "音频获取失败", Toast.LENGTH_SHORT).show()
            return
        }
        setAudioData(title, url, voicePic, audioId)
        audioStateListeners.forEach { listener ->
            listener.onStartBuffer()
        }
        audioPlayer.addOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                audioStateListeners.forEach { listener ->
                    listener.onBufferComplete()
                }
                // Seeks before play so playback starts at the saved position instead of at 0.
                seekTo(seekTo)
                play()
                if (currentPlaySpeed != DEFAULT_SPEED)
                    setPlaySpeed(currentPlaySpeed)
                audioPlayer.removeOnPreparedListener(this)
            }
        })
    }

    fun setAudioData(title: String, url: String, voicePic: String, audioId: String) {
        // "0.75x" becomes "0.75" and then 0.75f, so the stored speed is passed in when the new
        // source is set.
        val speed = currentPlaySpeed.substring(0, currentPlaySpeed.length - 1).toFloat()
        audioPlayer.setVoicePath(url, speed)
        audioPlayer.prepareAsync()
        this.voicePic = voicePic
        this.title = title
        this.currentPosition = 0
        this.audioId = audioId
        // Listeners learn about the new title and cover before preparation finishes.
        audioStateListeners.forEach { listener ->
            listener.onPlayChange(title, voicePic)
        }
    }

    /**
     * Returns whether another track was started, which playComplete uses to decide whether to
     * pause.
     */
    fun playNextAudioBySort() =
        if (playSort == PLAY_SORT_NORMAL) {
            playNextAudio()
        } else {
            playPreAudio()
        }


    fun playNextAudio(): Boolean {
        // indexOfFirst gives -1 when the current id is not in the list; a non-empty list then
        // starts at item 0. With an empty list, size - 1 is -1, so the toast branch runs and false
        // is returned.
        val index = audioList.indexOfFirst { audioId == it.audioId }
        if (index < audioList.size - 1) {
            val audioData = audioList[index + 1]
            setAudioDataAndPlay(
                audioData.title,
                audioData.audioUrl,
                audioData.coverUrl,
                audioData.audioId,
            )
        } else {
            toast(getString(R.string.audio_player_service_no_more))
            return false
        }
        return true
    }

    fun playPreAudio(): Boolean {
        val index = audioList.indexOfFirst { audioId == it.audioId }
        // A missing id (-1) or the first item both fall into the no-more branch.
        if (index > 0) {
            val audioData = audioList[index - 1]
            setAudioDataAndPlay(
                audioData.title,
                audioData.audioUrl,
                audioData.coverUrl,
                audioData.audioId
            )
        } else {
            toast(getString(R.string.audio_player_service_no_more))
            return false
        }
        return true
    }

    fun play() {
        // The notification and listeners are updated only when AudioPlayer.play reports success.
        if (audioPlayer.play()) {
            sendNotification()
            audioPlayerNotification.setPauseIcon(this)
            audioStateListeners.forEach { listener ->
                listener.onAudioPlay()
            }
        }
    }

    fun pause() {
        audioPlayer.pause()
        audioPlayerNotification.setPlayIcon(this)
        audioStateListeners.forEach { listener ->
            listener.onAudioPause()
        }
    }

    /**
     * Icon passed to the notification; it stays 0 until this is called.
     */
    fun init(smallIcon: Int) {
        this.smallIcon = smallIcon
    }

    private fun sendNotification() {
        audioPlayerNotification.showNotification(
            this,
            title,
            smallIcon,
            null,
            voicePic
        )
    }


    fun addAudioStateListener(audioStateListener: AudioStateListener) {
        if (!audioStateListeners.contains(audioStateListener)) audioStateListeners.add(audioStateListener)
    }

    fun removeAudioStateListener(audioStateListener: AudioStateListener) {
        audioStateListeners.remove(audioStateListener)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            // Action strings not listed below are ignored.
            when (intent.action) {
                "play" -> {
                    if (audioPlayer.isPlaying) {
                        pause()
                    } else {
                        play()
                    }
                }
                "pre" -> {
                    this.playPreAudio()
                }
                "next" -> {
                    this.playNextAudio()
                }
                "close" -> {
                    // "close" clears the whole playlist and stops playback, not only the
                    // notification.
                    closeNotification()
                }
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun closeNotification() {
        clearVoice()
    }

    fun isPlaying(): Boolean {
        return audioPlayer.isPlaying
    }

    fun isPrepare(): Boolean {
        return audioPlayer.isPrepare
    }

    fun seekTo(position: Long) {
        audioPlayer.seekTo(position)
        // Updated right away so getCurrentTime reflects the seek before the next progress
        // callback.
        currentPosition = position
    }

    fun fastForward(time: Long) {
        var seekTo = audioPlayer.currentPosition() + time
        //不可超过最大的播放时长
        if (seekTo > totalDuration) seekTo = totalDuration
        seekTo(seekTo)
    }

    fun fastBack(time: Long) {
        var seekTo = audioPlayer.currentPosition() - time
        //不可超限制
        if (seekTo < 0) seekTo = 0
        seekTo(seekTo)
    }

    fun setPlayNextSpeed(): String {
        // If currentPlaySpeed is not in the list, index stays 0 and the next speed is "1.0x". From
        // "2.0x" at index 4, the index becomes 5, which equals the size and wraps to 0, giving
        // "0.75x".
        var index = 0
        playSpeedList.forEachIndexed { i, value ->
            if (value == currentPlaySpeed)
                index = i
        }
        index += 1
        if (index == playSpeedList.size)
            index = 0
        val speedStr = playSpeedList[index]
        val speed = speedStr.substring(0, speedStr.length - 1)
        audioPlayer.setPlaySpeed(speed.toFloat())
        currentPlaySpeed = speedStr
        return speedStr
    }

    fun setPlaySpeed(speed: String) {
        // Expects exactly one trailing suffix character, as in the list entries.
        val s = speed.substring(0, speed.length - 1)
        audioPlayer.setPlaySpeed(s.toFloat())
        currentPlaySpeed = speed
        // When not playing, calling pause updates the notification to the play icon and tells
        // listeners onAudioPause.
        if (!isPlaying()) pause()
    }

    /**
     * totalDuration and currentPosition are left as they were; only the playlist and track
     * identity are cleared.
     */
    fun clearVoice() {
        audioList.clear()
        audioPlayer.stop()
        voicePic = ""
        title = ""
        audioId = ""
        audioStateListeners.forEach { listener ->
            listener.onCancel()
        }
        audioPlayerNotification.closeNotification(this)
    }

    companion object {
        /**
         * Any value other than PLAY_SORT_NORMAL, not just PLAY_SORT_REVERSE, makes playback go
         * backwards.
         */
        val PLAY_SORT_NORMAL = 1
        val PLAY_SORT_REVERSE = 2

        private fun generateTime(position: Long): String {
            // Fractions of a second are truncated, and minutes are not capped at 60, e.g. 3725000
            // ms gives "62:05".
            val totalSeconds = (position / 1000).toInt()
            val seconds = totalSeconds % 60
            val minutes = totalSeconds / 60
            return String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }
}
