/*
 * RecyclerView adapter that shows a list of image paths, loading each with Glide into a row whose
 * root view is the ImageView itself.
 */
package com.photo.app.camera.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cs.camera.syxjdk.R

/** The puzzle's pictures, one under another. */
class PuzzleAdapter : RecyclerView.Adapter<PuzzleAdapter.Holder>() {

    private val paths = ArrayList<String>()

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    /**
     * Copies the list, so later changes to the caller's list show only after another setData; null
     * leaves the adapter empty.
     */
    fun setData(list: ArrayList<String>?) {
        paths.clear()
        list?.let { paths.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * The item_puzzle root must be an ImageView, or this cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_puzzle, parent, false) as ImageView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(holder.image).load(paths[position]).into(holder.image)
    }

    override fun getItemCount(): Int = paths.size
}
