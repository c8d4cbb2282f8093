package com.jalveno.client

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.camera.core.Camera
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import app.ui.ScanOrToggleClickListener
import app.ui.LockScreen
import app.ui.QrOverlayView
import app.vex.bg.DispatchingRunnable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The QR scanner screen, started by MainActivity for a result: RESULT_OK with the scanned text in
 * the "text" extra, or RESULT_CANCELED with an optional "error" extra. The back camera's picture
 * fills the screen under a viewfinder overlay; a torch and a close button sit at the bottom.
 */
class QrScanActivity : ComponentActivity() {

    lateinit var previewView: PreviewView

    // Frames are analysed on this thread.
    @JvmField val scanExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    // The bound camera, for the torch.
    @JvmField var camera: Camera? = null

    // Set by the first decoded code, so later frames can't finish the activity again.
    @JvmField var scanDone = false

    @JvmField var torchOn = false

    @JvmField var torchButton: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)
        previewView = PreviewView(this)
        root.addView(previewView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(QrOverlayView(this, this), FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val buttons = LockScreen.createHorizontalLayout(this)
        buttons.gravity = Gravity.CENTER
        val torch = button("فلاش")
        torch.setOnClickListener(ScanOrToggleClickListener(this, 1))
        torchButton = torch
        val close = button("بستن")
        close.setOnClickListener(ScanOrToggleClickListener(this, 0))
        buttons.addView(torch)
        buttons.addView(close)
        root.addView(buttons, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM).apply { bottomMargin = LockScreen.dpToPx(this@QrScanActivity, 40) })
        setContentView(root)
        // The camera starts once its provider is ready (DispatchingRunnable starts the preview).
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener(DispatchingRunnable(future, this), ContextCompat.getMainExecutor(this))
    }

    // A light pill on the dark camera screen.
    private fun button(text: String): TextView {
        val t = LockScreen.createLabel(this, text, 14f, Color.WHITE, true)
        t.gravity = Gravity.CENTER
        t.setPadding(LockScreen.dpToPx(this, 22), LockScreen.dpToPx(this, 12), LockScreen.dpToPx(this, 22), LockScreen.dpToPx(this, 12))
        t.background = GradientDrawable().apply { cornerRadius = dpToPx(24); setColor(0x66000000); setStroke(LockScreen.dpToPx(this@QrScanActivity, 1), Color.WHITE) }
        t.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { setMargins(LockScreen.dpToPx(this@QrScanActivity, 8), 0, LockScreen.dpToPx(this@QrScanActivity, 8), 0) }
        return t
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(VibrationEffect.createOneShot(40L, VibrationEffect.DEFAULT_AMPLITUDE))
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
