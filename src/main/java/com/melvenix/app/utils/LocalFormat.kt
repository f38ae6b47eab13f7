/*
 * Shortens money amounts into million or thousand forms using string resources, and leaves smaller
 * amounts as plain numbers.
 */
package com.melvenix.app.utils

import android.content.Context

import com.melvenix.app.R

import java.math.BigDecimal

class LocalFormat {

    companion object {

        fun formatMoney(context: Context, amount: BigDecimal) : String{
            try {

                // longValueExact throws if the value has a nonzero fraction or does not fit a
                // long. The catch then falls through to plain toString. For 2500000,
                // 2500000/1000000 is 2, so the million form gets 2.5.
                if (amount.longValueExact() / 1000000 > 0){
                    return context.getString(R.string.currency_million, amount.longValueExact()/1000000.0)
                }else if (amount.longValueExact()/ 1000 > 0) {
                    return context.getString(R.string.currency_thousand, amount.longValueExact()/1000.0)
                }
            }catch (e : Exception){
            }
            return amount .toString()
        }

        fun formatMoney(context: Context, amount: Long) : String{

            // Integer division picks the unit. For 4500, the million test gives 0, and 4500/1000
            // gives 4, so the thousand form gets 4.5. For 999 or any negative amount, both tests
            // fail and the plain number is returned.
            if (amount / 1000000 > 0)
                return context.getString(R.string.currency_million, amount/1000000.0)
            else if (amount/ 1000 > 0)
                return context.getString(R.string.currency_thousand, amount/1000.0)
            else
                return amount. toString()
        }
    }
}
