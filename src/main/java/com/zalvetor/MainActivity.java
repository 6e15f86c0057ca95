/*
 * Hosts the main screen: a side navigation fragment and a content container whose pages are
 * swapped in through the fragment back stack, plus the speech, permission and dialog flows around
 * them. Background callbacks reach the UI through one static MessageHandler. ActListener turns
 * login, pay, token and update events into numbered messages, and the speech paths post recognised
 * meanings that handleSpeechResult sends to other apps, a voice page or the top fragment. onCreate
 * sets up the shared VodTaskManager and SpeechManager singletons and asks for permissions, whose
 * grant starts the translator and init tasks. Only an instance that is its task's root runs the
 * start, stop and destroy work, and destroy tears the singletons down and ends the process.
 */
package com.zalvetor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.BaseFragment;
import app.detail.FavoriteFragment;
import app.detail.MainFragment;
import app.detail.NavFragment;
import app.detail.VodFilterFragment;
import app.handlers.ExitClickListener;
import app.handlers.FileLoadTask;
import app.handlers.MainDialogClickListener;
import app.handlers.MainDismissListener;
import app.handlers.MainNavToggleTask;
import app.search.SpeechManager;
import app.search.TtsInitListener;
import app.search2.MeanType;
import app.search2.SpeechSearchIndex;
import app.ui.CardInputDialog;
import app.ui.ExitDialog;
import app.ui.LoginMsgDialog;
import app.ui.UpdateDialog;
import app.vod.ads.VodTaskManager;

import com.welvaria.AIOpenService;
import com.base.BaseActivity;
import com.dream.hqyc.ai.R;
import com.zalnevan.VoiceShowPage;
import com.garnonix.db.GarnoNix;
import com.rendara.cls.ActCls;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.views.MGlideModule;
import com.melmeria.datas.MeanParser;
import com.melmeria.db.cls.DBQueryHelper;
import com.melmeria.db.cls.SpeechDBMgr;
import com.melmeria.db.datas.TitleData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import listeners.CardPayListener;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;

import utils.AppMain;
import utils.Constants;
import utils.EXUtils;
import utils.EXVAL;
import utils.FragmentObserver;
import utils.MSG;

// Main (Child)Activity: Handle activity lifecycle and sub-fragments.
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "ZalveTor/Main";
    /**
     * Static nested listener holding a back-reference to the activity that can be cleared, rather
     * than an implicit one. Each callback returns early once destroy sets activity to null. It
     * posts to the static mHandler instead of touching views, so results are handled on the main
     * thread, where onCreate built the handler.
     */
    public static final class ActListener extends OnSimpleActListener {
        public MainActivity activity;
        public ActListener(final MainActivity p_activity) { activity = p_activity; }
        @Override
        public final void onPay(final boolean p_isOk, final String p_msg) {
            if (null == activity) return;
            final Bundle b = new Bundle();
            b.putBoolean(activity.getString(R.string.pay_val), p_isOk);
            b.putString(activity.getString(R.string.pay_msg), p_msg);
            Utils.sendMsg(mHandler, b, 21);
        }
        @Override
        public final void onAct(final boolean p_isOk, final String p_msg) {
            MLog.d(TAG, "onAct " + p_isOk);
            if (null == activity) return;
            if (!p_isOk) {
                final FragmentManager fMgr = activity.getSupportFragmentManager(); // Pop all but the root.
                // Counts down from the back stack size to 1, so one entry is left; an empty stack
                // runs zero times.
                for (int i = fMgr.getBackStackEntryCount(); i --> 1;)
                    fMgr.popBackStack();
                // Must be after pop.
                Utils.sendMsg(mHandler, p_msg, 18);
            } else { // Act OK.
                // Message 24 restarts the config scan and the country-code task.
                Utils.sendMsg(mHandler, 24);
                // The expiry string is parsed as a day count; a non-numeric or null value throws,
                // the empty catch swallows it, and userDays keeps its old value.
                try {
                    MainActivity.setUserDays(activity, Integer.parseInt(MainActivity.getUsrInfo(activity).getExpire()));
                    MainActivity.getUserDays(activity);
                } catch (final Exception e) {}

                if (!SpeechManager.getInstance().isDataReady()) {
                    final SpeechManager speechMgr = SpeechManager.getInstance();
                    // With no thread pool nothing is submitted, but the spoken notice below still
                    // plays.
                    if (null != speechMgr.mgrPool) {
                        // Start loading speech datas only if no load is running.
                        if ((null == speechMgr.pendingFuture || speechMgr.pendingFuture.isDone()) && !speechMgr.isDataReady()) {
                            speechMgr.cancelNext();
                            // The future is kept so the check above can tell, on the next success
                            // callback, whether this load is still running.
                            speechMgr.pendingFuture = speechMgr.mgrPool.submit(new SpeechManager.InitDatasTask(speechMgr, activity, mHandler));
                        }
                    }
                    SpeechManager.getInstance().speak(activity.getString(R.string.speech_initing_datas));
                }
            }
        }
        @Override
        public final void onToken() {
            // Only asks the handler to refresh; INIT_REFRESH_DATAS itself checks the login, init
            // and token state.
            if (null == activity) return;
            Utils.sendMsg(mHandler, MSG.INIT_REFRESH_DATAS);
        }
        @Override
        public final void onUpdate(final File p_f, final String p_url) {
            // A null file is ignored; otherwise FileLoadTask runs on the UI thread with this
            // listener, the file and its URL.
            if (null != activity && null != p_f) {
                activity.runOnUiThread(new FileLoadTask(this, p_f, p_url));
            }
        }
        /**
         * Info and image callbacks are ignored.
         */
        @Override
        public final void onInfo(final String p_info, final long p_pt) {
        }
        @Override
        public final void onImg(final List<String> p_imgs) {
        }
    }
    /**
     * Receives every message posted to mHandler and dispatches on msg.what. Destroy clears the
     * activity field, after which each message is dropped by the null check at the top.
     */
    public static final class MessageHandler extends Handler {
        public static final int MSG_NONE = 0;
        public MainActivity activity;
        public MessageHandler(final MainActivity p_activity) { activity = p_activity; }
        @Override
        public final void handleMessage(final Message msg) {
            if (null == activity) return;
            switch (msg.what) {
                // Speaks the text stored in the bundle under the speech_final_speak key; a missing
                // bundle or empty text says nothing.
                case MSG.SPEECH_LIB_SPEAK: {
                    final Bundle b = msg.getData();
                    String r = "";
                    if (null != b) r = b.getString(AppMain.res().getString(R.string.speech_final_speak));
                    if (!TextUtils.isEmpty(r))
                        SpeechManager.getInstance().speak(r);
                }
                    break;
                case MSG.SPEECH_LIB_RESULT:
                    // The bundle carries a MeanParser that handleSpeechResult sends to another
                    // app, the voice page or the top fragment.
                    handleSpeechResult(activity, msg.getData());
                    break;
                case MSG.INIT_REFRESH_DATAS:
                    // Refresh runs only when login is OK, GarnoNix is inited and the token has not
                    // expired; any failing check ends the case.
                    if (!(MainActivity.getExActer(activity).isLoginOK() && GarnoNix.Ins().isInited()) || UsrInfo.Ins().tokenExpired()) break;
                    final MainFragment ft = MainActivity.getMainKindFragment(activity);
                    // The kind scan starts only when the adapter exists and holds no items, so a
                    // refresh never reloads a filled list.
                    if (null != ft.kindAdapter && ft.kindAdapter.itemCount <= 0) { // If no datas.
                        VodTaskManager.getInstance().scanMediaKinds(ft.getContext(), ft.handler);
                    }
                    break;
                case 18:
                    // Message 18 comes from a failed login; a null obj shows an empty message
                    // rather than throwing in showLoginMsgDialog.
                    showLoginMsgDialog(activity, null != msg.obj ? msg.obj.toString() : "");
                    break;
                // Speech data finished loading. An intent bundle saved in onCreate takes priority
                // over a search left pending by AIOpenService.
                case MSG.SPEECH_LIB_INIT_DATAS_OVER:
                    SpeechManager.getInstance().speak(activity.getString(R.string.speech_initing_datas_over));
                    // Deal cmds.
                    if (null == MainActivity.getOthAppBundle(activity)) {
                        // getAndSet(null) takes the pending search and clears it in one step, so
                        // the same request is handled once even if this message arrives again.
                        final AtomicReference<String> awr = AIOpenService.pendingSearch;
                        String s_voi = "";
                        if (null != awr) s_voi = awr.getAndSet(null);
                        if (!TextUtils.isEmpty(s_voi)) {
                            final ArrayList<String> s_cmds = new ArrayList<>();
                            s_cmds.add(s_voi);
                            SpeechManager.getInstance().handleSpeechResult(activity, this, s_cmds);
                        }
                    } else {
                        // The saved bundle is replayed as a speech result and then cleared, so it
                        // is acted on once.
                        Utils.sendMsg(this, MainActivity.getOthAppBundle(activity), MSG.SPEECH_LIB_RESULT);
                        MainActivity.clearOthAppBundle(activity);
                    }
                    break;
                case 40:
                    // Checked only when logged in; the stored user days come from the expiry
                    // parsed in onAct.
                    if (MainActivity.getExActer(activity).isLoginOK()) {
                        final String newContryCode = (String) msg.obj;
                        final int uDays = MainActivity.getUserDays(activity);
                        final UsrInfo uIns = UsrInfo.Ins();
                        uIns.getUsrID();
                        try {
                            // The non-cancelable notice shows only when the code is exactly CN and
                            // the stored days are at least 1080; for example, 1079 days shows
                            // nothing. A null code throws inside the try, and the exception is
                            // only printed.
                            if (newContryCode.equals("CN") && uDays >= 1080) { // China Geo check.
                                new AlertDialog.Builder(activity).setTitle(R.string.tips).setMessage(R.string.close_china).setPositiveButton("\u786e\u5b9a", ExitClickListener.instance).setCancelable(false).show();
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 24: {
                    // Start update config after Act Ok.
                    final VodTaskManager exActer = MainActivity.getExActer(activity);
                    if (null != exActer.updateScanFuture) {
                        exActer.updateScanFuture.cancel(true);
                        exActer.updateScanFuture = null;
                    }
                    if (null != exActer.updateScanTask) {
                        exActer.updateScanTask.owner = null;
                        exActer.updateScanTask = null;
                    }
                    exActer.updateScanFuture = exActer.submitTask(exActer.updateScanTask = new VodTaskManager.ScanConfigTask(exActer));
                    final ActCls cls = MainActivity.getExActer(activity);
                    // The country-code task is given mHandler to report to.
                    cls.submitTask(new VodTaskManager.LoadCountryCodeTask(mHandler));
                }
                    break;
                case 22: {
                    // Shows the card input dialog pinned to the top centre and moved down by the
                    // CardDialog_yOffset dimension; its result goes to a CardPayListener holding
                    // this handler.
                    final CardInputDialog cardInputDialog = new CardInputDialog(activity);
                    final Window cardDialogWindow = cardInputDialog.getWindow();
                    final WindowManager.LayoutParams lp = cardDialogWindow.getAttributes();
                    cardDialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    lp.y = (int) activity.getResources().getDimension(R.dimen.CardDialog_yOffset); // New position
                    cardDialogWindow.setAttributes(lp);
                    cardInputDialog.setCancelable(false); // So can't dismiss by 'push-back'.
                    cardInputDialog.setOnResultListener(new CardPayListener(this));
                    cardInputDialog.show();
                }
                break;

                case 21: {
                    // Data is like {pay : bool, msg : string}.
                    final Bundle b = msg.getData();
                    // A missing pay_val key reads as false and takes the failure branch.
                    if (b.getBoolean(activity.getString(R.string.pay_val), false)) {
                        EXUtils.showToast(activity, activity.getString(R.string.pay_success), Gravity.CENTER, 0, 0, (int) activity.getResources().getDimension(R.dimen.pay_tips_text_size));
                        // Start init task after pay.
                        if (!MainActivity.getExActer(activity).isLoginOK()) {
                            // Init starts only when not yet logged in, so a pay made during a
                            // valid login does not restart it.
                            MainActivity.getExActer(activity).startInitTask(activity);
                        }
                    } else {
                        // The failure dialog puts the fixed error text and the server message on
                        // two lines and cannot be dismissed with back; its two buttons go to
                        // MainDialogClickListener with codes 0 and 1.
                        new AlertDialog.Builder(activity).setMessage(String.format("%s\n%s", activity.getString(R.string.card_pay_err), b.getString(activity.getString(R.string.pay_msg)))).setCancelable(false).setNegativeButton(R.string.again_input, new MainDialogClickListener(this, 0)).
                        setPositiveButton(android.R.string.cancel, new MainDialogClickListener(this, 1)).create().show();
                    }
                }
                    break;
                case MSG.SPEECH_LIB_JUMP_OTH_APP: {
                    // Jumps to the app named by the MeanParser in the bundle; a missing bundle or
                    // parser does nothing.
                    final Bundle b1 = msg.getData();
                    MeanParser md = null;
                    if (null != b1) md = b1.getParcelable(activity.getString(R.string.speech_mean_parser));
                    if (null != md)
                        activity.jumpToApp(md.jumpAppName, md.jumpAppPck, b1);
                }
                    break;
                default:
                    break;
            }
        } // End of handle message.
    } // End of Message Handler.
    // Objects.
    private VodTaskManager exActer;
    private UsrInfo usrInfo;
    /**
     * Extras of the launching intent, held until speech data is ready and then replayed once as a
     * speech result.
     */
    private Bundle othAppBundle; // Delegate Jump Bundle.
    private MainFragment mainKindFragment;
    private NavFragment navigationViewMenu;
    private FavoriteFragment favHistoryFragment;
    private VodFilterFragment filterFragment;
    /**
     * Non-null while the voice page is shown, which makes back return to the current page instead
     * of opening the exit dialog.
     */
    private VoiceShowPage voiceShowPage;
    private ExitDialog exitDialog;
    private UpdateDialog updateDialog;
    private LoginMsgDialog loginMsgDialog;
    /**
     * Static, so nested handlers and dialogs can post without an activity reference. It is created
     * in onCreate and nulled on destroy. A non-root launcher copy returns before creating it,
     * which leaves the running instance's handler in place.
     */
    public static MessageHandler mHandler;
    // AtomicBoolean.
    private AtomicBoolean isPermissionOK;
    // Strings.
    private String currentSelectedFragment = Constants.HOME;
    /**
     * These three strings are passed to exActer.init in onCreate.
     */
    private String keyStr = "forcetv";
    private String confStr = "conf";
    private String comIdStr = "9999";
    /**
     * False when another task root exists; the start, stop and destroy hooks then skip their work.
     */
    private boolean actIsTaskRoot = true;
    /**
     * Set by jumpToApp when another app was started; stop then finishes this activity, and destroy
     * keeps the speech result table.
     */
    private boolean jumpToOth = false;
    private FrameLayout fragment_container;
    private FrameLayout nav_fragment;
    private View contentV;
    // Integers.
    private int userDays;// day till to finnal.
    // Listeners.
    private ActListener mOnActListener;
    /**
     * Permissions requested together; below Android Q (API 29) the list also asks for external
     * storage writes.
     */
    private static String[] perms;
    static {
        if (Build.VERSION_CODES.Q > Build.VERSION.SDK_INT) {
            perms = new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.RECORD_AUDIO
            };
        } else perms = new String[] {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO
        };
        // Must load before onCreate calls the native init().
        try {
            System.loadLibrary("globaltv");
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        }
    }
    // Native method.
    private native void init();
    /**
     * Request code 65534 carries a speech recognizer result list. handleSpeechResult also calls
     * this with a built intent, so typed search words take the same path. A null data intent is
     * ignored.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLog.d(TAG, "onActivityResult " + data + " requestCode " + requestCode);
        if (65534 == requestCode && null != data)
            SpeechManager.getInstance().handleSpeechResult(this, mHandler, data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
    }
    /**
     * Forwards the result to EasyPermissions. It calls onPermissionsGranted or onPermissionsDenied
     * and, once all are granted, reruns requirePermissions through its annotation.
     */
    @Override
    public void onRequestPermissionsResult(final int p_reqCode, @NonNull final String[] p_perms,
                                           @NonNull final int[] p_rets) {
        super.onRequestPermissionsResult(p_reqCode, p_perms, p_rets);
        EasyPermissions.onRequestPermissionsResult(p_reqCode, p_perms, p_rets, this);
    }
    /**
     * Marks permissions OK only when this callback lists as many grants as perms holds; a partial
     * grant leaves the flag false.
     */
    @Override
    public void onPermissionsGranted(final int p_reqCode, @NonNull final List<String> p_rets) {
        MLog.d(TAG, "onPermissionsGranted");
        if (null != p_rets && p_rets.size() == perms.length)
            isPermissionOK.set(true);
    }
    @Override
    public void onPermissionsDenied(final int p_reqCode, @NonNull final List<String> p_rets) {
        MLog.d(TAG, "onPermissionsDenied");
        // Denial asks again, so the user is prompted until everything is granted; a permission
        // denied for good is not asked again, as the system would deny it at once.
        if (!EasyPermissions.somePermissionPermanentlyDenied(this, p_rets))
            requirePermissions();
    }
    /**
     * Sets up the views, the nav fragment, the shared handler and the task and speech singletons,
     * then requests permissions and shows the home page. mHandler must exist before the speech
     * task and the permission code hand it out.
     */
    @Override
    @CallSuper
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        actIsTaskRoot = isTaskRoot();
        MLog.d(TAG, "actIsTaskRoot " + actIsTaskRoot);
        // A launcher MAIN intent that reaches an instance that is not the task root finishes it at
        // once and returns. The running task then stays in front, and none of the shared state
        // below is replaced.
        if (!actIsTaskRoot) {
            final Intent intent = getIntent();
            if (null != intent) {
                final String action = intent.getAction();
                MLog.d(TAG, "intent " + intent);
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // Native setup; it relies on the library loaded in the static block.
        init();

        // Clear UI backgrounds.
        contentV = findViewById(android.R.id.content);
        fragment_container = findViewById(R.id.main_fragment_container);
        nav_fragment = findViewById(R.id.nav_fragment);
        // Walks from the content view up through its parents, clearing each background until a
        // parent is null.
        for (View v = contentV;null != v;v = (View)v.getParent()) {
            v.setBackgroundResource(0);
        }

        // replace navigation fragment.
        navigationViewMenu = new NavFragment();
        final FragmentManager fmR = getSupportFragmentManager();
        final FragmentTransaction ftR = fmR.beginTransaction();
        ftR.replace(R.id.nav_fragment, navigationViewMenu);
        ftR.commit();

        // Created here on the main thread, so every message posted to it is handled there.
        mHandler = new MessageHandler(this);
        // Permissions.
        isPermissionOK = new AtomicBoolean(false);

        // resolve data from other apps.
        final Intent intent = getIntent();
        // Kept until speech data is ready; see SPEECH_LIB_INIT_DATAS_OVER.
        if (null != intent) othAppBundle = intent.getExtras();

        exActer = VodTaskManager.getInstance();
        usrInfo = UsrInfo.Ins();

        // Configures the task manager with the server address, company id, key, conf name, file
        // provider authority and the remaining fixed arguments.
        exActer.init(this, "http://api.media-server.example/api/YOUR_APP_ID", comIdStr, keyStr, confStr, "com.dream.hqyc.ai.fileprovider", "vod", true, 17177175);
        mOnActListener = new ActListener(this);
        // Hands the Glide module the task manager and app context, and registers the module's act
        // listener on the manager.
        MGlideModule.actCls = exActer;
        MGlideModule.appContext = getApplicationContext();
        if (null != MGlideModule.actCls) MGlideModule.actCls.addActListener(new MGlideModule.ModuleActListener(null));

        // Speech init.
        final SpeechManager speechMgr = SpeechManager.getInstance();
        final Context appCtx = getApplicationContext();
        final MessageHandler handler = mHandler;
        // A database preparation left over from earlier is cancelled first. TTS is built only
        // while SpeechManager has none, and the new preparation runs only if the pool exists.
        if (null != speechMgr.initFuture) {
            speechMgr.initFuture.cancel(true);
            speechMgr.initFuture = null;
        }
        if (null == speechMgr.tts) {
            speechMgr.tts = new TextToSpeech(appCtx, new TtsInitListener(speechMgr));
        }
        if (null != speechMgr.mgrPool) {
            speechMgr.initFuture = speechMgr.mgrPool.submit(new SpeechManager.PrepareDatabaseTask(speechMgr, appCtx, handler));
        }

        // Nav icons refresh when focus leaves the nav container; clicks on the content container
        // go to a listener that does nothing.
        nav_fragment.getViewTreeObserver().addOnGlobalFocusChangeListener(new NavFocusListener());
        fragment_container.setOnClickListener(new FragmentClickListener());

        // ready for other app submit cmds.
        startService(new Intent(MainActivity.this, AIOpenService.class));
        // If permissions are already held, the translator and init tasks start here; otherwise
        // they wait for the grant.
        requirePermissions();
        mainKindFragment = new MainFragment();
        fragmentReplacer(R.id.main_fragment_container, mainKindFragment);
    }
    /**
     * Annotated so that EasyPermissions reruns it after every permission under this request code
     * is granted. When the permissions are already held, it starts the translator task and, with a
     * network, the init task. Otherwise it requests them, showing a rationale first if any
     * permission needs one.
     */
    @AfterPermissionGranted(EXVAL.PERMISSIONS_CODE)
    private void requirePermissions() {
        MLog.d(TAG, "requirePermissions");

        if (EasyPermissions.hasPermissions(this, perms)) {
            isPermissionOK.set(true);
            if (null != isPermissionOK && isPermissionOK.get()) {
                final VodTaskManager vodMgr = VodTaskManager.getInstance();
                vodMgr.setManually(false);
                vodMgr.cancelTranslatorInit();
                // Any earlier translator init is cancelled before the new task and its future are
                // stored.
                vodMgr.translatorFuture = vodMgr.submitTask(vodMgr.translatorTask = new VodTaskManager.InitTranslatorTask(this, mHandler));
                // Act start.
                if (Utils.isNetAvailable(this)) {
                    vodMgr.startInitTask(this);
                }
            }
            return;
        }

        // Set is false first.
        isPermissionOK.set(false);
        final PermissionHelper<? extends Activity> helper = PermissionHelper.newInstance(this);
        final String okText = helper.getContext().getString(android.R.string.ok);
        final String cancelText = helper.getContext().getString(android.R.string.cancel);
        final String[] reqPerms = perms.clone();
        if (!EasyPermissions.hasPermissions(helper.getContext(), reqPerms.clone())) {
            final String[] missing = reqPerms.clone();
            boolean showRationale = false;
            // One permission needing a rationale is enough to show it for the whole set.
            for (String perm : missing) {
                if (helper.shouldShowRequestPermissionRationale(perm)) {
                    showRationale = true;
                    break;
                }
            }
            if (showRationale) {
                // Rationale with an empty message, theme -1 and the same request code, so the
                // answer returns through the same callbacks.
                helper.showRequestPermissionRationale("", okText, cancelText, -1, EXVAL.PERMISSIONS_CODE, missing);
                return;
            }
            helper.directRequestPermissions(EXVAL.PERMISSIONS_CODE, missing);
            return;
        }
        // All granted: report every permission as granted.
        final String[] granted = reqPerms.clone();
        final int[] results = new int[granted.length];
        // A new int array starts zeroed, and zero equals PackageManager.PERMISSION_GRANTED, so
        // each entry is reported as granted to the host's callbacks.
        EasyPermissions.onRequestPermissionsResult(EXVAL.PERMISSIONS_CODE, granted, results, helper.getHost());
    }
    // Methods.
    public final void onExFragmentCheck() {
        FragmentObserver.Ins().getLastFragment();
    }

    /**
     * Returns the static handler, which is null before onCreate and after destroy.
     */
    public Handler getParentHandler() {
        return this.mHandler;
    }
    /** fragment replacement */
    public void fragmentReplacer(final int cp_id, final Fragment fragment) {
        // Registers the fragment with FragmentObserver, whose last fragment receives voice
        // results, then replaces the container content. Every fragment passed in must extend
        // BaseFragment, or the cast throws. Each call adds a back stack entry, so switching pages
        // grows the stack until a failed login pops it down to one.
        FragmentObserver.Ins().regFragment((BaseFragment) fragment);
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(null);
        ft.replace(cp_id, fragment);
        // commit() is asynchronous, so the replacement is applied on a later main-thread pass.
        ft.commit();
    }
    /**
     * With isShown false, focus returns from the nav to the current page; the SEARCH branch does
     * nothing.
     */
    public void onStateChanged(Boolean isShown, String TAG) {
        if (!isShown) { // Do some thing.
            nav_fragment.clearFocus();
            if (currentSelectedFragment.equals(Constants.HOME)) {
                mainKindFragment.restoreSelection();
            } else if (currentSelectedFragment.equals(Constants.SEARCH)) {

            } else if (currentSelectedFragment.equals(Constants.FILTER)) {
                filterFragment.restoreFocus();
            } else if (currentSelectedFragment.equals(Constants.ACCOUNT)) {
                View v = favHistoryFragment.favoriteCard;
                if (null != v) v.requestFocus();
            }
        }
    }
    /**
     * Shows the page for tag, reusing a cached fragment. SEARCH starts SearchActivity and returns,
     * keeping the previous tag. An unknown tag replaces nothing but is still stored.
     */
    public final void switchFragment(String tag) {
        if (tag.equals(Constants.HOME)) {
            // RECOVER old view
            if (null != mainKindFragment) {
                // A cached fragment first gets its selection restored and is then replaced in
                // again.
                mainKindFragment.restoreSelection();
            } else {
                mainKindFragment = new MainFragment();
            }
            fragmentReplacer(R.id.main_fragment_container, mainKindFragment);
        } else if (tag.equals(Constants.SEARCH)) {
            startActivity(new Intent(this, SearchActivity.class));
            return; // If return, do not set currentSelectedFragment Name.
        } else if (tag.equals(Constants.FILTER)) {
            if (null != filterFragment) {
                filterFragment.restoreFocus();
            } else {
                filterFragment = new VodFilterFragment();
            }
            // Filter select
            fragmentReplacer(R.id.main_fragment_container, filterFragment);
        } else if (tag.equals(Constants.ACCOUNT)) {
            if (null != favHistoryFragment) {
                View v = favHistoryFragment.favoriteCard;
                if (null != v) v.requestFocus();
            } else {
                favHistoryFragment = new FavoriteFragment();
            }
            fragmentReplacer(R.id.main_fragment_container, favHistoryFragment);
        }
        currentSelectedFragment = tag;
    }
    /**
     * The search key and keycode 217 start voice recognition once speech data is ready, and
     * otherwise speak a not-ready notice. Back first closes an open detail on the home page, then
     * the voice page, and otherwise shows the exit dialog; back is always consumed.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        MLog.d(TAG, "onKeyDown " + event);
        switch(keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
            case 217:
                if (SpeechManager.getInstance().isDataReady()) {
                    SpeechManager.getInstance().stopSpeaking();
                    SpeechManager.getInstance().startRecognizeIntent(this);
                } else SpeechManager.getInstance().speak(getString(R.string.speech_not_work_no_init_over));
                break;
            case KeyEvent.KEYCODE_BACK:{
                if (null != mainKindFragment && mainKindFragment.movieFragmentContainer.getVisibility() == View.VISIBLE &&
                currentSelectedFragment.equals(Constants.HOME)) {
                    mainKindFragment.hideDetail();
                    return true;
                } else if (null != voiceShowPage) {
                    voiceShowPage = null; // Set empty.
                    // Replacing the current page again takes the voice page out of view.
                    switchFragment(currentSelectedFragment); // back main
                    return true;
                }
                showExitDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * BaseActivity's stop hook, which does nothing in a non-root instance. Otherwise it closes
     * dialogs, stops pending speech, detaches the act listener and drops every queued handler
     * message, so results queued before the stop are not acted on.
     */
    @Override
    @CallSuper
    public final void onActivityStopped() {
        MLog.d(TAG, "execExStop");
        if (!actIsTaskRoot) return;
        dismissLoginMsgDialog();
        if (null != updateDialog) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        SpeechManager.getInstance().cancelNext();
        VodTaskManager.getInstance().delActListener(mOnActListener);

        final Handler h = mHandler;
        if (null != h) h.removeCallbacksAndMessages(null); // cancel all Handler tasks.
        // After a jump to another app, this activity finishes instead of staying behind it.
        if (jumpToOth) finish();
    }
    @Override
    public final void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
        // Analytics session pause, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }
    @Override
    public final void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
        MobclickAgent.onResume(this);
        // Each resume hands focus back to the content container and refreshes the nav icons.
        navMenuToggle(false);
    }
    @Override
    @CallSuper
    public final void onStart() {
        super.onStart();
        // Clears the paused flag and resumes image requests under the module class lock, in every
        // instance, including non-root ones.
        synchronized (MGlideModule.class) {
            MGlideModule.paused = false;
            MGlideModule.resumeRequests();
        }
        MLog.d(TAG, "onStart");
        if (!actIsTaskRoot) return;
        // Paired with delActListener in onActivityStopped.
        exActer.addActListener(mOnActListener);
    }
    /**
     * BaseActivity's destroy hook, where only the task root tears down. Unless another app was
     * jumped to, the speech result table is emptied. The speech futures, TTS, thread pool and
     * search index are released and the singleton cleared. The task manager's listener lists are
     * dropped, the handler and listener are detached from this activity, and the process ends.
     */
    @Override
    public final void onActivityDestroyed() {
        MLog.d(TAG, "execExDestroy");
        if (!actIsTaskRoot) return;
        if (!jumpToOth) { // empty all
            final DBQueryHelper helper = new DBQueryHelper(SpeechDBMgr.DB_TYPE.RESULT_DB);
            SpeechDBMgr.Ins().emptyList(helper);
        }

        MobclickAgent.onKillProcess(this);

        // Release speech resources.
        final SpeechManager speechMgr = SpeechManager.getInstance();
        if (null != speechMgr.initFuture) {
            speechMgr.initFuture.cancel(true);
            speechMgr.initFuture = null;
        }
        speechMgr.cancelNext();
        speechMgr.cancelPendingTasks();
        if (null != speechMgr.tts) {
            speechMgr.tts.stop();
            speechMgr.tts.shutdown();
            speechMgr.tts = null;
        }
        if (null != speechMgr.mgrPool) {
            speechMgr.mgrPool.shutdownNow();
            speechMgr.mgrPool = null;
        }
        final SpeechSearchIndex searchIndex = speechMgr.store;
        if (null != searchIndex) {
            if (null != searchIndex.indexes) searchIndex.indexes.clear();
            if (null != searchIndex.dbMgr) {
                searchIndex.dbMgr.release();
                searchIndex.dbMgr = null;
            }
            speechMgr.store = null;
        }
        // Nulled last, so the teardown above works on the same instance.
        SpeechManager.instance = null;

        FragmentObserver.Ins().release(this);
        VodTaskManager.getInstance().onStop(AppMain.ctx());
        if (null != exActer) {// Release on exit.
            if (null != exActer.vodKindListeners) {
                exActer.vodKindListeners.clear();
                exActer.vodKindListeners = null;
            }
            if (null != exActer.vodMovieListeners) {
                exActer.vodMovieListeners.clear();
                exActer.vodMovieListeners = null;
            }
            exActer = null;
        }

        // Set mHandler null.
        if (null != mHandler) {
            mHandler.activity = null;
            mHandler = null;
        }
        if (null != mOnActListener) {
            mOnActListener.activity = null;
            mOnActListener = null;
        }
        MGlideModule.actCls = null;
        MGlideModule.appContext = null;
        MGlideModule.loader = null;
        MGlideModule.client = null;
        GarnoNix.Ins().release();
        // Ends the process with status -1, so nothing after this runs and all static state starts
        // fresh on the next launch.
        System.exit(-1);
    }

    @Override
    public final void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // isActRestarted comes from BaseActivity; the flag is stored under the act_restart key.
        savedInstanceState.putBoolean(getString(R.string.act_restart), isActRestarted());
    }

    /**
     * true moves focus into the nav with a slide-in animation and focuses its selected tab; false
     * returns focus to the content container and refreshes the nav icons. Any exception is printed
     * and ignored.
     */
    public void navMenuToggle(final boolean isFocus) {
        try {
            if (isFocus) {
                EXUtils.focusV(fragment_container, false, false);
                EXUtils.focusV(nav_fragment, true, true);
                Animation leftMenuAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
                nav_fragment.startAnimation(leftMenuAnim);
                navigationViewMenu.focusSelectedTab();
            } else {
                EXUtils.focusV(fragment_container, true, true);
                EXUtils.focusV(nav_fragment, false, false);
                navigationViewMenu.refreshIcons();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Matches by identity, so only the instances held in the fields get callbacks; each
        // MainNavToggleTask gets this activity and a distinct code from 0 to 4.
        super.onAttachFragment(fragment);
        if (fragment == mainKindFragment) {
            mainKindFragment.backListener = new MainNavToggleTask(this, 0);
        }
        if (fragment == navigationViewMenu) {
            navigationViewMenu.mainCallbacks = new MainNavToggleTask(this, 1);
            navigationViewMenu.navCallbacks = new MainNavToggleTask(this, 2);
        }
        if (fragment == filterFragment) {
            filterFragment.moreListener = new MainNavToggleTask(this, 3);
        }
        if (fragment == favHistoryFragment) {
            favHistoryFragment.presenter = new MainNavToggleTask(this, 4);
        }
    }

    public static void clearOthAppBundle(MainActivity obj) {
        // Called after the saved bundle is replayed, so it is used once.
        obj.othAppBundle = null;
    }

    public static void showUpdateDialog(final MainActivity obj, final File p_file, final String p_url) {
        // Closes any open update dialog, and a null file stops there. Otherwise a non-cancelable
        // dialog for the file shows with the URL as its tips text, sized after show() to the
        // update dialog dimensions.
        if (null != obj.updateDialog) {
            obj.updateDialog.dismiss();
            obj.updateDialog = null;
        }
        if (null != p_file) {
            obj.updateDialog = new UpdateDialog(obj);
            obj.updateDialog.setCancelable(false);
            obj.updateDialog.apkFile = p_file;
            obj.updateDialog.tips = p_url;
            obj.updateDialog.show();
            // Resize dialog.
            final Window window = obj.updateDialog.getWindow();
            final int w = (int) obj.getResources().getDimension(R.dimen.update_dialog_w);
            final int h = (int) obj.getResources().getDimension(R.dimen.update_dialog_h);
            window.setLayout(w, h);
        }
    }

    public static void showLoginMsgDialog(final MainActivity obj, final String msg1) {
        // Replaces any open login dialog. When msg1 contains the fixed marker text, every
        // parenthesised part is removed, matched non-greedily; for example, "a (b) c (d)" becomes
        // "a  c ". The left button reads pay_kind only when the user needs to pay and is empty
        // otherwise. msg1 must not be null.
        obj.dismissLoginMsgDialog();
        final UsrInfo usrInfo = UsrInfo.Ins();
        String rText = "";
        final String otherText = usrInfo.isNeedPay() ? obj.getString(R.string.pay_kind) : "";
        if (msg1.contains("服务到期"))
            rText = msg1.replaceAll("\\((.*?)\\)", "");
        else rText = msg1;
        obj.loginMsgDialog = new LoginMsgDialog(obj);
        obj.loginMsgDialog.message = rText;
        obj.loginMsgDialog.leftButtonText = otherText;
        obj.loginMsgDialog.rightButtonText = obj.getString(android.R.string.cancel);
        obj.loginMsgDialog.handler = mHandler;
        obj.loginMsgDialog.setOnDismissListener(new MainDismissListener(obj));
        obj.loginMsgDialog.show();
        // Resize dialog.
        final Window window = obj.loginMsgDialog.getWindow();
        final int w = (int) obj.getResources().getDimension(R.dimen.act_dialog_w);
        final int h = (int) obj.getResources().getDimension(R.dimen.act_dialog_h);
        window.setLayout(w, h);
    }
    /**
     * Routes a recognised meaning. The switch uses the enum's ordinal, so the branches follow
     * MeanType's declaration order, and reordering the enum changes them. A null or unknown
     * meaning speaks a not-understood notice, and a null bundle does nothing.
     */
    public static void handleSpeechResult(MainActivity activity, Bundle b) {
        if (null == b) return;
        final MeanParser meanParser = b.getParcelable(activity.getString(R.string.speech_mean_parser));
        final MeanType meanType = null == meanParser ? null : meanParser.meanType;

        if (null == meanType || meanType.equals(MeanType.MEAN_UNKNOWN)) {
            SpeechManager.getInstance().speak(activity.getString(R.string.speech_unknow));
        } else {
            switch (meanType.ordinal()) {
                case 3:
                    // Jumps only for category types 0 and 3; other types are ignored.
                    if (meanParser.categoryType == 0 || meanParser.categoryType == 3) {
                        activity.jumpToApp(meanParser.jumpAppName, meanParser.jumpAppPck, b);
                    }
                    break;
                case 2:
                    // The first result builds the voice page with the submitted title data; later
                    // results are fed to the page already shown.
                    if (null == activity.voiceShowPage) {// If not exist.
                        activity.voiceShowPage = new VoiceShowPage(meanParser, (TitleData) b.getParcelable(activity.getString(R.string.speech_oth_app_submit_titledata)));
                        activity.fragmentReplacer(R.id.main_fragment_container, activity.voiceShowPage);
                    } else
                        activity.voiceShowPage.handleVoiceDatas(meanParser);
                    break;
                case 7: {
                    final String searchWord = meanParser.srcText;
                    if (!TextUtils.isEmpty(searchWord)) {
                        final ArrayList<String> results = new ArrayList<>();
                        results.add(searchWord); // To be OK with onActivityResult.
                        SpeechManager.getInstance().speak(activity.getString(R.string.speech_searching));
                        final Intent intent = new Intent();
                        intent.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results);
                        // Replays the word through onActivityResult with request code 65534, the
                        // same path a recognizer result takes.
                        activity.onActivityResult(65534, 0, intent);
                    }
                }
                    break;
                case 6:
                    SpeechManager.getInstance().speak(activity.getString(R.string.speech_no_chal));
                    break;
                case 4:
                case 8:{ // Results below will be send to Fragment.
                    // The last fragment registered through fragmentReplacer gets the meaning; if
                    // none is registered, nothing happens.
                    final BaseFragment exf = FragmentObserver.Ins().getLastFragment();
                    if (null != exf) exf.handleVoiceDatas(meanParser);
                }
                    break;
                default:
                    break;
            } // End of switch.
        } // End of iffs.
    }
    public final void dismissLoginMsgDialog() {
        if (loginMsgDialog != null) {
            loginMsgDialog.dismiss();
            loginMsgDialog = null;
        }
    }
    /**
     * Starts another app from a display name, a package, or both; with neither, nothing happens. A
     * name given alone is looked up in app_pck_arr. If the package is this app, it only speaks.
     * Whether the launch worked is kept in jumpToOth for stop and destroy.
     */
    public final void jumpToApp(final String name, final String pck, final Bundle b) {
        if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(pck)) {
            String mName = name;
            String mAppPck = pck;
            if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(pck)) {
                final String[] others = AppMain.res().getStringArray(R.array.app_pck_arr); // <= name -> pck
                f:
                for (String string : others) {
                    // app,package,appName
                    final String[] splies = string.split("-");
                    // Entries are split on '-': the first part is matched to the name, the second
                    // is the package and the third the spoken name, so "x-a.b-Y" maps x to a.b and
                    // speaks Y. With no match the package stays empty, and the method does
                    // nothing.
                    if (splies[0].equals(name)) {
                        mAppPck = splies[1];
                        mName = splies[2];
                        break f;
                    }
                }
            }
            if (!TextUtils.isEmpty(mAppPck)) {
                if (mAppPck.equals(getPackageName())) {
                    SpeechManager.getInstance().speak(getString(R.string.speech_using_app_fmt, mName));
                    return;
                }
                if (!TextUtils.isEmpty(mName))
                    SpeechManager.getInstance().speak(getString(R.string.speech_jump_chal_fmt, mName));
                // Start jumping here.
                if (jumpToOth = Utils.startAppWithDatas(this, b, mAppPck)) {
                    if (TextUtils.isEmpty(mName))
                        SpeechManager.getInstance().speak(getString(R.string.speech_jump_chal_ok));
                } else {
                    if (!TextUtils.isEmpty(mName))
                        SpeechManager.getInstance().speak(getString(R.string.speech_no_app, mName));
                }
            }
        }
    }

    /** Hands ExitDialog this activity, whose stop and destroy clean-up end the app. */
    public final class ExitCallback implements ExitDialog.ExitListener {
        @Override
        public BaseActivity getActivity() {
            return MainActivity.this;
        }
    }

    /** Collapses the side nav when focus moves from it to the page. */
    public final class NavFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
        @Override
        public void onGlobalFocusChanged(final View oldFocus, final View newFocus) {
            // Refreshes the icons only when focus moves from inside the nav to a non-null view
            // outside it.
            if (isInNav(oldFocus) && null != newFocus && !isInNav(newFocus) && null != navigationViewMenu)
                navigationViewMenu.refreshIcons();
        }

        private boolean isInNav(final View v) {
            // Climbs through parents while each is a View, so the walk stops at the view root.
            for (View p = v; null != p; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                if (p == nav_fragment) return true;
            return false;
        }
    }

    /**
     * Replaces any open exit dialog with a new one that fills the screen, sized after show().
     */
    public void showExitDialog() {
        if (null != exitDialog) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        exitDialog = new ExitDialog(this);
        exitDialog.setOnResultListener(new ExitCallback());
        exitDialog.show();

        // Resize dialog.
        final Window window = exitDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * These static accessors let the static nested handler and listeners reach private fields
     * through a held activity reference.
     */
    public static int getUserDays(MainActivity main) {
        return main.userDays;
    }

    /**
     * Returns the value it stored.
     */
    public static int setUserDays(MainActivity main, int userDays) {
        main.userDays = userDays;
        return userDays;
    }

    public static UsrInfo getUsrInfo(MainActivity main) {
        return main.usrInfo;
    }

    public static MainFragment getMainKindFragment(MainActivity main) {
        return main.mainKindFragment;
    }
    public static VodTaskManager getExActer(MainActivity main) {
        return main.exActer;
    }
    public static Bundle getOthAppBundle(MainActivity main) {
        return main.othAppBundle;
    }
}
