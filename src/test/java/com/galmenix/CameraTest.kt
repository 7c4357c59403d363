/*
 * Robolectric tests for the camera screens: the capture screen's mode buttons, the watermark
 * picker, watermarking a captured photo at its size, the location pipeline into CityLocation, the
 * capture activity's dialog counter and flash icon, and the take mode that lists a shot in the
 * media store and returns its path.
 */
package com.galmenix

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.util.LocationManager2
import app.core.util.PrefsHelper
import com.base.app.AppContextHolder
import com.cs.camera.syxjdk.R
import com.galmenix.aaoslzjsd.camera.CameraActivity
import com.galmenix.aaoslzjsd.camera.HomeCameraActivity
import com.model.bean.CityLocation
import com.shared.bean.CameraController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowGeocoder
import org.robolectric.shadow.api.Shadow
import testutil.makeImage
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CameraTest {

    /**
     * Camera permission is granted before the activity is built, so it starts as if the user had
     * already allowed it.
     */
    private fun camera(): HomeCameraActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(HomeCameraActivity::class.java).setup().get()
    }

    /**
     * Taps a view and drains the main looper so posted work has run before asserting.
     */
    private fun HomeCameraActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun continuousButtonCyclesBurstCounts() {
        val activity = camera()
        val tip = activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model)
        // Each pair is the burst count and tip text after one more tap: 5, 10, then back to 1 with
        // an empty tip.
        val expected = listOf(5 to "5张连拍模式", 10 to "10张连拍模式", 1 to "")
        for ((count, text) in expected) {
            // The button throttles taps for two seconds: each call of its action stands for one tap.
            com.galmenix.aaoslzjsd.camera.ContinuousModeAction(activity)()
            assertEquals(count, activity.burstCount)
            assertEquals(text, tip.text.toString())
        }
        // The watermark entry stays visible after a full cycle.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_shuiyin).visibility)
    }

    @Test
    fun proportionButtonCyclesRatios() {
        val activity = camera()
        val label = activity.findViewById<TextView>(R.id.home_camera_image_proportion)
        // The default ratio is 3:4, and four taps come back to it.
        assertEquals("3:4", label.text.toString())
        for (ratio in listOf("1:1", "9:16", "full", "3:4")) {
            com.galmenix.aaoslzjsd.camera.CameraProportionAction(activity)()
            assertEquals(ratio, label.text.toString())
        }
        // Back at 3:4 the preview is four thirds as tall as it is wide: a width of 720 gives 960.
        assertEquals((activity.previewWidth * 4f / 3f).toInt(), activity.previewSize.height)
    }

    @Test
    fun jigsawButtonTogglesItsViews() {
        val activity = camera()
        // Entering jigsaw mode shows the return button and hides the location row; return undoes
        // both.
        activity.tap(R.id.home_camera_image_jigsaw)
        assertTrue(activity.jigsawMode)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.home_camera_jigsaw_return).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_weizhi).visibility)
        activity.tap(R.id.home_camera_jigsaw_return)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.home_camera_jigsaw_return).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_weizhi).visibility)
    }

    @Test
    fun pickedTagShowsInTheMarkAndResetClearsIt() {
        val activity = camera()
        activity.tap(R.id.ll_shuiyin)
        val picker = ShadowDialog.getLatestDialog()
        val list = picker.findViewById<RecyclerView>(R.id.recycler_view)
        // RecyclerView creates item views only during layout, so the list is measured and laid out
        // before position 2 is looked up.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val mark = activity.findViewById<FrameLayout>(R.id.home_camera_mark)
        assertEquals(1, mark.childCount)
        // The third tag puts one view in the mark area, its text starting with that tag's name,
        // and the picker closes.
        assertTrue(mark.findViewById<TextView>(R.id.tv_watermark).text.startsWith("考勤打卡"))
        assertEquals(false, picker.isShowing)
        activity.tap(R.id.ll_shuiyin)
        // The off icon empties the mark area and clears the chosen controller.
        picker.findViewById<ImageView>(R.id.iv_off).performClick()
        assertEquals(0, mark.childCount)
        assertEquals(null, activity.cameraController)
    }

    private fun assertWatermarked(activity: HomeCameraActivity, name: String) {
        // A 300x400 image is saved under the given name and passed through onCaptured, which
        // rewrites the same file.
        val photo = makeImage(File(activity.filesDir, name), 300, 400)
        activity.onCaptured(photo)
        val written = BitmapFactory.decodeFile(photo.path)
        assertEquals(300, written.width)
        assertEquals(400, written.height)
        // The rewritten file keeps the original size and starts with the JPEG start-of-image
        // bytes, whatever its extension.
        assertTrue(photo.readBytes().take(2) == listOf(0xFF.toByte(), 0xD8.toByte()))
    }

    @Test
    fun watermarkIsWrittenOntoThePhotoAtItsSize() {
        val activity = camera()
        // A controller chosen in code, shown by refreshWatermark as the picker would show it.
        activity.cameraController = CameraController(1, true, "经典时间地点")
        activity.refreshWatermark()
        assertWatermarked(activity, "photo.png")
        // Jigsaw mode hides the mark panel; the photo takes the jigsaw watermark view instead.
        activity.tap(R.id.home_camera_image_jigsaw)
        // In jigsaw mode the watermark index becomes 4, and the capture still comes back at
        // 300x400.
        assertEquals(4, activity.watermarkIndex)
        assertWatermarked(activity, "jigsaw.png")
    }

    private fun feedLocation(city: String?, code: String): CityLocation? {
        val context = RuntimeEnvironment.getApplication()
        // Sets the app context holder, location permission and an enabled GPS provider before
        // starting location, then simulates one fix at 22.3, 114.1.
        AppContextHolder.context = context
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = context.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.3; longitude = 114.1; time = 1 })
        // The geocoder will return this address: the city may be null and code is its postal code.
        val address = Address(Locale.CHINA).apply { adminArea = "广东省"; locality = city; subLocality = "南山区"; postalCode = code }
        var result: CityLocation? = null
        LocationManager2.instance.initLocation()
        Shadow.extract<ShadowGeocoder>(LocationManager2.instance.mLocationClient.geocoder).setFromLocation(listOf(address))
        // The result is read straight after this call with no looper idle, so the listener must be
        // called during it, with the stubbed address.
        LocationManager2.instance.setLocationListener(object : LocationManager2.LocationListener {
            override fun onLocationResult(cityLocation: CityLocation?) {
                result = cityLocation
            }
        })
        // Null when the listener wasn't called.
        return result
    }

    @Test
    fun locationReportsCityAndCode() {
        val shenzhen = feedLocation("深圳市", "440305")!!
        // A good fix has state 1, and the city and code come straight from the address.
        assertEquals(1, shenzhen.state)
        assertEquals("深圳市", shenzhen.city)
        assertEquals("440305", shenzhen.code)
        // A different postal code can be reported as another code: here 999077 comes back as
        // 810000.
        assertEquals("810000", feedLocation("香港特别行政区", "999077")!!.code)
        // An address without a city reaches the listener as a fix with an empty city.
        assertEquals("", feedLocation(null, "440305")!!.city)
    }

    @Test
    fun captureScreenTogglesFlashAndCountsItsDialog() {
        PrefsHelper.put("comera_dialog_count", 9)
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        // The setup run moves the stored counter from 9 to 10.
        assertEquals(10, PrefsHelper.get("comera_dialog_count", 0))
        val early = Robolectric.buildActivity(CameraActivity::class.java).create().get()
        // Create alone leaves it at 10, so the count changes at a later lifecycle step.
        assertEquals(10, PrefsHelper.get("comera_dialog_count", 0))
        // Before the camera is bound, the shutter does nothing.
        early.findViewById<ImageView>(R.id.iv_take_picture).performClick()
        assertFalse(early.isFinishing)
        val light = activity.findViewById<ImageView>(R.id.iv_light)
        // The flash icon starts off and one tap switches it on.
        assertEquals(R.mipmap.light_close_icon, shadowOf(light.drawable).createdFromResId)
        light.performClick()
        assertEquals(R.mipmap.light_icon, shadowOf(light.drawable).createdFromResId)
    }

    @Test
    fun takeModeShotIsListedAsAPngAndReturned() {
        PuzzleTest.entries.clear()
        // Registers the test's provider under the media authority so the saved shot's MediaStore
        // entry is recorded in PuzzleTest.entries, cleared first.
        Robolectric.setupContentProvider(PuzzleTest.Images::class.java, "media")
        // isTake makes the screen return the shot instead of staying open.
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraActivity::class.java).putExtra("isTake", true)
        val activity = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
        val shot = makeImage(File(activity.filesDir, "shot.png"), 40, 30)
        // What the capture callback runs once the camera has saved the shot.
        CameraActivity::class.java.getDeclaredMethod("processImage", Uri::class.java)
            .apply { isAccessible = true }.invoke(activity, Uri.fromFile(shot))
        // One entry, listed as image/png; the result carries the shot's file path under imageUri
        // and the screen finishes.
        assertEquals("image/png", PuzzleTest.entries.single().getAsString(MediaStore.Images.Media.MIME_TYPE))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(shot.path, shadowOf(activity).resultIntent.getStringExtra("imageUri"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fixWithoutAdcodeFailsAndKeepsTheLastPlace() {
        feedLocation("深圳市", "440305")
        // An empty postal code makes the fix fail with state 0, while the city stays that of the
        // previous fix.
        val failed = feedLocation("广州市", "")!!
        assertEquals(0, failed.state)
        assertEquals("深圳市", failed.city)
    }
}
