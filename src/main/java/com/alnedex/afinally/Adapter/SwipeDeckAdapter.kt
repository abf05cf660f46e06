/*
 * Feeds a swipeable card deck with dating matches, one card per entry in mMatchdetails. getView
 * fills a card with the match's name, age, city and distance and loads the profile photo through
 * Picasso. It also makes the whole card open PartnersProfileActivity with that match's details as
 * extras. Item ids are simply the positions.
 */
package com.alnedex.afinally.Adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.alnedex.afinally.Model.DatingMatchDetails
import com.alnedex.afinally.PartnersProfileActivity
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso

class SwipeDeckAdapter(var context: Context, var  mMatchdetails: ArrayList<DatingMatchDetails>) : BaseAdapter() {




    /**
     * Returns the context passed to the constructor, the same one used for Picasso and for
     * starting the profile screen.
     */
    fun gecontext():Context{

        return context

    }

    override fun getView(position: Int, v: View?, parent: ViewGroup?): View? {
        var  mView: View? = v

        val match = mMatchdetails[position]
        // A view is inflated only when none is passed in; a reused one is filled with this
        // position's match as well.
        if (mView == null) {
            // parent is asserted non-null here, so a call with neither a recycled view nor a
            // parent throws.
            mView = LayoutInflater.from(parent!!.context).inflate(R.layout.row_swipable_cardview, parent, false)
        }

        // The views are looked up on every call, reused cards included, since no holder is cached
        // on the view.
        val tvName = mView!!.findViewById(R.id.tvName) as TextView
        val tvAge = mView!!.findViewById(R.id.tvAge) as TextView
        val tvCity = mView!!.findViewById(R.id.tvCity) as TextView
        val tvDistance = mView!!.findViewById(R.id.tvDistance) as TextView
        val ivUser = mView!!.findViewById(R.id.ivUserImage) as ImageView


        tvName.text = match.name
        tvAge.text = match.age
        tvCity.text = match.city
        tvDistance.text = match.Distance

        var profilcpic= com.alnedex.afinally.CommonUtilities.IMAGE_BASE_URL_NEW+match.profileImage
        // Spaces in the stored image path become %20 before loading, so "a b.jpg" is requested as
        // "a%20b.jpg".
        profilcpic=profilcpic.replace(" ".toRegex(), "%20")
        Picasso.with(context).load(profilcpic).placeholder(R.mipmap.ic_launcher).into(ivUser)


        // The listener captures this call's match. Rebinding a reused card replaces it, so a tap
        // opens the profile of the match currently shown.
        mView!!.setOnClickListener(View.OnClickListener {

            val i_userprofile = Intent(context, PartnersProfileActivity::class.java)
            i_userprofile.putExtra("name", match.name)
            i_userprofile.putExtra("sex", match.sex)
            i_userprofile.putExtra("city", match.city)
            i_userprofile.putExtra("profession", match.profession)
            i_userprofile.putExtra("age", match.age)
            i_userprofile.putExtra("id", match.id)
            i_userprofile.putExtra("about", match.aboutMe)
            i_userprofile.putExtra("interest", match.Interest)
            i_userprofile.putExtra("sexualidentity", match.sexualIdentity)
            i_userprofile.putExtra("maritalStatus", match.maritalStatus)

            context.startActivity(i_userprofile)

        })

        return mView
    }

    override fun getItem(position: Int): Any {
        return  mMatchdetails[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return  mMatchdetails.size
    }





}
