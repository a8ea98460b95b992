/*
 * Robolectric tests that drive the authentication, result and express screens against a local HTTP
 * server built by AppServer from a merchant properties file and a tracking entries file. open
 * writes the shipped state plus key=value overrides to a temp file, restarts the server on the
 * port of the app_server_url string and launches the screen; settle then pumps the main looper
 * until OkHttp has no running call, so answers land before any assertion. started, click and toast
 * read back what a screen launched and showed, and ScreenLauncher prints a chosen screen's visible
 * views instead of asserting.
 */
package cn.rongcloud.im

import android.Manifest.permission.*
import android.app.Activity
import android.app.AlertDialog.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import cn.rongcloud.im.net.HttpClientManager
import cn.rongcloud.im.ui.activity.*
import com.baidu.idl.face.platform.FaceStatusNewEnum.*
import com.baidu.idl.face.platform.model.ImageInfo
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.*
import java.io.File
import java.nio.file.*
import java.util.Base64

/**
 * One server at a time: startServer stops the previous one before starting the next.
 */
private var server: HttpServer? = null
val app get() = RuntimeEnvironment.getApplication()

/** Starts the app server stand-in on the shipped merchant state changed by key=value lines, then the screen. */
inline fun <reified T : Activity> open(vararg state: String, intent: Intent = Intent()): T {
    startServer(state)
    // setup runs create, start and resume; settle then lets requests fired during them answer
    // before the test looks.
    return Robolectric.buildActivity(T::class.java, intent).setup().get().also { settle() }
}

fun startServer(state: Array<out String>) {
    // stop(0) closes at once, freeing the port for the next server.
    server?.stop(0)
    // Override lines come after the shipped ones, and Properties keeps the last value of a key, so
    // open("authStep=1") changes just that key.
    val file = Files.write(Files.createTempFile("state", ""), Files.readAllLines(Path.of("stubs/appserver/merchant.properties")) + state)
    // The server must listen on the port the app's base URL names.
    server = AppServer.start(Uri.parse(app.getString(R.string.app_server_url)).port, file, Path.of("stubs/appserver/express.tsv"))
}

/** Runs the main looper until no network call is left. */
fun settle() {
    // The same client the app's calls go through, so its dispatcher counts them.
    val dispatcher = HttpClientManager.getInstance(app).okHttpClient.dispatcher()
    do {
        // The sleep gives OkHttp's threads time to answer and hand callbacks to the main looper;
        // the loop ends only when no call runs and the looper is idle, since running a callback
        // can start a new call.
        Thread.sleep(10)
        shadowOf(getMainLooper()).idle()
    } while (dispatcher.runningCallsCount() > 0 || !shadowOf(getMainLooper()).isIdle)
}

/**
 * Robolectric hands back the newest launch first, so the list is reversed to launch order; intents
 * without a component, such as a dial, are skipped. Each call drains what it reads, so a later
 * call sees only newer launches.
 */
fun started(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }
    .mapNotNull { it.component?.className?.substringAfterLast('.') }.toList().reversed()

fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

fun toast() = ShadowToast.getTextOfLatestToast()

/** A picture 96 pixels wide. */
val png get() = File("src/main/res/mipmap-xhdpi/ic_auth_fail.png").readBytes()

@RunWith(RobolectricTestRunner::class)
class AuthenticationFaceActivityTest {
    // Base64 text that the face check is expected to reject.
    private val notAnImage = "bm90IGFuIGltYWdl"

    // With all three permissions granted, the verify click goes straight to liveness; the request
    // intent it started is returned.
    private fun verify(activity: Activity): Intent {
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        click(activity, R.id.tv_verify)
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    @Test
    fun verifyAsksForPermissionsThenLivenessWhoseRejectedImageLeadsBackToTheIdCard() {
        val activity = open<AuthenticationFaceActivity>()
        // Each click lacking a permission asks first for the next missing one, camera then
        // storage, and starts no screen.
        for (permission in listOf(CAMERA, WRITE_EXTERNAL_STORAGE)) {
            click(activity, R.id.tv_verify)
            assertEquals(permission, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
            shadowOf(app).grantPermissions(permission)
        }
        assertEquals(listOf<String>(), started(activity))
        val request = verify(activity)
        assertEquals(MyFaceLivenessActivity::class.java.name, request.component!!.className)
        // Answers the liveness request with result code 101 and an image the server refuses.
        shadowOf(activity).receiveResult(request, 101, Intent().putExtra("bmpStr", notAnImage))
        settle()
        assertEquals("人脸识别认证失败" to false, toast() to activity.isFinishing)
        // Confirming the failure dialog opens the ID card step and closes this screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("AuthenticationActivity" to true, started(activity).last() to activity.isFinishing)
    }

    @Test
    fun livenessSendsTheBestImageThenRoutesByTheNewStatus() {
        // Pay done and authStep 0, so a passed face check routes to the ID card step.
        val activity = open<AuthenticationFaceActivity>("authStep=0", "payAuthStatus=1")
        val request = verify(activity)
        val liveness = Robolectric.buildActivity(MyFaceLivenessActivity::class.java, request).setup().get()
        // quality scores whose text order is not their order
        val images = hashMapOf("85" to ImageInfo(notAnImage), "100" to ImageInfo(Base64.getEncoder().encodeToString(png)))
        // Only the 100 entry holds a real image, so the server accepts the face only if the
        // best-scored image is sent.
        liveness.onLivenessCompletion(OK, "", images, images, 2)
        // Hands the liveness screen's own result to the waiting screen, as the system would.
        shadowOf(activity).receiveResult(request, shadowOf(liveness).resultCode, shadowOf(liveness).resultIntent)
        settle()
        assertEquals(listOf("MyFaceLivenessActivity", "AuthenticationActivity"), started(activity))
        assertTrue(activity.isFinishing && liveness.isFinishing)
    }

    @Test
    fun timeoutDialogRecollectsOrReturns() {
        val liveness = Robolectric.setupActivity(MyFaceLivenessActivity::class.java)
        // button1 is the positive, recollect button and button2 the negative, return button; both
        // close the dialog, and only return finishes the screen.
        for (button in listOf(android.R.id.button1, android.R.id.button2)) {
            assertFalse(liveness.isFinishing)
            liveness.onLivenessCompletion(DetectRemindCodeTimeout, "", null, null, 0)
            ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
            settle()
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
        assertTrue(liveness.isFinishing)
    }

    @Test
    fun routesOnResumeByStatusOnceTheFaceIsDone() {
        // With isFace=1 the screen routes on its own when resumed: unpaid to the fee step, paid
        // with authStep=1 to the result screen.
        val route = { pay: String, step: String -> started(open<AuthenticationFaceActivity>("isFace=1", pay, step)) }
        assertEquals(listOf("PayActivity"), route("payAuthStatus=0", "authStep=1"))
        assertEquals(listOf("AuthenticationResultActivity"), route("payAuthStatus=1", "authStep=1"))
        // The face flag keeps its shipped value here, so nothing starts until tv_next is clicked.
        val waiting = open<AuthenticationFaceActivity>("payAuthStatus=1", "authStep=1")
        click(waiting, R.id.tv_next)
        assertEquals(listOf("AuthenticationResultActivity"), started(waiting))
    }
}

@RunWith(RobolectricTestRunner::class)
class AuthenticationResultActivityTest {

    private fun result(vararg state: String) = open<AuthenticationResultActivity>(*state)

    /** The status icon and the sections that show. */
    private fun shown(activity: Activity) = (listOf(shadowOf(activity.findViewById<ImageView>(R.id.iv_status).drawable).createdFromResId) +
        listOf(R.id.iv_merchant_logo, R.id.cl_upload_material1, R.id.cl_upload_material2)
            .filter { activity.findViewById<View>(it).visibility == View.VISIBLE }).joinToString(" ") { activity.resources.getResourceEntryName(it) }

    /** Picks a picture for the first section, by path or else by content; the gallery is the host's part. */
    private fun pick(activity: Activity, picture: ByteArray, path: String? = File.createTempFile("picture", "").apply { writeBytes(picture) }.path) {
        click(activity, R.id.iv_upload_material1_add)
        settle()
        // The sheet's content holds the gallery row as its first child.
        ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        // Any content Uri works, since the resolver shadow serves both its stream and a _data
        // column.
        val uri = Uri.parse("content://gallery/7")
        shadowOf(activity.contentResolver).registerInputStream(uri, picture.inputStream())
        // A null path leaves the screen only the stream to read the picture from.
        shadowOf(activity.contentResolver).setCursor(uri, RoboCursor().apply {
            setColumnNames(listOf("_data"))
            setResults(arrayOf(arrayOf(path)))
        })
        // Answers the gallery intent the sheet started with the Uri, as the picker would.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        settle()
    }

    @Test
    fun statusShowsItsIconAndOnlyTheRejectedLicencesSection() {
        // Each case overrides a few keys of the shipped state, so results also rest on the keys
        // merchant.properties sets and the case leaves alone.
        val done = result("isFace=1", "authStep=1", "payAuthStatus=1", "businessLicenseStatus=1")
        assertEquals("ic_auth_success", shown(done))
        assertEquals("营业执照未通过审核，请重新上传", done.findViewById<TextView>(R.id.tv_tips).text)
        assertEquals("ic_auth_review", shown(result("businessLicenseStatus=0")))
        assertEquals("ic_auth_fail iv_merchant_logo cl_upload_material1", shown(result("tobaccoLicenseStatus=0")))
        assertEquals("ic_auth_fail iv_merchant_logo cl_upload_material2",
            shown(result("businessLicenseStatus=1", "tobaccoLicenseStatus=-1")))
    }

    @Test
    fun reuploadShowsTheStoredPictureAndTheReviewStatus() {
        val activity = result()
        // An empty file gets the server's refusal and the failure toast; then the PNG read only
        // from its stream succeeds, the view shows the stored copy with png's 96-pixel width, and
        // the icon turns to review.
        pick(activity, ByteArray(0))
        assertEquals("请求失败", toast())
        pick(activity, png, null)
        assertEquals("请求成功", toast())
        assertEquals(96, (activity.findViewById<ImageView>(R.id.iv_upload_material1).drawable as BitmapDrawable).bitmap.width)
        assertEquals("ic_auth_review", shown(activity))
    }
}

@RunWith(RobolectricTestRunner::class)
class ExpressActivityTest {

    private fun query(activity: Activity, number: String) {
        activity.findViewById<EditText>(R.id.et_express_num).setText(number)
        click(activity, R.id.tv_check)
        settle()
    }

    /**
     * An SF number opens an input dialog for the phone's last four digits; this fills and confirms
     * it.
     */
    private fun confirmDigits(digits: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(android.R.id.edit).setText(digits)
        dialog.getButton(BUTTON_POSITIVE).performClick()
        settle()
    }

    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rv).run {
        // Lays the list out on a 1080 by 1920 area so RecyclerView creates its row views.
        layout(0, 0, 1080, 1920)
        (0 until childCount).map { getChildAt(it) as ViewGroup }
    }

    /**
     * The root of simple_list_item_2 is a TwoLineListItem, which exposes both lines.
     */
    private fun shown(activity: Activity) = rows(activity).map { (it as TwoLineListItem).text1.text.toString() + " " + it.text2.text }

    @Test
    fun typedNumberListsItsEntriesOrToastsTheServersMessage() {
        val activity = open<ExpressActivity>()
        query(activity, "")
        assertEquals("请输入快递编号", toast())
        // An unknown number gives the server's not-found message as a toast.
        query(activity, "YT0")
        assertEquals("未查询到该快递单号", toast())
        query(activity, "SF1402957733")
        confirmDigits("1234")
        assertEquals("手机号后四位不正确", toast())
        // Wrong digits give the server's message; the right ones list that number's entries, the
        // second of which is checked.
        query(activity, "SF1402957733")
        confirmDigits("5678")
        assertEquals("2026-12-15 14:30 【北京市】快件已签收", shown(activity)[1])
    }

    @Test
    fun scannedCodeOpensItsQueryWhereAPhoneEntryDials() {
        val activity = open<ExpressActivity>()
        // The title bar's right button opens ScanActivity, which hands scanning to another app.
        activity.titleBar.btnRight.performClick()
        val scan = open<ScanActivity>(intent = shadowOf(activity).nextStartedActivity)
        val scanner = shadowOf(scan).nextStartedActivityForResult.intent
        assertEquals("com.google.zxing.client.android.SCAN", scanner.action)
        // Returns a code as the scanner would; ScanActivity opens the express screen with it as
        // express_number and finishes.
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "YT2026121601"))
        val express = open<ExpressActivity>(intent = shadowOf(scan).nextStartedActivity)
        // Drains launches made while opening, so the next started intent below is the dial.
        started(express)
        // Clicking every row starts exactly one dial intent, to the phone on record for the
        // number.
        rows(express).forEach { it.performClick() }
        assertEquals("tel:13800138000", shadowOf(express).nextStartedActivity.dataString)
        assertEquals(null to true, shadowOf(express).nextStartedActivity to scan.isFinishing)
    }
}

/** Not a test: opens a screen and prints what it shows (README). */
@RunWith(RobolectricTestRunner::class)
class ScreenLauncher {

    @Test
    fun launch() {
        // The screen comes from the screen system property and string extras from extras as
        // comma-separated key=value pairs, e.g. screen=ExpressActivity with
        // extras=express_number=YT0.
        val intent = Intent().setClassName(app, "cn.rongcloud.im.ui.activity." + System.getProperty("screen"))
        // Pieces without = are skipped; a value keeps any later = signs, since only the first one
        // splits.
        System.getProperty("extras", "").split(",").filter { "=" in it }.forEach { intent.putExtra(it.substringBefore("="), it.substringAfter("=")) }
        // No server is started here, so requests reach only one already listening on that port.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        settle()
        show(activity.window.decorView, "")
        // Dialogs still showing are printed after the screen, each line prefixed with dialog.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { show(it.window!!.decorView, "dialog ") }
        println("toast: ${toast()}\nfinishing: ${activity.isFinishing}")
        generateSequence { shadowOf(activity).nextStartedActivity }.forEach { println("started: $it") }
    }

    private fun show(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        // Resource ids carry a package byte above 0xffffff; generated ids and NO_ID fall below and
        // have no entry name.
        val id = if (view.id > 0xffffff) view.resources.getResourceEntryName(view.id) else ""
        val text = if (view is TextView) view.text else if (view is ImageView && view.drawable != null) "[image]" else ""
        if (id.isNotEmpty() || text.isNotEmpty()) println("$indent${view.javaClass.simpleName} $id: $text")
        if (view is ViewGroup) {
            // Laid out so lists create their rows before the children are read.
            view.layout(0, 0, 1080, 1920)
            for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
        }
    }
}
