/*
 * Shows a swipeable, full-screen image viewer in which each page is inflated from one layout, and
 * Picasso loads its image into that page. The page count comes from imagePaths, but each page's
 * image name is read from GalleryViewActivity.imageUlrList at the same position. The close icon on
 * any page finishes the host activity. instantiateItem returns the page's own view as its key,
 * which isViewFromObject and destroyItem rely on.
 */
package com.alnedex.afinally.Adapter

import android.app.Activity
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.GalleryViewActivity
import com.alnedex.afinally.Model.UserProfileDetails
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso
import java.util.ArrayList

class FullScreenGalleryImageAdapter(var activity: Activity,
                                    var imagePaths: ArrayList<UserProfileDetails>) : PagerAdapter() {

    private lateinit var inflater: LayoutInflater


    override fun getCount(): Int {
        return this.imagePaths.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The key is the inflated page itself, so matching by identity is enough.
        return (view === `object` as RelativeLayout)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        inflater = activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,
                false)

        val imgDisplay = viewLayout.findViewById<ImageView>(R.id.imgDisplay)
        val imgclose = viewLayout.findViewById<AppCompatImageView>(R.id.imgclose)
        try {
            val profilcpic = CommonUtilities.IMAGE_BASE_URL_NEW + GalleryViewActivity.imageUlrList[position].Image
            // Only spaces are escaped: "my pic.jpg" becomes "my%20pic.jpg".
            val profilcpic1 = profilcpic.replace(" ".toRegex(), "%20")
            Picasso.with(activity).load(profilcpic1)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(imgDisplay)

        } catch (e: Exception) {
            // If building the URL throws, for example when position is outside imageUlrList, the
            // page shows the launcher icon instead.
            Picasso.with(activity).load(R.mipmap.ic_launcher)
                    .fit()
                    .into(imgDisplay)
        }

        imgclose.setOnClickListener {
            // Closing from any page ends the whole viewer activity.
            activity.finish()
        }

        (container as ViewPager).addView(viewLayout)

        // destroyItem later casts this returned view to RelativeLayout before removing it.
        return viewLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager)
                .removeView(`object` as RelativeLayout)
    }
}
