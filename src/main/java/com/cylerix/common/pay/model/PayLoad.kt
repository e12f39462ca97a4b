package com.cylerix.common.pay.model

/**
 * 订阅 payLoad 包含的数据
 */
class PayLoad {
    /**
     * Holds 0 until set.
     */
    var user_id: Long = 0L
}
