package com.youdao.crackingenglish.model.user

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Body of the profile update. gender holds a Gender value; a null field is left out of the JSON,
 * so the server keeps what it has.
 */
@Parcelize
class UpdateUserInfo(var gender: Int? = null,
                     var job: String? = null,
                     var interests: String? = null) : Parcelable
