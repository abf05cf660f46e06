/*
 * Fills a RecyclerView with gallery thumbnails and supports a selection mode controlled by
 * GalleryViewActivity. Each bind loads a thumbnail through Picasso. Outside action mode, tapping a
 * thumbnail opens FullScreenViewGallery at that index. In action mode, checkboxes appear and
 * record their state in each item's isSelected flag. Long presses go to the activity, and checkbox
 * clicks go to prepareSelection. updateAdapter then removes the chosen items and rebinds every
 * row.
 */
package com.alnedex.afinally.Adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.FullScreenViewGallery
import com.alnedex.afinally.GalleryViewActivity
import com.alnedex.afinally.Model.UserProfileDetails
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso
import java.util.ArrayList

class GalleryImageAdpater(var mContext: Context,
                          var mImage: ArrayList<UserProfileDetails>,
                          var galleryViewActivity: GalleryViewActivity) : RecyclerView.Adapter<GalleryImageAdpater.CardViewHolder>() {
    /**
     * Both are overwritten on each bind, so they hold the id and image of the row bound last.
     */
    lateinit var id: String
    lateinit var img: String

    private val context: Context
        get() = mContext

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CardViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.row_user_gallery, viewGroup, false)
        return CardViewHolder(view, galleryViewActivity)
    }

    override fun onBindViewHolder(cardViewHolder: CardViewHolder, i: Int) {
        val mImages = mImage[i]
        id = mImages.id
        img = mImages.Image

        try {
            // The thumbnail name is read from GalleryViewActivity.imageUlrList, not from mImage,
            // at the same index i.
            val profilePic = CommonUtilities.IMAGE_BASE_URL_NEW + GalleryViewActivity.imageUlrList[i].Image
            val profilePic1 = profilePic.replace(" ".toRegex(), "%20")
            Picasso.with(mContext).load(profilePic1)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(cardViewHolder.ivProfileImage)

        } catch (e: Exception) {
            // If the URL cannot be built, for example because i is past the end of imageUlrList,
            // the launcher icon is shown instead.
            Picasso.with(mContext).load(R.mipmap.ic_launcher)
                    .fit()
                    .into(cardViewHolder.ivProfileImage)
        }

        cardViewHolder.ivProfileImage.setOnClickListener {
            val intent = Intent(mContext, FullScreenViewGallery::class.java)
            // The bind-time index i is captured, so it stays stale until the row is bound again.
            intent.putExtra("position", i)
            mContext.startActivity(intent)
        }
        // The previous bind's listener still holds its old position in the tag, so it is removed
        // before the checkbox is reset.
        cardViewHolder.chkImage.setOnCheckedChangeListener(null)
        // The `!!` throws if is_in_action_mode returns null; in action mode the thumbnail's tap
        // listener is cleared, so only the checkbox reacts.
        if (!galleryViewActivity.is_in_action_mode()!!) {
            cardViewHolder.chkImage.visibility = View.GONE
        } else {
            cardViewHolder.ivProfileImage.setOnClickListener(null)
            cardViewHolder.chkImage.visibility = View.VISIBLE
            // The stored isSelected value overwrites this below, and with no listener attached
            // here the model is left unchanged.
            cardViewHolder.chkImage.isChecked = false
        }
        cardViewHolder.ivProfileImage.setOnLongClickListener(cardViewHolder.galleryactivity)

        cardViewHolder.chkImage.setOnCheckedChangeListener { compoundButton, isChecked ->
            val position = compoundButton.tag as Int
            mImage[position].isSelected = compoundButton.isChecked
        }
        // The tag must be set before isChecked, because setting isChecked can fire the listener,
        // which reads the tag.
        cardViewHolder.chkImage.tag = i
        cardViewHolder.chkImage.isChecked = mImage[i].isSelected
    }

    override fun getItemCount(): Int {
        return mImage.size
    }

    fun updateAdapter(imagelist: ArrayList<UserProfileDetails>) {
        for (image in imagelist) {
            // remove matches by equals and skips items that are not in the list; the full refresh
            // that follows rebinds the checkbox tags to the new indexes.
            mImage.remove(image)
        }
        notifyDataSetChanged()
    }

    class CardViewHolder(v: View, galleryViewActivity: GalleryViewActivity) : RecyclerView.ViewHolder(v), View.OnClickListener {
        val view: View
        var mcontext: Context? = null
        internal var ivProfileImage: ImageView
        internal var chkImage: CheckBox
        var galleryactivity: GalleryViewActivity
        override fun onClick(v: View?) {
            // The activity receives the clicked checkbox and the holder's current adapter
            // position.
            this.galleryactivity.prepareSelection(v!!, adapterPosition)
        }
        init {
            this.view = v
            this.ivProfileImage = v.findViewById(R.id.ivProfileImage)
            this.chkImage = v.findViewById(R.id.chkImage)
            this.galleryactivity = galleryViewActivity
            // Checkbox clicks reach onClick, so each check or uncheck in action mode is reported
            // to the activity.
            chkImage.setOnClickListener(this)
        }

    }
}
