/*
 * Holds one purchase order as plain data: buyer, product, integer prices, payment type, status and
 * the service window it grants.
 */
package com.youdao.crackingenglish.model.payment

/**
 * productName is the only var, so it can be set after the order is built.
 */
data class Order(
        val id: Int,
        val orderId: String, // 订单id
        val userId: String, // 用户id
        val transactionId: String,
        val productId: String, // 产品id
        val productType: String,
        val quantity: Int,
        val productPrice: Int, // 产品价格
        val discountPrice: Int, // 产品折扣价
        val totalPrice: Int, // 总价
        val orderStatus: OrderStatus, // 订单状态
        val payType: String, // 支付类型
        val createTime: Long, // 创建时间
        val payTime: Long, // 支付时间
        val serviceStartTime: Long,
        val serviceEndTime: Long,
        val expireTime: Int,
        val remark: String,
        var productName: String,
        val continuous: Boolean
)
