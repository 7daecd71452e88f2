/*
 * Base for the online screens, driven by tryToConnect. It shows the connecting progress dialog and
 * hands ConstantsAPI.IPS to an HttpManager. In the callback it either shows the no-connection
 * alert, or stores the returned ip and port in ConstantsAPI and connects the ManagerNIO.
 * getManagerNIO builds that manager lazily, and onStop stops and drops it, so a later call builds
 * a new one. Subclasses supply the dialogs, onConnect and onServerMessage, and both dismiss
 * methods do nothing once the activity is finishing.
 */
package framework.reznic.net;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import framework.reznic.net.online.HttpManager;
import framework.reznic.net.online.ManagerNIO;
import framework.reznic.net.utils.AbstractUtilsAPI;
import framework.reznic.net.utils.ConstantsAPI;
import framework.reznic.net.utils.StringsFromResourceAPI;
import framework.reznic.net.utils.UtilsAPI;

import java.util.ArrayList;

import utils.reznic.net.LibGdxLogger;

/**
 * Base activity for the online screens. Each constructed activity records itself as the static
 * instance, which the ping toast uses; dialog checks and the network manager use this activity.
 */
public abstract class AbstractOnlineActivity extends Activity {
    private static AbstractOnlineActivity instance;
    /**
     * Null until getManagerNIO first runs, and null again after onStop.
     */
    private ManagerNIO managerNIO;

    LibGdxLogger log = new LibGdxLogger(getClass(), true);

    public AbstractOnlineActivity() {
        instance = this;
    }

    protected ProgressDialog progressDialog;
    protected Dialog alertDialog;

    public abstract void showProgressDialog(ConstantsAPI.PROGRESS_DIALOG_TYPE progressDialogType);

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // A finishing activity keeps its dialog showing; only a warning is logged.
            if (isFinishing()) {
                AbstractUtilsAPI.logW(getClass(), "+dismissProgressDialog - activity is finish");
                return;
            }
            progressDialog.dismiss();
        }
    }

    public abstract void showAlertDialog(ConstantsAPI.DIALOG_TYPE alertType, final String titleService, String message);

    /**
     * Synchronized on the activity, so concurrent callers run one at a time. Unlike
     * dismissProgressDialog, the finishing check comes first and returns even when no alert
     * exists.
     */
    public synchronized void dismissAlertDialog() {
        if (isFinishing()) {
            AbstractUtilsAPI.logW(getClass(), "+++dismissAlertDialog - activity is finished");
            return;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public abstract void onServerMessage(byte[] rawData);

    protected ConstantsAPI.CURRENT_VIEW currentView;

    public void setCurrentView(ConstantsAPI.CURRENT_VIEW currentView) {
        this.currentView = currentView;
    }

    public abstract void onConnect();

    public void tryToConnect() {
        AbstractUtilsAPI.logD(getClass(), "tryToConnect");
        showProgressDialog(ConstantsAPI.PROGRESS_DIALOG_TYPE.CONNECTING);
        new HttpManager(ConstantsAPI.IPS, new HttpManager.Response() {
            @Override
            public void onFinish(HttpManager.IpPort ipPort) {
                dismissProgressDialog();
                // A null IpPort leads to the no-internet alert and no connection attempt.
                if (ipPort == null) {
                    showAlertDialog(ConstantsAPI.DIALOG_TYPE.UNABLE_TO_CONNECT, StringsFromResourceAPI.TITLE_SERVICE,
                            StringsFromResourceAPI.ALERT_MESSAGE_NO_INTERNET_CONNECTION);
                } else {
                    // The shared server fields are written before connect() is called on the
                    // manager.
                    ConstantsAPI.SERVER_IP = ipPort.getIp();
                    ConstantsAPI.SERVER_PORT = ipPort.getPort();
                    AbstractUtilsAPI.logD(AbstractOnlineActivity.class, "Ping " + ipPort.getPing() + "ms Server: " + ipPort.getIp());
                    // The toast uses the static instance, the most recently constructed activity,
                    // which may differ from the one running this callback.
                    Toast.makeText(instance, "Ping " + ipPort.getPing() + "ms ", Toast.LENGTH_LONG).show();
                    UtilsAPI.logE(getClass(), "Ping " + ipPort.getPing() + "ms Server: " + ipPort.getIp());
                    getManagerNIO().connect();
                }
            }

            // Left empty, so only the single result passed to onFinish drives the connection.
            @Override
            public void onFinishAll(ArrayList<HttpManager.IpPort> ipPortArrayList) {

            }
        });
    }

    public int getAPKVersion() {
        // 100 is what gets returned if the package lookup throws NameNotFoundException.
        int version = 100;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            UtilsAPI.logE(AbstractUtilsAPI.class, e, "AbstractOnlineActivity.getAPKVersion()");
        }
        return version;
    }

    public ManagerNIO getManagerNIO() {
        if (managerNIO == null) {
            managerNIO = new ManagerNIO(this);
        }
        return managerNIO;
    }

    @Override
    protected void onStop() {
        // The manager is stopped and the reference cleared before super.onStop, so the next
        // getManagerNIO call creates a fresh manager for this activity.
        if (managerNIO != null) {
            managerNIO.onStop();
        }
        managerNIO = null;
        super.onStop();
    }

    public ConstantsAPI.CURRENT_VIEW getCurrentView() {
        return currentView;
    }

    public void hideKeyboard(final IBinder token) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread; any exception from the service lookup or the hide call
                // is swallowed.
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(token, 0);
                } catch (Exception e) {
                }
            }
        });
    }

    public void showKeyboard(final View token) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike hideKeyboard, nothing is caught here. SHOW_FORCED keeps the keyboard open
                // until the user closes it.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(token, InputMethodManager.SHOW_FORCED);
            }
        });
    }
}
