/*
 * Shows a user's photo gallery in a RecyclerView whose first row is an add-image card and whose
 * other rows are photos. getItemViewType picks the row kind, and onCreateViewHolder inflates the
 * matching layout and holder. onBindViewHolder then either loads a photo with Picasso or wires the
 * add card to the listener given at construction.
 */
package com.alnedex.afinally.Adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.alnedex.afinally.Model.UserProfileImage
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso

class UserProfileImagesAdapter(var mContext: Context, var mImage: ArrayList<UserProfileImage>, val listener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context
        get() = mContext

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


        val mViewHolder: RecyclerView.ViewHolder


        // Type 1 is the add row; any other type value gets the photo layout.
        if (viewType == 1) {

            val v = LayoutInflater.from(viewGroup.context).inflate(com.alnedex.afinally.R.layout.row_add_image, viewGroup, false)
            mViewHolder = ViewHolderImage(v)


        } else {

            val v = LayoutInflater.from(viewGroup.context).inflate(com.alnedex.afinally.R.layout.row_user_profile_gallery, viewGroup, false)
            mViewHolder = CardViewHolder(v)
        }

        return mViewHolder

    }

    override fun onBindViewHolder(cardViewHolder: RecyclerView.ViewHolder, position: Int) {

        if (cardViewHolder is CardViewHolder) {

            // Photo rows index mImage by adapter position directly, and the count is mImage.size.
            // The entry at index 0 is therefore covered by the add row and never shown: with four
            // entries, rows 1 to 3 show mImage[1] to mImage[3].
            val mImages = mImage[position]

            val img = mImages.img

            try {

                var profilcpic= com.alnedex.afinally.CommonUtilities.IMAGE_BASE_URL_NEW+img
                // Spaces in the path are encoded as %20 before Picasso loads it.
                profilcpic=profilcpic.replace(" ".toRegex(), "%20")
                Picasso.with(mContext).load(profilcpic)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(cardViewHolder.ivProfileImage)
            } catch (e: Exception) {

                // If building the request throws, the launcher icon is shown, resized to fit the
                // image view.
                Picasso.with(mContext).load(com.alnedex.afinally.R.mipmap.ic_launcher).fit().into(cardViewHolder.ivProfileImage)
            }

        } else {

            val viewHolderImage = cardViewHolder as ViewHolderImage

            // The click is only forwarded; the listener decides how a new image gets added.
            viewHolderImage.cvAddimg.setOnClickListener()
            {
                listener.onItemClick()

            }



        }


    }

    override fun getItemCount(): Int {
        return mImage.size
    }


    override fun getItemViewType(position: Int): Int {

        // First row is the Add row

        return if (position == 0) {
            1
        } else {
            2
        }

    }

    class ViewHolderImage(v : View) : RecyclerView.ViewHolder(v){
        val view=v
        var mcontextAdd:Context ? = null
        internal var cvAddimg: CardView

        init {
            cvAddimg =view.findViewById(R.id.cvAddimg) as CardView
        }
         }




    class CardViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val view = v
        var mcontext: Context? = null
        internal var ivProfileImage: ImageView



        init {
            ivProfileImage = v.findViewById(R.id.ivProfileImage) as ImageView
        }
    }

    interface OnItemClickListener {

        fun onItemClick()
    }

}
