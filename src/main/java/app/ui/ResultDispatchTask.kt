package app.ui

import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import capture.CaptureCallbackForwarder
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.jalveno.client.MainActivity
import device.StateCallbackForwarder
import results.ResultPoster
import java.io.Serializable

/**
 * A task run on the main thread; [kind] picks the job: 0 scans the [target] bitmap for QR codes
 * for the activity in [payload], 1 and 2 deliver an activity result to the registry in [target],
 * and the rest forward a callback held by [target].
 */
class ResultDispatchTask(
    val target: Any?,
    val code: Int,
    val payload: Any?,
    val kind: Int,
) : Runnable {
    /** Same as the primary constructor, with [closeable] as the payload. */
    constructor(target: Any?, closeable: AutoCloseable, code: Int, kind: Int) : this(target, code, closeable, kind)
    /**
     * Every branch casts target and payload to the types its kind expects. A mismatch throws
     * ClassCastException.
     */
    override fun run(): Unit {
        when (kind) {
            0 -> {
                // Scan the bitmap for QR codes.
                val host = (payload as MainActivity)
                val scanner = BarcodeScanning.getClient(BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build())
                // For InputImage.fromBitmap, code is the rotation in degrees.
                val frame = InputImage.fromBitmap(target as Bitmap, code)
                val task = scanner.process(frame)
                // Both listeners run on the main thread, so they can touch the activity's UI.
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, TaskListenerAdapter(CheckChangeListener(0, host), 0))
                task.addOnFailureListener(TaskExecutors.MAIN_THREAD, MainActivityResultCallback(host, 2))
            }
            1 -> {
                val registry = (target as ActivityResultRegistry)
                val result = (payload as ActivityResultContract.SynchronousResult<*>).value
                registry.dispatchResult(code, result)
            }
            2 -> {
                val registry = (target as ActivityResultRegistry)
                val exception = (payload as IntentSender.SendIntentException)
                // resultCode 0 is RESULT_CANCELED. The action and extra are the ones the androidx
                // intent-sender contract reads to report a SendIntentException.
                registry.dispatchResult(
                    code,
                    0,
                    Intent()
                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception),
                )
            }
            3 -> {
                (target as ResultPoster).sink.deliver(code, (payload as Serializable))
            }
            // Here code is the aborted capture sequence id. In the last branch it is the camera
            // error code.
            4 -> {
                ((target as CaptureCallbackForwarder).callback as CameraCaptureSession.CaptureCallback)
                    .onCaptureSequenceAborted((payload as CameraCaptureSession), code)
            }
            else -> {
                (target as StateCallbackForwarder).callback.onError((payload as CameraDevice), code)
            }
        }
    }
}
