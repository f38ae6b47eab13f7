/*
 * Holds a fixed uid with mutable, nullable profile, balance and token strings.
 */
package com.melvenix.app.data.bean.user

data class UserInfo(val uid: String, var nickname: String?, var avatar: String?, var coinbalance: String?, var push_url: String?, var token: String?,  var beanbalance: String?)
