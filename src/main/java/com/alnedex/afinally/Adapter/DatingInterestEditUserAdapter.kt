/*
 * Builds the same icon-and-name interest rows as DatingInterestAdapter, but starts by marking as
 * selected each interest whose name, ignoring case, occurs anywhere in interestedIn. After that,
 * binding tints each button from isSelected, and a tap flips the flag on the model object and
 * retints the button. The list passed in therefore ends up holding the user's edited choices.
 * Unlike DatingInterestAdapter, this adapter never changes the row background.
 */
package com.alnedex.afinally.Adapter

import android.content.Context
import android.content.res.ColorStateList
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.DatingInterestDetail
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

class DatingInterestEditUserAdapter(var mContext: Context,minterest:ArrayList<DatingInterestDetail>,interestedIn:String) : RecyclerView.Adapter<DatingInterestEditUserAdapter.CardViewHolder>()
{


    var minterest = minterest;
    val interestedIn = interestedIn;

    private val context: Context
        get() = mContext

    /**
     * Runs once in the constructor and only ever sets flags to true; an interest already selected
     * on the passed object stays selected even if its name is absent from interestedIn.
     */
    init
    {
        // Preselect interests whose name appears in the user's current interests
        if (!TextUtils.isEmpty(interestedIn)) {
            // Lower-casing both sides makes the match ignore case.
            val currentInterests = interestedIn.toLowerCase()

            for (mInterest in minterest) {
                // A plain substring test: with interestedIn 'Travel, Music' and the name 'music',
                // 'travel, music'.indexOf('music') is 8, so that interest is selected; a name that
                // is not found gives -1 and is left as it was.
                if (currentInterests.indexOf(mInterest.name.toLowerCase()) > -1) {
                    // Every row is marked once, drawn or not, and then keeps the user's choice.
                    mInterest.isSelected = true;

                }
            }
        }
    }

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
        // Any exception while building the icon request falls back to the launcher icon, scaled to
        // fit the button.
        try
        {
            var profilcpic = CommonUtilities.IMAGE_BASE_URL_NEW + mInterest.icon;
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
        // Both branches set a tint so that a recycled holder never keeps the previous item's
        // selected color.
        if(mInterest.isSelected)
        {
            cardViewHolder.fabInterest.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.divideror)))
        }
        else
        {
            cardViewHolder.fabInterest.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.white)))
        }
        cardViewHolder.fabInterest?.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                // The flag lives on the shared model object, so the caller's list reflects the
                // edit and later binds redraw it correctly.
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
    /**
     * One row per interest; an empty list shows nothing, since this adapter has no empty view.
     */
    override fun getItemCount(): Int
    {
        return minterest.size;
    }
}
