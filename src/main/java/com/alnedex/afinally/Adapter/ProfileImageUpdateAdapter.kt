/*
 * Binds a RecyclerView of uploaded profile photos, inflating row_image_upload for each row and
 * loading each picture with Picasso from the shared image base URL. Rows whose image is empty, and
 * any request setup that throws, show the launcher icon instead.
 */
package com.alnedex.afinally.Adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.alnedex.afinally.Model.ProfileImages
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso

class ProfileImageUpdateAdapter(var mcontext: Context, var mImagedetails: ArrayList<ProfileImages>) : RecyclerView.Adapter<ProfileImageUpdateAdapter.CardViewHolder>() {

     private var listener: OnItemClickListener?=null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProfileImageUpdateAdapter.CardViewHolder {
        val context = viewGroup.context
        val v = LayoutInflater.from(context).inflate(com.alnedex.afinally.R.layout.row_image_upload, viewGroup, false)
        return CardViewHolder(v)
    }

    override fun onBindViewHolder(cardViewHolder: ProfileImageUpdateAdapter.CardViewHolder, position: Int) {

        val mProfileImage = mImagedetails[position]

        try {
            // TextUtils.isEmpty treats both null and "" as empty, so either case falls to the
            // placeholder branch.
            if (!TextUtils.isEmpty(mProfileImage.image)) {
                // The stored name is trimmed and its inner spaces then become %20, so " a b.jpg "
                // turns into the base URL plus "a%20b.jpg".
                var profilcpic= com.alnedex.afinally.CommonUtilities.IMAGE_BASE_URL_NEW+mProfileImage.image.toString().trim()
                profilcpic=profilcpic.replace(" ".toRegex(), "%20")
                Picasso.with(mcontext).load(profilcpic).into(cardViewHolder.ivProfileImage)

            } else {
                Picasso.with(mcontext).load(com.alnedex.afinally.R.mipmap.ic_launcher).into(cardViewHolder.ivProfileImage)
            }
        }catch (e:Exception){
            Picasso.with(mcontext).load(com.alnedex.afinally.R.mipmap.ic_launcher).into(cardViewHolder.ivProfileImage)

        }

    }

    override fun getItemCount(): Int {
        return mImagedetails.size
    }

    /**
     * Looks up the card and image views once per inflated row, so binding only has to set the
     * picture.
     */
    class CardViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var cvUploadImage:CardView=v.findViewById(R.id.cvUploadImage) as CardView
        var ivProfileImage: ImageView = v.findViewById(R.id.ivProfileImage) as ImageView

    }

    /**
     * Callback contract reporting the id of a chosen image and its row position.
     */
    interface OnItemClickListener {
        fun onItemClick(imageId: String,position:Int)

    }
}
