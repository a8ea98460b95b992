/*
 * Wraps each screen's layout under a shared title bar and offers toasts, one loading dialog at a
 * time, and hiding the soft keyboard. setContentView(int) inflates the title bar layout, binds a
 * TitleBar to its views, then appends the screen's layout inside the same root, so getTitleBar
 * returns null until that method has run.
 */
package cn.rongcloud.im.ui.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.im.R;

/** Base of the screens: a title bar above the layout, toasts and a loading dialog. */
public class TitleBaseActivity extends FragmentActivity {
    private TitleBar titleBar;
    private ProgressDialog loadingDialog;

    @Override
    public void setContentView(int layoutResID) {
        // The root layout must be a LinearLayout; inflating into it below appends the screen under
        // the title bar views.
        LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_title_base, null);
        titleBar = new TitleBar(root);
        getLayoutInflater().inflate(layoutResID, root);
        super.setContentView(root);
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showLoadingDialog(String message) {
        // A dialog still showing is closed first, so repeated calls never stack dialogs.
        dismissLoadingDialog();
        loadingDialog = ProgressDialog.show(this, null, message);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so a second dismiss does nothing.
            loadingDialog = null;
        }
    }

    public void hideInputKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public static class TitleBar {
        private final TextView title;
        private final ImageButton btnRight;

        TitleBar(View root) {
            title = root.findViewById(R.id.tv_title);
            btnRight = root.findViewById(R.id.btn_right);
        }

        public void setTitle(int resId) {
            title.setText(resId);
        }

        public ImageButton getBtnRight() {
            return btnRight;
        }
    }
}
