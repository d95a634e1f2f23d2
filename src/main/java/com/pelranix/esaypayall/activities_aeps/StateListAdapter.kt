/*
 * Adapts a list of StateModel entries to a RecyclerView, one row per entry showing its state name.
 * Tapping a row hands that row's model to the ListAdapterListener passed in by the caller.
 * updateList swaps in a new list and redraws every row.
 */
package com.pelranix.esaypayall.activities_aeps

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R

class StateListAdapter(
        context: Context?,
        private var recievedMoneyHistoryModelList: List<StateModel>,
        private val mListener: ListAdapterListener
        ) : RecyclerView.Adapter<StateListAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    var mContext: Context? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context;
        // attachToRoot is false because the RecyclerView adds the row to its parent itself;
        // attaching here would make it add the view twice.
        val listItem = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_state, parent, false);
        return ViewHolder(listItem);
    }

    override fun getItemCount() = this.recievedMoneyHistoryModelList.size;

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val stateModel = recievedMoneyHistoryModelList[position];
        holder.tvStateName.text = stateModel.state

        // The listener captures this bind's stateModel, so a recycled row reports the item it was
        // last bound to.
        holder.itemView.setOnClickListener {
            mListener.onClickAtOKButton(stateModel)
        }
    }

    /**
     * Keeps the caller's list reference rather than a copy, and notifyDataSetChanged rebinds all
     * rows without diffing.
     */
    fun updateList(list: List<StateModel>){
        this.recievedMoneyHistoryModelList = list;
        notifyDataSetChanged();
    }

    interface ListAdapterListener {
        fun onClickAtOKButton( stateModel: StateModel);
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvStateName: TextView = itemView.findViewById<TextView>(R.id.tvStateName);

    }




}
