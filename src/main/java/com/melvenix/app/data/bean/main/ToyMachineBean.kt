/*
 * Wraps a reply's machine list, which may be absent.
 */
package com.melvenix.app.data.bean.main

class ToyMachineBean {

    data class ToyMachineBeanInfo(
        val list: List<PushCoinManchine>?
    )
}
