package com.briredex.vrmoverlay

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class JumpGameActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(JumpGameActivity::class.java).setup().get()
    private val webView = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
    private val bridge = shadowOf(webView).getJavascriptInterface("AndroidBridge") as JumpGameActivity.JumpBridge
    private val client = shadowOf(webView).webViewClient

    private fun fetch(url: String) = client.shouldInterceptRequest(webView, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    @Test
    fun loadsTheJumpPageFromTheAssets() {
        val url = shadowOf(webView).lastLoadedUrl
        assertEquals("https://appassets.androidplatform.net/assets/web/jump.html?v=1122-self-lit", url)
        val page = fetch(url)!!
        assertEquals("text/html", page.mimeType)
        assertTrue(page.data.reader().readText().contains("window.AndroidBridge"))
    }

    @Test
    fun vrmUrlFollowsTheLookupOrder() {
        val prefix = "https://appassets.androidplatform.net/custom/"
        assertEquals("", bridge.getVrmUrl())
        val expected = listOf("model_b.vrm" to "model_b.vrm", "model_a.GLB" to "model_a.GLB", "custom.glb" to "custom.glb", "custom.vrm" to "custom.vrm")
        for ((file, url) in expected) {
            File(app.filesDir, file).writeText("glTF")
            assertEquals(prefix + url, bridge.getVrmUrl())
        }
        val prefs = app.getSharedPreferences("pet_assets", Context.MODE_PRIVATE)
        File(app.filesDir, "notes.txt").writeText("x")
        prefs.edit().putString("selected_model", "notes.txt").apply()
        assertEquals(prefix + "custom.vrm", bridge.getVrmUrl())
        prefs.edit().putString("selected_model", "model_b.vrm").apply()
        assertEquals(prefix + "model_b.vrm", bridge.getVrmUrl())

        val model = fetch(prefix + "model_a.GLB")!!
        assertEquals("model/gltf-binary", model.mimeType)
        assertEquals("glTF", model.data.reader().readText())
        assertNull(fetch(prefix + "missing.vrm"))
    }

    @Test
    fun bridgeReportsScoresAndProgress() {
        val result = JSONObject(bridge.reportJumpGameFinished(4))
        assertTrue(result.getBoolean("granted"))
        assertEquals(22 to 36, result.getInt("coins") to result.getInt("exp"))
        assertEquals(result.getString("message"), ShadowToast.getTextOfLatestToast())
        assertEquals(4, bridge.getBestJumpScore())
        val snapshot = JSONObject(bridge.getProgressSnapshot())
        assertEquals(22, snapshot.getInt("coins"))
        assertEquals(1 to 2, snapshot.getInt("jumpRewardsClaimedToday") to snapshot.getInt("jumpRewardsRemainingToday"))
        bridge.closeGame()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun goneRendererEndsTheGame() {
        val detail = object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        }
        assertTrue(client.onRenderProcessGone(webView, detail))
        assertTrue(activity.isFinishing)
        assertEquals("渲染资源被系统回收，请重新进入小游戏", ShadowToast.getTextOfLatestToast())
    }
}
