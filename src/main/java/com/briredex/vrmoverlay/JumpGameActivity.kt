/*
 * Hosts a full-screen WebView that runs a bundled jump game page and links it to app data. The
 * page loads from APK assets through a WebViewAssetLoader, and LocalAssetClient also serves the
 * chosen VRM or GLB model from filesDir under a /custom/ path. Page script calls JumpBridge to
 * fetch the model URL and progress, report a score and close the game. Progress comes from
 * PetProgressStore, and UI work is posted back to the main thread.
 */
package com.briredex.vrmoverlay

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.webkit.WebViewAssetLoader
import java.io.File
import java.io.FileInputStream
import org.json.JSONObject

class JumpGameActivity : Activity() {
    private lateinit var webView: WebView
    private lateinit var assetLoader: WebViewAssetLoader
    /**
     * Opened lazily; its selected_model key decides which model the game page receives.
     */
    private val assetPrefs by lazy { getSharedPreferences("pet_assets", MODE_PRIVATE) }
    private val progressStore by lazy { PetProgressStore(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Maps /assets/ on the default appassets.androidplatform.net domain onto the APK assets
        // folder, so the URL loaded below resolves to assets/web/jump.html.
        assetLoader = WebViewAssetLoader.Builder()
            .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(this))
            .build()
        webView = WebView(this).apply {
            setBackgroundColor(Color.rgb(244, 236, 255))
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = false
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.allowFileAccess = true
            settings.allowContentAccess = true
            // Exposes JumpBridge to page script as window.AndroidBridge.
            addJavascriptInterface(JumpBridge(), "AndroidBridge")
            webViewClient = LocalAssetClient()
            loadUrl("https://appassets.androidplatform.net/assets/web/jump.html?v=1122-self-lit")
        }
        setContentView(webView)
    }

    override fun onPause() {
        super.onPause()
        if (::webView.isInitialized) webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (::webView.isInitialized) webView.onResume()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    inner class JumpBridge {
        @JavascriptInterface
        fun getVrmUrl(): String {
            // Returns an empty string when no model qualifies; otherwise only the file name is
            // sent, and LocalAssetClient maps it back to filesDir.
            val file = selectedModelFile() ?: return ""
            return "https://appassets.androidplatform.net/custom/${file.name}"
        }

        @JavascriptInterface
        fun getBestJumpScore(): Int {
            return progressStore.snapshot().bestJumpScore
        }

        @JavascriptInterface
        fun getProgressSnapshot(): String {
            val snapshot = progressStore.snapshot()
            // Packed into a JSON string because the bridge hands back only primitives and strings;
            // the page must parse it.
            return JSONObject()
                .put("level", snapshot.level)
                .put("coins", snapshot.coins)
                .put("bestJumpScore", snapshot.bestJumpScore)
                .put("jumpRewardsClaimedToday", snapshot.jumpRewardsClaimedToday)
                .put("jumpRewardsRemainingToday", snapshot.jumpRewardsRemainingToday)
                .toString()
        }

        @JavascriptInterface
        fun reportJumpGameFinished(score: Int): String {
            // The store's result supplies both the toast text and the JSON returned to the page.
            val result = progressStore.awardJumpGame(score)
            runOnUiThread {
                Toast.makeText(this@JumpGameActivity, result.message, Toast.LENGTH_LONG).show()
            }
            return result.toJson()
        }

        @JavascriptInterface
        fun closeGame() {
            runOnUiThread { finish() }
        }
    }

    inner class LocalAssetClient : WebViewClient() {
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val url = request.url
            // Model files stored in filesDir are served under /custom/
            if (url.host == "appassets.androidplatform.net" && url.path?.startsWith("/custom/") == true) {
                // lastPathSegment is the final decoded segment, so /custom/a.vrm becomes
                // File(filesDir, "a.vrm").
                val file = url.lastPathSegment?.let { File(filesDir, it) }
                // Serves the file only if it sits directly in filesDir and exists; otherwise the
                // request is logged and falls through.
                if (file != null && file.parentFile == filesDir && file.exists()) {
                    return WebResourceResponse(mimeForFile(file), null, FileInputStream(file))
                }
                Log.w("LumiPetJump", "custom file missing: $url")
            }
            // Handles /assets/ paths; for anything else the loader returns null and the WebView
            // loads the request itself.
            return assetLoader.shouldInterceptRequest(url)
        }

        // Leave the game when the renderer is gone; returning true keeps the app process alive.
        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            val activity = this@JumpGameActivity
            // Any failure while toasting or finishing is swallowed so that true is still returned.
            try {
                if (!activity.isFinishing) {
                    Toast.makeText(
                        activity.applicationContext,
                        "渲染资源被系统回收，请重新进入小游戏",
                        Toast.LENGTH_LONG
                    ).show()
                    activity.finish()
                }
            } catch (_: Throwable) {
            }
            return true
        }
    }

    /**
     * Tries the saved selected_model name when not blank, then custom.vrm, then custom.glb, taking
     * the first that exists with a vrm or glb extension. Failing that, it picks the alphabetically
     * first model_ file with such an extension, or null. Example: nothing saved, no custom files,
     * model_b.glb and model_a.VRM present yields model_a.VRM.
     */
    private fun selectedModelFile(): File? {
        val selectedName = assetPrefs.getString("selected_model", "") ?: ""
        val fallbackNames = listOfNotNull(selectedName.takeIf { it.isNotBlank() }, "custom.vrm", "custom.glb")
        val files = fallbackNames.map { File(filesDir, it) }
        files.firstOrNull { it.exists() && isSupportedModelExtension(it.extension) }?.let { return it }
        return filesDir.listFiles()
            ?.filter { it.name.startsWith("model_") && isSupportedModelExtension(it.extension) }
            ?.sortedBy { it.name }
            ?.firstOrNull()
    }

    private fun isSupportedModelExtension(extension: String): Boolean {
        return extension.equals("vrm", ignoreCase = true) || extension.equals("glb", ignoreCase = true)
    }

    private fun mimeForFile(file: File): String {
        return when (file.extension.lowercase()) {
            "vrm", "glb" -> "model/gltf-binary"
            else -> "application/octet-stream"
        }
    }
}
