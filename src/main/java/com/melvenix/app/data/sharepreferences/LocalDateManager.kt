/*
 * Wraps SharePreferenceHelper's user-info storage in a lazily created singleton, and adds balance
 * updates that read the stored UserInfo, change coinbalance and write the whole object back.
 */
package com.melvenix.app.data.sharepreferences

import com.melvenix.app.data.bean.user.UserInfo

class LocalDateManager private constructor() {
    companion object {
        private var manager: LocalDateManager? = null
        fun getInstance(): LocalDateManager {
            // Locks on every call, so that only one instance is created even when threads race.
            synchronized(LocalDateManager::class.java) {
                if (manager == null) {
                    manager = LocalDateManager()
                }
            }
            return manager!!
        }
    }

    /**
     * 获取用户信息
     * @return UserInfo
     */
    val userInfo: UserInfo? get() = SharePreferenceHelper.getUserInfo()

    /**
     * 保存用户信息
     */
    fun saveUserInfo(userInfo: UserInfo) {
        SharePreferenceHelper.saveUserInfo(userInfo)
    }

    /**
     * 清空所有数据
     */
    fun clear(){
        SharePreferenceHelper.clear()
    }

    /**
     * 余额更新
     */
    fun saveMoney(money: String){
        userInfo?.let {
            it.coinbalance = money
            saveUserInfo(it)
        }
    }

    /**
     * 余额更新,人工减
     */
    fun saveMoney(cost: Int){
        userInfo?.coinbalance?.let {
            val info = userInfo
            info?.coinbalance = (it.toDouble() - cost).toString()
            saveUserInfo(info!!)
        }
    }
}
