/*
 * Lists sponsor categories with a name, an image and an optional "earn up to" label. Tapping a row
 * opens SponsorLinksActivity only for users whose stored customer_signup_as is "b_2_b_prime";
 * everyone else sees a toast. onCreateViewHolder reads the stored user JSON from AppPrefs, parses
 * it with Gson, and captures the parent's context. Both the user model and the context are
 * therefore set only once the first holder has been created. onBindViewHolder and the click
 * listeners rely on that order.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.SponsorCategoryModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.pan_card.SponsorLinksActivity
import com.pelranix.esaypayall.utils.AppPrefs

class SponsorCategoryAdapter(context : Context?, private var recievedMoneyHistoryModelList: List<SponsorCategoryModel>) :
    RecyclerView.Adapter<SponsorCategoryAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater
    var mContext: Context? = null
    /**
     * It is only assigned in onCreateViewHolder and is re-parsed for every new holder, so every
     * row checks the most recently stored user.
     */
    lateinit var userModel: UserModel

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        mContext = parent.context
        val gson = Gson()
        val json: String? = AppPrefs.getStringPref("userModel", mContext)
        userModel = gson.fromJson(json, UserModel::class.java)
        val listItem: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_list_sponsored_category_links, parent, false)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val sponsorCategoryModel: SponsorCategoryModel =
            recievedMoneyHistoryModelList[position]
        holder.tvCategoryName.text = sponsorCategoryModel.sc_name
        // Setting the view selected is what lets a TextView scroll its text when its layout uses
        // marquee ellipsizing.
        holder.tvCategoryName.isSelected = true
        Glide.with(mContext!!).load(sponsorCategoryModel.sc_image).into(holder.ivCategoryImage)
        // Both branches set the visibility because a recycled holder keeps the previous row's
        // state. A null or empty value hides the label, and anything else shows it.
        if (sponsorCategoryModel.sc_earn_upto != null && !sponsorCategoryModel.sc_earn_upto!!.isEmpty()) {
            holder.tvEarnUpto.visibility = View.VISIBLE
            holder.tvEarnUpto.text = sponsorCategoryModel.sc_earn_upto
        } else {
            holder.tvEarnUpto.visibility = View.GONE
        }
            holder.itemView.setOnClickListener(View.OnClickListener {
                // The check is case-sensitive and exact: "B_2_B_PRIME" or any other value falls
                // through to the toast.
                if (userModel.customer_signup_as.equals("b_2_b_prime")){

                    // The tapped category's id is sent as the only extra, under the key
                    // "sponsor_categories_id".
                    val bundle = Bundle()
                    bundle.putString(
                        "sponsor_categories_id",
                        sponsorCategoryModel.sponsor_categories_id
                    )
                    val intent = Intent(mContext, SponsorLinksActivity::class.java)
                    intent.putExtras(bundle)
                    mContext!!.startActivity(intent)
                }else{
                    Toast.makeText(
                        mContext,
                        "Available Only for Prime Members",
                        Toast.LENGTH_LONG
                    ).show()
                }
            })

    }

    override fun getItemCount(): Int {
        return recievedMoneyHistoryModelList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivCategoryImage: ImageView
        var tvCategoryName: TextView
        var tvEarnUpto: TextView

        init {
            ivCategoryImage = itemView.findViewById(R.id.ivCategoryImage)
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName)
            tvEarnUpto = itemView.findViewById(R.id.tvEarnUpto)
        }
    }

    // data is passed into the constructor
    init {
        mInflater = LayoutInflater.from(context)
    }
}
