/*
 * Lists the selected image paths and, on save, composes them into one bitmap that is written to a
 * DCIM subfolder named after the app label. A throttled save click asks for storage access through
 * DialogUtils.requestStorage. That request's lambda starts composePuzzle, which shows a loading
 * state and creates a PuzzleTask running buildPuzzleBitmap. The PuzzleBitmapBuilder callback then
 * saves the bitmap by API level: a PNG file below Android 10, a MediaStore JPEG from Android 10
 * on. The task's success, cancel and error handlers each dismiss the loading state, and success
 * also closes the screen with RESULT_OK.
 */
package com.galmenix.aaoslzjsd.camera

import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cs.camera.syxjdk.R
import com.photo.app.camera.adapter.PuzzleAdapter
import com.app.ui.base.BaseActivity2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import lib.core.common.puzzle.PuzzleBitmapBuilder
import lib.core.common.puzzle.PuzzleCallback
import lib.core.common.PuzzleTask
import app.core.util.ThemeHelper
import app.core.util.ClickThrottler
import app.ui.util.DialogUtils
import app.core.util.ToastUtils
import lib.core.common.MediaScanner

class ImagePuzzleActivity : BaseActivity2() {
    /**
     * Paths from the "imageUriList" intent extra. They feed both the list adapter and composition,
     * and the value is null when the extra is absent.
     */
    var imageUris: ArrayList<String>? = null
    private val adapter = PuzzleAdapter()

    override fun getLayoutId(): Int {
        return R.layout.activity_puzzle
    }

    override fun initView(savedInstanceState: Bundle?) {
        imageUris = intent?.getStringArrayListExtra("imageUriList")

        findViewById<LinearLayout>(R.id.puzzle_rl).apply {
            ThemeHelper.setupTopBar(this@ImagePuzzleActivity, this)
        }
        ThemeHelper.setupStatusBar(this)

        // Close and save clicks both go through ClickThrottler.bindClick, so rapid repeat taps are
        // filtered before finish or the permission request runs.
        ClickThrottler.bindClick(findViewById<ImageView>(R.id.puzzle_close), object : ClickThrottler.OnEvent {
            override fun onEvent() {
                this@ImagePuzzleActivity.finish()
            }
        })
        ClickThrottler.bindClick(findViewById<TextView>(R.id.puzzle_save), object : ClickThrottler.OnEvent {
            override fun onEvent() {
                requestStoragePermission()
            }
        })
    }

    /**
     * Passes imageUris, which initView sets, to the adapter. If initView has not run yet, the
     * adapter receives null.
     */
    override fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.puzzle_recycler).layoutManager = LinearLayoutManager(this)
        // A null itemAnimator turns off item change animations for the list.
        findViewById<RecyclerView>(R.id.puzzle_recycler).itemAnimator = null
        findViewById<RecyclerView>(R.id.puzzle_recycler).adapter = adapter
        adapter.setData(imageUris)
    }

    override fun onBackPressed() {
        finish()
    }

    private fun saveBitmapToDcim(folderName: String, bitmap: Bitmap) {
        // For a label "MyApp" this becomes the public DCIM directory path followed by the
        // separator and "MyApp".
        val dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + folderName
        val dcimDir = File(dcimPath)
        // An existing directory is reused. If mkdirs fails, nothing is written and the task reports
        // the failure.
        if (dcimDir.exists() && dcimDir.isDirectory || dcimDir.mkdirs()) {
            // createTempFile picks a unique IMG_*.png name, so repeated saves never overwrite each
            // other. A failed write reaches the task, which reports it instead of a saved image.
            val pic = File.createTempFile("IMG_", ".png", dcimDir)
            FileOutputStream(pic).use { fos ->
                // PNG is lossless, so the quality value has no effect here. compress reports a
                // failed write as false.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) throw IOException("Writing $pic failed")
                fos.flush()
            }
            MediaScanner.scanFile(applicationContext, pic)
        } else throw IOException("Cannot create $dcimDir")
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun saveBitmapToMediaStore(activity: Activity, folderName: String, bitmap: Bitmap) {
        // The name comes from the current epoch millis, e.g. IMG_1700000000000.jpg. This path
        // writes JPEG while the pre-Android 10 path writes PNG.
        val fileName = "IMG_" + System.currentTimeMillis() + ".jpg"
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/$folderName")
        val resolver = activity.contentResolver
        // Uses the external image collection only while external storage is mounted, otherwise the
        // internal one.
        val uri = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        else
            MediaStore.Images.Media.INTERNAL_CONTENT_URI
        // If the insert fails, nothing is written and the task reports the failure.
        val item = resolver.insert(uri, values) ?: throw IOException("No media entry for $fileName")

        try {
            // The !! turns a null stream into a NullPointerException, which the catch below also
            // handles by deleting the entry.
            resolver.openOutputStream(item)!!.use { stream ->
                // compress reports a failed write as false.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) throw IOException("Writing $item failed")
                stream.flush()
            }
        } catch (e: Exception) {
            // The empty entry is removed and the task reports the failure instead of a saved image.
            resolver.delete(item, null, null)
            throw e
        }
    }

    private fun buildPuzzleBitmap() {
        // file Uris of the selected images
        val uris = mutableListOf<Uri>().apply {
            // Each stored path becomes a file Uri. If imageUris is null, an empty list is passed
            // to compose.
            imageUris?.forEach { add(Uri.fromFile(File(it))) }
        }

        PuzzleBitmapBuilder.compose(this, uris, object : PuzzleCallback() {
            override fun onComposed(bitmap: Bitmap?) {
                super.onComposed(bitmap)
                // A null bitmap returns early and nothing is saved.
                bitmap ?: return
                try {
                    val packageManager = this@ImagePuzzleActivity.packageManager
                    val applicationInfo = packageManager.getApplicationInfo(this@ImagePuzzleActivity.packageName, 0)
                    // The app label becomes the DCIM subfolder name on both save paths.
                    val appName = packageManager.getApplicationLabel(applicationInfo) as String
                    // RELATIVE_PATH is only used from Android 10 (Q) on, so older versions write
                    // the file directly instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        saveBitmapToDcim(appName, bitmap)
                    } else {
                        saveBitmapToMediaStore(this@ImagePuzzleActivity, appName, bitmap)
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
        })
    }

    private fun requestStoragePermission() {
        // composePuzzle runs only from the lambda passed to requestStorage.
        DialogUtils.requestStorage(this) { composePuzzle() }
    }

    private fun composePuzzle() {
        // The loading state stays until one of the three task handlers below dismisses it.
        showLoading(R.string.saving_picture)
        val task = PuzzleTask.create { buildPuzzleBitmap() }
        // The task wraps buildPuzzleBitmap, so its result is Unit, which matches onPuzzleSaved's
        // parameter.
        task.onSuccess { onPuzzleSaved(it) }
        task.onCancel { onPuzzleCancelled() }
        task.onError { onImageLoadError(it) }
    }

    private fun onPuzzleCancelled() {
        dismissLoading()
    }

    private fun onPuzzleSaved(result: Unit) {
        dismissLoading()
        // Shows a fixed toast and then closes the screen with RESULT_OK for the caller.
        ToastUtils.show("\u56fe\u7247\u4fdd\u5b58\u6210\u529f")
        setResult(RESULT_OK)
        finish()
    }

    private fun onImageLoadError(e: Throwable) {
        // The error itself is not inspected. Any failure gives the same fixed toast, and the
        // screen stays open.
        dismissLoading()
        ToastUtils.show("\u56fe\u7247\u8fc7\u5927\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u56fe\u7247")
    }
}
