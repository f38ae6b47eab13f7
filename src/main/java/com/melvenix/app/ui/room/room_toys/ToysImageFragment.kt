/*
 * Shows a toy's images in a vertical RecyclerView. create packs the toy into the arguments bundle
 * and init unpacks it, then wires up a GameIconAdapter only when the toy's images are non-null.
 * With null images the list gets no adapter or layout manager, and mAdapter stays uninitialised.
 */
package com.melvenix.app.ui.room.room_toys

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout

import com.melvenix.app.R
import com.melvenix.app.data.bean.room.MachineInfo
import com.melvenix.app.ui.base.BaseFragment
import com.melvenix.app.ui.room.GameIconAdapter

class ToysImageFragment : BaseFragment(){

    companion object {
        private var KEY_TOY_DETAILS = "toy"

        fun create(toy: MachineInfo.Toy): ToysImageFragment {
            val fragment = ToysImageFragment()
            val bundle = Bundle()
            bundle.putParcelable(KEY_TOY_DETAILS, toy)
            fragment.arguments = bundle
            return fragment
        }
    }

    val TAG: String = javaClass.simpleName

    private lateinit var mManager: LinearLayoutManager
    private lateinit var mAdapter: GameIconAdapter
    private lateinit var mToy: MachineInfo.Toy

    override fun getLayoutId(): Int {
        return R.layout.fragment_toys_image
    }

    override fun init() {
        // The cast throws if no toy is stored under KEY_TOY_DETAILS, since null cannot be cast to
        // the non-null type.
        mToy = arguments!!.getParcelable(KEY_TOY_DETAILS) as MachineInfo.Toy
        mManager = LinearLayoutManager(context)
        mManager.isSmoothScrollbarEnabled = true
        mManager.isAutoMeasureEnabled = true
        mToy.images?.let {
            mAdapter = GameIconAdapter(this.context!!, it)
            view!!.findViewById<RecyclerView>(R.id.recycleIcons).setHasFixedSize(true)
            // Nested scrolling starts on here; interceptTouchEvent can switch it off later.
            view!!.findViewById<RecyclerView>(R.id.recycleIcons).isNestedScrollingEnabled = true
            view!!.findViewById<RecyclerView>(R.id.recycleIcons).layoutManager = mManager
            view!!.findViewById<RecyclerView>(R.id.recycleIcons).adapter = mAdapter
        }
    }

    fun interceptTouchEvent(enable: Boolean) {
        view!!.findViewById<RecyclerView>(R.id.recycleIcons).isNestedScrollingEnabled = enable
    }

    override fun getRootView(): LinearLayout {
        return view!!.findViewById(R.id.root)
    }
}
