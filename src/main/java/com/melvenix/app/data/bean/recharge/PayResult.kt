/*
 * Copies the resultStatus, result and memo entries from a raw string map into nullable properties
 * when the object is built. Each stays null if its key is missing, and toString prints the map
 * next to all three.
 */
package com.melvenix.app.data.bean.recharge

import android.text.TextUtils

/**
 * 支付成功与否的处理结果
 */
class PayResult(private val rawResult:Map<String,String>) {
    var resultStatus: String? =null//返回的resultStatus，标识了支付结果
    var result:String? = null//返回的result
    var memo:String? = null//返回的memo

    init {
        for (key in rawResult.keys){
            // Keys other than these three names are ignored, and TextUtils.equals compares each
            // key by content.
            when{
                TextUtils.equals(key,"resultStatus") -> resultStatus = rawResult[key]
                TextUtils.equals(key,"result") ->result = rawResult[key]
                TextUtils.equals(key,"memo") ->memo = rawResult[key]
            }
        }
    }

    override fun toString(): String {
        return "PayResult(rawResult=$rawResult, resultStatus=$resultStatus, result=$result, memo=$memo)"
    }


}
