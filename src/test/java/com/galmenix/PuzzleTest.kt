/*
 * Exercises the picture chooser, the puzzle composer and the puzzle screen under Robolectric. A
 * ContentProvider registered under the media authority answers the chooser's gallery query from
 * the companion's paths list. chooser refills that list with three generated PNGs of different
 * sizes before each launch. select lays out the grid and taps the select buttons of items by
 * adapter position. The puzzle tests pass two image paths straight to ImagePuzzleActivity and
 * press save at once, and waitFor then drains the main looper until the background work has posted
 * its result.
 */
package com.galmenix

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cs.camera.syxjdk.R
import com.galmenix.aaoslzjsd.camera.ChoosePictureTTBaseActivity
import com.galmenix.aaoslzjsd.camera.ImagePuzzleActivity
import lib.core.common.puzzle.PuzzleBitmapBuilder
import lib.core.common.puzzle.PuzzleCallback
import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.makeImage
import testutil.waitFor
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PuzzleTest {

    /**
     * MediaStore's images: the paths that the test put there. Like MediaStore it refuses an entry
     * whose MIME type names no image format.
     */
    class Images : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns all of paths as one DATA column, in list order, whatever its URI,
         * projection, selection or sort order.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { paths.forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        /**
         * Accepted entries are kept in entries, and the returned id is the entry count, so the
         * first insert gets id 1; values must not be null or the !! throws.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? =
            if (values!!.getAsString(MediaStore.Images.Media.MIME_TYPE) in listOf("image/png", "image/jpeg")) {
                entries.add(values)
                ContentUris.withAppendedId(uri, entries.size.toLong())
            } else null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /**
     * Kept in the companion so that the provider instance Robolectric creates and the test share
     * the same lists; they outlive a single test in one JVM, and chooser clears paths before
     * refilling it.
     */
    companion object {
        val paths = mutableListOf<String>()
        val entries = mutableListOf<ContentValues>()
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Files are named by index, so each call overwrites img0.png, img1.png and so on; chooser,
     * composeStacksImagesAtTheFirstWidth and puzzle all reuse these names.
     */
    private fun images(vararg sizes: Pair<Int, Int>): List<String> = sizes.mapIndexed { i, (w, h) ->
        makeImage(File(app.filesDir, "img$i.png"), w, h).path
    }

    private fun chooser(): ActivityController<ChoosePictureTTBaseActivity> {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        paths.clear()
        paths.addAll(images(100 to 100, 120 to 80, 90 to 160))
        // MediaStore's URIs use the media authority, so registering Images under it routes the
        // chooser's image queries here.
        Robolectric.setupContentProvider(Images::class.java, "media")
        return Robolectric.buildActivity(ChoosePictureTTBaseActivity::class.java).setup()
    }

    private fun select(activity: ChoosePictureTTBaseActivity, vararg positions: Int) {
        val grid = activity.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        // Measuring and laying out by hand at 1000×2000 makes the RecyclerView bind its view
        // holders; without this, findViewHolderForAdapterPosition returns null and the !! fails.
        grid.measure(0, 0)
        grid.layout(0, 0, 1000, 2000)
        positions.forEach { grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.view.View>(R.id.item_select).performClick() }
    }

    @Test
    fun oneSelectedPictureIsRefused() {
        val activity = chooser().get()
        select(activity, 0)
        activity.findViewById<TextView>(R.id.choose_picture_start_puzzle).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请选择至少2张图片", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun selectionSurvivesAReturnToTheChooser() {
        val controller = chooser()
        select(controller.get(), 0)
        // Takes the activity through pause, stop, restart, start and resume, as when the user
        // leaves and comes back, so the grid is reloaded.
        controller.pause().stop().restart().start().resume()
        // The reloaded grid still shows the picture as chosen, so a second tap takes it off.
        select(controller.get(), 0)
        // The count falls from 1 to 0 only if the selection was kept across the restart and the
        // second tap removed it.
        assertEquals("0", controller.get().findViewById<TextView>(R.id.choose_picture_selected_quantity).text)
    }

    @Test
    fun threeSelectedPicturesOpenThePuzzleInTapOrder() {
        val activity = chooser().get()
        // With three rows in reverse, position 2 holds paths[0], position 0 holds paths[2] and
        // position 1 holds paths[1], so these taps give the expected list checked below.
        select(activity, 2, 0, 1)
        assertEquals("3", activity.findViewById<TextView>(R.id.choose_picture_selected_quantity).text)
        activity.findViewById<TextView>(R.id.choose_picture_start_puzzle).performClick()
        // Back closes the loading dialog that shows meanwhile.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        loading.onBackPressed()
        assertFalse(loading.isShowing)
        // peek leaves the intent queued, so nextStartedActivity below can still take it.
        assertTrue(waitFor { shadowOf(activity).peekNextStartedActivity() != null })
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ImagePuzzleActivity::class.java.name, started.component!!.className)
        // newest first: the grid lists the provider's rows in reverse
        assertEquals(listOf(paths[0], paths[2], paths[1]), started.getStringArrayListExtra("imageUriList"))
    }

    @Test
    fun composeStacksImagesAtTheFirstWidth() {
        // The sizes are 200×100 and 100×100. The second image is expected to be scaled to width
        // 200, and so to height 200, and stacked under the first, which gives 200×300.
        val files = images(200 to 100, 100 to 100)
        var result: Bitmap? = null
        // result is read as soon as compose returns, so the callback is expected to run
        // synchronously on this thread.
        PuzzleBitmapBuilder.compose(app, files.map { Uri.fromFile(File(it)) }.toMutableList(), object : PuzzleCallback() {
            override fun onComposed(bitmap: Bitmap?) {
                result = bitmap
            }
        })
        assertEquals(200, result!!.width)
        assertEquals(300, result!!.height)
    }

    private fun puzzle(): ImagePuzzleActivity {
        val intent = Intent(app, ImagePuzzleActivity::class.java)
            .putStringArrayListExtra("imageUriList", ArrayList(images(100 to 100, 100 to 50)))
        val activity = Robolectric.buildActivity(ImagePuzzleActivity::class.java, intent).setup().get()
        // Save is clicked before returning; the two tests that follow differ only in whether write
        // permission was granted beforehand.
        activity.findViewById<TextView>(R.id.puzzle_save).performClick()
        return activity
    }

    @Test
    fun savingThePuzzleReturnsOk() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = puzzle()
        assertTrue(waitFor { activity.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun interruptedStorageRequestDoesNotSave() {
        val activity = puzzle()
        // Answers the pending request with empty permission and result arrays, as when the system
        // dialog is dismissed; the request code is taken from the activity's own last request.
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, arrayOf(), IntArray(0))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertEquals("未获得所需权限", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tooTallPictureIsRefused() {
        val activity = chooser().get()
        // Rewrites the third generated file as 10×3001 after launch. Tapping position 0, which the
        // reversed grid maps to paths[2], should be refused, and the count should stay 0.
        makeImage(File(paths[2]), 10, 3001)
        select(activity, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("该图片过大，请选择其他图片", ShadowToast.getTextOfLatestToast())
        assertEquals("0", activity.findViewById<TextView>(R.id.choose_picture_selected_quantity).text)
    }
}
