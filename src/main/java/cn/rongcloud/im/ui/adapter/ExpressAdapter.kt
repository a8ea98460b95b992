/*
 * Binds each tracking entry to the platform two-line list item, time on the first line and content
 * on the second; the list tests read rows back through those two text views.
 */
package cn.rongcloud.im.ui.adapter

import cn.rongcloud.im.model.ExpressInfoBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ExpressAdapter(data: MutableList<ExpressInfoBean.DataArrayBean>) :
    BaseQuickAdapter<ExpressInfoBean.DataArrayBean, BaseViewHolder>(android.R.layout.simple_list_item_2, data) {

    override fun convert(holder: BaseViewHolder, item: ExpressInfoBean.DataArrayBean) {
        holder.setText(android.R.id.text1, item.time).setText(android.R.id.text2, item.content)
    }
}
