/*
 * Supplies a two-page pager: page 0 holds the machine's game history and page 1 the toy's images,
 * each fragment built once from the constructor data. interceptTouchEvent switches nested
 * scrolling on both pages' lists together, and instantiateItem keeps the fields it reaches pointed
 * at the fragments the pager actually shows.
 */
package com.melvenix.app.ui.room.room_toys

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup

import com.melvenix.app.data.bean.room.MachineInfo

class RoomInfoAdapter(val fm: FragmentManager, private val titles: Array<String>, private val toy: MachineInfo.Toy, private val games: ArrayList<MachineInfo.Game>): FragmentPagerAdapter(fm){

    private var mToyFragment: ToysImageFragment = ToysImageFragment.create(toy)
    private var mHistory: RoomManchineHistoryFragment = RoomManchineHistoryFragment.create(games)

    /**
     * The array order fixes the page positions, history at 0 and toy images at 1, so titles must
     * name them in that order and hold at least two entries.
     */
    private var mFragments = arrayOf<Fragment>(mHistory, mToyFragment)

    /**
     * Both fragments look up their lists through view!!, so both views must exist when this runs.
     */
    fun interceptTouchEvent(enable: Boolean) {
        mToyFragment.interceptTouchEvent(enable)
        mHistory.interceptTouchEvent(enable)
    }

    override fun getItem(position: Int): Fragment = mFragments[position]

    /**
     * Once the screen is recreated the pager shows the fragments the fragment manager restored,
     * not the ones made above, so those are the ones interceptTouchEvent reaches.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        if (fragment is ToysImageFragment) mToyFragment = fragment
        if (fragment is RoomManchineHistoryFragment) mHistory = fragment
        return fragment
    }

    override fun getPageTitle(position: Int): String {
        return titles[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }
}
