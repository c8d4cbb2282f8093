package com.jalveno.client

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.camera.core.Camera
import androidx.camera.view.PreviewView
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The QR scanner screen, started by MainActivity for a result: RESULT_OK with the scanned text in
 * the "text" extra, or RESULT_CANCELED with an optional "error" extra.
 *
 * PLACEHOLDER: only the members other classes use exist so far; the screen (preview, overlay,
 * close and torch buttons) and the camera start (DispatchingRunnable kind 16) are not wired yet.
 */
class QrScanActivity : ComponentActivity() {

    companion object {}

    lateinit var previewView: PreviewView

    // Frames are analysed on this thread.
    @JvmField val scanExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    // The bound camera, for the torch.
    @JvmField var cameraConfig: Camera? = null

    // Set by the first decoded code, so later frames can't finish the activity again.
    @JvmField var scanDone = false

    @JvmField var torchOn = false

    @JvmField var torchButton: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        previewView = PreviewView(this)
        setContentView(previewView)
    }

    override fun onDestroy() {
        scanExecutor.shutdown()
        super.onDestroy()
    }

    fun dpToPx(dp: Int): Float = dp * resources.displayMetrics.density

    // A short buzz when a code is read.
    fun vibrate() {
        try {
            val vibrator = getSystemService(Vibrator::class.java) ?: return
            if (Build.VERSION.SDK_INT >= 26) vibrator.vibrate(VibrationEffect.createOneShot(40L, VibrationEffect.DEFAULT_AMPLITUDE))
            else @Suppress("DEPRECATION") vibrator.vibrate(40L)
        } catch (_: Throwable) { }
    }

    // Closes the scanner without a result; a non-null message goes back in the "error" extra.
    fun finishWithError(message: String?) {
        if (message != null) setResult(RESULT_CANCELED, Intent().putExtra("error", message))
        else setResult(RESULT_CANCELED)
        finish()
    }
}
