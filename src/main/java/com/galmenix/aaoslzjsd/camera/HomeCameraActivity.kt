/*
 * Watermark camera screen: CameraX preview and capture are bound to this activity's lifecycle, and
 * a text watermark is drawn over the preview from the chosen CameraController, the current time
 * and the located city. Each captured JPEG gets that watermark painted into it. initData sizes the
 * preview, routes the buttons through ClickThrottler to action objects that read and change the
 * public fields here, and binds the camera once permission is granted. A photo flows from shoot to
 * takePhoto, onCaptured, ApplyWatermarkAction and SaveAlbumContinuation, and each rebinding
 * replaces imageCapture.
 */
package com.galmenix.aaoslzjsd.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.core.util.ClickThrottler
import app.core.util.LocationManager2
import app.ui.util.DialogUtils
import com.app.ui.base.BaseActivity2
import com.cs.camera.syxjdk.R
import com.galmenix.aaoslzjsd.cbvdjamx.watermark.WatermarkPickerDialog
import com.model.bean.CityLocation
import com.shared.bean.CameraController
import core.common.util.FileUtils
import kotlinx.coroutines.launch
import lib.core.common.MediaScanner
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The watermark camera. Its buttons run the actions of this package; they call back into the
 * members below.
 */
class HomeCameraActivity : BaseActivity2() {

    /** The burst count: 1, 5 or 10 photos per shutter press. */
    var burstCount = 1

    /** Which watermark view goes onto the photo: 0-3 by the device's rotation, 4-6 in jigsaw mode. */
    val watermarkIndex: Int get() = deviceRotation + if (jigsawMode) 4 else 0
    /**
     * Root layout, used as the coordinate origin in applyWatermark and as the parent of the six
     * rotated watermark views; null until initData.
     */
    var rootView: View? = null
    /**
     * Full-size bitmap decoded from the latest capture; openCamera clears it, and it is null when
     * decoding fails.
     */
    var capturedImage: Bitmap? = null
    var watermarkDialog: WatermarkPickerDialog? = null

    /** The preview's width, and the heights of its ratios: 3:4, 9:16, and the full screen. */
    var previewWidth = 0
    /**
     * Height as a factor of width: a 1080 px preview is 1440 px tall at 3:4.
     */
    val aspectRatio4to3 = 4f / 3f
    /**
     * The same factor for 9:16: a width of 1080 px gives a height of 1920 px.
     */
    val aspectRatio16to9 = 16f / 9f
    var screenHeight = 0
    /**
     * Set in initData before resizePreview; reading it earlier throws.
     */
    lateinit var previewSize: Size

    /**
     * Adds 4 to watermarkIndex: rotation 1 gives view 5 in jigsaw mode and view 1 otherwise.
     */
    var jigsawMode = false
    private var deviceRotation = 0
    /**
     * Lens used by the next binding; switchCamera flips it between back and front.
     */
    private var facing = CameraSelector.LENS_FACING_BACK
    /**
     * Chosen watermark; while it is null nothing is drawn over the preview or into photos.
     */
    var cameraController: CameraController? = null
    /**
     * Latest location result; refreshWatermark shows its city only when state is 1.
     */
    private var location: CityLocation? = null
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Null until a binding succeeds and again after unbindCamera; takePhoto does nothing while it
     * is null.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * File of the latest capture; getOutputUri needs it set, so call that only after onCaptured.
     */
    private var outputFile: File? = null

    private val orientationListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) return
                // Rounds degrees to the nearest quarter turn: 100 gives 145/90 = 1, and 330 gives
                // 375/90 = 4, which % 4 wraps to 0.
                deviceRotation = ((orientation + 45) / 90) % 4
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_home_camera

    override fun initData() {
        rootView = findViewById(R.id.home_camera_root)
        previewWidth = resources.displayMetrics.widthPixels
        screenHeight = resources.displayMetrics.heightPixels
        // Starts at 3:4, e.g. 1080 × 1440; resizePreview below needs it set.
        previewSize = Size(previewWidth, (aspectRatio4to3 * previewWidth).toInt())
        bind(R.id.home_camera_image_continuous, ContinuousModeAction(this))
        bind(R.id.home_camera_image_jigsaw, CameraPermissionAction(this))
        bind(R.id.home_camera_jigsaw_return, CameraPermissionAction(this))
        bind(R.id.home_camera_image_proportion, CameraProportionAction(this))
        bind(R.id.home_camera_switch, SwitchCameraAction(this))
        bind(R.id.ll_shuiyin, ShowModeDialogAction(this))
        bind(R.id.ll_weizhi, CameraMarkCheckAction(this))
        // The shutter goes through the same throttled binding as the mode buttons; back uses a
        // plain listener.
        bind(R.id.home_camera_shutter) { shoot() }
        findViewById<View>(R.id.home_camera_back).setOnClickListener { finish() }
        LocationManager2.instance.setLocationListener(object : LocationManager2.LocationListener {
            override fun onLocationResult(cityLocation: CityLocation?) {
                location = cityLocation
                // Each location result rebuilds the watermark text.
                refreshWatermark()
            }
        })
        resizePreview()
        // Request code 1; if the user refuses, the camera stays unbound and DialogUtils shows its
        // toast.
        DialogUtils.requestPermission(this, DialogUtils.cameraPermissions(), 1) { startCameraBinding() }
    }

    private fun bind(id: Int, action: () -> Unit) {
        ClickThrottler.bindClick(findViewById(id), object : ClickThrottler.OnEvent {
            override fun onEvent() = action()
        })
    }

    override fun onStart() {
        super.onStart()
        // The listener runs only while the screen is visible, so deviceRotation keeps its last
        // value in the background.
        orientationListener.enable()
    }

    override fun onStop() {
        super.onStop()
        orientationListener.disable()
    }

    fun getOutputUri(): Uri = Uri.fromFile(outputFile)

    /** Sizes the preview to previewSize. */
    fun resizePreview() {
        val preview = findViewById<PreviewView>(R.id.home_camera_previewView)
        // Assigning layoutParams again requests a new layout at the new size.
        preview.layoutParams = preview.layoutParams.apply {
            width = previewSize.width
            height = previewSize.height
        }
    }

    /** Hides the preview for a second while it takes its new size. */
    fun hidePreviewWhileResizing() {
        val preview = findViewById<PreviewView>(R.id.home_camera_previewView)
        preview.visibility = View.INVISIBLE
        // The preview is shown again after 1000 ms, however the resize went.
        preview.postDelayed({ preview.visibility = View.VISIBLE }, 1000)
    }

    /** Asks for the camera (under requestCode) when askPermission, and binds it on grant. */
    fun requestCamera(requestCode: Int, askPermission: Boolean) {
        // With askPermission false nothing happens.
        if (askPermission) {
            DialogUtils.requestPermission(this, DialogUtils.cameraPermissions(), requestCode) { startCameraBinding() }
        }
    }

    fun switchCamera() {
        facing = if (facing == CameraSelector.LENS_FACING_BACK) CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
        startCameraBinding()
    }

    /** Binds preview and capture to this screen, then runs onBound; without a camera it logs and goes on. */
    fun startCameraBinding(onBound: () -> Unit = {}) {
        // The outer catch covers getInstance; the inner one covers the binding, which runs later
        // on the main executor.
        try {
            val future = ProcessCameraProvider.getInstance(this)
            future.addListener({
                try {
                    val provider = future.get()
                    cameraProvider = provider
                    val preview = Preview.Builder().build()
                    val capture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
                    // Unbinding first lets the screen bind again with a new lens or new use cases.
                    provider.unbindAll()
                    // With no camera of that facing this throws, the catch logs it, and onBound
                    // does not run.
                    provider.bindToLifecycle(this, CameraSelector.Builder().requireLensFacing(facing).build(), preview, capture)
                    preview.setSurfaceProvider(findViewById<PreviewView>(R.id.home_camera_previewView).surfaceProvider)
                    // Assigned only after the binding succeeds, so on the first binding it stays
                    // null until the camera is ready.
                    imageCapture = capture
                    onBound()
                } catch (e: Exception) {
                    Log.e("HomeCameraActivity", "Camera binding failed", e)
                }
            }, ContextCompat.getMainExecutor(this))
        } catch (e: Exception) {
            Log.e("HomeCameraActivity", "No camera provider", e)
        }
    }

    fun unbindCamera() {
        cameraProvider?.unbindAll()
        // Clearing it makes takeBurstPhoto bind the camera again before the next burst.
        imageCapture = null
    }

    fun stopCamera() {
        unbindCamera()
        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.INVISIBLE
    }

    /** The camera is back for the next photo. */
    fun openCamera() {
        // Only clears the photo and shows the preview; it does not bind the camera.
        capturedImage = null
        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
    }

    /** Takes burst photo number index + 1, binding the camera again first after a mode change. */
    fun takeBurstPhoto(index: Int) {
        // Only the first photo of a burst binds again; later ones with no capture bound are
        // skipped by takePhoto.
        if (imageCapture == null && index == 0) startCameraBinding { takePhoto() } else takePhoto()
    }

    private fun shoot() {
        // Bursts run in a lifecycleScope coroutine, which is cancelled if the activity is
        // destroyed.
        if (burstCount == 1) takePhoto()
        else lifecycleScope.launch { CountdownPreviewContinuation(this@HomeCameraActivity).run() }
    }

    private fun takePhoto() {
        val capture = imageCapture ?: return
        // Saved in a folder named after the app under FileUtils' storage folder, with the
        // millisecond clock as the file name.
        val dir = File(FileUtils.getStorageDir(), getString(R.string.app_name)).apply { mkdirs() }
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        // Callbacks run on the main executor, so onCaptured may touch views; a failure is only
        // logged.
        capture.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(), ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) = onCaptured(file)

                override fun onError(exception: ImageCaptureException) {
                    Log.e("HomeCameraActivity", "Photo capture failed", exception)
                }
            })
    }

    /** Puts the watermark on the new photo, saves it to the album, and reopens the camera. */
    fun onCaptured(file: File) {
        // Set before the watermark step so getOutputUri points at this photo during that step.
        outputFile = file
        capturedImage = BitmapFactory.decodeFile(file.path)
        // Without a chosen watermark the photo is kept as shot.
        if (cameraController != null) {
            ApplyWatermarkAction(this)()
        }
        MediaScanner.scanFile(this, file)
        lifecycleScope.launch { SaveAlbumContinuation(this@HomeCameraActivity).run() }
    }

    /** Draws the watermark view onto the image at uri, scaled from the preview to the image. */
    fun applyWatermark(uri: Uri, view: LinearLayout) {
        // A missing path or an undecodable file leaves the photo unchanged.
        val path = uri.path ?: return
        val photo = BitmapFactory.decodeFile(path) ?: return
        // Decoded bitmaps are immutable and Canvas needs a mutable one, hence the ARGB_8888 copy.
        val result = photo.copy(Bitmap.Config.ARGB_8888, true)
        // A view that was never laid out has width 0; measuring it unconstrained gives it its
        // natural size so draw has something to paint.
        if (view.width == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            view.layout(view.left, view.top, view.left + view.measuredWidth, view.top + view.measuredHeight)
        }
        val preview = findViewById<View>(R.id.home_camera_previewView)
        // Drawing happens in preview pixels scaled up to photo pixels: a 3000 px photo under a
        // 1080 px preview scales by about 2.78, and with no preview width the scale is 1.
        val scale = if (preview.width > 0) result.width.toFloat() / preview.width else 1f
        // Offsetting an empty Rect into rootView's coordinates yields the view's top-left corner
        // there; the view must be a descendant of rootView.
        val place = Rect().also { (rootView as ViewGroup).offsetDescendantRectToMyCoords(view, it) }
        val canvas = Canvas(result)
        canvas.scale(scale, scale)
        // Subtracting the preview's position measures the offset from the preview's corner, which
        // maps onto the photo's corner.
        canvas.translate((place.left - preview.left).toFloat(), (place.top - preview.top).toFloat())
        // Applies the view's own rotation and scale, so a turned watermark keeps its angle in the
        // photo.
        canvas.concat(view.matrix)
        view.draw(canvas)
        // Overwrites the original file as a JPEG at quality 95.
        FileOutputStream(path).use { result.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    }

    /** Redraws the chosen watermark in home_camera_mark, where it can be dragged. */
    fun refreshWatermark() {
        val mark = findViewById<FrameLayout>(R.id.home_camera_mark)
        // Clearing first keeps a single watermark in the area; with no controller it stays empty.
        mark.removeAllViews()
        val current = cameraController ?: return
        // The lines are the controller name, then the time as yyyy-MM-dd HH:mm, then for a located
        // result the city plus district; a city X with no district adds just X.
        val text = current.name + "\n" + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date()) +
            (location?.takeIf { it.state == 1 }?.let { "\n" + it.city + (it.district ?: "") } ?: "")
        val watermark = LayoutInflater.from(this).inflate(R.layout.layout_watermark, mark, false) as LinearLayout
        watermark.findViewById<TextView>(R.id.tv_watermark).text = text
        // The same text goes to the first child of each fixed rotated view; a missing view is
        // skipped.
        for (id in intArrayOf(R.id.home_camera_watermark_0, R.id.home_camera_watermark_90, R.id.home_camera_watermark_180,
            R.id.home_camera_watermark_270, R.id.home_camera_watermark_90_2, R.id.home_camera_watermark_180_2)) {
            (rootView?.findViewById<LinearLayout>(id)?.getChildAt(0) as TextView?)?.text = text
        }
        // Placed at the controller's saved left and top margins.
        watermark.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            .apply { leftMargin = current.left; topMargin = current.top }
        // The drag bounds are mark's size at this moment, which is 0 × 0 if mark has not been laid
        // out yet.
        watermark.setOnTouchListener(DragTouchListener(mark.width, mark.height, this))
        mark.addView(watermark)
    }
}
