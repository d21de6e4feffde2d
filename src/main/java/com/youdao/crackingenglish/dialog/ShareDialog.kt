/*
 * Presents a bottom sheet of four share targets and routes the tapped grid position to a share
 * client. The listener-based show builds the sheet from the lazily built shareList through
 * ShareItemAdapter and hands the tapped index to a listener. The ShareInfo overload supplies a
 * listener that maps that index through ShareConsts to a WeChat, QQ or Weibo call.
 * shareFromAdPosition first fetches the ShareInfo behind a cancellable loading dialog, then calls
 * the ShareInfo overload on the main thread. The order of shareList entries must stay in step with
 * the ShareConsts values, because the grid position is the only link between them.
 */
package com.youdao.crackingenglish.dialog

import android.app.Activity
import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.youdao.crackingenglish.R
import com.youdao.crackingenglish.common.util.LoginChecker
import com.youdao.crackingenglish.common.util.findViewByViewHolder
import com.youdao.crackingenglish.common.util.getStringResource
import com.youdao.crackingenglish.common.util.toast
import com.youdao.crackingenglish.model.share.ShareInfo
import com.youdao.crackingenglish.network.api.AdApiService
import com.youdao.crackingenglish.network.core.ApiServiceProviders
import com.youdao.crackingenglish.network.response.BadResponseException
import com.youdao.sharesdk.listener.OnSharePlatformListener
import com.youdao.sharesdk.platform.qq.QQClient
import com.youdao.sharesdk.platform.weibo.WeiBoClient
import com.youdao.sharesdk.platform.weixin.WeiXinClient
import com.youdao.ydmaterial.YDLoadingDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ShareDialog {
    /**
     * Grid positions the click listener passes on; each value is the index of the matching entry
     * in shareList.
     */
    object ShareConsts {
        val PLATFORM_WEIXIN = 0//微信
        val PLATFORM_WEIXIN_TIMELIME = 1//微信朋友圈
        val PLATFORM_QQ = 2//QQ
        val PLATFORM_SINA = 3//微博
    }

    /**
     * Labels are resolved through getStringResource on first access, not when the object is
     * loaded; the entry order fixes the positions used in ShareConsts.
     */
    private val shareList: Array<ShareItem> by lazy {
        arrayOf(
                ShareItem(R.drawable.ic_wechat_login, R.string.wechat_friends.getStringResource()),
                ShareItem(R.drawable.ic_circle_login, R.string.wechat_moments.getStringResource()),
                ShareItem(R.drawable.ic_qq_login, R.string.qq.getStringResource()),
                ShareItem(R.drawable.ic_weibo_login, R.string.weibo.getStringResource())
        )
    }

    /**
     * 弹窗
     */
    fun show(context: Context, listener: OnSharePlatformListener?) {
        val dialog = BottomSheetDialog(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_share_layout, null)
        val adapter = ShareItemAdapter(context, shareList)
        val gvContainer = view.findViewById(R.id.grid_content) as GridView
        gvContainer.adapter = adapter

        view.findViewById<View>(R.id.cancel_button).setOnClickListener { dialog.dismiss() }
        (view.findViewById(R.id.grid_content) as GridView).setOnItemClickListener { parent, view, position, id ->
            dialog.dismiss()
            listener?.onSharePlatformClick(position)
        }
        dialog.setContentView(view)

        // The sheet is shown only for a context that is an Activity still running; for any other
        // context the dialog is built but never appears.
        if (context is Activity && !context.isFinishing) {
            dialog.show()
        }
    }

    /**
     * 弹窗
     */
    fun show(context: Context,shareInfo: ShareInfo) {
        ShareDialog.show(context, object : OnSharePlatformListener {
            override fun onSharePlatformClick(position: Int) {
                // Decodes the logo in two passes: the first reads only its size, the second loads
                // it scaled so its height is about 150 px or less; e.g. a 600 px tall image gives
                // inSampleSize 4, and anything under 300 px gives 1.
                val ops = BitmapFactory.Options()
                ops.inJustDecodeBounds = true
                BitmapFactory.decodeResource(context.resources, R.drawable.ic_login_app_logo, ops)
                ops.inSampleSize = Math.max(ops.outHeight / 150, 1)
                ops.inJustDecodeBounds = false
                val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_login_app_logo, ops)

                // The bitmap is decoded for every position, though only the two WeChat branches
                // pass it on.
                if (position == ShareConsts.PLATFORM_WEIXIN) {
                    // Without the WeChat app a toast is shown and the return ends this listener
                    // call, so nothing is shared.
                    if (!WeiXinClient.getInstance(context).isWXAppInstalled) {
                        toast(R.string.weixin_not_install)
                        return
                    }
                    WeiXinClient.getInstance(context).shareWebPage(shareInfo.shareTitle,
                            shareInfo.shareDesc, false, shareInfo.shareUrl
                            , bitmap)
                } else if (position == ShareConsts.PLATFORM_WEIXIN_TIMELIME) {
                    if (!WeiXinClient.getInstance(context).isWXAppInstalled) {
                        toast(R.string.weixin_not_install)
                        return
                    }
                    // Same call as the friends branch except that the third argument is true.
                    WeiXinClient.getInstance(context).shareWebPage(shareInfo.shareTitle,
                            shareInfo.shareDesc, true, shareInfo.shareUrl
                            , bitmap)
                } else if (position == ShareConsts.PLATFORM_QQ) {
                    // QQ gets the remote logo URL rather than the decoded bitmap, plus the app
                    // name string.
                    QQClient.getInstance(context as Activity).shareToQQByDefault(shareInfo.shareTitle,
                            shareInfo.shareDesc, shareInfo.shareUrl, shareInfo.shareLogoUrl
                            , context.getString(R.string.app_name))
                } else if (position == ShareConsts.PLATFORM_SINA) {
                    // Weibo receives one text made by joining title, description and URL with no
                    // separator, e.g. "A", "B" and "C" give "ABC".
                    WeiBoClient.getInstance(context as Activity).shareText(shareInfo.shareTitle +
                            shareInfo.shareDesc + shareInfo.shareUrl)
                }
            }
        })
    }

    /**
     * The given array is copied into its own list once at construction, so later changes to the
     * array's slots don't reach the grid.
     */
    open class ShareItemAdapter(context: Context, shareItems: Array<ShareItem>) : BaseAdapter() {
        private val inflater: LayoutInflater
        private val items = ArrayList<ShareItem>()

        init {
            inflater = LayoutInflater.from(context)
            items.addAll(shareItems)
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): ShareItem {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses convertView when the GridView recycles one and inflates only otherwise;
            // findViewByViewHolder then looks the children up on that view.
            var cv: View = convertView ?: inflater.inflate(R.layout.view_share_item, parent, false)

            val item = getItem(position)
            val nameText = cv.findViewByViewHolder<TextView>(com.youdao.ydpaylib.R.id.name)
            nameText.text = item.name

            val icon = cv.findViewByViewHolder<ImageView>(android.support.v4.R.id.icon)
            icon.setImageResource(item.icon)

            return cv
        }
    }

    /**
     * Loads share data for the named ad position and opens the share sheet for it; the default
     * name is used when the caller passes none.
     */
    fun shareFromAdPosition(context: Context, name: String = "PUNCHIN_SHARE_2018") {
        val dialog = YDLoadingDialog(context)
        dialog.setCancelable(true)
        dialog.setLoadingText("正在获取分享数据...")

        try {
            dialog.show()
            // Network work runs on the io scheduler, a failure is retried once by resubscribing,
            // and both callbacks run on the main thread where the dialogs and toasts are touched.
            val disposable = ApiServiceProviders.of().get(AdApiService::class.java).getAdPosition(name)
                    .subscribeOn(Schedulers.io())
                    .retry(1L)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result: AdApiService.Responses.GetAdPosition ->
                        if (!result.isOk()) {
                            // RxJava's lambda subscriber catches this throw and delivers it to the
                            // error callback below, so a bad response ends like a network failure.
                            throw BadResponseException(result)
                        }
                        val shareInfo = result.adPosition.toShareInfo()
                        dialog.dismiss()
                        show(context, shareInfo)
                    }) { throwable: Throwable ->
                        dialog.dismiss()
                        throwable.printStackTrace()
                        // The throwable also goes to LoginChecker before the generic network error
                        // toast.
                        LoginChecker.checkLogin(context, throwable)
                        toast(R.string.network_error)
                    }
            // Cancelling the loading dialog disposes the request, so a late response no longer
            // opens the share sheet.
            dialog.setOnCancelListener { disposable.dispose() }
        } catch (e: Exception) {
            e.printStackTrace()
            toast(R.string.share_fail)
        }
    }

    /**
     * icon holds a drawable resource id and name the label text; ShareItemAdapter.getView binds
     * both to each grid cell.
     */
    class ShareItem(internal var icon: Int, internal var name: String)
}
