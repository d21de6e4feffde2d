/*
 * Immutable record of one purchasable product, with its type, regular price, service time, a
 * discount price with its platform and start and end times, and a continuous flag.
 */
package com.youdao.crackingenglish.model.payment

data class Product(val productId: String,
                   val name: String,
                   val productType: String,
                   val price: Int,
                   val serviceTime: Long,
                   val discountPrice: Int,
                   val discountPlatform: String,
                   val discountStartTime: Long,
                   val discountEndTime: Long,
                   val continuous: Boolean)
