/*
 * Server result codes: 0 means success, 401 an expired token.
 */
package com.melvenix.app.data.repository

class ResponseCode {

    companion object {

        val RESULT_CODE_SUCCESS = 0

        var RESULT_CODE_TOKEN_EXPIRED = 401
    }
}
