/*
 * Immutable record of one product type: a numeric id, a type string, a name, a description and a
 * free-access flag.
 */
package com.youdao.crackingenglish.model.payment

data class ProductTypeInfo(val id: Int,
                           val productType: String,
                           val name: String,
                           val description: String,
                           val freeAccess: Boolean)
