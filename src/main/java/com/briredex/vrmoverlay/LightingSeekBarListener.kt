/*
 * Keeps one lighting setting in sync with a SeekBar whose progress is offset by min: each user
 * move updates the label, saves the value and reapplies lighting, while the service's
 * nativeDragBlocked flag stays raised for the length of the touch.
 */
package com.briredex.vrmoverlay

import android.widget.SeekBar
import android.widget.TextView

class LightingSeekBarListener internal constructor(
    private val min: Int,
    private val max: Int,
    private val valueLabel: TextView,
    private val label: String,
    private val service: OverlayPetService,
    private val key: String,
    private val value: Int
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // Example: min -20, max 80, progress 30 gives 10.
            val clamped = (progress + min).coerceIn(min, max)
            valueLabel.text = label + " " + service.formatLightingValue(key, clamped)
            service.assetPrefs.edit()
                .putInt(service.lightingPrefKey(key), clamped)
                .apply()
            service.applyLightingSettings()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        service.nativeDragBlocked = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        service.nativeDragBlocked = false
        // Without a SeekBar this falls back to the starting value, since value - min + min is
        // value.
        val rawValue = min + (if (seekBar != null) seekBar.progress else value - min)
        val clamped = rawValue.coerceIn(min, max)
        service.assetPrefs.edit()
            .putInt(service.lightingPrefKey(key), clamped)
            .apply()
        service.refreshLightingPanel()
        service.applyLightingSettings()
    }
}
