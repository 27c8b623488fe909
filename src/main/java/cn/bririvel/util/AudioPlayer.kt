/*
 * Wraps a single MediaPlayer and tracks its state in two flags, so callers set a source with
 * setVoicePath, then call prepare or prepareAsync, then call play. While isPlaying is true, play
 * runs a main-thread coroutine that passes the current position to the progress callback every 50
 * ms. pause, stop and release clear isPlaying, which ends that loop. When asynchronous preparation
 * completes, every listener in a copy-on-write list is notified.
 */
package cn.bririvel.util

import android.media.MediaPlayer
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AudioPlayer {

    private val mMediaPlayer = MediaPlayer()
    private var onProgressUpdate: ((position: Int) -> Unit)? = null

    /**
     * isPrepare gates play and setPlaySpeed; setVoicePath and stop clear it because MediaPlayer
     * has to be prepared again after reset or stop.
     */
    var isPrepare = false
    var isPlaying = false

    //当前声音的url
    var currentVoicePath = ""

    /**
     * A copy-on-write list lets a listener add or remove itself while the prepared callback is
     * iterating over the list.
     */
    var preparedListeners = CopyOnWriteArrayList<MediaPlayer.OnPreparedListener>()

    private var progressUpdateJob: Job? = null

    //设置播放声音的路径
    fun setVoicePath(url: String, playSpeed: Float) {
        this.currentVoicePath = url
        // Cleared before reset so that play returns false until the new source has been prepared.
        isPrepare = false
        mMediaPlayer.reset()//重置状态
        //设置播放源
        mMediaPlayer.setDataSource(url)
    }

    //开始播放，true:开始播放，false:数据未准备完成，播放失败
    fun play(): Boolean {
        if (isPrepare) {
            mMediaPlayer.start()
            isPlaying = true
            // Cancelling the previous job stops repeated play calls from stacking several polling
            // loops.
            progressUpdateJob?.cancel()
            // 播放期间每50毫秒回调一次当前进度
            progressUpdateJob = CoroutineScope(Dispatchers.Main).launch {
                // stop clears isPlaying without cancelling the job, so the loop exits at its next
                // check after the delay.
                while (isPlaying) {
                    onProgressUpdate?.invoke(mMediaPlayer.currentPosition)
                    delay(50)
                }
            }
            return true
        }
        return false
    }

    fun prepare() {
        if (!isPrepare) {
            mMediaPlayer.prepare()//准备
            isPrepare = true
        }
    }

    fun prepareAsync() {
        if (!isPrepare) {
            // Preparation finishes later on a callback, which first sets isPrepare and then
            // notifies each registered listener with this player.
            mMediaPlayer.prepareAsync()
            mMediaPlayer.setOnPreparedListener {
                this.isPrepare = true
                preparedListeners.forEach { listener -> listener.onPrepared(mMediaPlayer) }
            }
        }
    }

    //暂停播放
    fun pause() {
        mMediaPlayer.pause()
        isPlaying = false
        progressUpdateJob?.cancel()
    }

    fun setPlaySpeed(speed: Float): Boolean {
        if (isPrepare) {
            // The current params are read, their speed is changed and they are written back; the
            // isPrepare guard keeps this from running on an unprepared player.
            mMediaPlayer.playbackParams =
                mMediaPlayer.playbackParams.setSpeed(speed)
            return true
        }
        return false
    }

    //停止播放
    fun stop() {
        mMediaPlayer.stop()//停止播放
        isPlaying = false
        isPrepare = false
    }

    fun getTotalTime(): Int {
        return mMediaPlayer.duration
    }

    //销毁，释放资源
    fun release() {
        isPlaying = false
        progressUpdateJob?.cancel()
        mMediaPlayer.release()// 释放资源
    }

    fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener) {
        mMediaPlayer.setOnCompletionListener(listener)
    }

    fun setOnInfoListener(listener: MediaPlayer.OnInfoListener) {
        mMediaPlayer.setOnInfoListener(listener)
    }

    fun setOnErrorListener(listener: MediaPlayer.OnErrorListener) {
        mMediaPlayer.setOnErrorListener(listener)
    }

    fun setOnErrorListener(listener: MediaPlayer.OnCompletionListener) {
        mMediaPlayer.setOnCompletionListener(listener)
    }


    //播放步进
    fun setOnProgressUpdate(listener: ((position: Int) -> Unit)) {
        this.onProgressUpdate = listener
    }

    fun addOnPreparedListener(listener: MediaPlayer.OnPreparedListener) {
        preparedListeners.add(listener)
    }

    fun removeOnPreparedListener(listener: MediaPlayer.OnPreparedListener) {
        preparedListeners.remove(listener)
    }

    fun seekTo(position: Long) {
        // Narrowed to Int milliseconds; toInt keeps only the low 32 bits of a larger value.
        mMediaPlayer.seekTo(position.toInt())
    }

    fun currentPosition() = mMediaPlayer.currentPosition
}
