/*
 * Immutable record of one category: an id, a description, an icon and a disabled-state icon.
 */
package com.youdao.crackingenglish.model.user

data class CategoryInfo(val categoryId: Int,
                        val description: String,
                        val icon: String,
                        val iconDisabled: String)
