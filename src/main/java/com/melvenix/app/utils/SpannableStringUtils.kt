/*
 * Builds styled text by putting underline, colour and image spans on a SpannableString copy of the
 * input. Each method applies its spans to fixed ranges and returns the copy.
 */
package com.melvenix.app.utils

import android.content.Context
import android.support.annotation.ColorInt
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.UnderlineSpan

import com.melvenix.app.R

/**
 * The private constructor blocks instances, so callers use only the companion methods.
 */
class SpannableStringUtils private constructor(){

    companion object {
        fun addUnderline(text :CharSequence) : CharSequence{
            val ss = SpannableString(text)
            ss.setSpan(UnderlineSpan(),0,text.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            return ss
        }

        fun addCoinIcon(text: CharSequence, context: Context, isChina : Boolean) : CharSequence{
            val ss = SpannableString(text)
            val amountSpan = ForegroundColorSpan(context.resources.getColor(R.color.md_red_A702))
            // The text must end with four characters, which the coin image then covers. The amount
            // colour runs from offset 4 (or 8 when isChina is false) up to those last four. For a
            // 12-character text with isChina true, the red covers 4–8 and the icon covers 8–12. A
            // text shorter than the start offset plus four makes setSpan throw.
            ss.setSpan(amountSpan,if (isChina) 4 else 8,text.length - 4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ss.setSpan(ImageSpan(context, R.drawable.ic_coins),text.length - 4,text.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            return ss
        }

        fun addColor(text :CharSequence,@ColorInt color :Int) : CharSequence{
            val ss = SpannableString(text)
            val span = ForegroundColorSpan(color)
            ss.setSpan(span,0,text.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            return ss
        }

        /**nicknameLength为昵称长度，其后的一个字符（如":"）也使用昵称颜色*/
        fun addNicknameColor(text: CharSequence, @ColorInt nickname :Int, @ColorInt content :Int, nicknameLength : Int) : CharSequence{
            val ss = SpannableString(text)
            val nicknameSpan = ForegroundColorSpan(nickname)
            val contentSpan = ForegroundColorSpan(content)
            // For "Tom:hi" with nicknameLength 3, the nickname colour covers 0–4, including ":",
            // and the content colour covers 4–6. nicknameLength + 1 must not exceed the text
            // length.
            ss.setSpan(nicknameSpan,0,nicknameLength + 1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            ss.setSpan(contentSpan,nicknameLength + 1,text.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            return ss
        }

    }
}
