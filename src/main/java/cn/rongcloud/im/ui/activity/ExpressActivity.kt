/*
 * Looks up parcel tracking records for a waybill number and lists them. A number arrives either as
 * the "express_number" extra or typed into et_express_num, and both paths end in
 * userInfoViewModel.setQueryExpress. The LiveData observer on getQueryExpress then pushes the
 * results into mExpressAdapter. Numbers starting with SF, in any case, first need the last four
 * digits of a contact phone, which showInputDialog appends as "number:1234". Tapping a record
 * pulls phone numbers out of its text and opens the dialer.
 */
package cn.rongcloud.im.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.rongcloud.im.R
import cn.rongcloud.im.model.ExpressInfoBean
import cn.rongcloud.im.model.Resource
import cn.rongcloud.im.model.Status
import cn.rongcloud.im.ui.adapter.ExpressAdapter
import cn.rongcloud.im.ui.dialog.SimpleInputDialog
import cn.rongcloud.im.utils.ToastUtils
import cn.rongcloud.im.viewmodel.UserInfoViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import kotlinx.android.synthetic.main.activity_express.*
import java.util.regex.Matcher
import java.util.regex.Pattern

class ExpressActivity : TitleBaseActivity() {

    private var expressNumber: String = ""

    private lateinit var userInfoViewModel: UserInfoViewModel

    private var listData: MutableList<ExpressInfoBean.DataArrayBean> = mutableListOf()

    private lateinit var mExpressAdapter: ExpressAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_express)
        // initView must run first, because it reads expressNumber and creates mExpressAdapter, and
        // initViewModel and its observer use both.
        initView()
        initViewModel()
    }

    private fun initView() {
        // A missing extra becomes "", which initViewModel treats as nothing to query.
        expressNumber = intent.getStringExtra("express_number") ?: ""

        titleBar.setTitle(R.string.seal_express_inquire_text_title)
        titleBar.btnRight.apply {
            setImageResource(R.mipmap.ic_pop_scan)
            setOnClickListener {
                val intent = Intent(this@ExpressActivity, ScanActivity::class.java)
                startActivity(intent)
            }
        }

        val layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        rv.layoutManager = layoutManager
        mExpressAdapter = ExpressAdapter(listData)
        mExpressAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = mExpressAdapter.data[position]
                // getPhone returns "" for empty text or no match, so the dial intent starts only
                // when at least one number was found. Several matches arrive comma-joined in one
                // tel: URI.
                val phone = getPhone(item.content)
                if(!phone.isNullOrEmpty()) {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone}"))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
        })
        rv.adapter = mExpressAdapter

        tv_check.setOnClickListener {
            queryExpress()
        }
    }

    private fun initViewModel() {
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel::class.java)

        userInfoViewModel.getQueryExpress().observe(this, Observer<Resource<ExpressInfoBean>> {
            // Data takes priority over status: any non-null data is shown. The error toast appears
            // only when data is null and status is ERROR, and other null-data states leave the
            // list and the loading dialog as they are.
            if (it.data != null) {
                updateUI(it.data)
                dismissLoadingDialog()
            } else if (it.status == Status.ERROR) {
                dismissLoadingDialog()
                ToastUtils.showToast(it.message)
            }
        })

        if (expressNumber.isNotEmpty()) {
            //当传入是顺丰快递号时，需要输入收件人或寄件人电话号后四位才能查询。
            if (expressNumber.toUpperCase().startsWith("SF")) {
                showInputDialog(expressNumber)
            } else {
                et_express_num.setText(expressNumber)
                userInfoViewModel.setQueryExpress(expressNumber)
            }
        }
    }

    private fun updateUI(resultBean: ExpressInfoBean?) {
        // Replaces the adapter's whole list with the result's dataArray instead of appending to
        // it.
        mExpressAdapter.setNewInstance(resultBean?.dataArray)
    }

    private fun queryExpress() {
        val number = et_express_num.text.toString()
        if (number.isEmpty()) {
            ToastUtils.showToast("请输入快递编号")
            return
        }

        // A ":" marks a number the dialog has already completed, so "sf123:5678" is sent as is.
        // "sf123" is uppercased to "SF123", matches, and opens the dialog instead.
        if(number.toUpperCase().startsWith("SF") && !number.contains(":")) {
            showInputDialog(number)
        } else {
            hideInputKeyboard()
            showLoadingDialog("请稍后")
            userInfoViewModel.setQueryExpress(number)
        }
    }

    fun getPhone(content: String): String? {
        if (content.isEmpty()) {
            return ""
        }
        // Matches 1 or 861 followed by ten digits, so "tel 13812345678" yields "13812345678". Each
        // match is appended with a comma and the final comma is dropped, so two hits give "a,b".
        val p: Pattern = Pattern.compile("(1|861)\\d{10}$*")
        val m: Matcher = p.matcher(content)
        val buffer = StringBuffer()
        while (m.find()) {
            buffer.append(m.group())
            buffer.append(",")
        }
        val len = buffer.length
        if (len > 0) {
            buffer.deleteCharAt(len - 1)
        }
        return buffer.toString()
    }

    /** 输入框 */
    private fun showInputDialog(number: String) {
        val inputDialog = SimpleInputDialog()
        inputDialog.setInputHint("请输入收件/寄人联系方式后四位")
        inputDialog.setInputDialogListener(object : SimpleInputDialog.InputDialogListener {
            override fun onConfirmClicked(input: EditText): Boolean {
                val inputNum = input.text.toString()
                val num = number + ":" + inputNum
                // Input of any other length sends nothing. For number "SF123" and input "5678" the
                // query is "SF123:5678", which also fills the field so that queryExpress later
                // skips the dialog.
                if (inputNum.length == 4) {
                    et_express_num.setText(num)
                    userInfoViewModel.setQueryExpress(num)
                }
                return true
            }
        })

        inputDialog.show(supportFragmentManager, null)
    }


}
