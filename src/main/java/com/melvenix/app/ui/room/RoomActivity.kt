/*
 * Runs the room screen for one coin-pushing machine, whose details arrive as a Parcelable intent
 * extra. It binds a game socket service and a login/chat socket service. When each binder
 * connects, the screen logs into the machine or room and registers typed message handlers. It logs
 * in again on every reconnect. Game messages drive roomPlay, result and player, while chat
 * messages feed the public chat list, the online list and the danmu overlay. The isPlaying flag is
 * set when a game starts and cleared when the machine reports it is playable again, and finish()
 * checks it before leaving. details must be set by parseIntentData before init or either
 * connection callback reads it.
 */
package com.melvenix.app.ui.room

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.IBinder
import android.os.Vibrator
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.jalvilia.live.JalviLiaLive
import com.jalvilia.live.ui.ShowUiFragment
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.melvenix.app.R
import com.melvenix.app.data.bean.main.PushCoinManchine
import com.melvenix.app.data.bean.room.CountdownOrAddCoin
import com.melvenix.app.data.bean.room.MachineInfo
import com.melvenix.app.data.bean.websocket.catch_doll.WsCanStartGame
import com.melvenix.app.data.bean.websocket.catch_doll.WsGameState
import com.melvenix.app.data.bean.websocket.chat.WsClientInfo
import com.melvenix.app.data.bean.websocket.chat.WsDanmu
import com.melvenix.app.data.bean.websocket.chat.WsLoginResponse
import com.melvenix.app.data.bean.websocket.chat.WsSendMsgResponse
import com.melvenix.app.data.bean.websocket.chat.WsSystemMsg
import com.melvenix.app.data.bean.websocket.pushCoins.WsGameAlert
import com.melvenix.app.data.manager.MoneyObserver
import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.data.sharepreferences.SharePreferenceHelper
import com.melvenix.app.data.websocket.IWsBinder
import com.melvenix.app.data.websocket.WsPool.WsPool
import com.melvenix.app.data.websocket.catch_doll.CatchDollConsts
import com.melvenix.app.data.websocket.catch_doll.CatchDollService
import com.melvenix.app.data.websocket.login_chat.LoginAndChatConsts
import com.melvenix.app.data.websocket.login_chat.LoginAndChatService
import com.melvenix.app.extends_.dp2px
import com.melvenix.app.extends_.goCharge
import com.melvenix.app.extends_.keepScreenOn
import com.melvenix.app.extends_.transparentStatusBar
import com.melvenix.app.ui.base.BaseActivity
import com.melvenix.app.ui.danmu.DanmuConst
import com.melvenix.app.ui.danmu.DanmuManager
import com.melvenix.app.ui.room.dialog.EditMsgDialog
import com.melvenix.app.ui.room.dialog.TipsChargeDialog
import com.melvenix.app.ui.room.room_toys.RoomInfoAdapter
import com.melvenix.app.utils.ImageUtils
import com.melvenix.app.utils.SpannableStringUtils
import kotlinx.android.synthetic.main.activity_room.*

class RoomActivity : BaseActivity(), RoomUiInterface {


    val TAG: String = javaClass.simpleName

    companion object {
        private var KEY_MACHINE_DETAILS = "machine_details"
        /**
         * Pairs with parseIntentData, which reads the same key back with getParcelableExtra.
         */
        fun createIntent(context: Context, details: PushCoinManchine): Intent {
            val intent = Intent(context, RoomActivity::class.java)
            intent.putExtra(KEY_MACHINE_DETAILS, details)
            return intent
        }
    }

    // Passed to goCharge when the user accepts the recharge offer in mTipsDialog.
    private val REQUEST_CODE_CHARGE = 5

    // Both binders stay null until their service connects and are set back to null in onDestroy,
    // so every use goes through a null check.
    var chatSocketBinder: IWsBinder? = null
    var socketBinder: IWsBinder? = null
    // Reading this before parseIntentData has assigned it throws
    // UninitializedPropertyAccessException, and init and both connection callbacks read it.
    lateinit var details: PushCoinManchine

    // Created in init. Its isBack flag follows onResume/onPause and decides whether incoming danmu
    // are drawn.
    private var danmu_manager: DanmuManager? = null

    // Picasso keeps a target only weakly, so each danmu avatar's target is held here until it loads.
    private val danmuTargets = mutableSetOf<Target>()

    // Backs public_chat_adapter. Each chat handler appends one entry and then notifies the adapter
    // of an insert at size - 1, keeping list and adapter in step.
    private lateinit var public_msgs: MutableList<CharSequence>

    private lateinit var public_chat_adapter: PublicChatAdpater

    private lateinit var mAudioManager: AudioManager
    private lateinit var mChatDialog: EditMsgDialog
    lateinit var mTipsDialog: TipsChargeDialog

    private lateinit var vibrate: Vibrator

    // True from TYPE_GAME_CAN_START until a TYPE_GAME_STATUS message reports the machine playable
    // again. While true, finish() asks for confirmation instead of closing.
    private var isPlaying: Boolean = false
    // Built on the first guarded finish() and reused afterwards.
    private var dialog: AlertDialog? = null

    // Focus changes are ignored; the listener is kept only so onDestroy can abandon focus with the
    // same object.
    private val mAudioFoucsListener = AudioManager.OnAudioFocusChangeListener { }

    // Assigns mAudioManager as well as requesting focus, so it must run before onDestroy's
    // abandonAudioFocus call.
    private fun requestAudioFoucs() {
        mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioManager.requestAudioFocus(mAudioFoucsListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_room
    }


    // Called only from connection once socketBinder is set and the machine id is known; with a
    // null binder nothing is wired. It links roomPlay's buttons to outgoing game messages and
    // registers one handler per CatchDollConsts message type.
    fun registerCallback() {
        socketBinder?.let {
            // num is the bet amount chosen in roomPlay and goes straight into the push-coin
            // message.
            roomPlay.setBetListener { num ->
                it.sendWsMessage(WsPool.newPushCoin(num))
            }
            roomPlay.setStartPlayListener {
                // a game needs at least one coin, otherwise offer to recharge
                if (LocalDateManager.getInstance().userInfo != null
                        && 1L <= LocalDateManager.getInstance().userInfo!!.coinbalance!!.toDouble().toLong()) {
                    it.sendWsMessage(WsPool.newStartGame())
                } else if (!mTipsDialog.isShowing) {
                    mTipsDialog.show()
                }
            }
            // Only messages carrying data add to the result view; others are ignored.
            it.registerStringCallback(CatchDollConsts.TYPE_ADD_COIN) { msg: CountdownOrAddCoin ->
                msg.data?.let {
                    result.addResult(it)
                }
            }
            // A missing duration falls back to 10, and the empty lambda means nothing runs when
            // the countdown ends.
            it.registerStringCallback(CatchDollConsts.TYPE_COUNTDOWN_TIME) { msg: CountdownOrAddCoin ->
                roomPlay.startCountdown(msg.data ?: 10, {})
            }
            // The play button is enabled only when the status equals TYPE_CAN_PALY. Any other
            // status marks the machine busy and shows its current player if both avatar and
            // nickname are present.
            it.registerStringCallback(CatchDollConsts.TYPE_GAME_STATUS) { msg: WsGameState ->
                roomPlay.playEnable(msg.data == RoomConsts.TYPE_CAN_PALY)
                if (msg.data == RoomConsts.TYPE_CAN_PALY) {
                    // Only this client's own finished game is reset. Another player's game ending
                    // just hides the player info.
                    if (isPlaying) {
                        roomPlay.reset()
                        isPlaying = false
                    }
                    player.hideInfo()
                } else {
                    msg.user?.let {
                        if (it.avatar != null && it.nickname != null) {
                            player.showInfo(it.avatar, it.nickname)
                        }
                    }
                }
            }
            // Starts local play and sets isPlaying, which arms the exit confirmation in finish().
            // The header then shows this user's own avatar and nickname.
            it.registerStringCallback(CatchDollConsts.TYPE_GAME_CAN_START) { msg: WsCanStartGame ->
                roomPlay.startPlay()
                isPlaying = true
                val info = LocalDateManager.getInstance().userInfo
                if (info != null && info.avatar != null && info.nickname != null) {
                    player.showInfo(info.avatar!!, info.nickname!!)
                }
            }
            // Codes other than the three listed are ignored. Only the insufficient-money case
            // re-enables play, because the game did not start.
            it.registerStringCallback(CatchDollConsts.TYPE_GAME_ALERT) { msg: WsGameAlert ->
                msg.code?.let {
                    when (it) {
                        RoomConsts.CODE_GAME_MACHINE_NOT_EXIST -> {
                            toastshort(R.string.activity_room_machine_not_exit)
                        }
                        RoomConsts.CODE_USER_MONEY_NO_ENOUGH -> {
                            toastshort(R.string.activity_room_people_money_enough)
                            roomPlay.playEnable(true)
                        }
                        RoomConsts.CODE_GAME_MACHINE_ERROR -> {
                            toastshort(R.string.activity_room_machine_error)
                        }
                    }
                }
            }
        }
    }

    // With a null intent, details stays unassigned.
    override fun parseIntentData(intent: Intent?, isFromNewIntent: Boolean) {
        intent?.let {
            details = it.getParcelableExtra(KEY_MACHINE_DETAILS)
        }
    }


    // Called only from chatConnection once chatSocketBinder is set. It registers handlers for the
    // online list, system and login notices, public messages and danmu.
    @SuppressLint("StringFormatMatches")
    fun registerChatCallback() {
        chatSocketBinder?.let {
            // The adapter is replaced on every client-list message. The online count updates even
            // when the list itself is absent.
            it.registerStringCallback(LoginAndChatConsts.TYPE_CLIENT_LIST) { msg: WsClientInfo.WsClientDetails ->
                msg.client_list?.let {
                    recycle_view_photos.adapter = OnlinePeopleAdapter(it, this)
                }
                tv_online_num.text = getString(R.string.activity_room_people_nums, msg.all_num)
            }
            it.registerStringCallback(LoginAndChatConsts.TYPE_SYSTEM_MSG) { msg: WsSystemMsg ->
                msg.content?.let {
                    public_msgs.add(SpannableStringUtils.addColor(it, resources.getColor(R.color.md_deep_orange_A702)))
                    public_chat_adapter.notifyItemInserted(public_msgs.size - 1)
                    recycle_view_public_chat.smoothScrollToPosition(public_msgs.size - 1)
                }
            }
            it.registerStringCallback(LoginAndChatConsts.TYPE_LOGIN_INFO) { msg: WsLoginResponse ->
                msg.client_name?.let {
                    public_msgs.add(SpannableStringUtils.addColor(getString(R.string.activity_room_login, it), resources.getColor(R.color.md_deep_orange_A703)))
                    public_chat_adapter.notifyItemInserted(public_msgs.size - 1)
                    recycle_view_public_chat.smoothScrollToPosition(public_msgs.size - 1)
                }
            }
            it.registerStringCallback(LoginAndChatConsts.TYPE_SEND_PUB_MSG) { msg: WsSendMsgResponse ->
                msg.content?.let {
                    // addNicknameColor receives the formatted line, two colours and the length of
                    // the sender's name.
                    public_msgs.add(SpannableStringUtils.addNicknameColor(getString(R.string.activity_room_send_msg, msg.from_client_name, it), resources.getColor(R.color.md_deep_orange_A706), resources.getColor(R.color.md_deep_orange_A705), msg.from_client_name!!.length))
                    public_chat_adapter.notifyItemInserted(public_msgs.size - 1)
                    recycle_view_public_chat.smoothScrollToPosition(public_msgs.size - 1)
                }
            }
            // A danmu is drawn only while the activity is in the foreground and danmu are enabled
            // in settings. Messages with an empty user_img are dropped, since the avatar bitmap
            // must load before addDanmu is called.
            it.registerStringCallback(LoginAndChatConsts.TYPE_ROOM_DANMU_MSG) { msg: WsDanmu ->
                Log.d(TAG,"get some danmu messsage ${danmu_manager!!.isBack}.")
                danmu_manager?.let {
                    if (!it.isBack&& SharePreferenceHelper.isGameDanmuOpen()){
                        if (!TextUtils.isEmpty(msg.user_img)) {
                            Picasso.with(this@RoomActivity)
                                    .load(msg.user_img)
                                    .resize(ImageUtils.dp2px(this@RoomActivity, DanmuConst.ICON_USER_HEIGHT), ImageUtils.dp2px(this@RoomActivity, DanmuConst.ICON_USER_HEIGHT))
                                    .into(object : Target {
                                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                                        }

                                        override fun onBitmapFailed(errorDrawable: Drawable?) {
                                            // On failure the target is released and no danmu is
                                            // shown for this message.
                                            danmuTargets.remove(this)
                                        }

                                        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                                            // Dropping the target here ends the strong reference
                                            // held for the load.
                                            danmuTargets.remove(this)
                                            bitmap?.let {
                                                Log.d(TAG, "the bitmap load finish .")
                                                danmu_manager?.let { manager ->
                                                    manager.addDanmu(it, msg.content!!, 0)
                                                }
                                            }
                                        }
                                    }.also { target -> danmuTargets.add(target) })
                        }
                    }
                }
            }
        }
    }

    // Pushes the people-count and money views below the transparent status bar. For example, a 60
    // px status bar plus dp2px(5) at density 3 (15 px) gives a 75 px top margin. Reassigning
    // layoutParams makes the new margin take effect.
    private fun setTopMargin(statusBarHeight: Int) {
        val defaultTopMarin = dp2px(5)
        val peopleNum = ll_people_num.layoutParams as RelativeLayout.LayoutParams
        peopleNum.topMargin = statusBarHeight + defaultTopMarin
        ll_people_num.layoutParams = peopleNum
        val moneyView = moneyAndIntegral.layoutParams as RelativeLayout.LayoutParams
        moneyView.topMargin = statusBarHeight + defaultTopMarin
        moneyAndIntegral.layoutParams = moneyView
    }

    // Service connection callbacks are delivered on the main thread after this method returns. The
    // adapter and dialogs created after bindService therefore exist before any message handler
    // uses them.
    override fun init() {
        keepScreenOn()
        val statusBarHeight = transparentStatusBar()
        setSwipeBackEnable(false)
        requestAudioFoucs()
        danmu_manager = DanmuManager(danmu, this)
        mTipsDialog = TipsChargeDialog(this, {
            goCharge(REQUEST_CODE_CHARGE)
        })
        public_msgs = mutableListOf()
        setTopMargin(statusBarHeight)
        bindService(CatchDollService.createIntent(this), connection, Context.BIND_AUTO_CREATE)
        bindService(LoginAndChatService.createIntent(this), chatConnection, Context.BIND_AUTO_CREATE)
        // Without a machine id, no machine info is requested and the room info pager stays empty.
        details.tuibi_id?.let { RoomPresenter(this).getMachineInfo(it) }
        // A horizontal, reversed layout fills the online avatar row from the end side.
        recycle_view_photos.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true)
        recycle_view_public_chat.layoutManager = LinearLayoutManager(this)
        public_chat_adapter = PublicChatAdpater(public_msgs)
        recycle_view_public_chat.addItemDecoration(PublicChatAdpater.PublicChatDecoration())
        recycle_view_public_chat.adapter = public_chat_adapter
        // Text typed while the chat service is not yet bound is dropped.
        mChatDialog = EditMsgDialog(this, { msg ->
            chatSocketBinder?.let {
                it.sendWsMessage(WsPool.newSendMsg(msg))
            }
        })
        // Goes through the overridden finish(), so closing during a game asks for confirmation
        // first.
        clickView(close, {
            finish()
        })
        roomPlay.setChatListener {
            if (!mChatDialog.isShowing) {
                mChatDialog.show()
            }
        }
        Log.d(TAG, "the worker thread finished ;")
        // Without a video id, only a toast is shown and no player fragment is added. Otherwise the
        // live library's worker thread is started before the fragment, which uses quality "480"
        // when none is given.
        if (TextUtils.isEmpty(details.video_id)) {
            toastshort("get some error ;")
        } else {
            JalviLiaLive.initWorkerThread(application)
            val trans = supportFragmentManager.beginTransaction()
            val showUiFragment = ShowUiFragment.create(details.video_id!!, details.quality ?: "480")
            trans.replace(R.id.frame_player, showUiFragment)
                    .commit()
        }
        // Listeners are keyed by the class's simple name, and onDestroy removes them with the same
        // key.
        MoneyObserver.addMoneyListener(javaClass.simpleName, { formatted, amount ->
            var coins = formatted
            // Amounts below 1,000,000 are written out in full, so 999999 shows as it is; larger ones
            // such as 1500000 use the string the observer already formatted.
            if (amount.toLong() < 1000000) {
                coins = amount.toPlainString()
            }
            moneyAndIntegral.setCoins(coins)
        })
        // Uses the same 1,000,000 threshold as the coin listener.
        MoneyObserver.addIntegralListener(javaClass.simpleName, { formatted, amount ->
            var integral = formatted
            if (amount.toLong() < 1000000) {
                integral = amount.toPlainString()
            }
            moneyAndIntegral.setIntegral(integral)
        })
    }

    // The machine's game history and toy images, in RoomInfoAdapter's page order. Details that
    // arrive after the room was left have no fragment manager to add their pages to.
    override fun showMachineInfo(info: MachineInfo.MachineDetails) {
        if (supportFragmentManager.isDestroyed) return
        info.toy?.let {
            // A missing games list becomes an empty one, and no pager is built when toy is null.
            room_info.adapter = RoomInfoAdapter(supportFragmentManager, resources.getStringArray(R.array.activity_room_info_titles), it, info.games ?: arrayListOf())
        }
    }

    // Marks the screen visible so incoming danmu are drawn again.
    override fun onResume() {
        super.onResume()
        danmu_manager?.let {
            it.isBack = false
        }
    }

    // Marks the screen hidden so danmu arriving meanwhile are skipped rather than drawn.
    override fun onPause() {
        super.onPause()
        danmu_manager?.let {
            it.isBack = true
        }
    }

    override fun getRootView(): View {
        return root_view
    }

    // Reconnect hooks are cleared before unbinding, so a late reconnect cannot log back into the
    // machine or room. The logout is sent before the chat callbacks are cleared, and both binders
    // are nulled last so any later reference sees null.
    override fun onDestroy() {
        super.onDestroy()
        mAudioManager.abandonAudioFocus(mAudioFoucsListener)
        socketBinder?.reisterReconnectSuccess(null)
        socketBinder?.clearRoomCallbacks()
        // The room logout is sent only when the machine id and chat binder both exist.
        details.tuibi_id?.let { id ->
            chatSocketBinder?.let {
                it.sendWsMessage(WsPool.newLogoutRoom(id))
            }
        }
        result.relase()
        chatSocketBinder?.clearRoomCallbacks()
        chatSocketBinder?.reisterReconnectSuccess(null)
        MoneyObserver.removeMoneyListener(javaClass.simpleName)
        MoneyObserver.removeIntegralListener(javaClass.simpleName)
        roomPlay.relase()
        unbindService(connection)
        unbindService(chatConnection)
        danmu_manager?.let {
            it.destory()
        }
        socketBinder = null
        chatSocketBinder = null
    }

    // While a game is running, the confirmation dialog opens instead of closing. Only its positive
    // button leaves, through sureFinish.
    override fun finish() {
        if (isPlaying) {
            if (dialog == null) {
                dialog = AlertDialog.Builder(this)
                        .setTitle(R.string.activity_room_dialog_playing)
                        .setMessage(R.string.activity_room_dialog_playing_msg)
                        .setPositiveButton(R.string.activity_room_dialog_playing_sure) { _, _ ->
                            sureFinish()
                        }
                        .create()
            }
            if (!dialog!!.isShowing) {
                dialog?.show()
            }
        } else {
            super.finish()
        }
    }

    // Calls the base finish directly, skipping the isPlaying check above.
    private fun sureFinish() {
        super.finish()
    }

    // On connect, the binder is stored, the machine login is sent and the game handlers are
    // registered. A reconnect hook re-sends the login. With a null machine id, the binder is
    // stored but nothing else happens.
    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {

        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            service?.let {
                socketBinder = service as IWsBinder
                details.tuibi_id?.let {
                    socketBinder?.let {
                        it.sendWsMessage(WsPool.newLoginMachine(details.tuibi_id!!))
                    }
                    registerCallback()
                    socketBinder?.reisterReconnectSuccess {
                        socketBinder.let {
                            it?.sendWsMessage(WsPool.newLoginMachine(details.tuibi_id!!))
                        }
                    }
                }
            }
        }
    }

    // Mirrors connection for the chat service: it logs into the room, registers the chat handlers
    // and logs into the room again after each reconnect.
    private val chatConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            service?.let {
                chatSocketBinder = service as IWsBinder
                details.tuibi_id?.let {
                    chatSocketBinder?.let {
                        it.sendWsMessage(WsPool.newLoginRoom(details.tuibi_id!!))
                    }
                    registerChatCallback()
                    chatSocketBinder?.reisterReconnectSuccess {
                        chatSocketBinder.let {
                            it?.sendWsMessage(WsPool.newLoginRoom(details.tuibi_id!!))
                        }
                    }
                }
            }
        }
    }
}
