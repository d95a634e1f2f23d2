/*
 * Lists leaderboard entries as ranked rows, one per LeaderboardModel, showing name, amount and
 * rank. Rank comes only from list position, so the list passed to the constructor must already be
 * in rank order. The adapter neither sorts that list nor replaces it afterwards.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.LeaderboardModel
import com.pelranix.esaypayall.utils.AppPrefs

class LeaderboardAdapter(context: Context?, rechargeHistoryModalList: ArrayList<LeaderboardModel>) :
    RecyclerView.Adapter<LeaderboardAdapter.ViewHolder>() {
    /**
     * Assigned in onCreateViewHolder and dereferenced with !! in onBindViewHolder to look up the
     * currency string.
     */
    private var mContext: Context? = null
    private val mInflater: LayoutInflater
    private var rechargeHistoryModalList: List<LeaderboardModel>
    var user_type: String = ""

    init {
        mInflater = LayoutInflater.from(context)
        this.rechargeHistoryModalList = rechargeHistoryModalList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        mContext = context
        user_type = context.let { AppPrefs.getStringPref("user_type", it).toString() }
        val inflater = LayoutInflater.from(context)

        // Inflate the custom layout
        val listItem: View = inflater.inflate(R.layout.layout_leaderrank, parent, false)

        // Return a new holder instance
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // Get the data model based on position
        val leaderboardModel = rechargeHistoryModalList[position]
        holder.tvLeaderName.text = leaderboardModel.cus_name
        // Joins the R.string.Rupee text, one space and amt. For amt 250 the row reads that string
        // followed by " 250".
        holder.tvAmount.text =
            mContext!!.resources.getString(R.string.Rupee) + " " + (leaderboardModel.amt)
        // Ranks are one-based: position 0 shows "1" and position 9 shows "10".
        holder.tvLeaderRank.text = (position + 1).toString()


    }


    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }


    // The ViewHolder class holds references to the UI components within each item view.
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tvLeaderRank: TextView = itemView.findViewById(R.id.tvLeaderRank)
        var tvLeaderName: TextView = itemView.findViewById(R.id.tvLeaderName)
        var tvAmount: TextView = itemView.findViewById(R.id.tvAmount)


    }
}
