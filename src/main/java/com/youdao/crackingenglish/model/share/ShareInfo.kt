/*
 * Holds four nullable share fields, each defaulting to null; code outside the class can read them
 * but only the class itself can set them.
 */
package com.youdao.crackingenglish.model.share

class ShareInfo(shareLogoUrl: String? = null,
                shareUrl: String? = null,
                shareTitle: String? = null,
                shareDesc: String? = null) {

    var shareLogoUrl: String? = shareLogoUrl
        private set

    var shareUrl: String? = shareUrl
        private set

    var shareTitle: String? = shareTitle
        private set

    var shareDesc: String? = shareDesc
        private set

    /**
     * Copies the jssdk fields in order: imgUrl becomes the logo URL, link the share URL, then
     * title and desc.
     */
    constructor(info: com.youdao.jssdk.model.ShareInfo) : this(info.imgUrl, info.link, info.title, info.desc)
}
