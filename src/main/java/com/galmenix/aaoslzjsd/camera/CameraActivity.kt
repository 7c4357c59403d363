/*
 * Runs a CameraX screen that previews the front or back camera, takes one photo into a timestamped
 * PNG under the app's storage folder, may mirror and rewrite it, and returns its path as the
 * activity result. initData wires the controls and waits for the preview view to have a display
 * before calling startCamera, which binds preview, capture and analysis use cases to this
 * activity's lifecycle. The capture callback runs on cameraExecutor, then moves to the main thread
 * to show the image and call processImage, which finishes the activity. Display and orientation
 * listeners keep the capture rotation current, and onDestroy removes them along with the EventBus
 * subscription.
 */
package com.galmenix.aaoslzjsd.camera

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.cs.camera.syxjdk.R
import com.app.ui.base.BaseActivity2

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import core.common.util.BitmapUtils
import app.core.util.ClickThrottler
import core.common.util.FileUtils
import app.core.util.PrefsHelper
import core.ext.util.onFastClick

/**
 * imageCapture stays null until startCamera's provider listener builds it, so every use of it
 * checks for null first.
 */
class CameraActivity : BaseActivity2() {
    private var preview: Preview? = null
    private lateinit var cameraExecutor: ExecutorService

    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    /**
     * switchCamera toggles this between the two defaults, and processImage and takePicture both
     * branch on which one is set.
     */
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

    /**
     * Stays -1 until the posted block in initData reads the preview's display, so displayListener
     * ignores every change before then.
     */
    private var displayId: Int = -1

    /**
     * Delegates.observable does not fire for the initial value, which is why initData assigns
     * FLASH_MODE_OFF again to set the icon. Assigning this only changes the icon; the capture use
     * case gets the mode separately.
     */
    private var flashMode by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        val iv = findViewById<ImageView>(R.id.iv_light)
        iv.setImageResource(if (newValue == ImageCapture.FLASH_MODE_ON) R.mipmap.light_icon else R.mipmap.light_close_icon)
    }

    private var isTakeMode = false

    private var imageUri: Uri? = null

    /**
     * Lazy so that resources is read only once the activity has a context, not while the field is
     * being built.
     */
    private val saveDirectory by lazy {
        FileUtils.getStorageDir().path + "/" + resources.getString(R.string.app_name)
    }

    private val displayManager by lazy { getSystemService(DISPLAY_SERVICE) as DisplayManager }

    /**
     * Registered in initData with a null handler and unregistered in onDestroy.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayChanged(displayId: Int) {
            findViewById<PreviewView>(R.id.previewView)?.let { previewView ->
                if (displayId == this@CameraActivity.displayId) {
                    Log.d("ComicCameraActivity", "Rotation changed: ${previewView.display.rotation}")
                    imageCapture?.targetRotation = previewView.display.rotation
                }
            }
        }

        override fun onDisplayAdded(displayId: Int) {
        }

        override fun onDisplayRemoved(displayId: Int) {
        }
    }

    private val imagePaths: MutableList<String> = mutableListOf()
    override fun getLayoutId(): Int = R.layout.activity_camera

    /**
     * Maps the sensor angle to a Surface rotation. For example, 90 falls in 45..134 and becomes
     * ROTATION_270, and 20 or 330 become ROTATION_0. It writes the same field as displayListener,
     * so whichever of the two fires last sets the rotation.
     */
    private val orientationListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                val targetRotation = when (orientation) {
                    in 45..134 -> Surface.ROTATION_270
                    in 135..224 -> Surface.ROTATION_180
                    in 225..314 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }

                imageCapture?.targetRotation = targetRotation
            }
        }
    }

    /**
     * Undoes what initData and onStart set up. The camera use cases are released through the
     * lifecycle they were bound to.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        orientationListener.disable()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Receives every String posted on the default EventBus, but only the exact value "111" closes
     * the screen. The isFinishing check skips a second finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String){
        if(fromMsg=="111"&& !isFinishing)
            finish()
    }

    override fun onStart() {
        super.onStart()
        orientationListener.enable()
    }

    /**
     * The executor is created before startCamera runs, because both the analyzer and takePicture
     * hand it to CameraX.
     */
    override fun initData() {
        EventBus.getDefault().register(this)
        loadImagePaths(this)
        isTakeMode = intent.getBooleanExtra("isTake", false)
        // Counts up to 10 and then stops: a stored 9 becomes 10, and later launches leave it at
        // 10. The cast requires the stored value to be an Int.
        var countNum = PrefsHelper.get("comera_dialog_count", 0) as Int
        if (countNum < 10) {
            PrefsHelper.put("comera_dialog_count", ++countNum)
        }
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)
        flashMode = ImageCapture.FLASH_MODE_OFF
        // post defers this until the view is attached, so display is non-null when displayId and
        // startCamera read it.
        findViewById<PreviewView>(R.id.previewView).post {
            displayId = findViewById<PreviewView>(R.id.previewView).display.displayId
            startCamera()
        }
        // Flips between OFF and ON. The delegate swaps the icon, the next line pushes the mode to
        // the current use case, and startCamera reads flashMode again, so the choice survives a
        // camera switch.
        findViewById<ImageView>(R.id.iv_light).setOnClickListener {
            onFastClick {
                flashMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                    ImageCapture.FLASH_MODE_ON
                } else {
                    ImageCapture.FLASH_MODE_OFF
                }
                imageCapture?.flashMode = flashMode
            }
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        ClickThrottler.bindClick(findViewById<ImageView>(R.id.tv_switch_camera), object : ClickThrottler.OnEvent {
            override fun onEvent() {
                onFastClick { switchCamera() }
            }
        })
        ClickThrottler.bindClick(findViewById<ImageView>(R.id.iv_take_picture), object : ClickThrottler.OnEvent {
            override fun onEvent() {
                takePicture()
            }
        })
    }

    /**
     * Resolves the saved Uri to a file path, may overwrite that file with a mirrored copy, and in
     * take mode registers it with the media store. It then returns the path and finishes. On API Q
     * and above, the first two manufacturer checks do nothing. The third rewrites only back-camera
     * shots, rotating and then mirroring them. On every other device, or below Q, only
     * front-camera shots are mirrored. So a front-camera shot on the third manufacturer at Q or
     * above is left untouched.
     */
    private fun processImage(pictureUri: Uri) {
        val picturePath = FileUtils.getPathFromUri(this, pictureUri)
        if(Build.MANUFACTURER.uppercase(Locale.getDefault()) == "OPPO"&& Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
        }else if(Build.MANUFACTURER.uppercase(Locale.getDefault()) == "VIVO"&& Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
        }else if(Build.MANUFACTURER.uppercase(Locale.getDefault()) == "XIAOMI"&& Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            //获取拍照的Bitmap
            var oldBitmap = BitmapFactory.decodeFile(picturePath)
            //先获取拍摄时图片的旋转角度，如果不为0则根据旋转角度对bitmap进行摆正操作
            if(cameraSelector==CameraSelector.DEFAULT_BACK_CAMERA) {
                // The EXIF degree is applied first, so the flip that follows mirrors the upright
                // image; for example, 90 rotates before the flip.
                val degree = BitmapUtils.readPictureDegree(picturePath)
                if (degree != 0) {
                    oldBitmap = BitmapUtils.rotateBitmap(oldBitmap, degree)
                }
                val matrix = Matrix()
                // Scaling x by -1 mirrors left to right. createBitmap with this matrix keeps the
                // width and height of the decoded image.
                matrix.postScale(-1f, 1f) //镜像水平翻转
                val img = Bitmap.createBitmap(
                    oldBitmap, 0, 0, oldBitmap.width, oldBitmap.height, matrix, true
                )
                //图片路径
                val imagePath: String = picturePath
                //图片文件
                val folder = File(imagePath)
                if (!folder.exists()) {
                    folder.mkdirs()
                }
                val f = File(imagePath)
                var fos: FileOutputStream? = null
                try {
                    // The capture file is overwritten in place. For PNG, which is lossless, the
                    // quality value 90 is ignored.
                    fos = FileOutputStream(f) //保存图片
                    // compress reports a failed write as false.
                    check(img.compress(Bitmap.CompressFormat.PNG, 90, fos))
                    fos.flush()
                } catch (e: Exception) {
                    // A failed rewrite ends the screen without a result.
                    finish()
                    return
                } finally {
                    // The finally block still closes the stream when the catch has already
                    // returned.
                    fos?.close()
                }
            }
        }else if (cameraSelector==CameraSelector.DEFAULT_FRONT_CAMERA){
            //获取拍照的Bitmap
            val oldBitmap = BitmapFactory.decodeFile(picturePath)
            val matrix = Matrix()
            matrix.postScale(-1f, 1f) //镜像水平翻转

            val img = Bitmap.createBitmap(
                oldBitmap, 0, 0, oldBitmap.width, oldBitmap.height, matrix, true
            )
            //图片路径
            val imagePath: String = picturePath
            //图片文件
            val folder = File(imagePath)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val f = File(imagePath)
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(f) //保存图片
                // compress reports a failed write as false.
                check(img.compress(Bitmap.CompressFormat.PNG, 90, fos))
                fos.flush()
            } catch (e: Exception) {
                // A failed rewrite ends the screen without a result.
                finish()
                return
            } finally {
                fos?.close()
            }
        }

        // isTakeMode comes from the "isTake" extra. In this mode, devices outside the two listed
        // checks insert a media-store row pointing at the path, and every device sends a scan
        // broadcast.
        if (isTakeMode) {
            if(Build.MANUFACTURER.uppercase(Locale.getDefault()) == "OPPO"&& Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){

            }else if(Build.MANUFACTURER.uppercase(Locale.getDefault()) == "XIAOMI"&& Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {

            }else{
                val values = ContentValues()
                values.put(MediaStore.Images.ImageColumns.DATA, picturePath)
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
                contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                )
            }
            sendBroadcast(Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://$picturePath")
            ))
            // The extra named "imageUri" holds a plain file path, not a Uri string, in both
            // branches.
            setResult(RESULT_OK, Intent().putExtra("imageUri", picturePath))
        } else {
            setResult(RESULT_OK, Intent().putExtra("imageUri", picturePath))
        }
        // This ends the activity after one capture; a failed rewrite above has already ended it.
        finish()
    }

    /**
     * startCamera unbinds everything and binds a fresh set of use cases, so imageCapture is
     * replaced with one for the new camera.
     */
    fun switchCamera() {
        cameraSelector = if (cameraSelector==CameraSelector.DEFAULT_BACK_CAMERA){
            CameraSelector.DEFAULT_FRONT_CAMERA
        }else{
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }

    private fun takePicture() {
        // A tap before the provider has bound use cases does nothing.
        val imageCapture = imageCapture ?: return
        // If camera_mirror was never stored, back-camera shots are saved unmirrored and
        // front-camera shots mirrored. A stored value inverts that for whichever camera is active.
        val metadata = ImageCapture.Metadata()
        if (cameraSelector==CameraSelector.DEFAULT_BACK_CAMERA) {
            metadata.isReversedHorizontal = !PrefsHelper.getBoolean("camera_mirror",true)
        }else{
            metadata.isReversedHorizontal = !PrefsHelper.getBoolean("camera_mirror",false)
        }
        // The folder is created on each capture, because saving into a missing directory would
        // fail.
        val folder = File(saveDirectory)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        // 以时间戳作为文件名
        val file = File(saveDirectory,
            "${System.currentTimeMillis()}.png"
        )
        val outputOptions =
            ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build()

        // 设置图片撷取监听器，在拍照后触发
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                // A failed capture is only logged; the screen stays open and can take another
                // picture.
                override fun onError(exc: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                    exc.printStackTrace()
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // Falls back to a file Uri for the path passed in when CameraX reports no
                    // savedUri.
                    imageUri = if(output.savedUri==null){
                        Uri.fromFile(file)
                    }else {
                        output.savedUri
                    }
                    // The callback runs on cameraExecutor, so the views are changed on the main
                    // thread. processImage, with its decode and rewrite, also runs there.
                    runOnUiThread {
                        findViewById<PreviewView>(R.id.previewView).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_take_picture).visibility = View.GONE

                        findViewById<ImageView>(R.id.iv_take_image_show).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility = View.GONE

                        Glide.with(this@CameraActivity)
                            .load(imageUri)
                            .into(findViewById<ImageView>(R.id.iv_take_image_show))

                        processImage(imageUri!!)
                    }
                }
            })
    }

    /**
     * Picks whichever standard ratio is closer to the long side divided by the short side. For
     * example, 1080x2340 gives about 2.17, which is 0.39 from 16:9 and 0.83 from 4:3, so the
     * result is 16:9; 1200x1600 gives 1.33, so the result is 4:3. A tie goes to 4:3.
     */
    private fun calculateAspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        return if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // The listener runs on the main executor, so it can read views and show toasts directly.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(
            {
                try {
                    cameraProvider = cameraProviderFuture.get()
                } catch (e: InterruptedException) {
                    Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                    return@addListener
                } catch (e: ExecutionException) {
                    Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                    return@addListener
                }

                val display = DisplayMetrics()
                // getRealMetrics counts the full screen, system bars included.
                findViewById<PreviewView>(R.id.previewView).display.getRealMetrics(display)
                val screenAspectRatio =
                    calculateAspectRatio(display.widthPixels, display.heightPixels)

                // Used as the starting rotation for all three use cases; the listeners update
                // imageCapture after that.
                val rotation = findViewById<PreviewView>(R.id.previewView).display.rotation

                // CameraProvider
                val localCameraProvider = cameraProvider
                    ?: error("Camera initialization failed.")

                // Preview
                preview = Preview.Builder()
                    // Set initial target rotation
                    .setTargetRotation(rotation)
                    .setTargetResolution(Size(1080, 1920))
                    .build()

                // ImageCapture
                imageCapture = ImageCapture.Builder()
                    // 最大质量拍摄图像
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .setFlashMode(flashMode)
                    .setTargetRotation(rotation)
                    .setTargetResolution(Size(1080, 1920))
                    .build()

                // ImageAnalysis
                val imageAnalysis = ImageAnalysis.Builder()
                    .setTargetResolution(Size(1080, 1920))
                    .setTargetRotation(rotation)
                    .build()
                // 只读取帧的旋转角度
                imageAnalysis.setAnalyzer(cameraExecutor) { image ->
                    image.imageInfo.rotationDegrees
                    // Each frame is closed, or the analysis stops after the first one.
                    image.close()
                }

                // 必须在重新绑定用例之前取消绑定它们
                localCameraProvider.unbindAll()

                // If binding throws, for example because the chosen camera is unavailable, the
                // error is logged and no surface provider is attached, so the preview stays empty.
                try {
                    // A variable number of use-cases can be passed here
                    localCameraProvider.bindToLifecycle(
                        this,
                        cameraSelector,
                        preview,
                        imageCapture,
                        imageAnalysis
                    )

                    // Attach the viewfinder's surface provider to preview use case
                    preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
                } catch (exc: Exception) {
                    Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
                }
            },
            ContextCompat.getMainExecutor(this)
        )
    }

    /**
     * Lists the existing image files known to the external media store, keeping the jpg, png, jpeg
     * and bmp extensions, and stores them in imagePaths in reverse cursor order. A null or empty
     * cursor returns null and leaves imagePaths cleared.
     */
    private fun loadImagePaths(context: Context): List<String>? {
        imagePaths.clear()

        val listTemp: MutableList<String> = ArrayList()
        val imgUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val mContentResolver: ContentResolver = context.contentResolver

        val cursor: Cursor? = mContentResolver.query(imgUri, null, null, null, null)
        if (null == cursor || cursor.count <= 0) {
            cursor?.close()
            return null
        }

        // 只保留jpg、png、jpeg和bmp且文件存在的图片
        while (cursor.moveToNext()) {
            // Throws if the DATA column is missing from the result.
            var path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // Keeps everything after the last dot, so "a.b.jpg" yields "jpg". A path with no dot
            // is kept whole, since -1 + 1 is 0.
            path = path.substring(path.lastIndexOf(".") + 1, path.length)
            // The extension is compared case-insensitively, so "PNG" and "Jpg" both pass.
            if (path.lowercase(Locale.getDefault()) == "jpg" || path.lowercase(Locale.getDefault()) == "png" || path.lowercase(
                    Locale.getDefault()
                ) == "jpeg" || path.lowercase(Locale.getDefault()) == "bmp"
            ) {
                // Reads the full path again, because the variable now holds only the extension.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                val file = File(path)
                if (file.exists()) {
                    listTemp.add(path)
                }
            }
        }
        cursor.close()

        // Adds the matches in reverse of the order the query returned them.
        for (item in listTemp.reversed()) {
            imagePaths.add(item)
        }
        return imagePaths
    }
}
