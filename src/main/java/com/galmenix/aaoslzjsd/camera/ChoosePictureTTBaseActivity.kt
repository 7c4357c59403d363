/*
 * Shows the device's images in a four-column grid, lets the user tick pictures into a horizontal
 * strip, and opens ImagePuzzleActivity with the ticked paths. loadLocalImages fills allImages from
 * MediaStore, and refreshAdapterData pushes that list into the grid adapter. selectedUrls is
 * shared by the grid click handler, the strip's delete listener and the loader, so ticks survive a
 * reload. refreshAdapterData only updates the grid once initAdapter has created the adapter.
 */
package com.galmenix.aaoslzjsd.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cs.camera.syxjdk.R
import com.photo.studio.camera.adapter.PictureGridAdapter
import com.photo.studio.camera.adapter.SelectedPictureAdapter
import com.app.ui.base.BaseActivity2
import com.media.bean.LocalImage
import app.core.util.ClickThrottler
import app.ui.util.DialogUtils
import app.core.util.PrefsHelper
import app.core.util.ThemeHelper
import app.core.util.ToastUtils
import java.io.File
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChoosePictureTTBaseActivity : BaseActivity2() {
    /**
     * Read from the "type" extra in initView and handed to PictureGridAdapter when the adapter is
     * built.
     */
    private var pictureType: Int = 1 // 标记选择类型
    /**
     * Used both to start the puzzle screen and to recognise its result in onActivityResult.
     */
    val requestCode: Int = 2

    var adapter: PictureGridAdapter? = null

    protected val selectedAdapter = SelectedPictureAdapter()

    protected fun setCameraToGalleryMode(cameraToGallery: Boolean) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_picture_atob
    }

    override fun initAdapter() {
        adapter = PictureGridAdapter(allImages, pictureType)
        // With the four-column grid, viewType 2 fills three columns and viewType 1 or any other
        // type fills one.
        adapter?.setGridSpanSizeLookup { _: GridLayoutManager, viewType: Int, _: Int ->
            var spanCount = 1
            if (viewType == 1) {
                spanCount = 1
            } else if (viewType == 2) {
                spanCount = 3
            }
            spanCount
        }

        adapter?.setOnItemChildClickListener { baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val item = baseAdapter.data[position] as LocalImage
            // The whole file is decoded only to test it; a null bitmap means it cannot be read and
            // the click is refused.
            val bitmap = BitmapFactory.decodeFile(item.url)

            if (bitmap == null) {
                ToastUtils.show("该图片显示错误，请选择其他图片")
                return@setOnItemChildClickListener
            }

            // A picture taller than 3000 px, e.g. 4000, is refused, while 3000 itself is accepted.
            if (bitmap.height > 3000) {
                ToastUtils.show("该图片过大，请选择其他图片")
            } else {
                // Only a click on the item_select child toggles the tick; other children do
                // nothing here.
                if (view.id == R.id.item_select) {
                    item.isChecked = !item.isChecked
                    if (item.isChecked) {
                        selectedUrls.add(item.url)
                    } else {
                        selectedUrls.remove(item.url)
                    }
                    adapter!!.notifyItemChanged(position)
                    // The strip shows selectedUrls itself, in the order the pictures were ticked.
                    selectedAdapter.setList(selectedUrls)
                    // Scrolls the strip to the newest entry, which is always last.
                    if (selectedUrls.size > 0) {
                        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).smoothScrollToPosition(
                            selectedUrls.size - 1
                        )
                    }
                    findViewById<TextView>(R.id.choose_picture_selected_quantity).text =
                        selectedUrls.size.toString()
                }
            }

        }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the puzzle screen returns RESULT_OK for this request, this picker closes as well.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            finish()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads on return from another screen, so pictures added or removed meanwhile appear;
        // ticks are restored from selectedUrls.
        refreshAdapterData()
    }

    @SuppressLint("CheckResult")
    private fun refreshAdapterData() {
        DialogUtils.runWithLoading(this, DialogUtils.loadingTag(), 2) {
            loadLocalImages(this)
            adapter?.let {
                it.setList(allImages)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        PrefsHelper.putBoolean("isedit", true)
        PrefsHelper.putBoolean("isFirst", true)
        ThemeHelper.setupTopBar(this, findViewById<RelativeLayout>(R.id.choose_picture_rl))
        ThemeHelper.setupStatusBar(this)

        // Defaults to 1 when the extra is absent.
        pictureType = intent.getIntExtra("type", 1)

        val isCameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)
        setCameraToGalleryMode(isCameraToGallery)

        // Four columns, which the span lookup in initAdapter divides into 1 + 3 for viewType 2.
        val manager = GridLayoutManager(this, 4)
        manager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).layoutManager = manager

        // With no item animator, notifyItemChanged redraws a toggled cell without a change
        // animation.
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).itemAnimator = null

        val managerHor = LinearLayoutManager(this)
        managerHor.orientation = RecyclerView.HORIZONTAL

        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).layoutManager = managerHor
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).itemAnimator = null
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).adapter = selectedAdapter

        refreshAdapterData()

        ClickThrottler.bindClick(findViewById<ImageView>(R.id.choose_picture_close), object :
            ClickThrottler.OnEvent {
            override fun onEvent() {
                finish()
            }

        })

        ClickThrottler.bindClick(
            findViewById<TextView>(R.id.choose_picture_start_puzzle),
            object : ClickThrottler.OnEvent {
                override fun onEvent() {
                    // The count check runs inside the storage request's callback. Between 2 and 6
                    // pictures, inclusive, are accepted: 1 or 7 only shows a toast.
                    DialogUtils.requestStorage(this@ChoosePictureTTBaseActivity) {
                        if (selectedUrls.size < 2) {
                            ToastUtils.show("请选择至少2张图片")
                        } else if (selectedUrls.size > 6) {
                            ToastUtils.show("图片不能超过6张")
                        } else {
                            //跳转到编辑界面
                            showLoading(R.string.wait_moment)
                            GlobalScope.launch {
                                // The loading dialog stays up for 1200 ms before the puzzle screen
                                // is started.
                                delay(1200L)
                                hideLoading()

                                val intent =
                                    Intent(
                                        this@ChoosePictureTTBaseActivity,
                                        ImagePuzzleActivity::class.java
                                    )
                                // Paths are passed in the order the pictures were ticked.
                                intent.putStringArrayListExtra("imageUriList", selectedUrls)
                                startActivityForResult(intent, requestCode)
                            }
                        }

                    }
                }

            })

        selectedAdapter.setOnDeleteListener(object : SelectedPictureAdapter.OnDeleteListener {
            override fun delete(position: Int) {
                // position indexes selectedUrls in the strip's order. The matching grid item is
                // looked up before the URL is removed, because the lookup reads
                // selectedUrls[position]. A picture deleted meanwhile is no longer in the grid.
                val item = allImages.firstOrNull { it.url == selectedUrls[position] }
                item?.isChecked = false
                // The whole grid is refreshed because the item's grid position is not known here.
                adapter!!.notifyDataSetChanged()

                selectedUrls.removeAt(position)
                selectedAdapter.setList(selectedUrls)
                findViewById<TextView>(R.id.choose_picture_selected_quantity).text =
                    selectedUrls.size.toString()

            }
        })
    }

    /**
     * Rebuilt by every loadLocalImages call and shared by reference with the grid adapter.
     */
    private val allImages = ArrayList<LocalImage>()
    /**
     * File paths of the ticked pictures, in the order they were ticked, with no duplicates while
     * ticks and deletes stay paired.
     */
    protected val selectedUrls: ArrayList<String> = ArrayList()

    @SuppressLint("Recycle")
    private fun loadLocalImages(context: Context): List<String>? {
        val url = mutableListOf<String>()
        allImages.clear()

        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = context.contentResolver
        val cursor = resolver.query(imageUri, null, null, null, null)
        if ((cursor != null) && (cursor.count > 0)) {
            while (cursor.moveToNext()) {
                val path =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // 扩展名取最后一个点之后的部分
                val suffix = path.substring(path.lastIndexOf(".") + 1, path.length)
                when (suffix.lowercase(Locale.getDefault())) {
                    "jpg", "png", "jpeg", "bmp" -> {
                        // Rows whose file no longer exists on disk are skipped.
                        if (File(path).exists()) {
                            url.add(path)
                        }
                    }

                    else -> {}
                }
            }
            cursor.close()
            // A picture still in selectedUrls stays checked when the grid is rebuilt.
            url.reversed()
                .forEach { allImages.add(LocalImage(it, 1).apply { isChecked = it in selectedUrls }) }
            return url
        } else {
            cursor?.close()
            return null
        }
    }

}
