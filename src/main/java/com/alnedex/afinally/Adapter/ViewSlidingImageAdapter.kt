/*
 * Supplies a ViewPager with one page per image resource, each page pairing an image with the intro
 * text at the same index. instantiateItem inflates the page, adds it to the container and returns
 * the view itself as the page key, which isViewFromObject matches by identity and destroyItem
 * removes.
 */
package com.alnedex.afinally.Adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alnedex.afinally.R

//To slide the images with their intro texts
class ViewSlidingImageAdapter(val mContext: Context, var mResources: IntArray, val mText: Array<String>) : PagerAdapter() {

    /**
     * The page count follows mResources alone, so mText needs at least as many entries as there
     * are images.
     */
    override fun getCount(): Int {
        return mResources.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === (`object` as ConstraintLayout)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.view_sliding_image, container, false)
        val image = itemView.findViewById<ImageView>(R.id.imgSlider)
        val introText = itemView.findViewById<TextView>(R.id.introText)
        image.setImageResource(mResources[position])
        introText.setText(mText[position])
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as ConstraintLayout)
    }
}
