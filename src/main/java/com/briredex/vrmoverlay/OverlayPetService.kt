package com.briredex.vrmoverlay

import android.app.Service
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PixelFormat
import android.os.IBinder
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import java.io.File
import kotlin.math.abs

/**
 * Floats the pet over other apps in one overlay window. A tap on the pet shows or hides its panel
 * (lighting, model and dance chips, 关闭); a drag moves the window.
 */
class OverlayPetService : Service() {
    val assetPrefs: SharedPreferences by lazy { getSharedPreferences("pet_assets", MODE_PRIVATE) }

    /** Set while a lighting slider is held, so that the window does not move with the thumb. */
    var nativeDragBlocked = false

    private lateinit var windowManager: WindowManager
    private lateinit var renderer: VrmPetRenderer
    private lateinit var root: LinearLayout
    private lateinit var panel: LinearLayout
    private lateinit var lightingRows: LinearLayout
    private lateinit var modelChips: LinearLayout
    private lateinit var danceChips: LinearLayout
    private val windowParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    ).apply { gravity = Gravity.TOP or Gravity.START }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        renderer = VrmPetRenderer(this)
        renderer.view.setOnTouchListener(PetTouchListener())
        lightingRows = column()
        modelChips = column()
        danceChips = column()
        panel = column().apply {
            background = LumiPetUi.glassCard(this@OverlayPetService)
            val pad = LumiPetUi.dp(this@OverlayPetService, 14)
            setPadding(pad, pad, pad, pad)
            visibility = View.GONE
            addView(lightingRows)
            addView(LumiPetUi.label(this@OverlayPetService, "模型"))
            addView(modelChips)
            addView(LumiPetUi.label(this@OverlayPetService, "舞蹈"))
            addView(danceChips)
            addView(LumiPetUi.chipView(this@OverlayPetService, "关闭", true).apply { setOnClickListener { stopSelf() } })
        }
        root = column().apply {
            addView(renderer.view)
            addView(panel)
        }
        windowManager.addView(root, windowParams)
        refreshLightingPanel()
        refreshAssetChips()
        val models = modelFiles(filesDir).sortedWith(OverlayPetServiceModelEntriesComparator())
        renderer.loadModel(selectedFile("selected_model", models) ?: models.firstOrNull())
        renderer.playDance(selectedFile("selected_dance", danceFiles(filesDir)))
        renderer.setVolume(assetPrefs.getInt("volume", 100))
        renderer.setExpression(if (assetPrefs.getBoolean("smile", false)) "happy" else "neutral")
        applyLightingSettings()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val value = intent?.getStringExtra("value") ?: ""
        when (intent?.getStringExtra("command")) {
            "model" -> selectModel(value)
            "dance" -> selectDance(value)
            "expression" -> renderer.setExpression(value)
            "rainbow" -> rainbowColors[value]?.let { renderer.setLightColor(it) }
            "volume" -> value.toIntOrNull()?.let { renderer.setVolume(it) }
            "smile" -> renderer.setExpression(if (value.toBoolean()) "happy" else "neutral")
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        windowManager.removeView(root)
        super.onDestroy()
    }

    fun formatLightingValue(key: String, value: Int): String {
        if (key != "warmth") return "$value%"
        return if (value > 0) "+$value" else "$value"
    }

    fun lightingPrefKey(key: String): String = "lighting_$key"

    fun applyLightingSettings() {
        val (ambient, key, warmth) = lightingSettings.map { lightingValue(it) }
        renderer.setLighting(ambient, key, warmth)
    }

    fun refreshLightingPanel() {
        lightingRows.removeAllViews()
        for (setting in lightingSettings) {
            val value = lightingValue(setting)
            val valueLabel = LumiPetUi.label(this, setting.label + " " + formatLightingValue(setting.key, value))
            val seekBar = SeekBar(this).apply {
                max = setting.max - setting.min
                progress = value - setting.min
                setOnSeekBarChangeListener(
                    LightingSeekBarListener(setting.min, setting.max, valueLabel, setting.label, this@OverlayPetService, setting.key, value)
                )
            }
            lightingRows.addView(valueLabel)
            lightingRows.addView(seekBar)
        }
    }

    private fun lightingValue(setting: LightingSetting): Int {
        return assetPrefs.getInt(lightingPrefKey(setting.key), setting.default)
    }

    private fun selectModel(name: String) {
        assetPrefs.edit().putString("selected_model", name).apply()
        renderer.loadModel(File(filesDir, name))
        refreshAssetChips()
    }

    private fun selectDance(name: String) {
        assetPrefs.edit().putString("selected_dance", name).apply()
        renderer.playDance(File(filesDir, name))
        refreshAssetChips()
    }

    /** The one of files whose name is saved under prefKey. */
    private fun selectedFile(prefKey: String, files: List<File>): File? {
        val name = assetPrefs.getString(prefKey, null)
        return files.firstOrNull { it.name == name }
    }

    private fun refreshAssetChips() {
        modelChips.removeAllViews()
        modelChips.addView(
            LumiPetUi.fileChips(this, modelFiles(filesDir).sortedWith(OverlayPetServiceModelEntriesComparator()), assetPrefs.getString("selected_model", null)) {
                selectModel(it.name)
            }
        )
        danceChips.removeAllViews()
        danceChips.addView(
            LumiPetUi.fileChips(this, danceFiles(filesDir).sortedWith(OverlayPetServiceDanceEntriesComparator()), assetPrefs.getString("selected_dance", null)) {
                selectDance(it.name)
            }
        )
    }

    private fun column(): LinearLayout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }

    /** Drags move the window unless nativeDragBlocked is set; a touch that barely moves toggles the panel. */
    private inner class PetTouchListener : View.OnTouchListener {
        private val touchSlop = ViewConfiguration.get(this@OverlayPetService).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var startX = 0
        private var startY = 0
        private var dragged = false

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    startX = windowParams.x
                    startY = windowParams.y
                    dragged = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    if (abs(dx) > touchSlop || abs(dy) > touchSlop) dragged = true
                    if (dragged && !nativeDragBlocked) {
                        windowParams.x = startX + dx.toInt()
                        windowParams.y = startY + dy.toInt()
                        windowManager.updateViewLayout(root, windowParams)
                    }
                }
                MotionEvent.ACTION_UP -> if (!dragged) {
                    panel.visibility = if (panel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }
            }
            return true
        }
    }

    private data class LightingSetting(val key: String, val label: String, val min: Int, val max: Int, val default: Int)

    companion object {
        /** The pet's light colours by name; MainActivity shows one test chip per name. */
        val rainbowColors = linkedMapOf(
            "薰衣草" to LumiPetUi.lavender,
            "薄荷" to LumiPetUi.mint,
            "蜜桃" to LumiPetUi.peach,
            "玫瑰" to LumiPetUi.rose
        )

        /** In the order that applyLightingSettings hands them to the renderer. */
        private val lightingSettings = listOf(
            LightingSetting("ambient", "环境光", 0, 200, 100),
            LightingSetting("key", "主光", 0, 200, 100),
            LightingSetting("warmth", "色温", -20, 20, 0)
        )

        /** model_*.vrm, model_*.glb, custom.vrm and custom.glb in dir, extension case ignored. */
        fun modelFiles(dir: File): List<File> {
            return dir.listFiles().orEmpty().filter {
                (it.name.startsWith("model_") || it.nameWithoutExtension == "custom") &&
                    (it.extension.equals("vrm", ignoreCase = true) || it.extension.equals("glb", ignoreCase = true))
            }
        }

        fun danceFiles(dir: File): List<File> {
            return dir.listFiles().orEmpty().filter { it.name.startsWith("dance_") && it.extension.equals("vrma", ignoreCase = true) }
        }
    }
}
