/*
 * Drives CropActivity under Robolectric with a generated 300×300 PNG and checks what its save
 * button writes to the app's external Pictures folder. Each test calls crop with a crop type (1
 * for a single box, 9 for a nine-tile grid). crop builds, starts and shows the activity, then
 * drains the main looper so the ImageCropView has its box before the test reads its bounds. saved
 * clicks save, drains the looper again and lists the written files oldest first.
 */
package com.galmenix

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.widget.TextView
import com.cs.camera.syxjdk.R
import com.galmenix.aaoslzjsd.crop.CropActivity
import com.galmenix.aaoslzjsd.crop.ImageCropView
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
import testutil.makeImage
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CropTest {

    /**
     * Write permission is granted before launch, and the image's plain file path, not a content
     * URI, is passed as the imageUri extra.
     */
    private fun crop(type: Int): CropActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val image = makeImage(File(app.filesDir, "source.png"), 300, 300)
        val intent = Intent(app, CropActivity::class.java).putExtra("imageUri", image.path).putExtra("crop_type", type)
        val activity = Robolectric.buildActivity(CropActivity::class.java, intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun saved(activity: CropActivity): List<File> {
        activity.findViewById<TextView>(R.id.iv_button_save).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Sorting by modification time gives the order the files were written; both !! require the
        // Pictures folder to exist and be listable.
        return activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.sortedBy { it.lastModified() }
    }

    @Test
    fun singleCropSavesTheBox() {
        val activity = crop(1)
        assertEquals("裁剪", activity.findViewById<TextView>(R.id.tv_title).text)
        val view = activity.findViewById<ImageCropView>(R.id.crop_view)
        // The saved bitmap must match the box's width and height exactly, so the box size is read
        // before saving.
        val width = view.cropRight - view.cropLeft
        val height = view.cropBottom - view.cropTop
        val files = saved(activity)
        assertEquals(1, files.size)
        val bitmap = BitmapFactory.decodeFile(files[0].path)
        assertEquals(width, bitmap.width)
        assertEquals(height, bitmap.height)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun nineGridSavesNineTiles() {
        val activity = crop(9)
        assertEquals("九宫格裁剪", activity.findViewById<TextView>(R.id.tv_title).text)
        val view = activity.findViewById<ImageCropView>(R.id.crop_view)
        // Integer division: each of the nine tiles is expected to be a third of the box width,
        // rounded down, so a 299-wide box gives 99.
        val tile = (view.cropRight - view.cropLeft) / 3
        val files = saved(activity)
        assertEquals(9, files.size)
        files.forEach { assertEquals(tile, BitmapFactory.decodeFile(it.path).width) }
    }

    @Test
    fun topHandleDragMovesTheEdgeWithinTheImage() {
        val view = crop(1).findViewById<ImageCropView>(R.id.crop_view)
        // Each edge is halved before adding, giving the box's horizontal middle rounded down per
        // term: edges 25 and 275 give 12 + 137 = 149, a point on the top handle.
        val x = (view.cropLeft / 2 + view.cropRight / 2).toFloat()
        val top = view.cropTop
        fun touch(action: Int, y: Float) = view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, top.toFloat())
        touch(MotionEvent.ACTION_MOVE, top + 20f)
        assertEquals(top + 20, view.cropTop)
        // A move above the image's top is expected to be refused outright, leaving the edge where
        // the last valid move put it rather than clamping it to imageTop.
        touch(MotionEvent.ACTION_MOVE, view.imageTop - 5f)
        assertEquals(top + 20, view.cropTop)
    }
}
