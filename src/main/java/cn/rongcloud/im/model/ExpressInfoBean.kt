/*
 * The express query's answer: a list of time and content entries, one list row each in
 * ExpressAdapter.
 */
package cn.rongcloud.im.model

class ExpressInfoBean(var dataArray: MutableList<DataArrayBean>? = null) {

    class DataArrayBean(var time: String = "", var content: String = "")
}
