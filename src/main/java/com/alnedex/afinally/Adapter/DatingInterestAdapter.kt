/*
 * Shows dating interests in a RecyclerView, each row holding a name and an icon that Picasso loads
 * into a floating action button. Selection lives on the DatingInterestDetail objects in minterest.
 * Binding reads isSelected to tint both the button and the row background. Tapping the button
 * flips isSelected and retints only the button. Because the flag is written back to the shared
 * model objects, whoever holds the list can read the user's choices from it afterward.
 */
package com.alnedex.afinally.Adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.DatingInterestDetail
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

class DatingInterestAdapter(var mContext: Context,minterest:ArrayList<DatingInterestDetail>) : RecyclerView.Adapter<DatingInterestAdapter.CardViewHolder>()
{


    private var mInterestModel: List<DatingInterestDetail>? = null;
    var minterest = minterest;

    private val context: Context
        get() = mContext

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CardViewHolder
    {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.row_datinginterest, viewGroup, false)
        return CardViewHolder(itemView)
    }
    class CardViewHolder(v: View) : RecyclerView.ViewHolder(v)
    {
        var mcontext:Context?=null;
        val view:View = v;
        internal var fabInterest:FloatingActionButton
        internal var tvInterest:TextView;

        init
        {
            fabInterest=v.findViewById(R.id.fabInterest) as FloatingActionButton;
            tvInterest = v.findViewById(R.id.tvInterest) as TextView;
            }

    }

    override fun onBindViewHolder(cardViewHolder: CardViewHolder, position: Int) {
        val mInterest: DatingInterestDetail = minterest[position];
        cardViewHolder.tvInterest.setText(mInterest.name);
        // If building the Picasso request throws, the launcher icon is loaded instead and scaled
        // to fit the button.
        try {
            var profilcpic = CommonUtilities.IMAGE_BASE_URL_NEW + mInterest.icon;
            // Spaces in the icon path are encoded as %20 so the URL stays valid.
            profilcpic = profilcpic.replace(" ".toRegex(), "%20")
            Picasso.with(mContext)
                    .load(profilcpic)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(cardViewHolder.fabInterest);
        }
        catch (ex:Exception)
        {
            Picasso.with(mContext)
                    .load(R.mipmap.ic_launcher)
                    .fit()
                    .into(cardViewHolder.fabInterest);
        }
        // Both branches set a tint because holders are recycled; without the else, a row could
        // keep the selected tint of the item it showed before.
        if(mInterest.isSelected)
        {
            cardViewHolder.fabInterest.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.divideror)))
        }
        else
        {
            cardViewHolder.fabInterest.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.white)))
        }
        // The row background follows the selection only at bind time; a tap changes just the
        // button tint, and the background catches up on the next bind of this position.
        cardViewHolder.itemView.setBackgroundColor(if (mInterest.isSelected) context.resources.getColor(R.color.divideror) else Color.TRANSPARENT)
        cardViewHolder.fabInterest?.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                // The toggle is stored on the model object, not the holder, so it survives
                // recycling and later binds show it.
                mInterest.isSelected = !mInterest.isSelected

                if(mInterest.isSelected)
                {
                    cardViewHolder.fabInterest.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.divideror)))
                }
                else
                {
                    cardViewHolder.fabInterest.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.white)))
                }
            }
        })
    }
    override fun getItemCount(): Int
    {
        // One row per interest; an empty list shows no rows.
        return minterest.size;
    }
}
