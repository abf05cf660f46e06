/*
 * Pages a ViewPager through profile photos, inflating one page per position, and opens
 * FullScreenViewActivity when a photo is tapped. The page count comes from imagePaths. The photo
 * URL for each page is read from PartnersProfileActivity.imageUlrList at the same position, so
 * both lists need matching length and order. Picasso loads each image asynchronously and shows the
 * launcher icon until it arrives.
 */
package com.alnedex.afinally.Adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.alnedex.afinally.FullScreenViewActivity
import com.alnedex.afinally.Model.UserProfileDetails
import com.alnedex.afinally.PartnersProfileActivity
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso

class ImagePagerAdapter(var activity: Activity, var imagePaths: ArrayList<UserProfileDetails>) : PagerAdapter() {
    private lateinit var inflater: LayoutInflater

    override fun getCount(): Int {
        return imagePaths.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The key returned by instantiateItem is the page view itself, so a view belongs to a page
        // only when it is that same object; the cast requires the layout root to be a
        // LinearLayout.
        return view === `object` as LinearLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val viewLayout = inflater.inflate(R.layout.profile_view_sliding_image, container, false)
        val tutorialImageview = viewLayout.findViewById<ImageView>(R.id.tutorial_imageview) as ImageView

        try {
            var profilcpic = com.alnedex.afinally.CommonUtilities.IMAGE_BASE_URL_NEW + PartnersProfileActivity.imageUlrList[position].Image
            // Spaces in the path are percent-encoded, so "my pic.jpg" becomes "my%20pic.jpg".
            profilcpic = profilcpic.replace(" ".toRegex(), "%20")
            Picasso.with(activity).load(profilcpic)
                .placeholder(R.mipmap.ic_launcher)
                .into(tutorialImageview)
        }catch (e:Exception ) {
            // Any exception while building the request, such as a position beyond imageUlrList,
            // shows the launcher icon resized to fit instead.
            Picasso.with(activity).load(R.mipmap.ic_launcher).fit().into(tutorialImageview)

        }
        tutorialImageview.setOnClickListener{
             val newIntent = Intent(activity, FullScreenViewActivity::class.java)
             // The tapped page index travels as the "position" extra.
             newIntent.putExtra("position", position)
             activity.startActivity(newIntent)

         }
        (container as ViewPager).addView(viewLayout)
        return viewLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as LinearLayout)
    }

}
