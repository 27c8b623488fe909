/*
 * Gives the whole process one entry point to AudioPlayerService. Creating the lazy singleton binds
 * the service with BIND_AUTO_CREATE. When the binder arrives, the service is stored, initialised
 * with the icon resource passed in, and onServiceConnectComplete fires. Until then most calls go
 * through the null-safe service reference and either do nothing or return null. Listener add and
 * remove retry every second instead, and setPlayNextSpeed requires the connection.
 */
package cn.bririvel.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import cn.bririvel.R
import cn.bririvel.bean.AudioPlayerB
import cn.bririvel.service.AudioPlayerService
import com.jh352160.basic.BaseApp

class GlobalAudioPlayer(val context: Context, smallIconRes: Int) {
    companion object {
        /**
         * The first read of mInstance or call to init() builds the instance with the application
         * context from BaseApp, which starts the bind.
         */
        val mInstance: GlobalAudioPlayer by lazy {
            GlobalAudioPlayer(BaseApp.context, R.mipmap.ic_launcher)
        }

        fun init(): GlobalAudioPlayer {
            return mInstance
        }
    }


    private var playerService: AudioPlayerService? = null
    var isConnect = false
    var onServiceConnectComplete: (() -> Unit)? = null

    private val playerConnect = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            isConnect = false
        }

        override fun onServiceConnected(name: ComponentName?, serv: IBinder?) {
            // Only a VoicePlayerBinder is accepted; any other binder leaves playerService null and
            // isConnect false.
            if (serv is AudioPlayerService.VoicePlayerBinder) {
                playerService = serv.service
                playerService!!.init(smallIconRes)
                // The callback runs before isConnect becomes true, so isPlaying and isPrepare
                // still return false inside it.
                onServiceConnectComplete?.invoke()
                isConnect = true
            }
        }
    }

    init {
        // bindService is asynchronous, so playerService is still null right after construction and
        // calls made straight away are dropped.
        startPlayerService()
    }


    fun showFloatPlayer() {
    }


    fun setTargetActivity(targetActivity: Class<*>) {
        playerService?.targetActivity = targetActivity
    }

    fun setLoop(isLoop: Boolean) {
        playerService?.isLoop = isLoop
    }

    fun setAudioData(
        title: String,
        url: String,
        voicePic: String,
        audioId: String
    ) {
        playerService?.setAudioData(title, url, voicePic, audioId)
    }

    fun setAudioDataAndPlay(
        title: String,
        url: String,
        voicePic: String,
        audioId: String
    ) {
        playerService?.setAudioDataAndPlay(title, url, voicePic, audioId)
    }

    fun setAudioDataAndSeek(
        title: String,
        url: String,
        voicePic: String,
        audioId: String,
        seekTo: Long
    ) {
        playerService?.setAudioDataAndSeek(title, url, voicePic, audioId, seekTo)
    }

    fun play() {
        playerService?.play()
    }

    fun pause() {
        playerService?.pause()
    }

    fun getCurrentTime(): Long? {
        return playerService?.getCurrentTime()
    }

    fun getTotalTime(): Long? {
        return playerService?.getTotalTime()
    }

    fun getAudioId(): String? {
        return playerService?.audioId
    }


    private fun startPlayerService() {
        val intent = Intent(context, AudioPlayerService::class.java)
        context.bindService(intent, playerConnect, Context.BIND_AUTO_CREATE)
    }

    // 服务尚未连接时，延迟1秒后重试
    fun addAudioStateListener(audioStateListener: AudioPlayerService.AudioStateListener) {
        // Handler() posts to the calling thread's Looper, and it keeps reposting every 1000 ms
        // with no limit until the service is set.
        if (playerService == null) Handler().postDelayed({
            addAudioStateListener(audioStateListener)
        }, 1000)
        else playerService!!.addAudioStateListener(audioStateListener)
    }

    fun removeAudioStateListener(audioStateListener: AudioPlayerService.AudioStateListener) {
        if (playerService == null) Handler().postDelayed({
            removeAudioStateListener(audioStateListener)
        }, 1000)
        else playerService!!.removeAudioStateListener(audioStateListener)
    }

    fun setPlayNextSpeed(): String {
        // The !! throws NullPointerException if this is called before the service has connected.
        return playerService!!.setPlayNextSpeed()
    }

    fun setPlaySpeed(speed: String) {
        playerService?.setPlaySpeed(speed)
    }

    fun getCurrentSpeed(): String? {
        return playerService?.getCurrentSpeed()
    }

    fun isPlaying(): Boolean {
        var ret = false
        // Returns true only when isConnect is set and the service reports playing; otherwise
        // false.
        if (isConnect) ret = playerService?.isPlaying() ?: ret
        return ret
    }

    fun isPrepare(): Boolean {
        var ret = false
        if (isConnect) ret = playerService?.isPrepare() ?: ret
        return ret
    }

    fun seekTo(position: Long) = playerService?.seekTo(position)
    fun getSpeedList() = playerService?.getSpeedList()
    fun getVoicePic() = playerService?.voicePic
    fun getTitle() = playerService?.title
    fun clearVoice() {
        playerService?.clearVoice()
    }

    fun getAudioList() = playerService?.audioList
    fun setAudioList(audioList: List<AudioPlayerB>) {
        // A snapshot is taken first, so passing getAudioList() itself still keeps its items after
        // the service list is cleared.
        val newList = audioList.toList()
        playerService?.audioList?.clear()
        playerService?.audioList?.addAll(newList)
    }

    fun playNextAudioBySort() {
        playerService?.playNextAudioBySort()
    }

    fun playNextAudio() {
        playerService?.playNextAudio()
    }

    fun playPreAudio() {
        playerService?.playPreAudio()
    }

    /**
     * Reports PLAY_SORT_NORMAL while no service is connected.
     */
    fun getPlaySort() = playerService?.playSort ?: AudioPlayerService.PLAY_SORT_NORMAL
    fun setPlaySort(playSort: Int) {
        playerService?.playSort = playSort
    }

    fun fastForward(time: Long) {
        playerService?.fastForward(time)
    }

    fun fastBack(time: Long) {
        playerService?.fastBack(time)
    }
}
