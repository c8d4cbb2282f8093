package app.ui

import android.graphics.Bitmap
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.jalveno.client.MainActivity

/**
 * A task run on the main thread; [kind] picks the job: 0 scans the [target] bitmap for QR codes
 * for the activity in [payload].
 */
class ResultDispatchTask(
    val target: Any?,
    val code: Int,
    val payload: Any?,
    val kind: Int,
) : Runnable {
    /**
     * Every branch casts target and payload to the types its kind expects. A mismatch throws
     * ClassCastException.
     */
    override fun run(): Unit {
        when (kind) {
            0 -> {
                // Scan the bitmap for QR codes.
                val host = payload as MainActivity
                val scanner = BarcodeScanning.getClient(BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build())
                // For InputImage.fromBitmap, code is the rotation in degrees.
                val frame = InputImage.fromBitmap(target as Bitmap, code)
                val task = scanner.process(frame)
                // Both listeners run on the main thread, so they can touch the activity's UI.
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, ConsumerAdapter(ResultLambda(0, host), 0))
                task.addOnFailureListener(TaskExecutors.MAIN_THREAD, MainActivityResultCallback(host, 2))
                // The scanner serves this one image, so it is closed once the scan ends either way.
                task.addOnCompleteListener(TaskExecutors.MAIN_THREAD) { scanner.close() }
            }
        }
    }
}
