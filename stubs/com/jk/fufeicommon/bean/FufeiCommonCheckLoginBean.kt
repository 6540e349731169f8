// A stand-in for the payment/login SDK com.jk.fufeicommon: the answer of its login check.
package com.jk.fufeicommon.bean

class FufeiCommonCheckLoginBean {
    var code: Int = 0
    var data: Data? = null

    class Data {
        var jwt: String = ""
    }
}
