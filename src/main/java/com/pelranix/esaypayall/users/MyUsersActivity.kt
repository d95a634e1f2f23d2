/*
 * Loads the distributor's user list, or a search result, into userList, and shows it through
 * UserListAdapter. Both requests go through loadUsers with a flag, and one callback parses either
 * reply into UserListModel rows with Gson. After each reply it refreshes the adapter and the "no
 * users" label.
 */
package com.pelranix.esaypayall.users

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserListModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_my_users.*
import org.json.JSONObject

/**
 * Lists the users under the logged-in distributor, with their wallet balance. Search by name or
 * mobile narrows the list; an empty search shows the whole list again.
 */
class MyUsersActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Flag strings passed to AppApiCalls and checked in the callback.
     */
    private val USER_LIST = "USER_LIST"
    private val USER_SEARCH = "USER_SEARCH"
    lateinit var userModel: UserModel
    /**
     * The adapter keeps this same instance, so it is cleared and refilled in place.
     */
    private val userList = ArrayList<UserListModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_users)

        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        ivBackBtn.setOnClickListener { onBackPressed() }

        rvMyUsers.layoutManager = LinearLayoutManager(this)
        rvMyUsers.adapter = UserListAdapter(userList)

        btnSearchUser.setOnClickListener {
            // The text is trimmed, so input of only spaces counts as empty and reloads the full
            // list.
            val search = etSearchUser.text.toString().trim()
            if (search.isEmpty()) {
                loadUsers(USER_LIST) { it.getUserList(userModel.cus_id) }
            } else {
                loadUsers(USER_SEARCH) { it.userSearch(userModel.cus_id, search) }
            }
        }

        loadUsers(USER_LIST) { it.getUserList(userModel.cus_id) }
    }

    /**
     * With no network only a toast appears, and the list keeps its current rows.
     */
    private fun loadUsers(flag: String, request: (AppApiCalls) -> Unit) {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            pbMyUsers.visibility = View.VISIBLE
            request(AppApiCalls(this, flag, this))
        } else {
            toast(this, getString(R.string.error_internet))
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == USER_LIST || flag == USER_SEARCH) {
            pbMyUsers.visibility = View.GONE
            Log.e(flag, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            // Clearing happens before the status check, so a failed reply empties the list and
            // then shows tvNoUsers.
            userList.clear()
            if (status.contains("true")) {
                val users = jsonObject.getJSONArray("result")
                for (i in 0 until users.length()) {
                    userList.add(Gson().fromJson(users.getJSONObject(i).toString(), UserListModel::class.java))
                }
            } else {
                toast(this, jsonObject.getString("message"))
            }
            rvMyUsers.adapter!!.notifyDataSetChanged()
            // The label depends only on the final list size, so an empty successful search shows
            // it too.
            tvNoUsers.visibility = if (userList.isEmpty()) View.VISIBLE else View.GONE
        }
    }
}

class UserListAdapter(private val users: List<UserListModel>) : RecyclerView.Adapter<UserListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_list_my_user, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = users[position]
        holder.tvUserName.text = user.cus_name
        holder.tvUserMobile.text = user.cus_mobile
        // The balance line is the Rupee string, then a space, then clbal. A null clbal shows as
        // "0".
        holder.tvUserBalance.text = holder.itemView.context.getString(R.string.Rupee) + " " + (user.clbal ?: "0")
    }

    override fun getItemCount(): Int = users.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvUserName: TextView = itemView.findViewById(R.id.tvUserName)
        val tvUserMobile: TextView = itemView.findViewById(R.id.tvUserMobile)
        val tvUserBalance: TextView = itemView.findViewById(R.id.tvUserBalance)
    }
}
