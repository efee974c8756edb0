/*
 * Captures the button-label arrays, the activity and two buttons at construction, then forwards
 * every click, with the possibly null clicked view, to MainActivity.handleClick, which does the
 * work.
 */
package com.briredex.vrmoverlay

import android.view.View
import android.widget.TextView

class MainActivityClickListener(
    val fullFaceTestButtons: Array<String>,
    val activity: MainActivity,
    val rainbowButtons: Array<String>,
    val volumeButton: TextView,
    val smileButton: TextView,
    val faceTestButtons: Array<String>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        MainActivity.handleClick(
            fullFaceTestButtons,
            activity,
            rainbowButtons,
            volumeButton,
            smileButton,
            faceTestButtons,
            view
        )
    }
}
