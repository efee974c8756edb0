package com.briredex.vrmoverlay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

fun textViews(view: View): List<TextView> {
    val own = if (view is TextView) listOf(view) else emptyList()
    return own + if (view is ViewGroup) (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) } else emptyList()
}

fun chipWithText(view: View, text: String): TextView = textViews(view).first { it.text.toString() == text }

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("pet_assets", Context.MODE_PRIVATE)

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.click(text: String) = chipWithText(window.decorView, text).performClick()

    private fun MainActivity.screen() = textViews(window.decorView).map { it.text.toString() }

    private fun MainActivity.sent(): Pair<String?, String?> {
        val intent = shadowOf(this).nextStartedService
        assertEquals(OverlayPetService::class.java.name, intent.component!!.className)
        return intent.getStringExtra("command") to intent.getStringExtra("value")
    }

    private fun MainActivity.import(name: String) {
        val uri = Uri.parse("content://documents/document/$name")
        shadowOf(contentResolver).registerInputStream(uri, ByteArrayInputStream("data of $name".toByteArray()))
        click("导入模型/舞蹈")
        val picker = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        assertEquals("*/*", picker.intent.type)
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun launcherOpensHomeAndPetButtonNeedsOverlayPermission() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val activity = start()
        assertTrue(activity.screen().containsAll(listOf("还没有模型，先导入一个 .vrm 或 .glb", "还没有舞蹈，先导入一个 .vrma")))

        activity.click("启动桌宠")
        assertEquals("请先允许 LumiPet 显示在其他应用上层", ShadowToast.getTextOfLatestToast())
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.action)
        assertEquals("package:com.briredex.vrmoverlay", settings.dataString)
        assertNull(shadowOf(activity).nextStartedService)

        ShadowSettings.setCanDrawOverlays(true)
        activity.click("启动桌宠")
        assertEquals("show" to "", activity.sent())
    }

    @Test
    fun jumpButtonOpensTheGame() {
        val activity = start()
        activity.click("跳一跳")
        assertEquals(JumpGameActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun importCopiesModelsAndDancesAndRefusesOtherTypes() {
        val activity = start()
        activity.import("pet.VRM")
        assertEquals("data of pet.VRM", File(app.filesDir, "model_pet.VRM").readText())
        assertEquals("model_pet.VRM", prefs.getString("selected_model", null))
        assertEquals("已导入 pet.VRM", ShadowToast.getTextOfLatestToast())

        activity.import("wave.vrma")
        assertEquals("data of wave.vrma", File(app.filesDir, "dance_wave.vrma").readText())
        assertEquals("dance_wave.vrma", prefs.getString("selected_dance", null))
        assertEquals(listOf("model_pet.VRM", "dance_wave.vrma"), activity.screen().filter { it.startsWith("model_") || it.startsWith("dance_") })

        val before = app.filesDir.list()!!.toSet()
        activity.import("notes.txt")
        assertEquals("只能导入 .vrm、.glb 或 .vrma 文件", ShadowToast.getTextOfLatestToast())
        assertEquals(before, app.filesDir.list()!!.toSet())
    }

    @Test
    fun listsShowSortedFilesAndSelectOnTap() {
        listOf("model_b.vrm", "custom.glb", "model_a.GLB", "model_c.fbx", "dance_z.vrma", "dance_y.vrma", "notes.txt")
            .forEach { File(app.filesDir, it).writeText("x") }
        prefs.edit().putString("selected_model", "model_b.vrm").apply()
        ShadowSettings.setCanDrawOverlays(true)
        val activity = start()

        val entries = activity.screen().filter { it.matches(Regex("(model_|custom|dance_).*")) }
        assertEquals(listOf("custom.glb", "model_a.GLB", "model_b.vrm", "dance_y.vrma", "dance_z.vrma"), entries)
        assertEquals(Color.WHITE, chipWithText(activity.window.decorView, "model_b.vrm").currentTextColor)
        assertEquals(LumiPetUi.ink, chipWithText(activity.window.decorView, "model_a.GLB").currentTextColor)

        activity.click("model_a.GLB")
        assertEquals("model" to "model_a.GLB", activity.sent())
        assertEquals("model_a.GLB", prefs.getString("selected_model", null))
        assertEquals(Color.WHITE, chipWithText(activity.window.decorView, "model_a.GLB").currentTextColor)

        activity.click("dance_z.vrma")
        assertEquals("dance" to "dance_z.vrma", activity.sent())
        assertEquals("dance_z.vrma", prefs.getString("selected_dance", null))
    }

    @Test
    fun testRowSendsExpressionsColoursVolumeAndSmile() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = start()
        activity.click("surprised")
        assertEquals("expression" to "surprised", activity.sent())
        activity.click("blink")
        assertEquals("expression" to "blink", activity.sent())
        activity.click("薄荷")
        assertEquals("rainbow" to "薄荷", activity.sent())

        for ((label, next) in listOf("音量 100%" to "50", "音量 50%" to "0", "音量 0%" to "100")) {
            activity.click(label)
            assertEquals("volume" to next, activity.sent())
        }
        assertEquals(100, prefs.getInt("volume", -1))
        activity.click("微笑 关")
        assertEquals("smile" to "true", activity.sent())
        activity.click("微笑 开")
        assertEquals("smile" to "false", activity.sent())
        assertTrue(activity.screen().containsAll(listOf("音量 100%", "微笑 关")))

        MainActivityClickListener(arrayOf(), activity, arrayOf(), TextView(activity), TextView(activity), arrayOf()).onClick(null)
        assertNull(shadowOf(activity).nextStartedService)
    }
}
