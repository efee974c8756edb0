package com.briredex.vrmoverlay

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class OverlayPetServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("pet_assets", Context.MODE_PRIVATE)
    private lateinit var controller: ServiceController<OverlayPetService>

    private fun start(vararg files: String): OverlayPetService {
        files.forEach { File(app.filesDir, it).writeText("x") }
        controller = Robolectric.buildService(OverlayPetService::class.java).create()
        return controller.get()
    }

    private fun windows(): List<View> {
        val windowManager = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return Shadow.extract<ShadowWindowManagerImpl>(windowManager).views
    }

    private fun window() = windows().single() as ViewGroup
    private fun pet() = window().getChildAt(0) as TextView
    private fun panel() = window().getChildAt(1) as LinearLayout
    private fun petColour() = (pet().background as GradientDrawable).color!!.defaultColor
    private fun lightingRow(index: Int) = (panel().getChildAt(0) as ViewGroup).getChildAt(index)

    private fun touch(action: Int, x: Float, y: Float) {
        pet().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    private fun drag(dx: Float, dy: Float) {
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_MOVE, 10f + dx, 10f + dy)
        touch(MotionEvent.ACTION_UP, 10f + dx, 10f + dy)
    }

    private fun command(command: String, value: String) {
        controller.withIntent(Intent().putExtra("command", command).putExtra("value", value)).startCommand(0, 1)
    }

    @Test
    fun overlayShowsThePetWithSavedSettings() {
        start()
        assertEquals("默认形象\n表情 neutral\n舞蹈 无\n音量 100%", pet().text)
        controller.destroy()
        assertTrue(windows().isEmpty())

        prefs.edit().putInt("volume", 50).putBoolean("smile", true).putInt("lighting_ambient", 50).apply()
        start("model_b.vrm", "model_a.glb", "dance_x.vrma")
        assertEquals("model_a.glb\n表情 happy\n舞蹈 无\n音量 50%", pet().text)
        assertEquals(Color.rgb(69, 63, 106), petColour())
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, (window().layoutParams as WindowManager.LayoutParams).type)
        controller.destroy()

        prefs.edit().putString("selected_model", "model_b.vrm").putString("selected_dance", "dance_x.vrma").apply()
        start()
        assertEquals("model_b.vrm\n表情 happy\n舞蹈 dance_x.vrma\n音量 50%", pet().text)
    }

    @Test
    fun tapTogglesThePanelAndDragMovesTheWindow() {
        val service = start()
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_UP, 11f, 10f)
        assertEquals(View.VISIBLE, panel().visibility)
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_UP, 10f, 10f)
        assertEquals(View.GONE, panel().visibility)

        drag(100f, 50f)
        val params = window().layoutParams as WindowManager.LayoutParams
        assertEquals(100 to 50, params.x to params.y)
        assertEquals(View.GONE, panel().visibility)

        service.nativeDragBlocked = true
        drag(60f, 60f)
        assertEquals(100 to 50, params.x to params.y)
        assertEquals(View.GONE, panel().visibility)
    }

    @Test
    fun lightingSliderSavesRelightsAndRebuildsOnRelease() {
        val service = start()
        assertEquals(listOf("环境光 100%", "主光 100%", "色温 0"), listOf(0, 2, 4).map { (lightingRow(it) as TextView).text.toString() })
        val warmth = lightingRow(5) as SeekBar
        assertEquals(40 to 20, warmth.max to warmth.progress)
        val listener = shadowOf(warmth).onSeekBarChangeListener

        listener.onStartTrackingTouch(warmth)
        assertTrue(service.nativeDragBlocked)
        listener.onProgressChanged(warmth, 35, true)
        assertEquals("色温 +15", (lightingRow(4) as TextView).text)
        assertEquals(15, prefs.getInt("lighting_warmth", 0))
        assertEquals(Color.rgb(184, 127, 167), petColour())

        warmth.progress = 35
        listener.onStopTrackingTouch(warmth)
        assertFalse(service.nativeDragBlocked)
        val rebuilt = lightingRow(5) as SeekBar
        assertTrue(rebuilt !== warmth)
        assertEquals(35, rebuilt.progress)
        assertEquals("色温 +15", (lightingRow(4) as TextView).text)
    }

    @Test
    fun lightingValuesAreClampedAndFormatted() {
        val service = start()
        val ambient = lightingRow(1) as SeekBar
        shadowOf(ambient).onSeekBarChangeListener.onProgressChanged(ambient, -5, true)
        assertEquals("环境光 0%", (lightingRow(0) as TextView).text)
        val warmth = lightingRow(5) as SeekBar
        val listener = shadowOf(warmth).onSeekBarChangeListener
        listener.onProgressChanged(warmth, 60, true)
        assertEquals("色温 +20", (lightingRow(4) as TextView).text)
        listener.onProgressChanged(warmth, 15, true)
        assertEquals("色温 -5", (lightingRow(4) as TextView).text)
        assertEquals(listOf(0, 100, -5), listOf("ambient", "key", "warmth").map { prefs.getInt(service.lightingPrefKey(it), 100) })
    }

    @Test
    fun panelChipsSelectModelsAndDances() {
        start("model_b.vrm", "model_a.glb", "dance_y.vrma", "dance_x.vrma", "notes.txt")
        val chips = textViews(panel()).map { it.text.toString() }.filter { it.contains('_') }
        assertEquals(listOf("model_a.glb", "model_b.vrm", "dance_x.vrma", "dance_y.vrma"), chips)
        chipWithText(panel(), "model_b.vrm").performClick()
        chipWithText(panel(), "dance_y.vrma").performClick()
        assertEquals("model_b.vrm" to "dance_y.vrma", prefs.getString("selected_model", null) to prefs.getString("selected_dance", null))
        assertEquals("model_b.vrm\n表情 neutral\n舞蹈 dance_y.vrma\n音量 100%", pet().text)
        assertEquals(Color.WHITE, chipWithText(panel(), "model_b.vrm").currentTextColor)
    }

    @Test
    fun commandsChangeThePet() {
        start("model_a.vrm", "dance_x.vrma")
        command("show", "")
        assertEquals("model_a.vrm\n表情 neutral\n舞蹈 无\n音量 100%", pet().text)
        command("model", "custom.glb")
        command("dance", "dance_x.vrma")
        command("expression", "sad")
        command("volume", "0")
        assertEquals("custom.glb\n表情 sad\n舞蹈 dance_x.vrma\n音量 0%", pet().text)
        assertEquals("custom.glb", prefs.getString("selected_model", null))
        command("smile", "true")
        assertTrue(pet().text.contains("表情 happy"))
        command("smile", "false")
        assertTrue(pet().text.contains("表情 neutral"))
        command("rainbow", "薄荷")
        assertEquals(LumiPetUi.mint, petColour())
    }

    @Test
    fun closeStopsTheServiceAndRemovesTheWindow() {
        val service = start()
        chipWithText(panel(), "关闭").performClick()
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
        assertTrue(windows().isEmpty())
    }
}
