/*
 * Crops an image with the layout's ImageCropView, either as one region (crop_type 1) or as a
 * nine-part grid (crop_type 9). initView reads the intent, titles the screen and configures the
 * view. The throttled save button asks for storage access, and then baocun writes each cropped
 * bitmap, announces it to the media scanner, frees the bitmaps and closes the screen.
 */
package com.galmenix.aaoslzjsd.crop

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cs.camera.syxjdk.R
import com.app.ui.base.BaseActivity2

import app.ui.common.view.dialog.LoadingDialog
import app.core.util.BitmapSaver
import app.core.util.ClickThrottler
import app.core.util.ThemeHelper
import app.core.util.ToastUtils
import app.ui.util.DialogUtils

// 图片裁剪页面
class CropActivity :BaseActivity2() {
    private var loadingDialog : LoadingDialog? = null
    private var cropType = 1
    private var imageUri = ""
    override fun getLayoutId(): Int {
      return R.layout.activity_crop
    }

    override fun initView(savedInstanceState: Bundle?) {
        val view = findViewById<RelativeLayout>(R.id.rl_top)!!
        ThemeHelper.setupTopBar(this, view)
        ThemeHelper.setupStatusBar(this)
        // Defaults to 1. A value other than 1 or 9 keeps the layout's own title and makes save do
        // nothing, since neither when has an else branch.
        cropType = intent.getIntExtra("crop_type", 1)
        // The imageUri extra is required, and a missing one throws here.
        imageUri = intent.getStringExtra("imageUri")!!
        when(cropType){
            1 ->{
                findViewById<TextView>(R.id.tv_title)!!.text="裁剪"
            }
            9 ->{
                findViewById<TextView>(R.id.tv_title)!!.text="九宫格裁剪"
            }
        }
        // The type and path are queued with post, so the view receives them from the message queue
        // once it is attached.
        findViewById<ImageCropView>(R.id.crop_view)!!.post {
            findViewById<ImageCropView>(R.id.crop_view)!!.setCropType(cropType)
            findViewById<ImageCropView>(R.id.crop_view)!!.setImagePath(imageUri)
        }

        //保存
        val iv_button_save = findViewById<TextView>(R.id.iv_button_save)!!
        ClickThrottler.bindClick(iv_button_save,object : ClickThrottler.OnEvent {
            override fun onEvent() {
                DialogUtils.requestStorage(this@CropActivity) {
                    baocun()
                }

            }
        })
        // 返回
        findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
    }

    /**
     * One LoadingDialog is created lazily and reused on later saves.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog!!.show()
    }


    private fun baocun() {
        when (cropType) {
            1 -> {
                val bitmap = findViewById<ImageCropView>(R.id.crop_view)!!.cropBitmap
                if (null != bitmap) {
                    showLoadingDialog()
                    saveBitmap(bitmap)
                    // Recycle only after saveBitmap has written the bitmap, because a recycled
                    // bitmap can no longer be read.
                    bitmap.recycle()
                    findViewById<ImageCropView>(R.id.crop_view)!!.releaseBitmaps()
                    // The view draws nothing after releaseBitmaps, so the screen closes.
                    loadingDialog!!.dismiss()
                    finish()
                } else {
                    ToastUtils.show("裁剪失败了")
                }
            }

            9 -> {
                val cropBitmap = findViewById<ImageCropView>(R.id.crop_view)!!.crop9Bitmap
                // An empty list shows the failure toast, and each part is saved before it is
                // recycled.
                if (cropBitmap?.size!! > 0) {
                    showLoadingDialog()
                    for (x in cropBitmap.indices) {
                        val bitmap = cropBitmap[x]
                        saveBitmap(bitmap)
                        cropBitmap[x].recycle()
                    }
                    findViewById<ImageCropView>(R.id.crop_view)!!.releaseBitmaps()
                    loadingDialog!!.dismiss()
                    finish()
                } else {
                    ToastUtils.show("裁剪失败了")
                }
            }
        }

    }

    private fun saveBitmap(bitmap: Bitmap) {
        // Only the broadcast is inside the try, so anything thrown by BitmapSaver.save reaches the
        // caller.
        val path = BitmapSaver.save(bitmap, this@CropActivity)
        try {
            val localIntent = Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://$path")
            )
            sendBroadcast(localIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
