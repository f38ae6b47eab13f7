/*
 * Shows a paged list in a RecyclerView: rows come from infos, and while currentPage is below
 * pageCount one footer row is appended at the end. With a LinearLayoutManager, a scroll listener
 * pauses Picasso requests tagged with flag during scrolling and resumes them when idle. Once the
 * footer is fully visible, the listener raises currentPage and passes it to loadMorePage. The
 * caller then reports the new page state through loadMoreNotifyDataSetChanged, which clears the
 * loading guard and decides whether the footer stays.
 */
package com.melvenix.app.ui.base

import android.content.Context
import android.graphics.Bitmap
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.melvenix.app.R
import com.melvenix.app.utils.ImageUtils

abstract class BaseAdapter<T, H : BaseAdapter.BaseHolder>(protected val infos: List<T>, protected val context: Context, protected var pageCount: Int, internal val loadMorePage: ((Int) -> Unit)?) : RecyclerView.Adapter<H>() {
    protected val TYPE_FOOTER = 1
    protected val TYPE_NORMAL = 2
    internal var currentPage = 1
    // True from a next-page request until that page arrives, so further scroll events ask for no
    // other page meanwhile.
    private var isLoadingMore = false
    /**
     * Tag passed to Picasso's pauseTag and resumeTag in the scroll listener.
     */
    protected val flag = Object() //加护自由滑动

    /**
     * Worked once at construction: currentPage 1 with pageCount 3 gives true, and with pageCount 1
     * gives false. Later, only loadMoreNotifyDataSetChanged and removeFooter change it.
     */
    internal var canShowFooter = currentPage < pageCount

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView?.let {
            // Other layout managers get no listener, so they get neither image pausing nor paging.
            if (recyclerView.layoutManager is LinearLayoutManager) {
                val manager = recyclerView.layoutManager as LinearLayoutManager
                recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            Picasso.with(context).resumeTag(flag)
                        } else {
                            Picasso.with(context).pauseTag(flag)
                        }
                    }

                    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                        // Fires when the footer row, the last position, is the last fully visible
                        // item; then the next page number is requested.
                        if (manager.findLastCompletelyVisibleItemPosition() == itemCount - 1 && canShowFooter && !isLoadingMore) {
                            // The counter advances before the callback, so the callback receives
                            // the page to fetch, such as 2 after page 1.
                            isLoadingMore = true
                            currentPage++
                            loadMorePage?.invoke(currentPage)
                        }
                    }
                })
            }
        }
    }

    /**
     * Row counts come from infos.size, so the new page's rows must already be in the list the
     * adapter holds. The footer is hidden first, then recomputed from the new values, so page 3 of
     * 3 leaves it off.
     */
    fun loadMoreNotifyDataSetChanged(currentPage: Int, pageCount: Int) {
        isLoadingMore = false
        this.currentPage = currentPage
        this.pageCount = pageCount
        removeFooter()
        notifyDataSetChanged()
        canShowFooter = currentPage < pageCount
    }

    override fun onBindViewHolder(holder: H, position: Int) {
        // Footer rows are never passed to bindDate.
        if (getItemViewType(position) == TYPE_NORMAL)
            bindDate(holder, position)
    }

    abstract protected fun bindDate(holder: H, position: Int)


    override fun getItemCount(): Int {
        // For example, 10 items with a footer give 11 rows, and the footer sits at index 10.
        return if (canShowFooter) infos.size + 1 else infos.size
    }

    override fun getItemViewType(position: Int): Int {

        return if (canShowFooter && position == itemCount - 1) TYPE_FOOTER else TYPE_NORMAL
    }

    private fun removeFooter() {
        if (canShowFooter) {
            canShowFooter = !canShowFooter
            notifyDataSetChanged()
        }
    }


    /**
     * Width and height are in dp and converted to pixels. RGB_565 uses two bytes per pixel and has
     * no alpha.
     */
    protected fun <V : ImageView> loadImage(url: String, target: V, width: Int, height: Int) {
        Picasso.with(context)
                .load(url)
                .config(Bitmap.Config.RGB_565)
                .resize(ImageUtils.dp2px(context, width), ImageUtils.dp2px(context, height))
                .into(target)
    }

    protected fun getNormalFooter(): Int {
        return R.layout.item_bottom_loading
    }


    /**
     * initDate runs from this constructor only for non-footer holders, and it runs before a
     * subclass's own property initializers.
     */
    open class BaseHolder(val view: View, isFooter: Boolean) : RecyclerView.ViewHolder(view) {

        init {
            if (!isFooter) {
                initDate()
            }
        }

        open fun initDate() {

        }
    }
}
