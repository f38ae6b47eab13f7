/*
 * Shows the past games for a machine in a vertical RecyclerView. create stores the games in the
 * arguments bundle and init reads them back, so the list comes from the arguments even when the
 * fragment is rebuilt. init then builds the adapter, layout manager and item decoration and
 * attaches them to the same list that interceptTouchEvent later adjusts.
 */
package com.melvenix.app.ui.room.room_toys

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout

import com.melvenix.app.R
import com.melvenix.app.data.bean.room.MachineInfo
import com.melvenix.app.ui.base.BaseFragment
import com.melvenix.app.ui.room.GameListAdapter

class RoomManchineHistoryFragment : BaseFragment(){

    companion object {
        private var KEY_GAMES_INFO = "games"

        fun create(games: ArrayList<MachineInfo.Game>): RoomManchineHistoryFragment {
            val fragment = RoomManchineHistoryFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList(KEY_GAMES_INFO, games)
            fragment.arguments = bundle
            return fragment
        }
    }

    val TAG: String = javaClass.simpleName
    private lateinit var mManager: LinearLayoutManager
    private lateinit var mAdapter: GameListAdapter
    private lateinit var mDecoration: GameListAdapter.GameListItemDecoration
    private lateinit var mGames: ArrayList<MachineInfo.Game>

    override fun getLayoutId(): Int {
        return R.layout.fragment_room_manchine
    }

    override fun getRootView(): LinearLayout {
        return view!!.findViewById(R.id.root)
    }

    override fun init() {
        // arguments!! throws unless the fragment carries a bundle, as create supplies.
        mGames = arguments!!.getParcelableArrayList(KEY_GAMES_INFO)
        mAdapter = GameListAdapter(context!!, mGames)
        mManager = LinearLayoutManager(context)
        mManager.isSmoothScrollbarEnabled = true
        mManager.isAutoMeasureEnabled = true
        mDecoration = GameListAdapter.GameListItemDecoration(context!!)
        // Each line looks the list up again by id, and each needs the view to exist already.
        view!!.findViewById<RecyclerView>(R.id.history).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.history).layoutManager = mManager
        view!!.findViewById<RecyclerView>(R.id.history).addItemDecoration(mDecoration)
        view!!.findViewById<RecyclerView>(R.id.history).adapter = mAdapter
    }

    fun interceptTouchEvent(intercept: Boolean) {
        // true lets the list join nested scrolling with a scrolling parent, false stops it; view!!
        // throws if called before the view exists or after it is gone.
        view!!.findViewById<RecyclerView>(R.id.history).isNestedScrollingEnabled = intercept
    }
}
