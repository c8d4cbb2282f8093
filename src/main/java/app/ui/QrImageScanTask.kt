package app.ui

import android.graphics.Bitmap
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.jalveno.client.MainActivity

/**
 * A task run on the main thread; [kind] picks the job: 0 scans the [bitmap] for QR codes
 * for the [activity].
 */
class QrImageScanTask(
    val bitmap: Any?,
    val rotation: Int,
    val activity: Any?,
    val kind: Int,
) : Runnable {
    /**
     * Every branch casts bitmap and activity to the types its kind expects. A mismatch throws
     * ClassCastException.
     */
    override fun run(): Unit {
        when (kind) {
            0 -> {
                // Scan the bitmap for QR codes.
                val host = activity as MainActivity
                val scanner = BarcodeScanning.getClient(BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build())
                // For InputImage.fromBitmap, the rotation is in degrees.
                val frame = InputImage.fromBitmap(bitmap as Bitmap, rotation)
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
