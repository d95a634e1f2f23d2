/*
 * Lists services as rows from layout_smajkalyan_item, each with an image loaded by Glide and an
 * English name. Tapping a row checks its service_app_name code: "DP", "OP" and "WP" each start
 * their own selection activity and then finish the hosting Activity, while any other code only
 * shows a "Coming Soon" toast. mContext is set in onCreateViewHolder, and the image load and click
 * handling both dereference it with !!. They rely on RecyclerView creating a holder before binding
 * one. Row creation also parses the "userModel" preference with Gson into userModel.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.SelectOldAgePensionActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.divyangPension.SelectDivyangPensionActivity
import com.pelranix.esaypayall.SamajKalyanVibhag.widowPension.WidowPensionSelectActivity
import com.pelranix.esaypayall.model.SkServiceModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

class SkServicesAdapter(
    context: Context?,
    skServicesModalArrayList: ArrayList<SkServiceModel>
) :
    RecyclerView.Adapter<SkServicesAdapter.ViewHolder>() {
    /**
     * Null until the first onCreateViewHolder call sets it from the parent.
     */
    private var mContext: Context? = null
    private val mInflater: LayoutInflater
    private var skServicesModalArrayList: List<SkServiceModel>
    /**
     * Reading this before any row view has been created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userModel: UserModel

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val gson: Gson = Gson()
        val str: String? = AppPrefs.getStringPref("userModel", mContext)
        // Runs on every row creation; malformed JSON in the preference makes Gson throw
        // JsonSyntaxException here, while the list is being laid out.
        userModel = gson.fromJson(str, UserModel::class.java)
        val listItem: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_smajkalyan_item, parent, false)
        return ViewHolder(listItem)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivServiceImg: ImageView = itemView.findViewById<ImageView>(
            R.id.ivServiceImg
        )
        var tvServiceName: TextView =
            itemView.findViewById<TextView>(R.id.tvServiceName)
    }

    init {
        this.skServicesModalArrayList = skServicesModalArrayList
        mInflater = LayoutInflater.from(context)
    }

    override fun getItemCount() = skServicesModalArrayList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is below getItemCount, so get stays in range for the list given at
        // construction.
        val item: SkServiceModel = skServicesModalArrayList.get(position)
        Glide.with(mContext!!).load(item.service_image).into(holder.ivServiceImg)
        holder.tvServiceName.text = item.service_eng_name
        // A new listener is set on every bind and captures this row's item, so a recycled view
        // never keeps a previous row's action.
        holder.itemView.setOnClickListener(View.OnClickListener {
            // ignoreCase means codes such as "dp" or "Dp" route the same way as "DP".
            if (item.service_app_name.equals("DP", ignoreCase = true)) {
                mContext!!.startActivity(
                    Intent(
                        mContext,
                        SelectDivyangPensionActivity::class.java
                    )
                )
                // finish is only called when the context really is an Activity; if parent.context
                // is some other Context, the current screen stays open behind the new one.
                if (mContext is Activity) {
                    (mContext as Activity).finish()
                }
            } else if (item.service_app_name.equals("OP", ignoreCase = true)) {
                mContext!!.startActivity(
                    Intent(
                        mContext,
                        SelectOldAgePensionActivity::class.java
                    )
                )
                if (mContext is Activity) {
                    (mContext as Activity).finish()
                }
            } else if (item.service_app_name.equals("WP", ignoreCase = true)) {
                mContext!!.startActivity(
                    Intent(
                        mContext,
                        WidowPensionSelectActivity::class.java
                    )
                )
                if (mContext is Activity) {
                    (mContext as Activity).finish()
                }
            } else {
                // Reached for any code other than the three above, including an empty one.
                mContext!!.toast("Coming Soon")
            }
        })
    }
}
