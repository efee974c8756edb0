package com.briredex.vrmoverlay

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import java.io.File

/**
 * Stand-in for the VRM renderer, which cannot be had here. It draws no model: its view is one
 * solid rounded shape lit by the light colour, ambient and key light and warmth it was given, with
 * text naming the model, expression, dance and volume.
 */
class VrmPetRenderer(private val context: Context) {
    val view = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 13f
        val pad = LumiPetUi.dp(context, 14)
        setPadding(pad, pad, pad, pad)
        minWidth = LumiPetUi.dp(context, 120)
        minHeight = LumiPetUi.dp(context, 160)
    }
    private var lightColor = LumiPetUi.lavender
    private var model: File? = null
    private var dance: File? = null
    private var expression = "neutral"
    private var volume = 100
    private var ambient = 100
    private var keyLight = 100
    private var warmth = 0

    init {
        redraw()
    }

    fun loadModel(file: File?) {
        model = file
        redraw()
    }

    fun playDance(file: File?) {
        dance = file
        redraw()
    }

    fun setExpression(name: String) {
        expression = name
        redraw()
    }

    fun setLightColor(colour: Int) {
        lightColor = colour
        redraw()
    }

    fun setLighting(ambient: Int, key: Int, warmth: Int) {
        this.ambient = ambient
        this.keyLight = key
        this.warmth = warmth
        redraw()
    }

    fun setVolume(percent: Int) {
        volume = percent
        redraw()
    }

    /** The light colour scaled by ambient and key light (100 each leaves it as it is), warmer or cooler by warmth. */
    private fun litColor(): Int {
        val scale = ambient / 100f * (keyLight / 100f)
        fun channel(value: Int, shift: Int) = (value * scale + shift).toInt().coerceIn(0, 255)
        return Color.rgb(
            channel(Color.red(lightColor), warmth * 3),
            channel(Color.green(lightColor), 0),
            channel(Color.blue(lightColor), -warmth * 3)
        )
    }

    private fun redraw() {
        val colour = litColor()
        view.background = LumiPetUi.rounded(context, colour, 28, LumiPetUi.line, 1)
        // Light text on a dimly lit shape keeps the words readable.
        view.setTextColor(if (Color.luminance(colour) < 0.3f) Color.WHITE else LumiPetUi.ink)
        view.text = listOf(
            model?.name ?: "默认形象",
            "表情 $expression",
            "舞蹈 ${dance?.name ?: "无"}",
            "音量 $volume%"
        ).joinToString("\n")
    }
}
