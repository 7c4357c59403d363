/*
 * Shows a bottom sheet with a three-column grid of fifteen fixed CameraController entries, at most
 * one of which has isSelect set after a grid click. A grid click marks one item and passes it to
 * the OnTagSelectListener, while the reset button clears every mark and calls onReset. Both paths
 * skip the listener when none has been set.
 */
package com.galmenix.aaoslzjsd.cbvdjamx.watermark

import android.content.Context
import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cs.camera.syxjdk.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.camera.app.ui.adapter.TagAdapter
import com.shared.bean.CameraController

// 水印选择弹框
class WatermarkPickerDialog(context: Context):BottomSheetDialog(context,R.style.WatermarkPickerStyle) {
    /**
     * Filled once per dialog in init with ids 1 to 15 in display order, all starting unselected.
     */
    private val tagList : MutableList<CameraController> = mutableListOf()
    fun setOnTagSelectListener(selectListener: OnTagSelectListener) {
        this.selectListener = selectListener
    }
    private var selectListener :OnTagSelectListener?= null
    init {
        tagList.add(CameraController(1,false,"经典时间地点"))
        tagList.add(CameraController(2,false,"电子时钟"))
        tagList.add(CameraController(3,false,"考勤打卡"))
        tagList.add(CameraController(4,false,"会议记录"))
        tagList.add(CameraController(5,false,"假日生活"))
        tagList.add(CameraController(6,false,"时间水印"))
        tagList.add(CameraController(7,false,"专属日历"))
        tagList.add(CameraController(8,false,"爱心地点"))
        tagList.add(CameraController(9,false,"新闻风"))
        tagList.add(CameraController(10,false,"地点水印"))
        tagList.add(CameraController(11,false,"经纬度水印"))
        tagList.add(CameraController(12,false,"平安喜乐"))
        tagList.add(CameraController(13,false,"杂志风"))
        tagList.add(CameraController(14,false,"日记本"))
        tagList.add(CameraController(15,false,"会议时钟"))
    }

    private var adapter:TagAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_watermark_picker)
        super.onCreate(savedInstanceState)
        // With both cancel paths turned off, back presses and outside touches leave the sheet
        // open, and of the buttons here only iv_off_down dismisses it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // On reset the listener hears onReset before the marks are cleared, and the sheet stays
        // open.
        findViewById<ImageView>(R.id.iv_off)!!.setOnClickListener {  view ->
            selectListener?.onReset()
            adapter?.data?.forEach {
                it.isSelect = false
            }
            adapter?.notifyDataSetChanged()
        }
        findViewById<ImageView>(R.id.iv_off_down)!!.setOnClickListener {  view ->
            dismiss()
        }
        findViewById<RecyclerView>(R.id.recycler_view)!!.layoutManager = GridLayoutManager(context,3)
        adapter = TagAdapter(context)
        findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = adapter
        // Clearing every flag before setting the clicked one keeps at most one mark, and the whole
        // grid is redrawn because the position of the old mark is not tracked.
        adapter?.setOnItemClickListener { adapter, view, position ->
            adapter.data.forEach { (it as CameraController).isSelect = false }
            (adapter.data[position] as CameraController).isSelect = true
            selectListener?.onSelect((adapter.data[position] as CameraController))
            adapter.notifyDataSetChanged()
        }
        adapter?.setList(tagList)
    }
    /**
     * Does nothing until onCreate has built the adapter.
     */
    fun refreshAdapter(){
        adapter?.notifyDataSetChanged()
    }
    interface OnTagSelectListener{
        fun onSelect(controller: CameraController)
        fun onReset()
    }
}
