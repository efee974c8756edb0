/*
 * Supplies the app's shared palette and builds styled drawables and small views from it. Every
 * drawable helper returns a fresh GradientDrawable, so changing one view's background never alters
 * another's. glassCard, primary, softMint, neonBar and mark all funnel into gradient, chip into
 * rounded, and every size passes through dp. On top of these, chipView picks a chip style, chipRow
 * lays chips out in a scrolling row, and fileChips makes one clickable chip per file.
 */
package com.briredex.vrmoverlay

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import java.io.File

object LumiPetUi {
    val ink = Color.rgb(46, 42, 64)
    val inkSoft = Color.rgb(92, 86, 116)
    val muted = Color.rgb(152, 148, 172)
    /**
     * Low alpha makes this a faint tint, used as the card and chip border.
     */
    val line = Color.argb(30, 128, 118, 172)
    val surface = Color.rgb(255, 255, 255)
    val surfaceTop = Color.rgb(255, 255, 255)
    val surfaceBottom = Color.rgb(250, 249, 253)
    val lavender = Color.rgb(139, 127, 212)
    val lavenderDeep = Color.rgb(108, 95, 180)
    val mint = Color.rgb(124, 178, 165)
    val peach = Color.rgb(230, 182, 154)
    val rose = Color.rgb(214, 150, 178)
    val neonViolet = Color.rgb(150, 138, 214)
    val neonMagenta = Color.rgb(201, 168, 212)
    val neonCyan = Color.rgb(146, 198, 188)

    fun pageBackground(): GradientDrawable {
        return GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            intArrayOf(
                Color.rgb(248, 247, 252),
                Color.rgb(243, 246, 249),
                Color.rgb(248, 244, 243)
            )
        )
    }

    fun glassCard(context: Context, radiusDp: Int = 24): GradientDrawable {
        return gradient(context, intArrayOf(surfaceTop, surfaceBottom), radiusDp, GradientDrawable.Orientation.TL_BR, line, 1)
    }

    fun primary(context: Context, radiusDp: Int = 18): GradientDrawable {
        return gradient(
            context,
            intArrayOf(neonViolet, neonMagenta),
            radiusDp,
            GradientDrawable.Orientation.LEFT_RIGHT,
            Color.argb(70, 255, 255, 255),
            1
        )
    }

    fun softMint(context: Context, radiusDp: Int = 18): GradientDrawable {
        return gradient(context, intArrayOf(Color.rgb(241, 250, 247), Color.rgb(247, 249, 253)), radiusDp, GradientDrawable.Orientation.TL_BR, Color.argb(46, 124, 178, 165), 1)
    }

    fun neonBar(context: Context, radiusDp: Int): GradientDrawable {
        return gradient(
            context,
            intArrayOf(neonViolet, neonMagenta, neonCyan),
            radiusDp,
            GradientDrawable.Orientation.LEFT_RIGHT,
            0,
            0
        )
    }

    fun mark(context: Context, radiusDp: Int): GradientDrawable {
        return gradient(
            context,
            intArrayOf(neonViolet, neonCyan),
            radiusDp,
            GradientDrawable.Orientation.TL_BR,
            Color.argb(80, 255, 255, 255),
            1
        )
    }

    fun chip(context: Context, radiusDp: Int): GradientDrawable {
        return rounded(context, Color.rgb(255, 255, 255), radiusDp, line, 1)
    }

    /**
     * Solid-fill counterpart of gradient; the border width is strokeDp converted to pixels.
     */
    fun rounded(context: Context, color: Int, radiusDp: Int, strokeColor: Int, strokeDp: Int): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(color)
            cornerRadius = dp(context, radiusDp).toFloat()
            setStroke(dp(context, strokeDp), strokeColor)
        }
    }

    fun gradient(
        context: Context,
        colors: IntArray,
        radiusDp: Int,
        orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.TL_BR,
        strokeColor: Int = 0,
        strokeDp: Int = 0
    ): GradientDrawable {
        return GradientDrawable(orientation, colors).apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dp(context, radiusDp).toFloat()
            // A stroke color of 0 is fully transparent, so the defaults, as in neonBar, leave no
            // visible border.
            setStroke(dp(context, strokeDp), strokeColor)
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 14 dp at density 2.75 is 38.5 +
     * 0.5, giving 39 px.
     */
    fun dp(context: Context, value: Int): Int {
        val density = context.resources.displayMetrics.density
        return (value * density + 0.5f).toInt()
    }

    /**
     * Section caption in inkSoft at 14 sp, with 12 dp above and 6 dp below.
     */
    fun label(context: Context, text: String): TextView {
        return TextView(context).apply {
            this.text = text
            setTextColor(inkSoft)
            textSize = 14f
            setPadding(0, dp(context, 12), 0, dp(context, 6))
        }
    }

    /**
     * A highlighted chip takes the primary gradient with white text; the others are plain chips.
     */
    fun chipView(context: Context, text: String, highlighted: Boolean): TextView {
        return TextView(context).apply {
            this.text = text
            textSize = 14f
            setTextColor(if (highlighted) Color.WHITE else ink)
            background = if (highlighted) primary(context) else chip(context, 18)
            setPadding(dp(context, 14), dp(context, 8), dp(context, 14), dp(context, 8))
        }
    }

    fun chipRow(context: Context, chips: List<View>): HorizontalScrollView {
        // HorizontalScrollView holds only one child, so the chips go into a horizontal
        // LinearLayout first.
        val row = LinearLayout(context)
        chips.forEach { chip ->
            row.addView(chip, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { marginEnd = dp(context, 8) })
        }
        return HorizontalScrollView(context).apply { addView(row) }
    }

    /**
     * One chip per file, named after it; the selected file's chip is highlighted.
     */
    fun fileChips(context: Context, files: List<File>, selectedName: String?, onPick: (File) -> Unit): HorizontalScrollView {
        return chipRow(context, files.map { file ->
            chipView(context, file.name, file.name == selectedName).apply { setOnClickListener { onPick(file) } }
        })
    }
}
