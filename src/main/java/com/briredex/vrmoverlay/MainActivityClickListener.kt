package com.briredex.vrmoverlay

import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Keeps the captured arguments and forwards each click, even with a null view, to
 * MainActivity.handleClick.
 */
class MainActivityClickListener(
    val fullFaceTestButtons: Array<String>,
    val activity: MainActivity,
    val rainbowButtons: Array<String>,
    val volumeRef: Ref.ObjectRef<*>,
    val smileRef: Ref.ObjectRef<*>,
    val faceTestButtons: Array<String>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        MainActivity.handleClick(
            this.fullFaceTestButtons,
            this.activity,
            this.rainbowButtons,
            this.volumeRef,
            this.smileRef,
            this.faceTestButtons,
            view
        )
    }
}
