/*
 * Keeps the app-wide money and integral balances as observable BigDecimals and pushes each
 * assignment to string-keyed listeners as formatted text plus the raw amount. init must run first:
 * it creates the listener maps, keeps the Application used for formatting and seeds both balances
 * from stored user info. A new listener gets the current value at once, then every later
 * assignment.
 */
package com.melvenix.app.data.manager

import android.annotation.SuppressLint
import android.app.Application
import android.util.Log

import com.melvenix.app.data.sharepreferences.LocalDateManager
import com.melvenix.app.utils.LocalFormat

import java.math.BigDecimal

import kotlin.properties.Delegates

@SuppressLint("StaticFieldLeak")
object MoneyObserver {

	private var mApplication: Application? = null
	val TAG = javaClass.simpleName
	private var mMoneyListener: MutableMap<String, ((String, BigDecimal) -> Unit)>? = null
	/**
	 * Keyed by a caller-chosen type, so adding again with the same key replaces the earlier
	 * listener; null until init runs.
	 */
	private var mIntegralListener: MutableMap<String, ((String, BigDecimal) -> Unit)>? = null

	/**
	 * Recreating both maps drops every listener registered earlier; seeding money below also saves
	 * it back through LocalDateManager.
	 */
	fun init(app: Application) {
		mApplication = app
		mMoneyListener = mutableMapOf()
		mIntegralListener = mutableMapOf()
		val userInfo = LocalDateManager.getInstance().userInfo
		if (userInfo != null) {
			userInfo.coinbalance?.let {
				money = BigDecimal(it)
			}
		}
		if (userInfo != null) {
			userInfo.beanbalance?.let {
				integral = BigDecimal(it)
			}
		}
	}

	/**
	 * Fires on every assignment, even an unchanged value: the amount is stored once, then each
	 * listener gets the formatted text and the raw amount.
	 */
	var money: BigDecimal by Delegates.observable(BigDecimal.ZERO) { _, _, newValue ->
		LocalDateManager.getInstance().saveMoney(newValue.toString())
		mMoneyListener?.let {
			Log.d(TAG, "the money listenrs size is ${it.size}")
			for (entry in it) {
				mApplication?.let { app ->
					entry.value(LocalFormat.formatMoney(app.applicationContext, newValue), newValue)
				}
			}
		}
	}
	/**
	 * Unlike money, integral is not saved on assignment; its listeners still run even when the
	 * value is unchanged.
	 */
	var integral: BigDecimal by Delegates.observable(BigDecimal.ZERO) { _, _, newValue ->
		mIntegralListener?.let {
			Log.d(TAG, "the money listenrs size is ${it.size}")
			for (entry in it) {
				mApplication?.let { app -> entry.value(LocalFormat.formatMoney(app.applicationContext, newValue), newValue) }
			}
		}
	}

	/**
	 * Before init nothing happens: there is no immediate callback, and the null map ignores the
	 * put.
	 */
	fun addMoneyListener(type: String, listener: ((String, BigDecimal) -> Unit)) {
		Log.d(TAG, "add moneylListener $money")
		mApplication?.let {
			listener(LocalFormat.formatMoney(it, money), money)
		}
		mMoneyListener?.put(type, listener)
	}

	fun removeMoneyListener(type: String) {
		mMoneyListener?.remove(type)
	}

	fun addIntegralListener(type: String, listener: ((String, BigDecimal) -> Unit)) {
		Log.d(TAG, "add integralListener $integral")
		mApplication?.let {
			listener(LocalFormat.formatMoney(it, integral), integral)
		}
		mIntegralListener?.put(type, listener)
	}

	fun removeIntegralListener(type: String) {
		mIntegralListener?.remove(type)
	}

	/**
	 * After this, setting money still saves it but calls no listener because mApplication is null;
	 * later adds are stored without the immediate callback.
	 */
	fun clear() {
		mMoneyListener?.clear()
		mIntegralListener?.clear()
		mApplication = null
	}
}
