/*
 * Reacts to lifecycle events for a TaskAudioPlayer2 by pausing it on ON_PAUSE and releasing its
 * inner audioPlayer on ON_DESTROY.
 */
package cn.bririvel.ui.activity

import androidx.lifecycle.Lifecycle.Event

import cn.bririvel.ui.weight.TaskAudioPlayer2

class AudioContentObserver(private val audioPlayer: TaskAudioPlayer2) : (Event) -> Unit {
    override fun invoke(event: Event) {
        if (event == Event.ON_PAUSE) { audioPlayer.pause() }
        if (event == Event.ON_DESTROY) { audioPlayer.audioPlayer.release() }
    }
}
