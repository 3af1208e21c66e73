/*
 * Builds the SDK's login dialog entirely in code, with every screen a PageView subclass nested in
 * LoginDialog and kept in pageCache under a page id. switchPage is the only route between screens:
 * it clears pageContainer, fetches or builds the page, gives it its back target and records the
 * new id in bindTargetPage. Button handlers read the EditTexts, check them with validateInput and
 * validatePassword, and then hand the values to the HYHttp singleton, which also receives a click
 * report for most taps. One Handler-driven countdown (mRunnable with mSecond, mHasStart and the
 * validBtn slots) is shared by the phone-register, retrieve-password and bind-phone pages, so a
 * code sent on one page locks the send button on all of them. The single static instance is set
 * only by create, so create has to run before anything calls getInstance.
 */
package com.hy.sdk.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hy.mid.ContextUtil;
import com.hy.mid.MidCache;
import com.hy.mid.MidListener;
import com.hy.mid.MidLog;
import com.hy.mid.MidResult;
import com.hy.mid.MidUtils;
import com.hy.mid.ResourceManager;
import com.hy.mid.gson.Gson;
import com.hy.sdk.HYHttp;
import com.hy.sdk.HYUser;
import com.hy.sdk.statistics.StatisticsReporter;
import com.hy.sdk.util.DrawableUtil;
import com.hy.sdk.util.InputValidator;
import com.hy.sdk.util.LengthLimitWatcher;
import com.hy.sdk.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginDialog extends Dialog implements View.OnClickListener {

    /**
     * Set only by create and returned by getInstance, so getInstance yields null until create has
     * run; each create call simply replaces the reference without dismissing the dialog it held
     * before.
     */
    private static LoginDialog instance = null;
    private final int colorDarkBlue = 0xff001001;
    private final int colorBlue = 0xff001002;
    private final int colorTeal = 0xff001003;
    private final int colorCyan = 0xff001004;
    private final int colorAqua = 0xff001005;
    private final int colorSea = 0xff001006;
    private final int colorMint = 0xff001007;
    /**
     * Compared with the clicked view's id in onClick, so a view that should open the account
     * spinner must carry exactly this id.
     */
    private final int colorGreen = 0xff001008;
    /**
     * Page ids used both as pageCache keys and as switchPage targets; getOrCreatePage finds pages
     * by value alone, so every id in this group has to stay distinct from the others.
     */
    private final int PAGE_VISITOR = 0;                         // 游客首页界面
    private final int PAGE_LOGIN = 1;                           // 登录界面
    private final int PAGE_SPARE_2 = 2;
    /**
     * PAGE_NONE and the constants after it are a separate set compared with pageMode, not page
     * ids; their values overlap with PAGE_VISITOR and PAGE_LOGIN, so the two sets must not be
     * passed to each other's code.
     */
    private final int PAGE_NONE = 0;
    private final int PAGE_NUMBER_LOGIN = 1;
    private final int PAGE_SPARE_3 = 2;
    private final int PAGE_SPARE_4 = 3;
    private final int PAGE_ACCOUNT_SAFETY = 4;                  // 账号安全界面
    private final int PAGE_MODIFY_PASSWORD = 5;                 // 用户名修改密码
    private final int PAGE_RETRIEVE_PASSWORD = 6;               // 手机号找回密码
    private final int PAGE_PHONE_REGISTER = 7;                  // 手机号注册页面
    private final int PAGE_USERNAME_REGISTER = 8;               // 用户名注册页面
    private final int PAGE_BIND_PHONE = 9;                      // 绑定手机页面
    private final int PAGE_IDENTITY = 11;                       // 实名认证界面
    private final int PAGE_WEB = 12;                            // web界面
    /**
     * PAGE_REAL_NAME builds RealNameAuthPage while PAGE_IDENTITY builds IdentityVerifyPage;
     * showBindPhone and showForcedBindPhone both open the PAGE_REAL_NAME one.
     */
    private final int PAGE_REAL_NAME = 15;
    private final int PAGE_TOURIST = 14;                        // 游客登录界面
    private final int PAGE_AUTO_LOGIN = 16;                     // 游戏自动登录界面
    private final String ACTION_REGISTER = "register";
    private final String ACTION_RETRIEVE = "retrieve";
    private final String ACTION_BINDING = "binding";
    /**
     * Panel width in dp shared by several pages; it always goes through dipToPx, so the panel
     * keeps its proportions across screen densities.
     */
    private final int DESIGN_WIDTH = 330;
    private final int DESIGN_HEIGHT = 297;
    /**
     * Field kinds passed to validateInput; they only choose which empty-field toast appears,
     * except TYPE_CODE, which additionally requires the text to pass isNumeric.
     */
    private final byte TYPE_USERNAME = 0x01;                    // 用户名
    private final byte TYPE_PASSWORD = 0x02;                    // 密码
    private final byte TYPE_CODE = 0x03;                        // 验证码
    private final byte TYPE_PHONE = 0x04;                       // 手机号
    Map<String, String> extras = new HashMap<>();
    /**
     * Read only by clearInputs, where it picks the branch; it starts at PAGE_NONE and the code
     * shown never assigns it again.
     */
    private int pageMode = PAGE_NONE;
    /**
     * Chooses phone registration (true) or username registration (false) on TouristPage and the
     * target of ModifyPasswordPage's back button; it starts true and nothing in this class changes
     * it.
     */
    private boolean quickRegisterFlag = true;
    /**
     * Passed to HYHttp.register by both register pages. showRegisterPage and TouristPage's
     * quick-register button set it; dismiss, any title-bar close button and the back arrow on the
     * phone-register page clear it.
     */
    private boolean registerFlag = false;
    /**
     * Written by the initView of the login, phone-register, username-register and tourist pages
     * with their own id, so it names the most recently built of those pages rather than the one
     * now shown.
     */
    private int lastPageId = -1;
    /**
     * The page currently attached to pageContainer; AutoLoginPage compares itself with this field
     * to stop its countdown once another page has replaced it.
     */
    private PageView currentPage = null;
    /**
     * Built pages keyed by id. A page is constructed once and then reused, so its fields, typed
     * text and captured back targets persist until the entry is removed; show clears the whole map
     * when a saved user exists and showLoginPage drops only the auto-login entry.
     */
    private HashMap<Integer, PageView> pageCache = new HashMap<>();
    /**
     * Maps a register page id to the page it was entered from; getOrCreatePage and the entry
     * buttons on the visitor and tourist pages write it.
     */
    private HashMap<Integer, Integer> pageArgs = new HashMap<>();

    /**
     * Set by showForcedBindPhone and cleared by showBindPhone; BindPhonePage passes it to
     * HYHttp.bindPhone and uses it on skip to decide between moving on to the real-name page and
     * closing the dialog.
     */
    private boolean bindPhoneForced = false;
    /**
     * switchPage writes the target id here only after the page has been fetched or built, so code
     * running while a new page is being constructed still sees the id of the page shown before it.
     */
    private int bindTargetPage = -1;
    private Context mContext;
    /**
     * Root view of the dialog; every page is added here one at a time, centred over the
     * translucent backdrop.
     */
    private RelativeLayout pageContainer;
    private ResourceManager resourceManager;
    /**
     * Bound to the main looper so mRunnable can update the send-code labels no matter which thread
     * calls startSendCodeCountdown.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left on the shared send-code countdown. Every send button refuses while it is above
     * zero; a failed code request (opt -1) or BindPhonePage's skip button sets it to 0 so the next
     * tick ends the countdown early. Starting at 30 keeps it well inside byte range.
     */
    private byte mSecond = 0;
    /**
     * True while an mRunnable chain is scheduled; startSendCodeCountdown checks it so two chains
     * never count down at the same time.
     */
    private boolean mHasStart = false;
    /**
     * Send-code labels the countdown rewrites: slot 0 belongs to the phone-register page, slot 1
     * to the retrieve-password page and slot 2 to the bind-phone page; empty slots are skipped,
     * and every filled slot shows the same number.
     */
    private TextView[] validBtn = new TextView[3];
    private String inputText;
    /**
     * Outer-level views read by clearInputs and showAccountSpinner. LoginPage declares its own
     * accountInput and passwordInput, which shadow the outer ones inside that class.
     */
    private ImageView dropArrow;
    private EditText accountField;
    /**
     * Scratch slot for getOrCreatePage; after each call it holds the page that call returned.
     */
    private PageView cachedPage = null;
    private AccountSpinnerPopup accountSpinnerPopup;
    private EditText accountInput;
    private EditText passwordInput;


    /**
     * Uses the translucent, no-title, fullscreen theme so the pages float over the host screen.
     * ResourceManager receives the drawable folder and the string file under huyu/user, and commit
     * is called after both paths are added and before any page asks for a drawable or a string.
     */
    public LoginDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
        resourceManager = new ResourceManager(context);
        resourceManager.addDrawablePath("huyu/user", "drawable");
        resourceManager.addStringPath("huyu/user", "string", "values.xml");
        resourceManager.commit();
        pageContainer = new RelativeLayout(context);
        // ARGB 0x80000000 is black at half opacity, which dims whatever lies behind the dialog.
        pageContainer.setBackgroundColor(0x80000000);
        pageContainer.setGravity(Gravity.CENTER);
        // The container fills the whole dialog window in both directions, so its CENTER gravity
        // places each page in the middle of the screen.
        setContentView(pageContainer, new RelativeLayout.LayoutParams(-1, -1));
    }

    /**
     * 使用单例，界面显示时使用同一个对象
     *
     * @return
     */
    public static LoginDialog getInstance() {
        return instance;
    }

    /**
     * Synchronized on the class, but getInstance is not, and each call discards the previous
     * dialog reference without closing it.
     */
    public static synchronized void create(Context context) {
        instance = new LoginDialog(context);
    }

    /**
     * 启动发送验证码的倒计时
     */
    private void startSendCodeCountdown() {
        // The mHasStart guard keeps only one mRunnable chain alive, so a second call during a
        // countdown neither restarts the 30 seconds nor speeds up the ticks. post runs the first
        // tick at once, which drops mSecond to 29 and shows that number immediately.
        if (!mHasStart) {
            mHasStart = true;
            mSecond = 30;
            mHandler.post(mRunnable);
        }
    }

    /**
     * 包装一个相对布局，添加左右间距
     *
     * @param context
     * @param child
     * @param margin
     * @param height
     * @return
     */
    private RelativeLayout wrapWithMargins(Context context, View child, int margin, int height) {
        // The child wraps its width but gets a fixed height of height dp, with margin dp on both
        // sides; the send-code buttons use this to give their label a 32 dp tall tap area with 5
        // dp of side spacing.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(-2, dipToPx(height));
        prms.leftMargin = dipToPx(margin);
        prms.rightMargin = dipToPx(margin);
        relativeLayout.addView(child, prms);
        return relativeLayout;
    }

    /**
     * Converts a dp value to pixels for the dialog's context; every size and margin in the pages
     * passes through here.
     */
    private int dipToPx(float dpValue) {
        return ContextUtil.dip2px(mContext, dpValue);
    }

    /**
     * @param pwdState    密码可见性
     * @param toggleIcon  密码可见与隐藏的切换按钮
     * @param pwdInput    密码输入框
     */
    private void setPasswordVisible(boolean pwdState, ImageView toggleIcon, EditText pwdInput) {
        // true shows the pressed eye icon and sets input type 0x91, false shows the normal icon
        // and sets 0x81. The cursor is moved back to the end of the text after each type change. A
        // null pwdInput still gets its icon updated.
        if (pwdState) {
            toggleIcon.setImageDrawable(getDrawable("hgod_discover_maintab_press.png"));
            if (pwdInput != null) {
                pwdInput.setInputType(0x00000091);
                pwdInput.setSelection(pwdInput.getText().length());
            }
        } else {
            toggleIcon.setImageDrawable(getDrawable("hgod_discover_maintab_normal.png"));
            if (pwdInput != null) {
                pwdInput.setInputType(0x00000081);
                pwdInput.setSelection(pwdInput.getText().length());
            }
        }
    }

    /**
     * 创建图片引用
     */
    private Drawable getDrawable(String name) {
        return resourceManager.getDrawable(name);
    }

    /**
     * 校验数据，并提示错误信息
     * 所有输入框通用
     */
    private boolean validateInput(String text, byte type) {
        // Returns true only for non-empty text, and for TYPE_CODE only if isNumeric also accepts
        // it. Empty text shows a toast chosen by type; a type outside the four constants shows
        // nothing but still returns false. Callers chain calls with &&, so only the first failing
        // field shows its toast.
        boolean result = false;
        if (TextUtils.isEmpty(text)) {
            result = false;
            switch (type) {
                case TYPE_USERNAME:
                    MidUtils.showToast(mContext, "用户名不能为空");
                    break;
                case TYPE_PASSWORD:
                    MidUtils.showToast(mContext, "密码不能为空");
                    break;
                case TYPE_CODE:
                    MidUtils.showToast(mContext, "验证码不能为空");
                    break;
                case TYPE_PHONE:
                    MidUtils.showToast(mContext, "手机号不能为空");
                    break;
            }
        } else {
            if (type == TYPE_CODE && !isNumeric(text)) {
                result = false;
                MidUtils.showToast(mContext, "验证码必须为纯数字");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断是否是数字
     *
     * @param str
     * @return
     */
    private boolean isNumeric(String str) {
        // The whole string must match an optional sign, at least one digit and an optional
        // fraction: "123456" and "-12.5" pass, "12a" and "1." fail. A null argument would throw,
        // which is why validateInput calls this only after its empty check.
        String regex = "[+-]?[0-9]+(\\.[0-9]+)?";
        return str.matches(regex);
    }

    /**
     * Returns an empty string for a null field, so callers can call equals or length on the result
     * without their own null check.
     */
    private String getText(EditText input) {
        if (input != null) {
            return input.getText().toString();
        }
        return "";
    }

    /**
     * Null-safe, so refresh methods can clear fields that were never built.
     */
    private void clearText(EditText input) {
        if (input != null) {
            input.setText("");
        }
    }

    /**
     * setTitle writes to the TextView that TitleLabel creates in its initView, so the title is
     * applied here only after construction has finished.
     */
    private PageView createTitleLabel(String title) {
        LoginDialog.TitleLabel view = new TitleLabel(mContext);
        view.setTitle(title);
        view.requestLayout();
        return view;
    }


    /**
     * Sets registerFlag before switching, so a registration started from the tourist page passes
     * true to HYHttp.register. The tourist page opens with no back target, and super.show is not
     * called, so the dialog stays hidden unless it is already showing.
     */
    public void showRegisterPage() {
        registerFlag = true;
        switchPage(-1, PAGE_TOURIST, null);
    }

    /**
     * 切换页面，preView作为返回的上一级页面
     */
    private void switchPage(int preView, int pageId, Map<String, Object> params) {
        // The keyboard is hidden first because the focused EditText is about to leave the window.
        // removeAllViews detaches the previous page, which is what lets a cached page be added
        // again later, since a view that still has a parent cannot be added elsewhere. preView and
        // params are reset on every switch, even for a cached page.
        ViewUtil.hideSoftInput(mContext, pageContainer);
        pageContainer.removeAllViews();
        currentPage = getOrCreatePage(preView, pageId, params);
        currentPage.setPreView(preView);
        currentPage.setParams(params);
        pageContainer.addView(currentPage);
        pageContainer.requestLayout();
        bindTargetPage = pageId;

    }

    /**
     * Looks the id up in pageCache and builds the matching page only on a miss, so args reach a
     * page's constructor only the first time it is built. The two register cases also store
     * preView in pageArgs. Statistics events 9 and 12 fire on every request for the phone or
     * username register page, whether cached or new.
     */
    private PageView getOrCreatePage(int preView, int pageId, Map<String, Object> args) {
        cachedPage = pageCache.get(pageId);
        if (cachedPage == null) {
            switch (pageId) {
                case PAGE_VISITOR:
                    cachedPage = new LoginDialog.VisitorPage(mContext, preView, args);
                    pageCache.put(pageId, cachedPage);
                    break;
                case PAGE_LOGIN:
                    cachedPage = new LoginDialog.LoginPage(mContext, preView, args);
                    pageCache.put(pageId, cachedPage);
                    break;
                case PAGE_ACCOUNT_SAFETY:
                    cachedPage = new LoginDialog.AccountSafetyPage(mContext, preView, args);
                    pageCache.put(pageId, cachedPage);
                    break;
                case PAGE_MODIFY_PASSWORD:
                    cachedPage = new LoginDialog.ModifyPasswordPage(mContext, preView, args);
                    pageCache.put(pageId, cachedPage);
                    break;
                case PAGE_RETRIEVE_PASSWORD:
                    cachedPage = new LoginDialog.RetrievePasswordPage(mContext, preView, args);
                    pageCache.put(pageId, cachedPage);
                    break;
                case PAGE_PHONE_REGISTER:
                    pageArgs.put(PAGE_PHONE_REGISTER, preView);
                    cachedPage = new LoginDialog.PhoneRegisterPage(mContext, preView, args);
                    pageCache.put(pageId, cachedPage);
                    break;
                case PAGE_USERNAME_REGISTER:
                    pageArgs.put(PAGE_USERNAME_REGISTER, preView);
                    cachedPage = new LoginDialog.UsernameRegisterPage(mContext, preView, args);
                    pageCache.put(pageId, cachedPage);
                    break;
                case PAGE_BIND_PHONE:
                    cachedPage = new LoginDialog.BindPhonePage(mContext, preView, args);
                    pageCache.put(pageId, cachedPage);
                    break;
                case PAGE_IDENTITY:
                    cachedPage = new LoginDialog.IdentityVerifyPage(mContext, preView, args);
                    pageCache.put(pageId, cachedPage);
                    break;
                case PAGE_WEB:
                    cachedPage = new LoginDialog.WebAgreementPage(mContext, preView, args);
                    pageCache.put(pageId, cachedPage);
                    break;
                case PAGE_TOURIST:
                    cachedPage = new LoginDialog.TouristPage(mContext, preView, args);
                    pageCache.put(pageId, cachedPage);
                    break;
                case PAGE_REAL_NAME:
                    cachedPage = new LoginDialog.RealNameAuthPage(mContext, preView, args);
                    pageCache.put(pageId, cachedPage);
                    break;
                case PAGE_AUTO_LOGIN:
                    cachedPage = new LoginDialog.AutoLoginPage(mContext, preView, args);
                    pageCache.put(pageId, cachedPage);
                    break;
                default:

                    break;
            }
        }
        if (pageId == PAGE_PHONE_REGISTER) {
            StatisticsReporter.getInstance().report(9);
        }
        if (pageId == PAGE_USERNAME_REGISTER) {
            StatisticsReporter.getInstance().report(12);
        }
        return cachedPage;
    }

    /**
     * With no saved first user it opens the visitor page. Otherwise it removes only the cached
     * auto-login page so that a new one is built, which restarts the three-second countdown in its
     * constructor and shows the current first user's name; other cached pages keep their state.
     */
    public void showLoginPage() {
        if (TextUtils.isEmpty(HYUser.getInstance().getFirstUserItem().name)) {
            switchPage(-1, PAGE_VISITOR, null);
        } else {
            pageCache.remove(PAGE_AUTO_LOGIN);
            switchPage(-1, PAGE_AUTO_LOGIN, null);
        }
    }

    public void closeDialog() {
        dismiss();
    }

    /**
     * MidCache holds a per-user counter keyed by the first user's name, raised by one on each skip
     * in BindPhonePage. Below 1 the bind page opens with the current page as its preView;
     * otherwise, or when forceBind is false, the dialog closes. Example: a stored -1 becomes 0
     * after the first skip, so the page appears again, and 1 after the second skip, after which
     * this method dismisses.
     */
    public void showBindOrDismiss(boolean forceBind) {
        if (forceBind) {
            int bindRemindCount = MidCache.getInt(HYUser.getInstance().getFirstUserItem().name);
            if (bindRemindCount < 1) {
                switchPage(bindTargetPage, PAGE_BIND_PHONE, null);
            } else {
                dismiss();

            }
        } else {
            dismiss();
        }
    }

    /**
     * Checks emptiness and length only, not content: empty shows a resource-string toast, and
     * anything shorter than 4 or longer than 16 characters is refused. Example: "abc" fails,
     * "abcd" passes, a 16-character value passes and a 17-character value fails.
     */
    private boolean validatePassword(String pwd) {
        boolean result = false;
        if (TextUtils.isEmpty(pwd)) {
            MidUtils.showToast(mContext, getString("login_dialog_pwd_tip_empty"));
        } else {
            if ((pwd.length() < 4) | (pwd.length() > 16)) {
                MidUtils.showToast(mContext, "密码长度必须在4-16位字符");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 从字典中取值
     */
    private String getString(String key) {
        return resourceManager.getString(key);
    }

    /**
     * Opens the retrieve-password page with comjs set to true, which RetrievePasswordPage forwards
     * as the last argument of HYHttp.modifyPassword, then shows the dialog. Any exception is
     * printed and swallowed, so a failed switch leaves the dialog unshown.
     */
    public void showTouristPage() {
        try {
            Map<String, Object> args = new HashMap<>();
            args.put("comjs", true);
            switchPage(-1, PAGE_RETRIEVE_PASSWORD, args);
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the start page from whether a saved user exists. With one, the entire cache is
     * cleared before switching, so every page is rebuilt on its next visit and text typed in an
     * earlier session is lost; the new AutoLoginPage starts its countdown as it is built. Without
     * one the cached visitor page is reused. Exceptions are printed and swallowed.
     */
    @Override
    public void show() {
        try {
            if (TextUtils.isEmpty(HYUser.getInstance().getFirstUserItem().name)) {
                switchPage(-1, PAGE_VISITOR, null);
            } else {
                pageCache.clear();
                switchPage(-1, PAGE_AUTO_LOGIN, null);
            }
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages call this outer dismiss from their own handlers. Besides closing the window it clears
     * registerFlag, so the next registration does not inherit it, and calls loadingAuto with an
     * empty text and 100L on every dismissal.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        registerFlag = false;
        MidUtils.getInstance().loadingAuto("", 100L);
    }

    /**
     * Back returns false here without reaching super, so the Dialog does no Back handling on key
     * down and the key is handled entirely in onKeyUp; all other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event);

    }

    /**
     * Back hides the window instead of dismissing it, so registerFlag and the loadingAuto call are
     * left untouched and the current page with its typed text is still there when the dialog is
     * shown again.
     */
    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hide();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * title头
     */
    public void addTitleBar(String title, ViewGroup container, int pageId, int backPageId, int textSize, String pageName) {
        LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, -2);
        final ImageView arrow = new ImageView(mContext);
        Drawable arrowDrawable = getDrawable("back.png");
        // The extra 15 dp of padding on the inner side widens the arrow's tap area towards the
        // title without moving the icon away from the edge.
        arrow.setPadding(dipToPx(5), dipToPx(5), dipToPx(15), dipToPx(5));
        arrow.setImageDrawable(arrowDrawable);
        final ImageView closeImage = new ImageView(mContext);
        Drawable clDrawable = getDrawable("close.png");
        closeImage.setPadding(dipToPx(15), dipToPx(5), dipToPx(5), dipToPx(5));
        closeImage.setImageDrawable(clDrawable);
        RelativeLayout.LayoutParams arrowPrms = new RelativeLayout.LayoutParams(-2, -2);
        arrowPrms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        arrowPrms.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowPrms.leftMargin = dipToPx(20);
        RelativeLayout.LayoutParams prms_text = new RelativeLayout.LayoutParams(-2, -2);
        prms_text.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout.LayoutParams prms_close = new RelativeLayout.LayoutParams(-2, -2);
        prms_close.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        prms_close.addRule(RelativeLayout.CENTER_VERTICAL);
        prms_close.rightMargin = dipToPx(22);

        TextView textView = new TextView(mContext);
        textView.setTextColor(Color.BLACK);
        // textSize 0 leaves the TextView at its default text size; any other value is applied in
        // the unit passed as the first argument.
        if (textSize != 0) {
            textView.setTextSize(1, textSize);
        }
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        RelativeLayout title_panel = new RelativeLayout(mContext);
        prms.topMargin = dipToPx(15);
        title_panel.addView(arrow, arrowPrms);
        title_panel.addView(textView, prms_text);
        title_panel.addView(closeImage, prms_close);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HYHttp.getInstance().clickData(pageName, "返回");
                // Leaving the phone-register page by its arrow also ends the registration flow
                // that registerFlag marks.
                if (pageId == PAGE_PHONE_REGISTER) {
                    registerFlag = false;
                }
                if (backPageId == -1) {
                    dismiss();
                } else {
                    switchPage(pageId, backPageId, null);
                }

            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HYHttp.getInstance().clickData(pageName, "关闭");
                // Close always clears registerFlag and returns to the visitor page, whatever page
                // the title bar belongs to.
                registerFlag = false;
                switchPage(pageId, PAGE_VISITOR, null);
            }
        });
        container.addView(title_panel, prms);
    }


    /**
     * Builds the same row as addTitleBar, but the arrow calls callback.onConfirm and the close
     * icon callback.onCancel instead of switching pages, so the calling page decides both
     * outcomes; callback must not be null.
     */
    public void addTitleBarWithCallback(String title, ViewGroup container, int textSize, String pageName, final ActionCallback callback) {
        LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, -2);
        final ImageView arrow = new ImageView(mContext);
        Drawable arrowDrawable = getDrawable("back.png");
        arrow.setPadding(dipToPx(5), dipToPx(5), dipToPx(15), dipToPx(5));
        arrow.setImageDrawable(arrowDrawable);
        final ImageView closeImage = new ImageView(mContext);
        Drawable clDrawable = getDrawable("close.png");
        closeImage.setPadding(dipToPx(15), dipToPx(5), dipToPx(5), dipToPx(5));
        closeImage.setImageDrawable(clDrawable);
        RelativeLayout.LayoutParams arrowPrms = new RelativeLayout.LayoutParams(-2, -2);
        arrowPrms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        arrowPrms.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowPrms.leftMargin = dipToPx(20);
        RelativeLayout.LayoutParams prms_text = new RelativeLayout.LayoutParams(-2, -2);
        prms_text.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout.LayoutParams prms_close = new RelativeLayout.LayoutParams(-2, -2);
        prms_close.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        prms_close.addRule(RelativeLayout.CENTER_VERTICAL);
        prms_close.rightMargin = dipToPx(22);

        TextView textView = new TextView(mContext);
        textView.setTextColor(Color.BLACK);
        if (textSize != 0) {
            textView.setTextSize(1, textSize);
        }
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        RelativeLayout title_panel = new RelativeLayout(mContext);
        prms.topMargin = dipToPx(15);
        title_panel.addView(arrow, arrowPrms);
        title_panel.addView(textView, prms_text);
        title_panel.addView(closeImage, prms_close);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HYHttp.getInstance().clickData(pageName, "返回");
                callback.onConfirm();

            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HYHttp.getInstance().clickData(pageName, "关闭");
                callback.onCancel();

            }
        });
        container.addView(title_panel, prms);
    }


    /**
     * Opens the visitor page with no back target; unlike show, it neither clears the cache nor
     * checks for a saved user.
     */
    public void showLoginFromStart() {
        switchPage(-1, PAGE_VISITOR, null);
    }

    /**
     * Opens the real-name page, with the visitor page as preView, after setting bindPhoneForced;
     * the flag is what later sends BindPhonePage's skip button on to the real-name page.
     */
    public void showForcedBindPhone() {
        bindPhoneForced = true;
        switchPage(PAGE_VISITOR, PAGE_REAL_NAME, null);
    }

    /**
     * Same route as showForcedBindPhone but with bindPhoneForced cleared, so a later skip on the
     * bind page closes the dialog.
     */
    public void showBindPhone() {
        bindPhoneForced = false;
        switchPage(PAGE_VISITOR, PAGE_REAL_NAME, null);
    }

    public void showLoginDefault() {
        switchPage(-1, PAGE_VISITOR, null);
    }

    /**
     * Sets the background through View.setBackground; the SuppressLint annotation silences the
     * API-level lint warning for that call.
     */
    @SuppressLint("NewApi")
    private void setBackgroundCompat(View view, Drawable backgroundDrawable) {
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackground(backgroundDrawable);
        } else {
            view.setBackground(backgroundDrawable);
        }
    }

    /**
     * Only a view whose id equals colorGreen reacts, by opening the history spinner; taps on any
     * other view registered here are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case colorGreen:
                toggleSpinner();
                break;

            default:
                break;
        }
    }

    /**
     * Receives the back (onConfirm) and close (onCancel) taps of a title bar built by
     * addTitleBarWithCallback.
     */
    public interface ActionCallback {
        void onConfirm();

        void onCancel();

    }

    /**
     * 发送验证码后的倒计时，每秒执行一次
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick first reschedules itself one second later, then decrements and writes the
            // send-again text plus the new count into every filled validBtn slot. Example:
            // starting at 30 the labels show 29 at once, then 28, 27 and so on each second down to
            // 0; about a second after 0 the next run takes the else branch and restores the plain
            // send text.
            if (mSecond > 0) {
                mHandler.postDelayed(mRunnable, 1000);
                mSecond--;
                for (int i = 0; i < validBtn.length; i++) {
                    if (validBtn[i] != null) {
                        validBtn[i].setText(getString("quick_regist_dialog_verify_code_send_agin") + mSecond);
                    }
                }
            } else {
                // mSecond may already be 0 because a failed request or the bind page's skip button
                // reset it early; this branch ends the chain and clears mHasStart so
                // startSendCodeCountdown can start a new one.
                mSecond = 0;
                mHasStart = false;
                for (int i = 0; i < validBtn.length; i++) {
                    if (validBtn[i] != null) {
                        validBtn[i].setText(getString("quick_regist_dialog_verify_code_send"));
                    }
                }
            }
        }
    };

    /**
     * 清空edittext中的文字信息
     */
    private void clearInputs() {
        // Both branches leave the account and password fields empty; the PAGE_NONE branch also
        // sets dropArrow's visibility, while the other hides the arrow and resets inputText.
        // confirmDeleteAccount calls this after a saved account is removed.
        if (pageMode == PAGE_NONE) {
            //当edittext中有文字信息，一个按键可见，一个按键不可见
            if (!TextUtils.isEmpty("")) {
                accountInput.setText("");
                dropArrow.setVisibility(View.VISIBLE);
            } else {
                accountInput.setText("");
                dropArrow.setVisibility(View.INVISIBLE);
            }
            //当密码栏有文字内容
            if (!TextUtils.isEmpty("")) {
                passwordInput.setText("");
            } else {
                passwordInput.setText("");
            }
        } else {
            dropArrow.setVisibility(View.INVISIBLE);
            inputText = "";
            accountInput.setText(inputText);
            passwordInput.setText("");
        }
    }

    /**
     * 显示历史帐号
     */

    private void showAccountSpinner() {
        // One AccountSpinnerPopup is reused across calls, but its listeners are registered again
        // each time. Picking a row empties both fields; deleting a row closes the popup before
        // asking for confirmation. The popup takes accountField's current width, which is 0 until
        // that field has been laid out.
        Log.e("", "showSpinWindow");
        setBackgroundCompat(dropArrow, getDrawable("ic_down.png"));
        if (accountSpinnerPopup == null) {
            accountSpinnerPopup = new AccountSpinnerPopup(mContext, resourceManager, 0);
        }

        accountSpinnerPopup.setListeners(new RemovableListAdapter.OnPositionListener() {
            @Override
            public void onPosition(int position) {
                accountInput.setText("");
                passwordInput.setText("");
            }
        }, new RemovableListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                accountSpinnerPopup.dismiss();
                confirmDeleteAccount(position);
            }
        });
        // Closing the popup, by any path, swaps the arrow background back to the up icon.
        accountSpinnerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundCompat(dropArrow, getDrawable("ic_up.png"));
            }
        });
        accountSpinnerPopup.setWidth(accountField.getWidth());
        accountSpinnerPopup.showAsDropDown(accountField);
    }

    /**
     * position indexes getAllUserItem at the moment the positive button is pressed, so it must
     * still match the list the popup showed; that user is removed by name and the fields are
     * cleared. The negative button has no listener and only closes the alert.
     */
    private void confirmDeleteAccount(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 5);
        builder.setMessage("您确定删除当前帐号么");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HYHttp.getInstance().clickData("账号登录", "删除历史账号");
                HYUser.getInstance().removeUserItem(HYUser.getInstance().getAllUserItem().get(position).name);
                clearInputs();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();

    }

    /**
     * Only opens the spinner; there is no branch here that closes it.
     */
    private void toggleSpinner() {
        showAccountSpinner();

    }

    /**
     * One row of the saved-account list: a label that fills the width left over and a 35 dp delete
     * icon at the right. LoginPage's history popup fills the label and icon and attaches their
     * click handlers.
     */
    private class AccountItemView extends LinearLayout {
        private TextView label;
        private ImageView deleteIcon;
        private android.content.Context context;

        public AccountItemView(Context context) {
            super(context);
            this.context = context;
            buildLayout();
        }

        private void buildLayout() {
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setLayoutParams(new LayoutParams(-1, -2));
            // Zero width with weight 1 makes the label take all space the fixed-size delete icon
            // leaves.
            LayoutParams labelLL = new LayoutParams(0, -1);
            labelLL.weight = 1;
            labelLL.leftMargin = dipToPx(20);
            label = new TextView(context);
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setTextSize(1, 17);
            // ColorStateList uses the first state set that matches, and the empty set matches
            // every state, so the pressed entry has to come first for the label to dim while
            // touched.
            ColorStateList clrState = new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed},
                    new int[0]}, new int[]{0x88000000, Color.BLACK});
            label.setTextColor(clrState);
            deleteIcon = new ImageView(context);
            LayoutParams btnLL = new LayoutParams(dipToPx(35), dipToPx(35));
            btnLL.rightMargin = dipToPx(15);
            addView(label, labelLL);
            addView(deleteIcon, btnLL);
        }

        public TextView getLabel() {
            return label;
        }


        public ImageView getDeleteIcon() {
            return deleteIcon;
        }

    }

    /**
     * A bordered row holding an optional leftView, an EditText that takes the remaining width, and
     * an optional rightView, configured through the args keys leftView, rightView and hintText.
     * Pages read getInput straight after construction, and the EditText exists only once initView
     * has built it.
     */
    private class InputFieldLayout extends PageView {
        private final int hintColor = 0xFF004001;
        private final int textColor = 0xFF004002;
        private final byte paddingDp = 10;
        private final byte marginDp = 10;
        private final byte cornerDp = 6;
        private RelativeLayout rootView;
        private int inputId = 0;
        private int leftIconId = 0;
        private View rightView = null;
        private View leftView = null;
        private String hintText = null;
        private EditText inputEditText;

        public InputFieldLayout(Context context, int preView, Map<String, Object> args) {
            super(context, preView, args);
        }

        @Override
        protected void initView() {// 初始化UI
            // Entries of the wrong type are ignored. Views passed in are added directly to this
            // row, so a view must not already belong to another parent.
            if (arg != null) {
                if (arg.get("rightView") != null && arg.get("rightView") instanceof View) {
                    rightView = (View) arg.get("rightView");
                }
                if (arg.get("leftView") != null && arg.get("leftView") instanceof View) {
                    leftView = (View) arg.get("leftView");
                }
                if (arg.get("hintText") != null && arg.get("hintText") instanceof String) {
                    hintText = (String) arg.get("hintText");
                }
            }

            rootView = new RelativeLayout(mContext);
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            rootView.setBackgroundColor(Color.TRANSPARENT);
            // Replaces the transparent colour set just above, so the row shows the stroked
            // rectangle as its background.
            rootView.setBackground(DrawableUtil.createStrokeRect(mContext, -1, 0xFFDEDEDE, 1, 5));
            LinearLayout mainView = new LinearLayout(mContext);
            mainView.setOrientation(LinearLayout.HORIZONTAL);
            mainView.setGravity(Gravity.CENTER_VERTICAL);
            addLeftView(mainView);
            addInput(mainView);
            addRightView(mainView);
            RelativeLayout.LayoutParams mainViewPrms = new RelativeLayout.LayoutParams(-1, -1);
            mainViewPrms.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            rootView.addView(mainView, mainViewPrms);
            addView(rootView);
        }

        /**
         * 添加左侧View
         * 
         * @param mainView
         */
        private void addLeftView(LinearLayout mainView) {
            if (leftView != null) {
                LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-2, -2);
                prms.leftMargin = dipToPx(10);
                mainView.addView(leftView, prms);
            }
        }

        /**
         * 添加输入框(EditText)
         * 
         * @param mainView
         */

        private void addInput(LinearLayout mainView) {
            // Width match-parent with weight 1 lets the EditText take whatever the side views
            // leave, and the 6 dp left margin separates it from leftView.
            EditText editText = new EditText(mContext);
            inputEditText = editText;
            editText.setBackgroundColor(Color.TRANSPARENT);
            editText.setHintTextColor(0xffc9c9c9);
            editText.setTextColor(0xff333333);
            editText.setHint(hintText == null ? "" : hintText);
            editText.setTextSize(1, 16);
            editText.setPadding(0, dipToPx(1), 0, 0);
            editText.setGravity(Gravity.CENTER_VERTICAL);
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(-1, -2);
            params.weight = 1;
            params.leftMargin = dipToPx(6);
            params.gravity = Gravity.CENTER_VERTICAL;
            mainView.addView(editText, params);
        }

        /**
         * 添加右侧View
         * 
         * @param mainView
         */
        private void addRightView(LinearLayout mainView) {
            if (rightView != null) {
                android.widget.LinearLayout.LayoutParams prms = new android.widget.LinearLayout.LayoutParams(-2, -2);
                prms.rightMargin = dipToPx(10);
                mainView.addView(rightView, prms);
            }

        }

        public EditText getInput() {
            return inputEditText;
        }

        @Override
        public void refresh() {

        }
    }

    /**
     * A bar containing a single black label, used as a heading by the account-safety,
     * modify-password and identity pages. setTitle may only be called after initView has created
     * labelTextView.
     */
    private class TitleLabel extends PageView {
        private LinearLayout titleElement;
        private TextView labelTextView;
        private String title = "";

        private TitleLabel(Context context) {
            super(context);
        }

        public void setTitle(String title) {
            this.title = title;
            labelTextView.setText(title);
        }

        @Override
        protected void initView() {// 初始化UI
            titleElement = new LinearLayout(mContext);
            titleElement.setOrientation(LinearLayout.HORIZONTAL);
            titleElement.setBackground(DrawableUtil.createCornerRect(0xffdedede, new float[]{15, 15, 15, 15, 0, 0, 0, 0}));
            buildLabel();
            addView(titleElement);
        }

        private void buildLabel() {
            labelTextView = new TextView(mContext);
            labelTextView.setText(title);
            labelTextView.setTextColor(0xff000000);
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-2, -2);
            prms.gravity = Gravity.CENTER_VERTICAL;
            prms.leftMargin = dipToPx(4);
            titleElement.addView(labelTextView, prms);
        }

        @Override
        public void refresh() {

        }
    }

    /**
     * Collects a real name and an ID number and sends them to HYHttp.bindIdCard. Both title-bar
     * buttons simply dismiss, so the user can leave without verifying. The dialog closes only when
     * the server result has opt 0; any other result leaves the page open with the typed values.
     */
    private class RealNameAuthPage extends PageView {
        private final int rowHeightDp = 120;
        private final int buttonHeightDp = 75;
        private LinearLayout rootLayout;
        private EditText nameInput;
        private EditText idCardInput;
        private PageView nameField;
        private String idCardValue;
        private boolean hnd_require = false;
        private boolean gracefullyExit = false;

        public RealNameAuthPage(Context context, int preView, Map<String, Object> params) {
            super(context, preView, params);
        }

        @Override
        protected void initView() {// 初始化UI
            rootLayout = new LinearLayout(mContext);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(330), dipToPx(270)));
            rootLayout.setBackground(DrawableUtil.createRoundRect(0xffffffff, 15));
            addTitleBarWithCallback("实名认证", rootLayout, 18, "实名认证", new ActionCallback() {
                @Override
                public void onConfirm() {
                    dismiss();
                }

                @Override
                public void onCancel() {
                    dismiss();
                }
            });
            buildInputs();
            buildAuthButton();
            addView(rootLayout);
        }

        private void buildInputs() {
            RelativeLayout layout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, dipToPx(rowHeightDp));
            layout.setGravity(Gravity.CENTER_HORIZONTAL);

            Map<String, Object> nameArgs = new HashMap<>();
            ImageView nameIcon = new ImageView(mContext);
            nameIcon.setImageDrawable(getDrawable("idcard_name.png"));
            nameArgs.put("leftView", nameIcon);
            nameArgs.put("hintText", "请输入真实姓名");
            // preView -1 because these rows are never navigation targets; they only reuse PageView
            // for layout.
            InputFieldLayout viewName = new InputFieldLayout(mContext, -1, nameArgs);
            viewName.setBackgroundDrawable(DrawableUtil.createStrokeRect(mContext, 0, 0xffdedede, 1, 10));
            // The fixed id lets the ID-number row below be placed BELOW this one; ids only need to
            // be unique within this RelativeLayout.
            viewName.setId(0xff003001);
            nameField = viewName;
            nameInput = viewName.getInput();
            nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
            RelativeLayout.LayoutParams inputLayout = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            inputLayout.topMargin = dipToPx(18);
            layout.addView(viewName, inputLayout);


            Map<String, Object> for_idNumPrms = new HashMap<>();
            ImageView imageView_number = new ImageView(mContext);
            imageView_number.setImageDrawable(getDrawable("idcard_number.png"));
            imageView_number.setClickable(true);

            imageView_number.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });
            ImageView idCardIcon = new ImageView(mContext);
            idCardIcon.setImageDrawable(getDrawable("idcard_number.png"));
            for_idNumPrms.put("leftView", idCardIcon);
            for_idNumPrms.put("hintText", "请输入身份证号码");
            InputFieldLayout idCardField = new InputFieldLayout(mContext, -1, for_idNumPrms);
            idCardField.setBackgroundDrawable(DrawableUtil.createStrokeRect(mContext, 0, 0xffdedede, 1, 10));
            idCardField.setId(0xff003002);
            idCardInput = idCardField.getInput();
            idCardInput.setInputType(0x91);
            RelativeLayout.LayoutParams prmsID = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            prmsID.topMargin = dipToPx(18);
            prmsID.addRule(RelativeLayout.BELOW, 0xff003001);
            layout.addView(idCardField, prmsID);

            // The fixed 120 dp row holds both inputs: 18 + 42 + 18 + 42 = 120 dp.
            rootLayout.addView(layout, prms);

        }

        /**
         * 添加认证按钮
         * */
        private void buildAuthButton() {
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, dipToPx(40));
            prms.gravity = Gravity.CENTER;
            prms.leftMargin = dipToPx(25);
            prms.rightMargin = dipToPx(25);
            prms.topMargin = dipToPx(20);
            TextView button = new TextView(mContext);

            button.setText("认     证");
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            button.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0x55ff761a, 10), DrawableUtil.createRoundRect(0xffff761a, 10)));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("实名认证", "认证");
                    verifyIdentity();
                }
            });
            rootLayout.addView(button, prms);
        }

        /**
         * The name is checked first and then the ID number with isValidIdCard, so one attempt
         * shows at most one toast; HYHttp is called only when both checks pass.
         */
        private void verifyIdentity() {
            InputValidator validator = new InputValidator();
            String name = getText(nameInput);
            idCardValue = getText(idCardInput);
            if (!validator.isValidName(name)) {
                MidUtils.showToast(mContext, "请重新输入姓名！");
            } else {
                if (!validator.isValidIdCard(idCardValue)) {
                    MidUtils.showToast(mContext, "身份证信息有误，请重新输入");
                } else {
                    HYHttp.getInstance().bindIdCard(name, idCardValue, new MidListener() {
                        @Override
                        public void onCallback(MidResult result) {
                            if (result.opt == 0) {
                                dismiss();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void refresh() {

        }
    }

    /**
     * Account-and-password login. The account row carries a drop-down arrow that opens a
     * HistoryPopup of saved users, and picking one fills both fields. The login button validates
     * both fields and calls loginWithOutAuth; this page does not wait for or read the result.
     */
    private class LoginPage extends PageView {
        private final int accountRowHeightDp = 120;
        private final int buttonHeightDp = 75;
        private LinearLayout rootLayout;
        /**
         * These fields shadow LoginDialog's accountInput and passwordInput, so every use inside
         * LoginPage refers to the page's own EditTexts.
         */
        private EditText accountInput;
        private EditText passwordInput;
        private HistoryPopup historyPopup;
        private boolean passwordVisible = false;
        private String accountValue;
        private String passwordValue;
        private ImageView arrowView;
        private PageView accountPageView;
        /**
         * Whether the history popup is open; toggleArrow flips it, and HistoryPopup.dismiss calls
         * toggleArrow again, so it returns to false whenever the popup closes.
         */
        private boolean historyOpen = false;

        public LoginPage(Context context, int preView, Map<String, Object> params) {
            super(context, preView, params);
        }

        private void buildAccountRow() {
            RelativeLayout layout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, dipToPx(accountRowHeightDp));
            layout.setGravity(Gravity.CENTER_HORIZONTAL);

            Map<String, Object> for_accountPrms = new HashMap<>();
            final ImageView dropDownArrow = new ImageView(mContext);
            dropDownArrow.setImageDrawable(getDrawable("down_icon.png"));
            dropDownArrow.setClickable(true);

            // Kept so HistoryPopup.dismiss can reset the same arrow the popup was opened from.
            arrowView = dropDownArrow;
            ImageView account_personal = new ImageView(mContext);
            account_personal.setImageDrawable(getDrawable("user_icon.png"));
            for_accountPrms.put("leftView", account_personal);
            for_accountPrms.put("hintText", getString("login_dialog_et_hint_name"));
            for_accountPrms.put("rightView", dropDownArrow);
            final InputFieldLayout accountField = new InputFieldLayout(mContext, -1, for_accountPrms);
            accountField.setId(0xff003001);
            accountPageView = accountField;
            accountInput = accountField.getInput();
            accountInput.setInputType(0x91);
            accountInput.setGravity(Gravity.CENTER_VERTICAL);
            dropDownArrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("账号登录", "历史纪录");
                    // The anchor is the whole account row, so the popup opens directly under the
                    // field and matches its 273 dp width.
                    toggleArrow(dropDownArrow, accountField);

                }
            });
            RelativeLayout.LayoutParams prmsAccountInput = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            prmsAccountInput.topMargin = dipToPx(18);
            layout.addView(accountField, prmsAccountInput);


            Map<String, Object> for_passwordPrms = new HashMap<>();
            final ImageView imageView_controlVisible = new ImageView(mContext);
            imageView_controlVisible.setImageDrawable(getDrawable("hgod_discover_maintab_normal.png"));
            imageView_controlVisible.setPadding(dipToPx(10), dipToPx(5), dipToPx(5), dipToPx(5));
            imageView_controlVisible.setClickable(true);
            imageView_controlVisible.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("账号登录", "显示密码");
                    passwordVisible = !passwordVisible;
                    // Toggles the page's own password field; passwordVisible keeps the state
                    // between taps.
                    setPasswordVisible(passwordVisible, imageView_controlVisible, passwordInput);
                }
            });
            ImageView passwordIcon = new ImageView(mContext);
            passwordIcon.setImageDrawable(getDrawable("password_icon.png"));
            for_passwordPrms.put("rightView", imageView_controlVisible);
            for_passwordPrms.put("leftView", passwordIcon);
            for_passwordPrms.put("hintText", getString("login_dialog_et_hint_passwd"));
            InputFieldLayout passwordField = new InputFieldLayout(mContext, -1, for_passwordPrms);
            passwordField.setId(0xff003002);
            EditText passwordText = passwordField.getInput();
            passwordText.setGravity(Gravity.CENTER_VERTICAL);
            passwordInput = passwordText;
            if (passwordText != null) {
                passwordText.setInputType(0x81);
                passwordText.setMaxLines(16);
                passwordText.setMinLines(4);
                passwordText.addTextChangedListener(new LengthLimitWatcher(passwordText));
            }
            passwordInput.setInputType(0x81);
            passwordInput.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams prms_password = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            prms_password.topMargin = dipToPx(18);
            // The password row sits under the account row through the id set on accountField
            // above.
            prms_password.addRule(RelativeLayout.BELOW, 0xff003001);
            layout.addView(passwordField, prms_password);
            // refresh runs here, after both EditTexts exist and before the row is attached, so the
            // first saved user's name and password are filled in on the first build.
            refresh();
            rootLayout.addView(layout, prms);
        }

        /**
         * A weighted empty spacer pushes the single link to the right edge. The link opens the
         * retrieve-password page with the login page as its back target.
         */
        private void buildLinks() {
            LinearLayout linkLayout = new LinearLayout(mContext);
            linkLayout.setGravity(Gravity.CENTER);
            linkLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView spacer = new TextView(mContext);
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, -2);
            prms.weight = 1;
            TextView retrievePasswordView = new TextView(mContext);
            retrievePasswordView.setText("修改密码");
            retrievePasswordView.setId(2);
            retrievePasswordView.setTextSize(1, 16);
            retrievePasswordView.setTextColor(0xffa8a8a8);
            retrievePasswordView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("账号登录", "修改密码");
                    switchPage(PAGE_LOGIN, PAGE_RETRIEVE_PASSWORD, null);
                }
            });
            LinearLayout.LayoutParams retrieveViewPrms = new LinearLayout.LayoutParams(-2, -2);
            retrieveViewPrms.setMargins(dipToPx(25), dipToPx(12), dipToPx(25), dipToPx(25));
            linkLayout.addView(spacer, prms);
            linkLayout.addView(retrievePasswordView, retrieveViewPrms);
            rootLayout.addView(linkLayout);
        }

        /**
         * Values are read at tap time; the account is validated before the password, so an empty
         * account shows only its own toast. Statistics event 5 is reported before every valid
         * attempt, and false is passed unchanged as the last argument of loginWithOutAuth.
         */
        private void buildLoginButton() {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dipToPx(40));
            params.leftMargin = dipToPx(25);
            params.rightMargin = dipToPx(25);
            params.topMargin = dipToPx(20);
            TextView loginButton = new TextView(mContext);
            loginButton.setGravity(Gravity.CENTER);
            loginButton.setText("登        录");
            loginButton.setTextColor(Color.WHITE);
            loginButton.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0x55ff761a, 10), DrawableUtil.createRoundRect(0xffff761a, 10)));
            loginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("账号登录", "立即登录");
                    accountValue = getText(accountInput);
                    passwordValue = getText(passwordInput);
                    if (validateInput(accountValue, TYPE_USERNAME) && validateInput(passwordValue, TYPE_PASSWORD)) {
                        StatisticsReporter.getInstance().report(5);
                        HYHttp.getInstance().loginWithOutAuth(accountValue, passwordValue, false);
                    }
                }
            });
            rootLayout.addView(loginButton, params);
        }

        /**
         * Creates the popup once at 273 by 170 dp, focusable; an empty BitmapDrawable background
         * is set because on older platform versions a PopupWindow without a background does not
         * close on an outside touch or Back. Every later call replaces the content with freshly
         * built rows, so additions and deletions since the last opening show up.
         */
        private PopupWindow getHistoryPopup() {
            if (historyPopup == null) {
                synchronized (LoginPage.class) {
                    if (historyPopup == null) {
                        historyPopup = new HistoryPopup(buildHistoryView(), dipToPx(273), dipToPx(170), true);
                        historyPopup.setBackgroundDrawable(new BitmapDrawable());
                    }
                }
            } else {
                historyPopup.setContentView(buildHistoryView());
            }
            return historyPopup;
        }

        /**
         * Builds one AccountItemView per saved user, in getAllUserItem order, inside a ScrollView
         * so a long list scrolls within the 170 dp popup.
         */
        private View buildHistoryView() {
            RelativeLayout layout = new RelativeLayout(mContext);

            layout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

            layout.setBackground(DrawableUtil.createStrokeRect(mContext, -1, 0xFFDEDEDE, dipToPx(1), 10));


            final LinearLayout historyLayout = new LinearLayout(mContext);
            historyLayout.setOrientation(LinearLayout.VERTICAL);

            historyLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            final HYUser hyUser = HYUser.getInstance();

            for (final HYUser.UserItem user : hyUser.getAllUserItem()) {
                final AccountItemView accountItem = new AccountItemView(mContext);
                ImageView deleteIcon = accountItem.getDeleteIcon();
                TextView userTextLabel = accountItem.getLabel();
                userTextLabel.setText(user.name);
                userTextLabel.setClickable(true);
                userTextLabel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HYHttp.getInstance().clickData("历史记录", "选中");
                        accountInput.setText(user.name);
                        // The cursor goes to the end of the chosen name so typing continues after
                        // it.
                        accountInput.setSelection(accountInput.getText().toString().length());
                        passwordInput.setText(user.password);
                        // getHistoryPopup rebuilds the content before returning, so this call also
                        // replaces the rows; HistoryPopup.dismiss then resets the arrow and
                        // historyOpen.
                        getHistoryPopup().dismiss();
                    }
                });
                deleteIcon.setImageDrawable(DrawableUtil.createSelector(getDrawable("account_delete_press.png"), getDrawable("account_delete_normal.png")));
                deleteIcon.setClickable(true);
                deleteIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HYHttp.getInstance().clickData("历史记录", "删除");
                        // The user is removed from HYUser at once; the fields are cleared only
                        // when they show that same user, and the row is removed in place without
                        // closing the popup.
                        hyUser.removeUserItem(user.name);
                        if (getText(accountInput).equals(user.name)) {
                            clearText(accountInput);
                            clearText(passwordInput);
                        }
                        historyLayout.removeView(accountItem);
                        historyLayout.requestLayout();
                    }
                });
                historyLayout.addView(accountItem);
            }

            ScrollView historyScrollView = new ScrollView(mContext);
            RelativeLayout.LayoutParams scrollViewPrms = new RelativeLayout.LayoutParams(-1, -1);
            historyScrollView.addView(historyLayout);
            layout.addView(historyScrollView, scrollViewPrms);
            return layout;
        }

        /**
         * When closed it swaps to the open icon and shows the popup under anchor; when open it
         * only swaps the icon back, because this branch is reached from HistoryPopup.dismiss after
         * the popup has already closed. Example: tap → popup shown, historyOpen true; tap outside
         * → dismiss → toggleArrow → icon reset, historyOpen false.
         */
        private void toggleArrow(ImageView arrow, PageView anchor) {
            if (!historyOpen) {
                arrow.setImageDrawable(getDrawable("add_back_icon.png"));
                getHistoryPopup().showAsDropDown(anchor);
            } else {
                arrow.setImageDrawable(getDrawable("down_icon.png"));
            }
            historyOpen = !historyOpen;
        }

        /**
         * Children are added top to bottom in the vertical rootLayout: title, input rows, login
         * button, then the link row. The title bar's back target is this page's preView at first
         * build.
         */
        @Override
        protected void initView() {// 初始化UI
            rootLayout = new LinearLayout(mContext);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(330), -2));
            rootLayout.setBackground(DrawableUtil.createRoundRect(0xfff7f7f7, 15));
            addTitleBar("账号登录", rootLayout, PAGE_LOGIN, preView, 18, "账户登录");
            lastPageId = PAGE_LOGIN;
            buildAccountRow();
            buildLoginButton();
            buildLinks();
            addView(rootLayout);
        }

        /**
         * Fills both fields from getFirstUserItem, overwriting anything the user typed; it is
         * called from buildAccountRow, not on every switch to this page.
         */
        @Override
        public void refresh() {  // 刷新界面
            HYUser.UserItem item = HYUser.getInstance().getFirstUserItem();
            accountInput.setText(item.name);
            passwordInput.setText(item.password);
        }

        /**
         * 历史账号弹窗，关闭时恢复箭头状态
         */
        private class HistoryPopup extends PopupWindow {
            public HistoryPopup(View contentView, int width, int height, boolean focusable) {
                super(contentView, width, height, focusable);
            }

            /**
             * Every closing path, including outside touches and Back, goes through dismiss, so the
             * arrow icon and historyOpen are reset in one place.
             */
            @Override
            public void dismiss() {
                super.dismiss();
                toggleArrow(arrowView, accountPageView);
            }
        }
    }

    /**
     * A menu page with buttons for retrieving a password, changing it by username, and going back
     * to login; each switch passes this page as the new page's preView. There is no title bar;
     * buildFooter runs first, so its TitleLabel sits at the top.
     */
    private class AccountSafetyPage extends PageView {

        private final int panelHeightDp = 214;
        private final int buttonHeightDp = 75;

        private LinearLayout contentLayout;

        public AccountSafetyPage(Context context, int preView, Map<String, Object> params) {
            super(context, preView, params);

        }

        @Override
        protected void initView() {
            contentLayout = new LinearLayout(mContext);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(DESIGN_WIDTH), -2));
            contentLayout.setBackground(DrawableUtil.createRoundRect(0xfff7f7f7, 15));
            buildFooter();
            buildButtons();
            addView(contentLayout);
        }

        private void buildButtons() {
            RelativeLayout buttonPanel = new RelativeLayout(mContext);
            LinearLayout.LayoutParams prms_linear = new LinearLayout.LayoutParams(-1, -2);
            RelativeLayout topRow = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, dipToPx(buttonHeightDp));
            topRow.setGravity(Gravity.CENTER_VERTICAL);
            topRow.setId(0xff007001);
            TextView findPassword = new TextView(mContext);
            findPassword.setText("手机号/用户名找回密码");
            findPassword.setTextColor(Color.WHITE);
            findPassword.setTextSize(1, 17);
            findPassword.setGravity(Gravity.CENTER);
            findPassword.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xfff2931c, 10), DrawableUtil.createRoundRect(0xffe37f1e, 10)));
            findPassword.setClickable(true);
            findPassword.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("账号安全", "手机号／用户名找回密码");
                    switchPage(PAGE_ACCOUNT_SAFETY, PAGE_RETRIEVE_PASSWORD, null);
                }
            });
            // 242 + 38 = 280 dp wide, which with the 25 dp left margin fills the 330 dp panel up
            // to 25 dp from its right edge.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dipToPx(242 + 38), dipToPx(46));
            params.leftMargin = dipToPx(25);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            topRow.addView(findPassword, params);

            TextView modify = new TextView(mContext);
            modify.setText("用户名修改密码");
            modify.setTextColor(Color.WHITE);
            modify.setTextSize(1, 17);
            modify.setGravity(Gravity.CENTER);
            modify.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xff8bc922, 10), DrawableUtil.createRoundRect(0xff78ae22, 10)));
            modify.setClickable(true);
            modify.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("账号安全", "用户名修改密码");
                    switchPage(PAGE_ACCOUNT_SAFETY, PAGE_MODIFY_PASSWORD, null);
                }
            });
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(dipToPx(100 + 28), dipToPx(46));
            params1.rightMargin = dipToPx(25);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            RelativeLayout backLayout = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams lpBack = new RelativeLayout.LayoutParams(-1, dipToPx(buttonHeightDp));
            // The back row is placed BELOW topRow through topRow's id, giving two 75 dp rows.
            lpBack.addRule(RelativeLayout.BELOW, 0xff007001);
            backLayout.setGravity(Gravity.CENTER);
            TextView back = new TextView(mContext);
            back.setText(getString("dialog_back"));
            back.setTextColor(Color.WHITE);
            back.setTextSize(1, 17);
            back.setGravity(Gravity.CENTER);
            back.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xff5bb333, 10), DrawableUtil.createRoundRect(0xff38950e, 10)));
            back.setClickable(true);
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("账号安全", "返回");
                    switchPage(PAGE_ACCOUNT_SAFETY, PAGE_LOGIN, null);
                }
            });
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(dipToPx(242 + 38), dipToPx(46));
            backLayout.addView(back, params3);
            buttonPanel.addView(topRow, lp);
            buttonPanel.addView(backLayout, lpBack);
            contentLayout.addView(buttonPanel, prms_linear);
        }

        private void buildFooter() {
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, dipToPx(50));
            prms.setMargins(dipToPx(14), dipToPx(14), dipToPx(14), 0);
            // The leading spaces in the title indent it inside the bar.
            PageView view = createTitleLabel("    账号安全");
            contentLayout.addView(view, prms);
        }

        @Override
        public void refresh() {

        }
    }

    /**
     * Asks for a username, the old password and a new one. Back returns to the account-safety page
     * when quickRegisterFlag is set and to the login page otherwise; submit checks the values on
     * the page.
     */
    private class ModifyPasswordPage extends PageView {
        private final int panelWidthDp = 330;
        private final int panelHeightDp = 319;
        private final int rowHeightDp = 180;
        private final int buttonHeightDp = 75;
        private LinearLayout rootLayout;
        private EditText usernameInput;
        private EditText oldPasswordInput;
        private EditText newPasswordInput;

        private String usernameValue;
        private String oldPasswordValue;
        private String newPasswordValue;

        private boolean oldPasswordVisible = false;
        private boolean newPasswordVisible = false;

        public ModifyPasswordPage(Context context, int preView, Map<String, Object> params) {
            super(context, preView, params);
        }

        @Override
        protected void initView() {// 初始化UI
            rootLayout = new LinearLayout(mContext);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            // Fixed 330 by 319 dp panel: 14 + 50 dp title, a 180 dp input block and a 75 dp button
            // row.
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(panelWidthDp), dipToPx(panelHeightDp)));
            rootLayout.setBackground(DrawableUtil.createRoundRect(0xfff7f7f7, 15));
            addTitle();
            buildInputs();
            buildSubmitButton();
            addView(rootLayout);
        }

        /**
         * 返回和提交按钮
         * */
        private void buildSubmitButton() {
            RelativeLayout layout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams prms3 = new LinearLayout.LayoutParams(-1, dipToPx(buttonHeightDp));
            layout.setGravity(Gravity.CENTER_VERTICAL);
            TextView back = new TextView(mContext);
            back.setText(getString("dialog_back"));
            back.setTextColor(Color.WHITE);
            back.setTextSize(1, 17);
            back.setGravity(Gravity.CENTER);
            back.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xfff2931c, 10), DrawableUtil.createRoundRect(0xffe37f1e, 10)));
            back.setClickable(true);
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchPage(PAGE_MODIFY_PASSWORD, quickRegisterFlag ? PAGE_ACCOUNT_SAFETY : PAGE_LOGIN, null);
                }
            });
            RelativeLayout.LayoutParams prms_left = new RelativeLayout.LayoutParams(dipToPx(128), dipToPx(46));
            prms_left.leftMargin = dipToPx(25);
            prms_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            layout.addView(back, prms_left);
            TextView button = new TextView(mContext);
            button.setText(getString("find_pwd_dialog_submit"));
            button.setTextColor(Color.WHITE);
            button.setTextSize(1, 17);
            button.setGravity(Gravity.CENTER);
            button.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xff8bc922, 10), DrawableUtil.createRoundRect(0xff78ae22, 10)));
            button.setClickable(true);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    usernameValue = getText(usernameInput);
                    oldPasswordValue = getText(oldPasswordInput);
                    newPasswordValue = getText(newPasswordInput);
                    // The equality test comes before the empty checks, so two empty password
                    // fields show the same-password toast rather than an empty-field toast. The
                    // new password must then pass validateInput and the 4-to-16-character
                    // validatePassword.
                    if (newPasswordValue.equals(oldPasswordValue)) {
                        MidUtils.showToast(mContext, "新密码不能和原密码一样");
                    } else if (validateInput(usernameValue, TYPE_USERNAME) && validateInput(oldPasswordValue, TYPE_PASSWORD)
                            && validateInput(newPasswordValue, TYPE_PASSWORD) && validatePassword(newPasswordValue)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("username", usernameValue);
                        map.put("passWord", oldPasswordValue);
                        map.put("newPass", newPasswordValue);
                    }
                }
            });
            RelativeLayout.LayoutParams prms2 = new RelativeLayout.LayoutParams(dipToPx(128), dipToPx(46));
            prms2.rightMargin = dipToPx(25);
            prms2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            layout.addView(button, prms2);
            rootLayout.addView(layout, prms3);
        }


        /**
         * 填写输入框
         * */
        private void buildInputs() {
            RelativeLayout layout = new RelativeLayout(mContext);
            // 180 dp holds three rows: 3 × (18 + 42) = 180.
            LinearLayout.LayoutParams layout_prms = new LinearLayout.LayoutParams(-1, dipToPx(rowHeightDp));
            layout.setGravity(Gravity.CENTER_HORIZONTAL);

            Map<String, Object> accountArgs = new HashMap<>();
            TextView accountLabel = new TextView(mContext);
            accountLabel.setTextColor(Color.BLACK);
            accountLabel.setText(getString("modify_pwd_dialog_count"));
            accountLabel.setTextSize(1, 15);
            accountArgs.put("leftView", accountLabel);
            accountArgs.put("hintText", getString("modify_pwd_dialog_count_hint"));
            InputFieldLayout ipt_account = new InputFieldLayout(mContext, -1, accountArgs);
            EditText accountText = ipt_account.getInput();
            usernameInput = accountText;
            usernameInput.setInputType(0x91);
            if (accountText != null) {
                accountText.setFocusable(true);
            }
            RelativeLayout.LayoutParams accountPrms = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            accountPrms.topMargin = dipToPx(18);
            ipt_account.setId(0x3001);
            layout.addView(ipt_account, accountPrms);


            final ImageView lookVisible = new ImageView(mContext);
            lookVisible.setImageDrawable(getDrawable("hgod_discover_maintab_normal.png"));
            lookVisible.setClickable(true);
            TextView for_oldPwd = new TextView(mContext);
            for_oldPwd.setTextColor(Color.BLACK);
            for_oldPwd.setText(getString("modify_pwd_dialog_early_pwd"));
            for_oldPwd.setTextSize(1, 15);
            Map<String, Object> args = new HashMap<>();
            args.put("rightView", lookVisible);
            args.put("leftView", for_oldPwd);
            args.put("hintText", getString("modify_pwd_dialog_early_pwd_hint"));
            InputFieldLayout ipt_oldPwd = new InputFieldLayout(mContext, -1, args);
            oldPasswordInput = ipt_oldPwd.getInput();
            if (oldPasswordInput != null) {
                oldPasswordInput.setInputType(0x81);
            }
            lookVisible.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    oldPasswordVisible = !oldPasswordVisible;
                    setPasswordVisible(oldPasswordVisible, lookVisible, oldPasswordInput);
                }
            });
            RelativeLayout.LayoutParams ll_oldPwdPrms = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            ll_oldPwdPrms.topMargin = dipToPx(18);
            // Ids 0x3001 and 0x3002 chain the three rows vertically; the same ids are reused on
            // other pages, which is fine because each page has its own RelativeLayout.
            ipt_oldPwd.setId(0x3002);
            ll_oldPwdPrms.addRule(RelativeLayout.BELOW, 0x3001);
            layout.addView(ipt_oldPwd, ll_oldPwdPrms);


            final ImageView lookVisible_newPwd = new ImageView(mContext);
            lookVisible_newPwd.setImageDrawable(getDrawable("hgod_discover_maintab_normal.png"));
            lookVisible_newPwd.setClickable(true);
            TextView for_newPwd = new TextView(mContext);
            for_newPwd.setTextColor(Color.BLACK);
            for_newPwd.setText(getString("modify_pwd_dialog_new_pwd"));
            for_newPwd.setTextSize(1, 15);
            Map<String, Object> args2 = new HashMap<String, Object>();
            args2.put("rightView", lookVisible_newPwd);
            args2.put("leftView", for_newPwd);
            args2.put("hintText", getString("modify_pwd_dialog_new_pwd_hint"));
            InputFieldLayout ipt_newPwd = new InputFieldLayout(mContext, -1, args2);
            newPasswordInput = ipt_newPwd.getInput();
            if (newPasswordInput != null) {
                newPasswordInput.setInputType(0x81);
            }
            lookVisible_newPwd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    newPasswordVisible = !newPasswordVisible;
                    setPasswordVisible(newPasswordVisible, lookVisible_newPwd, newPasswordInput);
                }
            });
            RelativeLayout.LayoutParams newPwdPrms = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            newPwdPrms.topMargin = dipToPx(18);
            newPwdPrms.addRule(RelativeLayout.BELOW, 0x3002);
            layout.addView(ipt_newPwd, newPwdPrms);

            rootLayout.addView(layout, layout_prms);
        }

        private void addTitle() {
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, dipToPx(50));
            prms.setMargins(dipToPx(14), dipToPx(14), dipToPx(14), 0);
            PageView view = createTitleLabel(getString("modify_pwd_dialog_title"));
            rootLayout.addView(view, prms);
        }


        /**
         * Clears all three fields; the account field is cleared too, since it is typed here rather
         * than prefilled.
         */
        @Override
        public void refresh() {
            clearText(usernameInput);
            clearText(newPasswordInput);
            clearText(oldPasswordInput);
        }
    }

    /**
     * Resets a password with an account (phone or username), an SMS code and a new password. The
     * send button uses the shared countdown; submit validates all three fields and calls
     * modifyPassword, passing the comjs entry of the page's args as the last flag. The title bar
     * returns to preView.
     */
    private class RetrievePasswordPage extends PageView {
        private final int panelHeightDp = 319;
        private final int rowHeightDp = 180;
        private final int buttonHeightDp = 75;
        private LinearLayout rootLayout;
        private EditText accountInput;
        private EditText codeInput;
        private EditText passwordInput;
        private String accountValue;
        private String codeValue;
        private String passwordValue;
        private boolean passwordVisible = false;

        public RetrievePasswordPage(Context context, int preView, Map<String, Object> params) {
            super(context, preView, params);
        }

        @Override
        protected void initView() {// 初始化UI
            rootLayout = new LinearLayout(mContext);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(DESIGN_WIDTH), dipToPx(panelHeightDp)));
            rootLayout.setBackground(DrawableUtil.createRoundRect(0xfff7f7f7, 15));
            addTitleBar("修改密码", rootLayout, PAGE_RETRIEVE_PASSWORD, preView, 17, "修改密码");
            buildInputs();
            buildSubmitButton();
            addView(rootLayout);
        }

        /**
         * 提交按钮
         * */
        private void buildSubmitButton() {
            RelativeLayout layout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams prms3 = new LinearLayout.LayoutParams(-1, dipToPx(buttonHeightDp));
            layout.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams prms2 = new RelativeLayout.LayoutParams(-1, dipToPx(46));
            prms3.leftMargin = dipToPx(25);
            prms3.rightMargin = dipToPx(25);
            TextView button = new TextView(mContext);
            button.setText(getString("find_pwd_dialog_submit"));
            button.setTextColor(Color.WHITE);
            button.setTextSize(1, 17);
            button.setGravity(Gravity.CENTER);
            button.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xffff761a, 10), DrawableUtil.createRoundRect(0xffff761a, 10)));
            button.setClickable(true);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("修改密码", "提交");
                    accountValue = getText(accountInput);
                    codeValue = getText(codeInput);
                    passwordValue = getText(passwordInput);
                    // The account is validated as TYPE_PHONE only to pick the empty-field toast;
                    // no phone-format check follows here, and the send button also accepts a
                    // username. The new password must then pass validatePassword.
                    if (validateInput(accountValue, TYPE_PHONE) && validateInput(codeValue, TYPE_CODE) && validateInput(passwordValue, TYPE_PASSWORD)) {

                        if (validatePassword(passwordValue)) {
                            // comjs is true only when the args include it, as showTouristPage's
                            // do; with null args false is sent.
                            HYHttp.getInstance().modifyPassword(accountValue, passwordValue, codeValue, arg != null && (Boolean) arg.get("comjs"));

                        }
                    }
                }
            });
            layout.addView(button, prms2);
            rootLayout.addView(layout, prms3);
        }

        /**
         * 填写输入框
         * */
        private void buildInputs() {
            RelativeLayout layout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, dipToPx(rowHeightDp));
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            Map<String, Object> for_usernamePrms = new HashMap<String, Object>();
            ImageView imageView_smartPhone = new ImageView(mContext);
            imageView_smartPhone.setImageDrawable(getDrawable("phone_icon.png"));
            for_usernamePrms.put("leftView", imageView_smartPhone);
            for_usernamePrms.put("hintText", "请输入手机号/用户名");
            InputFieldLayout cntUsername = new InputFieldLayout(mContext, -1, for_usernamePrms);
            EditText usernameText = cntUsername.getInput();
            usernameText.setInputType(InputType.TYPE_CLASS_TEXT);
            accountInput = usernameText;
            if (accountInput != null) {
                accountInput.setFocusable(true);
            }
            RelativeLayout.LayoutParams fuPrms = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            fuPrms.topMargin = dipToPx(18);
            cntUsername.setId(0x3001);
            layout.addView(cntUsername, fuPrms);


            Map<String, Object> for_codePrms = new HashMap<String, Object>();
            ImageView imageView_key = new ImageView(mContext);
            imageView_key.setImageDrawable(getDrawable("key_icon.png"));
            TextView sendCodeText = new TextView(mContext);
            sendCodeText.setText(getString("quick_regist_dialog_verify_code_send"));
            sendCodeText.setTextColor(Color.WHITE);
            sendCodeText.setTextSize(1, 14);
            synchronized (LoginDialog.class) {
                // Registers this label in slot 1 so every countdown tick updates it as well.
                validBtn[1] = sendCodeText;
            }
            sendCodeText.setGravity(Gravity.CENTER);
            RelativeLayout sendCodeButton = wrapWithMargins(mContext, sendCodeText, 5, 32);
            sendCodeButton.setClickable(true);
            sendCodeButton.setPadding(dipToPx(0), dipToPx(0), dipToPx(5), dipToPx(0));
            sendCodeButton.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0x88ff761a, 10), DrawableUtil.createRoundRect(0xffff761a, 10)));
            sendCodeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("修改密码", "发送验证码");
                    // While mSecond is above zero this button refuses and names the seconds left,
                    // even if the countdown was started on another page. The countdown starts as
                    // soon as the request is sent, not when it succeeds; a callback with opt -1
                    // sets mSecond to 0, so the next tick restores the label.
                    if (mSecond > 0) {
                        MidUtils.showToast(mContext, "请" + mSecond + "秒后重试");
                    } else {
                        accountValue = getText(accountInput);
                        if (TextUtils.isEmpty(accountValue)) {
                            MidUtils.showToast(mContext, "请输入手机号/用户名");
                        } else {

                            HYHttp.getInstance().phoneRetrieveSmsCode(accountValue, new MidListener() {
                                @Override
                                public void onCallback(MidResult result) {
                                    if (result.opt == -1) {
                                        mSecond = 0;
                                    }
                                }
                            });
                            startSendCodeCountdown();
                        }
                    }
                }
            });
            for_codePrms.put("leftView", imageView_key);
            for_codePrms.put("rightView", sendCodeButton);
            for_codePrms.put("hintText", getString("quick_regist_dialog_verify_code_hint"));

            InputFieldLayout cntCode = new InputFieldLayout(mContext, -1, for_codePrms);
            codeInput = cntCode.getInput();
            // The code field only offers a numeric keyboard, which matches the numeric check
            // validateInput applies to TYPE_CODE.
            codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            RelativeLayout.LayoutParams prms_codePrms = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            prms_codePrms.topMargin = dipToPx(18);
            cntCode.setId(0x3002);
            prms_codePrms.addRule(RelativeLayout.BELOW, 0x3001);
            layout.addView(cntCode, prms_codePrms);


            Map<String, Object> for_passwordPrms = new HashMap<String, Object>();
            final ImageView eyeIcon = new ImageView(mContext);
            eyeIcon.setImageDrawable(getDrawable("eye_icon.png"));
            eyeIcon.setClickable(true);

            ImageView imageView_pwd = new ImageView(mContext);
            imageView_pwd.setImageDrawable(getDrawable("password_icon.png"));
            for_passwordPrms.put("rightView", eyeIcon);
            for_passwordPrms.put("leftView", imageView_pwd);
            for_passwordPrms.put("hintText", getString("quick_regist_dialog_pwd_hint"));
            InputFieldLayout cntPwd = new InputFieldLayout(mContext, -1, for_passwordPrms);
            passwordInput = cntPwd.getInput();
            if (passwordInput != null) {
                passwordInput.setInputType(0x81);
                passwordInput.setMaxLines(16);
                passwordInput.setMinLines(4);
                passwordInput.addTextChangedListener(new LengthLimitWatcher(passwordInput));
            }
            if (passwordInput != null) {
                passwordInput.setInputType(0x81);
            }
            eyeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("修改密码", "显示密码");
                    passwordVisible = !passwordVisible;
                    setPasswordVisible(passwordVisible, eyeIcon, passwordInput);
                }
            });
            RelativeLayout.LayoutParams prms_passwordPrms = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            prms_passwordPrms.topMargin = dipToPx(18);
            prms_passwordPrms.addRule(RelativeLayout.BELOW, 0x3002);
            layout.addView(cntPwd, prms_passwordPrms);


            rootLayout.addView(layout, prms);

        }

        /**
         * Clears all three fields; nothing in the shown code calls refresh on this page except
         * through PageView.
         */
        @Override
        public void refresh() {  // 刷新界面
            clearText(accountInput);
            clearText(passwordInput);
            clearText(codeInput);
        }
    }

    /**
     * Registers with a phone number, SMS code and password, calling HYHttp.register with
     * registerFlag and the code, and nulls for the last two arguments. A link at the bottom
     * switches to the username register page with this page as its back target.
     */
    private class PhoneRegisterPage extends PageView {
        private final int panelHeightDp = 310;
        private final int codeRowHeightDp = 140;
        private final int buttonHeightDp = 75;
        private LinearLayout rootLayout;
        private EditText phoneInput;
        private EditText codeInput;
        private EditText passwordInput;
        private String smsCode;
        private String passwordValue;
        private String phoneValue;
        private boolean passwordVisible = false;

        public PhoneRegisterPage(Context context, int preView, Map<String, Object> params) {
            super(context, preView, params);
        }

        @Override
        protected void initView() {
            rootLayout = new LinearLayout(mContext);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(DESIGN_WIDTH), dipToPx(panelHeightDp)));
            rootLayout.setBackground(DrawableUtil.createRoundRect(0xfff7f7f7, 15));
            Log.d("LoginDialog", "UiPhoneRegisterLayout");
            // Title bar back target is the page this one was first built from; its arrow also
            // clears registerFlag because pageId is PAGE_PHONE_REGISTER.
            addTitleBar("手机号注册", rootLayout, PAGE_PHONE_REGISTER, preView, 17, "手机号注册");
            lastPageId = PAGE_PHONE_REGISTER;
            buildInputs();
            buildRegisterButton();
            buildSwitchLink();
            addView(rootLayout);
        }

        /**
         * 切换至用户名注册
         * */
        private void buildSwitchLink() {
            TextView switchToUserLink = new TextView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.gravity = Gravity.CENTER;
            switchToUserLink.setPadding(dipToPx(50), 0, dipToPx(50), 0);
            switchToUserLink.setCompoundDrawablePadding(dipToPx(5));
            switchToUserLink.setText("切换至用户名注册");
            switchToUserLink.setTextColor(0xfff2931c);
            switchToUserLink.setCompoundDrawablesWithIntrinsicBounds(getDrawable("cut_zc_down.png"), null, null, null);
            switchToUserLink.setTextSize(1, 12);
            switchToUserLink.setGravity(Gravity.CENTER);
            switchToUserLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("手机号注册", "用户名注册");
                    switchPage(PAGE_PHONE_REGISTER, PAGE_USERNAME_REGISTER, null);
                }
            });

            rootLayout.addView(switchToUserLink, layoutParams);
        }

        /**
         * 立即注册按钮
         * */
        private void buildRegisterButton() {
            RelativeLayout buttonLayout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams prms2 = new LinearLayout.LayoutParams(-1, dipToPx(buttonHeightDp));
            buttonLayout.setGravity(Gravity.CENTER);
            TextView registerButton = new TextView(mContext);
            registerButton.setText(getString("login_dialog_btn_register_now"));
            registerButton.setTextColor(Color.WHITE);
            registerButton.setTextSize(1, 17);
            registerButton.setGravity(Gravity.CENTER);
            registerButton.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xfff2931c, 10), DrawableUtil.createRoundRect(0xffe37f1e, 10)));
            registerButton.setClickable(true);
            registerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("手机号注册", "立即注册");
                    phoneValue = getText(phoneInput);
                    smsCode = getText(codeInput);
                    passwordValue = getText(passwordInput);
                    // All three fields must be non-empty and the code numeric before the password
                    // length check; no isMobile check runs on submit, unlike the send button.
                    if (validateInput(phoneValue, TYPE_PHONE) && validateInput(smsCode, TYPE_CODE) && validateInput(passwordValue, TYPE_PASSWORD)) {
                        if (validatePassword(passwordValue)) {
                            HYHttp.getInstance().register(phoneValue, passwordValue, registerFlag, smsCode, null, null);
                        }
                    }
                }
            });

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(-1, dipToPx(46));
            params2.setMargins(dipToPx(28), 0, dipToPx(28), 0);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            buttonLayout.addView(registerButton, params2);

            rootLayout.addView(buttonLayout, prms2);
        }

        /**
         * 填写输入框
         * */
        private void buildInputs() {
            RelativeLayout layout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, -2);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);

//phone
            Map<String, Object> phoneArgs = new HashMap<String, Object>();
            TextView phoneLabel = new TextView(mContext);
            ImageView phoneIcon = new ImageView(mContext);
            phoneIcon.setImageDrawable(getDrawable("user_icon.png"));
            phoneIcon.setClickable(false);
            phoneLabel.setTextColor(Color.BLACK);
            phoneLabel.setTextSize(1, 15);
            phoneArgs.put("leftView", phoneIcon);
            phoneArgs.put("hintText", getString("quick_regist_dialog_phone_hint"));

            InputFieldLayout phoneField = new InputFieldLayout(mContext, -1, phoneArgs);

            phoneInput = phoneField.getInput();
            phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
            if (phoneInput != null) {
                phoneInput.setFocusable(true);
            }
            RelativeLayout.LayoutParams phonePrms = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            phonePrms.topMargin = dipToPx(15);
            phoneField.setId(0x3001);
            layout.addView(phoneField, phonePrms);


//sms
            Map<String, Object> codeArgs = new HashMap<String, Object>();
            TextView view = new TextView(mContext);
            ImageView imageView_sms = new ImageView(mContext);
            imageView_sms.setImageDrawable(getDrawable("key_icon.png"));
            imageView_sms.setClickable(false);
            view.setTextColor(Color.BLACK);
            view.setTextSize(1, 15);

            TextView sendCodeText = new TextView(mContext);
            sendCodeText.setText(getString("quick_regist_dialog_verify_code_send"));
            sendCodeText.setTextColor(Color.WHITE);
            sendCodeText.setTextSize(1, 14);
            synchronized (LoginDialog.class) {
                // Slot 0 of validBtn, so this label counts down together with the retrieve and
                // bind pages.
                validBtn[0] = sendCodeText;
            }
            sendCodeText.setGravity(Gravity.CENTER);
            RelativeLayout sendCodeButton = wrapWithMargins(mContext, sendCodeText, 5, 32);
            sendCodeButton.setClickable(true);
            sendCodeButton.setPadding(dipToPx(0), dipToPx(0), dipToPx(5), dipToPx(0));
            sendCodeButton.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xfff2931c, 10), DrawableUtil.createRoundRect(0xffe37f1e, 10)));
            sendCodeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("手机号注册", "发送验证码");
                    if (mSecond > 0) {
                        MidUtils.showToast(mContext, "请" + mSecond + "秒后重试");
                    } else {

                        phoneValue = getText(phoneInput);
                        // The phone must be non-empty and pass MidUtils.isMobile before a code is
                        // requested; the countdown starts only on that path, so a rejected number
                        // leaves the button usable.
                        if (validateInput(phoneValue, TYPE_PHONE)) {
                            if (MidUtils.isMobile(phoneValue)) {

                                HYHttp.getInstance().phoneRegisterSmsCode(phoneValue, new MidListener() {
                                    @Override
                                    public void onCallback(MidResult result) {
                                        if (result.opt == -1) {
                                            mSecond = 0;
                                        }
                                    }
                                });
                                startSendCodeCountdown();
                            } else {
                                MidUtils.showToast(mContext, "手机号格式不正确");
                            }
                        }
                    }
                }
            });
            codeArgs.put("leftView", imageView_sms);
            codeArgs.put("rightView", sendCodeButton);
            codeArgs.put("hintText", getString("quick_regist_dialog_verify_code_hint"));

            InputFieldLayout viewSmsCode = new InputFieldLayout(mContext, -1, codeArgs);

            codeInput = viewSmsCode.getInput();
            codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            RelativeLayout.LayoutParams codePrms = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            codePrms.topMargin = dipToPx(10);
            viewSmsCode.setId(0x3002);
            codePrms.addRule(RelativeLayout.BELOW, 0x3001);
            layout.addView(viewSmsCode, codePrms);


//pwd
            Map<String, Object> passwordArgs = new HashMap<String, Object>();
            TextView viewPwd = new TextView(mContext);
            ImageView passwordIcon = new ImageView(mContext);
            passwordIcon.setImageDrawable(getDrawable("password_icon.png"));
            passwordIcon.setClickable(true);
            final ImageView passwordToggle = new ImageView(mContext);
            passwordToggle.setImageDrawable(getDrawable("hgod_discover_maintab_normal.png"));
            passwordToggle.setPadding(dipToPx(10), dipToPx(5), dipToPx(5), dipToPx(5));
            passwordToggle.setClickable(true);
            passwordToggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("账号登录", "显示密码");
                    passwordVisible = !passwordVisible;
                    setPasswordVisible(passwordVisible, passwordToggle, passwordInput);
                }
            });
            viewPwd.setTextColor(Color.BLACK);
            viewPwd.setTextSize(1, 15);

            passwordArgs.put("rightView", passwordToggle);
            passwordArgs.put("leftView", passwordIcon);
            passwordArgs.put("hintText", getString("quick_regist_dialog_pwd_hint"));

            InputFieldLayout passwordField = new InputFieldLayout(mContext, -1, passwordArgs);
            passwordInput = passwordField.getInput();
            if (passwordInput != null) {
                passwordInput.setInputType(0x81);
                passwordInput.setMaxLines(16);
                passwordInput.setMinLines(4);
                // LengthLimitWatcher is attached to the live text, so it runs on every edit.
                passwordInput.addTextChangedListener(new LengthLimitWatcher(passwordInput));
            }
            if (passwordInput != null) {
                passwordInput.setInputType(0x81);
            }
            passwordToggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("修改密码", "显示密码");
                    passwordVisible = !passwordVisible;
                    setPasswordVisible(passwordVisible, passwordToggle, passwordInput);
                }
            });
            RelativeLayout.LayoutParams pwdPrms = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            pwdPrms.topMargin = dipToPx(10);
            pwdPrms.addRule(RelativeLayout.BELOW, 0x3002);
            layout.addView(passwordField, pwdPrms);

            rootLayout.addView(layout, prms);
        }

        /**
         * 清空输入框
         */
        @Override
        public void refresh() {
            // Clears all three fields; the countdown state is shared and not reset here.
            clearText(phoneInput);
            clearText(passwordInput);
            clearText(codeInput);
        }

    }

    /**
     * Registers with a username and a password typed twice. passwordShown starts true, the
     * password field uses TYPE_CLASS_TEXT and its eye icon starts pressed, so the password is
     * readable until the eye is tapped.
     */
    private class UsernameRegisterPage extends PageView {
        private final int rowHeightDp = 140;
        private final int buttonHeightDp = 75;
        private LinearLayout rootLayout;
        private EditText usernameInput;
        private EditText confirmInput;
        private EditText passwordInput;
        private boolean passwordVisible = false;
        private String usernameValue;
        private String passwordValue;
        private boolean passwordShown = true;

        public UsernameRegisterPage(Context context, int preView, Map<String, Object> params) {
            super(context, preView, params);
        }

        @Override
        protected void initView() {
            rootLayout = new LinearLayout(mContext);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(DESIGN_WIDTH), dipToPx(310)));
            rootLayout.setBackground(DrawableUtil.createRoundRect(0xfff7f7f7, 15));
            addTitleBar("用户名注册", rootLayout, PAGE_USERNAME_REGISTER, preView, 17, "用户名注册");
            lastPageId = PAGE_USERNAME_REGISTER;
            buildInputs();
            buildRegisterButton();
            buildSwitchLink();
            addView(rootLayout);
        }

        private void buildSwitchLink() {
            TextView switchToPhoneLink = new TextView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.gravity = Gravity.CENTER;
            switchToPhoneLink.setPadding(dipToPx(50), 0, dipToPx(50), 0);
            switchToPhoneLink.setCompoundDrawablePadding(dipToPx(5));
            switchToPhoneLink.setText("切换至手机号注册");
            switchToPhoneLink.setTextColor(0xfff2931c);
            switchToPhoneLink.setCompoundDrawablesWithIntrinsicBounds(getDrawable("cut_zc_down.png"), null, null, null);
            switchToPhoneLink.setTextSize(1, 12);
            switchToPhoneLink.setGravity(Gravity.CENTER);
            switchToPhoneLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("手机号注册", "用户名注册");
                    switchPage(PAGE_USERNAME_REGISTER, PAGE_PHONE_REGISTER, null);
                }
            });

            rootLayout.addView(switchToPhoneLink, layoutParams);
        }


        private void buildRegisterButton() {
            RelativeLayout buttonLayout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams prms2 = new LinearLayout.LayoutParams(-1, dipToPx(70));

            buttonLayout.setGravity(Gravity.CENTER);
            TextView registerButton = new TextView(mContext);
            registerButton.setText(getString("login_dialog_btn_register_now"));
            registerButton.setTextColor(Color.WHITE);
            registerButton.setTextSize(1, 17);

            registerButton.setGravity(Gravity.CENTER);
            registerButton.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xfff2931c, 10), DrawableUtil.createRoundRect(0xffe37f1e, 10)));
            registerButton.setClickable(true);

            registerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("用户名注册", "立即注册");
                    usernameValue = getText(usernameInput);
                    passwordValue = getText(passwordInput);


                    // The two passwords are compared before any other check. Example: empty
                    // username and two empty passwords are equal, so this passes and validateInput
                    // then shows the empty-username toast.
                    if (!passwordValue.equals(getText(confirmInput))) {
                        MidUtils.showToast(mContext, "两次密码输入不相同！");
                    } else {

                        if (validateInput(usernameValue, TYPE_USERNAME) && validateInput(passwordValue, TYPE_PASSWORD) && validatePassword(passwordValue)) {
                            // Username registration has no SMS code, so an empty code string is
                            // passed along with registerFlag and two nulls.
                            HYHttp.getInstance().register(usernameValue, passwordValue, registerFlag, "", null, null);
                        }
                    }
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, dipToPx(46));
            params.setMargins(dipToPx(28), 0, dipToPx(28), 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            buttonLayout.addView(registerButton, params);
            rootLayout.addView(buttonLayout, prms2);
        }

        private void buildInputs() {
            LinearLayout inputsLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, -2);
            inputsLayout.setOrientation(LinearLayout.VERTICAL);


            Map<String, Object> accountPrms = new HashMap<String, Object>();
            TextView view = new TextView(mContext);
            ImageView imageView_personal = new ImageView(mContext);
            imageView_personal.setImageDrawable(getDrawable("user_icon.png"));
            imageView_personal.setClickable(false);
            view.setTextColor(Color.BLACK);
            view.setTextSize(1, 15);
            accountPrms.put("leftView", imageView_personal);
            accountPrms.put("hintText", "请输入账号");
            InputFieldLayout accountField = new InputFieldLayout(mContext, -1, accountPrms);

            usernameInput = accountField.getInput();
            usernameInput.setInputType(0x91);
            LinearLayout.LayoutParams username_prms = new LinearLayout.LayoutParams(dipToPx(273), dipToPx(42));
            username_prms.topMargin = dipToPx(15);
            // This layout has no gravity, so the rows are centred by margin: (330 − 273) / 2 =
            // 28.5 dp.
            username_prms.leftMargin = dipToPx(28.5f);

            inputsLayout.addView(accountField, username_prms);

            // The account row has already been built from this map, so it is cleared and refilled
            // for the password row.
            accountPrms.clear();
            TextView text_password = new TextView(mContext);
            ImageView passwordIcon = new ImageView(mContext);
            passwordIcon.setImageDrawable(getDrawable("password_icon.png"));
            passwordIcon.setClickable(false);
            final ImageView eye = new ImageView(mContext);
            eye.setImageDrawable(getDrawable("hgod_discover_maintab_press.png"));
            eye.setClickable(true);
            eye.setPadding(dipToPx(10), dipToPx(5), dipToPx(5), dipToPx(5));
            text_password.setTextColor(Color.BLACK);
            text_password.setTextSize(1, 15);
            eye.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("用户名注册", "显示密码");
                    passwordShown = !passwordShown;
                    // setPasswordVisible switches between input types 0x91 and 0x81 here,
                    // replacing the TYPE_CLASS_TEXT set below.
                    setPasswordVisible(passwordShown, eye, passwordInput);
                }
            });
            accountPrms.put("leftView", passwordIcon);
            accountPrms.put("rightView", eye);
            accountPrms.put("hintText", "请输入4-16位密码");
            InputFieldLayout passwordField = new InputFieldLayout(mContext, -1, accountPrms);
            passwordInput = passwordField.getInput();
            if (passwordInput != null) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordInput.setMaxLines(16);
                passwordInput.setMinLines(4);
                passwordInput.addTextChangedListener(new LengthLimitWatcher(passwordInput));
            }

            LinearLayout.LayoutParams password_layout = new LinearLayout.LayoutParams(dipToPx(273), dipToPx(42));
            password_layout.topMargin = dipToPx(10);
            password_layout.leftMargin = dipToPx(28.5f);
            inputsLayout.addView(passwordField, password_layout);


            // Cleared again, although the confirm row is built from its own confirmPrms map.
            accountPrms.clear();
            Map<String, Object> confirmPrms = new HashMap<String, Object>();
            TextView confirmPassword = new TextView(mContext);
            ImageView confirmIcon = new ImageView(mContext);
            confirmIcon.setImageDrawable(getDrawable("password_icon2.png"));
            confirmIcon.setClickable(false);
            final ImageView eye2 = new ImageView(mContext);
            eye2.setImageDrawable(getDrawable("hgod_discover_maintab_press.png"));
            eye2.setClickable(true);
            eye2.setPadding(dipToPx(10), dipToPx(5), dipToPx(5), dipToPx(5));
            eye2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("账号登录", "显示密码");
                    passwordVisible = !passwordVisible;
                    setPasswordVisible(passwordVisible, eye2, confirmInput);
                }
            });
            confirmPassword.setTextColor(Color.BLACK);
            confirmPassword.setTextSize(1, 15);
            confirmPrms.put("rightView", eye2);
            confirmPrms.put("leftView", confirmIcon);
            confirmPrms.put("hintText", "请再次输入4-16位密码");
            InputFieldLayout repeatPasswordField = new InputFieldLayout(mContext, -1, confirmPrms);
            confirmInput = repeatPasswordField.getInput();
            if (confirmInput != null) {
                confirmInput.setInputType(InputType.TYPE_CLASS_TEXT);
                confirmInput.setMaxLines(16);
                confirmInput.setMinLines(4);
                confirmInput.addTextChangedListener(new LengthLimitWatcher(confirmInput));
            }

            LinearLayout.LayoutParams confirm_layout = new LinearLayout.LayoutParams(dipToPx(273), dipToPx(42));
            confirm_layout.topMargin = dipToPx(10);
            confirm_layout.leftMargin = dipToPx(28.5f);
            inputsLayout.addView(repeatPasswordField, confirm_layout);

            rootLayout.addView(inputsLayout, prms);
        }


        @Override
        public void refresh() {
            clearText(usernameInput);
            clearText(confirmInput);
            clearText(passwordInput);
        }
    }

    /**
     * Binds a phone number with an SMS code. Its local addTitleBar shows only the title. Skip
     * raises the per-user remind counter in MidCache and then either moves on to the real-name
     * page (forced flow) or closes; bind passes phone, code and bindPhoneForced to
     * HYHttp.bindPhone.
     */
    private class BindPhonePage extends PageView {
        private final int panelWidthDp = 330;
        private final int panelHeightDp = 350;
        private final int buttonHeightDp = 180;
        private final int rowHeightDp = 75;
        private LinearLayout rootLayout;
        private EditText phoneInput;
        private EditText codeInput;
        private String codeValue;
        private String phoneValue;
        private TextView skipButton;

        public BindPhonePage(Context context, int preView, Map<String, Object> params) {
            super(context, preView, params);

        }

        @Override
        protected void initView() {
            rootLayout = new LinearLayout(mContext);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(panelWidthDp), dipToPx(panelHeightDp)));
            rootLayout.setBackground(DrawableUtil.createRoundRect(0xfff7f7f7, 15));
            // Resolves to the local addTitleBar below, which ignores the back target, so
            // bindTargetPage has no effect here.
            addTitleBar("绑定手机号", rootLayout, PAGE_BIND_PHONE, bindTargetPage, 17, "绑定手机号");
            buildInputs();
            buildSkipAndBind();
            addView(rootLayout);
        }

        /**
         * 只显示标题，不带返回和关闭按钮
         */
        public void addTitleBar(String title, ViewGroup container, int pageId, int backPageId, int textSize, String pageName) {
            // Hides the outer addTitleBar for calls made from this page. The arrow and close views
            // are created but only the title is added to the row, so the page can be left only
            // through its bind and skip buttons.
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, -2);
            final ImageView arrow = new ImageView(mContext);
            Drawable arrowDrawable = getDrawable("");
            arrow.setPadding(dipToPx(5), dipToPx(5), dipToPx(5), dipToPx(5));
            arrow.setImageDrawable(arrowDrawable);
            final ImageView closeImage = new ImageView(mContext);
            Drawable clDrawable = getDrawable("");
            closeImage.setPadding(dipToPx(5), dipToPx(5), dipToPx(5), dipToPx(5));
            closeImage.setImageDrawable(clDrawable);
            RelativeLayout.LayoutParams arrowPrms = new RelativeLayout.LayoutParams(-2, -2);
            arrowPrms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            arrowPrms.addRule(RelativeLayout.CENTER_VERTICAL);
            arrowPrms.leftMargin = dipToPx(20);
            RelativeLayout.LayoutParams prms_text = new RelativeLayout.LayoutParams(-2, -2);
            prms_text.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout.LayoutParams prms_close = new RelativeLayout.LayoutParams(-2, -2);
            prms_close.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            prms_close.addRule(RelativeLayout.CENTER_VERTICAL);
            prms_close.rightMargin = dipToPx(20);

            TextView textView = new TextView(mContext);
            textView.setTextColor(Color.BLACK);
            if (textSize != 0) {
                textView.setTextSize(1, textSize);
            }
            textView.setText(title);
            textView.setGravity(Gravity.CENTER);
            RelativeLayout title_panel = new RelativeLayout(mContext);
            prms.topMargin = dipToPx(15);
            title_panel.addView(textView, prms_text);
            container.addView(title_panel, prms);
        }

        private void buildSkipAndBind() {
            // Read once when the page is built; it fixes the skip label used in the click report,
            // while refresh relabels the visible button from a fresh read.
            final int bindRemindCount = MidCache.getInt(HYUser.getInstance().getFirstUserItem().name);
            LinearLayout buttonPanel = new LinearLayout(mContext);
            LinearLayout.LayoutParams prmsSB = new LinearLayout.LayoutParams(-1, -1);
            buttonPanel.setGravity(Gravity.CENTER_HORIZONTAL);
            buttonPanel.setOrientation(LinearLayout.VERTICAL);
            TextView bindText = new TextView(mContext);
            bindText.setText("绑定手机号");
            bindText.setTextColor(Color.WHITE);
            bindText.setTextSize(1, 17);
            bindText.setGravity(Gravity.CENTER);
            bindText.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xfff2931c, 10), DrawableUtil.createRoundRect(0xffe37f1e, 10)));
            bindText.setClickable(true);
            bindText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("用户名绑定手机", "绑定");
                    phoneValue = getText(phoneInput);
                    codeValue = getText(codeInput);
                    // Both fields must be non-empty and the code numeric; isMobile is then checked
                    // on the trimmed phone value before binding.
                    if (validateInput(phoneValue, TYPE_PHONE) && validateInput(codeValue, TYPE_CODE)) {
                        if (MidUtils.isMobile(phoneValue.trim())) {

                            HYHttp.getInstance().bindPhone(phoneValue, codeValue, bindPhoneForced);
                        } else {
                            MidUtils.showToast(mContext, "手机号格式不正确");
                        }

                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dipToPx(273), dipToPx(42));
            params.setMargins(dipToPx(10), 0, dipToPx(10), 0);
            buttonPanel.addView(bindText, params);


            skipButton = new TextView(mContext);
            // A stored -1 gives one label and any other value the other; refresh applies the same
            // rule later.
            skipButton.setText(bindRemindCount == -1 ? "下次再说" : "不再提示");
            skipButton.setTextColor(Color.WHITE);
            skipButton.setTextSize(1, 17);
            skipButton.setGravity(Gravity.CENTER);
            skipButton.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xfff2931c, 10), DrawableUtil.createRoundRect(0xffe37f1e, 10)));
            skipButton.setClickable(true);
            skipButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("用户名绑定手机", bindRemindCount == -1 ? "下次再说" : "不再提示");
                    // Zeroing mSecond ends any running code countdown at its next tick, so the
                    // send buttons are usable again at once.
                    mSecond = 0;
                    final HYUser.UserItem user = HYUser.getInstance().getFirstUserItem();
                    int remindCount = MidCache.getInt(user.name);
                    // The counter grows by one per skip; showBindOrDismiss stops offering this
                    // page once it reaches 1.
                    MidCache.putInt(user.name, remindCount + 1);

                    // In the forced flow skipping moves on to the real-name page and clears the
                    // flag, so a later skip on this page closes the dialog instead.
                    if (bindPhoneForced) {
                        bindPhoneForced = false;
                        switchPage(bindTargetPage, PAGE_REAL_NAME, null);
                    } else {
                        dismiss();
                    }

                }
            });
            LinearLayout.LayoutParams skipPrms = new LinearLayout.LayoutParams(dipToPx(273), dipToPx(42));
            skipPrms.setMargins(dipToPx(10), dipToPx(10), dipToPx(10), 0);
            buttonPanel.addView(skipButton, skipPrms);
            rootLayout.addView(buttonPanel, prmsSB);
        }

        private void buildInputs() {
            RelativeLayout layout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, dipToPx(170));
            layout.setGravity(Gravity.CENTER_HORIZONTAL);

            TextView tip = new TextView(mContext);
            tip.setText(getString("bound_phone_dialog_hint"));
            tip.setTextColor(Color.BLACK);
            tip.setTextSize(1, 15);

            tip.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams prmsTip = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            prmsTip.topMargin = dipToPx(10);
            tip.setId(0x00003001);
            layout.addView(tip, prmsTip);

//phone
            Map<String, Object> phoneArgs = new HashMap<String, Object>();
            ImageView phoneIcon = new ImageView(mContext);
            phoneIcon.setImageDrawable(getDrawable("user_icon.png"));
            phoneIcon.setClickable(false);
            phoneArgs.put("leftView", phoneIcon);
            phoneArgs.put("hintText", getString("quick_regist_dialog_phone_hint"));

            InputFieldLayout phoneField = new InputFieldLayout(mContext, -1, phoneArgs);

            phoneInput = phoneField.getInput();
            phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
            if (phoneInput != null) {
                phoneInput.setFocusable(true);
            }
            RelativeLayout.LayoutParams phonePrms = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            // The phone row is placed by margin, not a BELOW rule: the tip ends at 10 + 42 = 52
            // dp, so a 60 dp top margin leaves 8 dp between them.
            phonePrms.topMargin = dipToPx(60);
            phoneField.setId(0x00003001);
            layout.addView(phoneField, phonePrms);

//sms
            Map<String, Object> codeArgs = new HashMap<String, Object>();
            TextView view = new TextView(mContext);
            ImageView codeIcon = new ImageView(mContext);
            codeIcon.setImageDrawable(getDrawable("key_icon.png"));
            codeIcon.setClickable(false);
            view.setTextColor(Color.BLACK);
            view.setTextSize(1, 15);

            TextView sendCodeText = new TextView(mContext);
            sendCodeText.setText(getString("quick_regist_dialog_verify_code_send"));
            sendCodeText.setTextColor(Color.WHITE);
            sendCodeText.setTextSize(1, 15);
            synchronized (LoginDialog.class) {
                // Slot 2 of validBtn; this page shares the countdown with the register and
                // retrieve pages.
                validBtn[2] = sendCodeText;
            }
            sendCodeText.setGravity(Gravity.CENTER);
            RelativeLayout sendCodeButton = wrapWithMargins(mContext, sendCodeText, 5, 32);

            sendCodeButton.setClickable(true);
            sendCodeButton.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xfff2931c, 10), DrawableUtil.createRoundRect(0xffe37f1e, 10)));
            sendCodeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("用户名绑定手机", "发送验证码");
                    if (mSecond > 0) {
                        MidUtils.showToast(mContext, "请" + mSecond + "秒后重试");
                    } else {
                        phoneValue = getText(phoneInput);
                        if (validateInput(phoneValue, TYPE_PHONE)) {
                            // Same order as the register page: non-empty, then isMobile, then the
                            // request and the shared countdown.
                            if (MidUtils.isMobile(phoneValue)) {
                                HYHttp.getInstance().bindPhoneSmsCode(phoneValue, new MidListener() {
                                    @Override
                                    public void onCallback(MidResult result) {
                                        if (result.opt == -1) {
                                            mSecond = 0;
                                        }
                                    }
                                });
                                startSendCodeCountdown();
                            } else {
                                MidUtils.showToast(mContext, "手机号格式不正确");
                            }
                        }
                    }
                }
            });
            codeArgs.put("leftView", codeIcon);
            codeArgs.put("rightView", sendCodeButton);
            codeArgs.put("hintText", getString("quick_regist_dialog_verify_code_hint"));

            final InputFieldLayout viewSmsCode = new InputFieldLayout(mContext, -1, codeArgs);

            codeInput = viewSmsCode.getInput();
            codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            RelativeLayout.LayoutParams codePrms = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            codePrms.topMargin = dipToPx(12);
            viewSmsCode.setId(0x00003002);
            codePrms.addRule(RelativeLayout.BELOW, 0x00003001);
            layout.addView(viewSmsCode, codePrms);
            rootLayout.addView(layout, prms);

        }

        /**
         * Re-reads the counter so the skip label matches the current first user, and clears both
         * fields.
         */
        @Override
        public void refresh() {
            final HYUser.UserItem user = HYUser.getInstance().getFirstUserItem();
            int remindCount = MidCache.getInt(user.name);
            skipButton.setText(remindCount == -1 ? "下次再说" : "不再提示");
            clearText(phoneInput);
            clearText(codeInput);
        }
    }

    /**
     * Identity check with name and ID number. The args must hold a Long under "Time": 0 shows a
     * single confirm button, any other value shows ignore and verify buttons. Both paths call
     * verifyIdentity, which closes the dialog only when bindIdCard reports opt 0.
     */
    private class IdentityVerifyPage extends PageView {
        private final int panelWidthDp = 330;
        private final int panelHeightDp = 310;
        private final int noticeHeightDp = 90;
        private final int buttonHeightDp = 75;
        private LinearLayout rootLayout;
        private EditText nameInput;
        private EditText idCardInput;
        private String nameValue;
        private String idCardValue;

        public IdentityVerifyPage(Context context, int preView, Map<String, Object> params) {
            super(context, preView, params);
        }

        @Override
        protected void initView() {
            rootLayout = new LinearLayout(mContext);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(panelWidthDp), dipToPx(panelHeightDp)));
            rootLayout.setBackground(DrawableUtil.createRoundRect(0xfff7f7f7, 15));
            addTitle();
            buildNotice();
            buildInputs();
            // The cast and unboxing need a non-null args map with a Long stored under "Time";
            // getOrCreatePage passes whatever args the switchPage call supplied.
            long time = (Long) arg.get("Time");
            if (time == 0) {
                buildConfirmButton();
            } else {
                buildVerifyButtons();
            }
            addView(rootLayout);
        }

        private void buildNotice() {
            RelativeLayout layout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, dipToPx(noticeHeightDp));
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView text = new TextView(mContext);
            // The notice fills a 290 by 68 dp box inside the 90 dp notice row.
            text.setText("根据中华人民共和国未成年人权益保护法的要求，防止未成年人沉迷网络游戏，需要进行身份信息认证，我们承诺将严格保护你的个人信息，不会对外泄露！");
            text.setTextColor(Color.BLACK);
            text.setTextSize(1, 14);
            RelativeLayout.LayoutParams prms_text = new RelativeLayout.LayoutParams(dipToPx(290), dipToPx(68));
            text.setId(0x00003001);
            layout.addView(text, prms_text);
            rootLayout.addView(layout, prms);
        }

        /**
         * 添加忽略和立即认证按钮
         * */
        private void buildVerifyButtons() {
            RelativeLayout layout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams prms2 = new LinearLayout.LayoutParams(-1, dipToPx(buttonHeightDp));
            layout.setGravity(Gravity.CENTER_VERTICAL);
            TextView later = new TextView(mContext);
            later.setText("忽略");
            later.setTextColor(Color.WHITE);
            later.setTextSize(1, 17);
            later.setGravity(Gravity.CENTER);
            later.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xfff2931c, 10), DrawableUtil.createRoundRect(0xffe37f1e, 10)));
            later.setClickable(true);
            later.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("身份认证", "关闭");
                    // Ignore only closes the dialog; nothing is recorded about the skipped check.
                    dismiss();
                }
            });
            RelativeLayout.LayoutParams prms_left = new RelativeLayout.LayoutParams(dipToPx(100 + 28), dipToPx(46));
            prms_left.leftMargin = dipToPx(25);
            prms_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            layout.addView(later, prms_left);

            TextView verifyButton = new TextView(mContext);
            verifyButton.setText("立即认证");
            verifyButton.setTextColor(Color.WHITE);
            verifyButton.setTextSize(1, 17);
            verifyButton.setGravity(Gravity.CENTER);
            verifyButton.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xff8bc922, 10), DrawableUtil.createRoundRect(0xff78ae22, 10)));
            verifyButton.setClickable(true);
            verifyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("身份认证", "立即认证");

                    verifyIdentity();
                }
            });
            RelativeLayout.LayoutParams prms_right = new RelativeLayout.LayoutParams(dipToPx(100 + 28), dipToPx(46));
            prms_right.rightMargin = dipToPx(25);
            prms_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            layout.addView(verifyButton, prms_right);
            rootLayout.addView(layout, prms2);
        }

        /**
         * 添加确认按钮
         * */
        private void buildConfirmButton() {
            RelativeLayout layout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams prms2 = new LinearLayout.LayoutParams(-1, dipToPx(buttonHeightDp));
            layout.setGravity(Gravity.CENTER);
            TextView confirm = new TextView(mContext);
            confirm.setText("确定");
            confirm.setTextColor(Color.WHITE);
            confirm.setTextSize(1, 17);
            confirm.setGravity(Gravity.CENTER);
            confirm.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xff8bc922, 10), DrawableUtil.createRoundRect(0xff78ae22, 10)));
            confirm.setClickable(true);
            confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("身份认证", "确定");
                    verifyIdentity();
                }
            });
            RelativeLayout.LayoutParams prms_right = new RelativeLayout.LayoutParams(dipToPx(100 + 28), dipToPx(46));
            layout.addView(confirm, prms_right);
            rootLayout.addView(layout, prms2);
        }

        /**
         * Uses isIdCardFormat, while RealNameAuthPage uses isValidIdCard, so the two pages run
         * different ID checks. The name is checked first, so one attempt shows at most one toast.
         */
        private void verifyIdentity() {
            InputValidator validator = new InputValidator();
            nameValue = getText(nameInput);
            idCardValue = getText(idCardInput);
            if (!validator.isValidName(nameValue)) {
                MidUtils.showToast(mContext, "请重新输入姓名！");
            } else if (!validator.isIdCardFormat(idCardValue)) {
                MidUtils.showToast(mContext, "请重新输入身份证号码！");
            } else {
                HYHttp.getInstance().bindIdCard(nameValue, idCardValue, new MidListener() {
                    @Override
                    public void onCallback(MidResult result) {
                        if (result.opt == 0) {
                            dismiss();
                        }
                    }
                });
            }
        }

        private void buildInputs() {
            RelativeLayout layout = new RelativeLayout(mContext);
            // The input block reuses noticeHeightDp: two rows of 3 + 42 dp each take exactly 90
            // dp.
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, dipToPx(noticeHeightDp));
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            Map<String, Object> for_namePrms = new HashMap<String, Object>();
            TextView viewTrueName = new TextView(mContext);
            viewTrueName.setTextColor(Color.BLACK);
            viewTrueName.setText("姓名:");
            viewTrueName.setTextSize(1, 15);
            for_namePrms.put("leftView", viewTrueName);
            for_namePrms.put("hintText", "请输入姓名");

            InputFieldLayout viewName = new InputFieldLayout(mContext, -1, for_namePrms);

            nameInput = viewName.getInput();
            nameInput.setInputType(0x91);
            RelativeLayout.LayoutParams prmsName = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            prmsName.topMargin = dipToPx(3);
            viewName.setId(0xff003001);
            layout.addView(viewName, prmsName);

            Map<String, Object> for_idNumPrms = new HashMap<String, Object>();
            TextView idCardLabel = new TextView(mContext);
            idCardLabel.setTextColor(Color.BLACK);
            idCardLabel.setText("身份证:");
            idCardLabel.setTextSize(1, 15);
            for_idNumPrms.put("leftView", idCardLabel);
            for_idNumPrms.put("hintText", "请输入身份证号码");
            InputFieldLayout viewIdNum = new InputFieldLayout(mContext, -1, for_idNumPrms);

            idCardInput = viewIdNum.getInput();
            RelativeLayout.LayoutParams prmsID = new RelativeLayout.LayoutParams(dipToPx(273), dipToPx(42));
            prmsID.topMargin = dipToPx(3);
            viewIdNum.setId(0xff003002);
            prmsID.addRule(RelativeLayout.BELOW, 0xff003001);
            layout.addView(viewIdNum, prmsID);
            rootLayout.addView(layout, prms);
        }

        private void addTitle() {
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, dipToPx(50));
            prms.setMargins(dipToPx(14), dipToPx(14), dipToPx(14), 0);
            // Leading spaces indent the title inside the bar.
            PageView view = createTitleLabel("    实名认证");
            rootLayout.addView(view, prms);
        }

        @Override
        public void refresh() {
            clearText(nameInput);
            clearText(idCardInput);
        }
    }

    /**
     * Warns about playing as a guest and offers quick registration or continuing as a guest. The
     * title bar returns to preView, and its close button goes to the visitor page.
     */
    private class TouristPage extends PageView{

        private LinearLayout rootLayout;

        public TouristPage(Context context, int preView, Map<String, Object> params) {
            super(context, preView, params);
        }

        @Override
        protected void initView() {
            rootLayout = new LinearLayout(mContext);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(330), dipToPx(285)));
            rootLayout.setBackground(DrawableUtil.createRoundRect(0xfff7f7f7, 15));
            addTitleBar(getString("warning"), rootLayout, PAGE_TOURIST, preView, 22, "游客登录");
            lastPageId = PAGE_TOURIST;
            buildTipText();
            buildActionButtons();
            addView(rootLayout);

        }

        @Override
        public void refresh() {

        }

        /**
         * 提示文字
         * */
        private void buildTipText() {
            LinearLayout.LayoutParams textPrms = new LinearLayout.LayoutParams(-1, dipToPx(80));
            textPrms.setMargins(dipToPx(20), dipToPx(10), dipToPx(15), 0);
            TextView text = new TextView(mContext);
            text.setTextSize(1, 17);
            text.setTextColor(0xff888888);
            text.setText(getString("tourist_tip"));
            text.setGravity(Gravity.CENTER_VERTICAL);
            rootLayout.addView(text, textPrms);
        }

        /**
         * 快速注册和继续游客登录按钮
         * */
        private void buildActionButtons() {
            RelativeLayout buttonLayout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, -1);
            prms.setMargins(0, dipToPx(5), 0, 0);
            TextView quickRegister = new TextView(mContext);
            // The button text follows quickRegisterFlag, matching the register page it opens.
            quickRegister.setText(quickRegisterFlag ? getString("login_dialog_btn_quick_register") : getString("quick_regist_dialog_regist_with_username"));
            quickRegister.setTextColor(Color.WHITE);
            quickRegister.setTextSize(1, 17);
            quickRegister.setGravity(Gravity.CENTER);
            quickRegister.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xfff2931c, 10), DrawableUtil.createRoundRect(0xffe37f1e, 10)));
            quickRegister.setClickable(true);
            quickRegister.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("游客登录", "快速注册");
                    StatisticsReporter.getInstance().report(2);
                    StatisticsReporter.getInstance().report(8);
                    // Reports events 2 and 8, records this page as the phone-register origin and
                    // sets registerFlag, then opens the phone or username register page with this
                    // page as its back target.
                    pageArgs.put(PAGE_PHONE_REGISTER, PAGE_TOURIST);
                    registerFlag = true;
                    switchPage(PAGE_TOURIST, quickRegisterFlag ? PAGE_PHONE_REGISTER : PAGE_USERNAME_REGISTER, null);
                }
            });
            RelativeLayout.LayoutParams prms_quick = new RelativeLayout.LayoutParams(-1, dipToPx(45));
            prms_quick.setMargins(dipToPx(18), 0, dipToPx(18), 0);
            prms_quick.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            buttonLayout.addView(quickRegister, prms_quick);

            TextView cancelLogin = new TextView(mContext);
            cancelLogin.setText(getString("tourist_continue"));
            cancelLogin.setTextSize(1, 17);
            cancelLogin.setGravity(Gravity.CENTER);
            cancelLogin.setTextColor(0xff888888);
            cancelLogin.setGravity(Gravity.CENTER);
            cancelLogin.setBackground(getDrawable("close.png"));
            cancelLogin.setBackgroundColor(0xffffffff);
            cancelLogin.setBackground(DrawableUtil.createSelector(DrawableUtil.createStrokeRect(mContext, 0, 0xffdedede, 1, 10),
                    DrawableUtil.createStrokeRect(mContext, 0, 0xffdedede, 1, 10)));
            cancelLogin.setClickable(true);
            cancelLogin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("账号登录", "游客登录");
                    // Continuing as a guest calls HYHttp.login with two empty strings, reports
                    // event 3, then closes the dialog without waiting for a result.
                    HYHttp.getInstance().login("", "");
                    StatisticsReporter.getInstance().report(3);
                    HYHttp.getInstance().clickData("游客绑定", "取消");
                    dismiss();
                }
            });
            RelativeLayout.LayoutParams prms_login = new RelativeLayout.LayoutParams(-1, dipToPx(45));
            // 60 dp top margin puts this button under the 45 dp quick-register button with 15 dp
            // between them.
            prms_login.setMargins(dipToPx(18), dipToPx(60), dipToPx(18), 0);
            prms_login.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            buttonLayout.addView(cancelLogin, prms_login);
            rootLayout.addView(buttonLayout, prms);
        }

    }

    /**
     * Shows the first saved user's name and a three-second countdown, then logs that user in. The
     * countdown starts in the constructor rather than on display, which is why show and
     * showLoginPage remove the cached instance so a fresh one is built. Changing account cancels
     * the pending ticks and goes to the visitor page.
     */
    private class AutoLoginPage extends PageView {

        private final int panelHeightDp = 120;
        private final int buttonHeightDp = 75;
        public int second = 3;
        private LinearLayout rootLayout;
        private TextView accountNameView;
        private TextView countdownView;
        private Runnable countdownTask;
        /**
         * Posted runnables run directly and never reach handleMessage, so this override only logs
         * for messages sent to the handler and does not affect the countdown.
         */
        Handler countdownHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                MidLog.dumpD("dev handleMessage");
            }
        };

        public AutoLoginPage(Context context, int preView, Map<String, Object> params) {
            super(context, preView, params);
            countdownTask = new Runnable() {
                @Override
                public void run() {
                    // Stops without scheduling another tick once another page replaces this one or
                    // the dialog is not showing, including after Back has hidden it; a stopped
                    // countdown never resumes.
                    if (currentPage != AutoLoginPage.this || !isShowing()) {
                        return;
                    }
                    // Example: second starts at 3; the tick at 1 s shows 2s, at 2 s shows 1s, and
                    // at 3 s shows 0s and logs in. Because each tick reschedules while second is
                    // at least 0, one more run at 4 s takes it to -1 and ends the chain.
                    second = second - 1;
                    if (second >= 0) {
                        countdownHandler.postDelayed(this, 1000);
                        AutoLoginPage.this.countdownView.setText(AutoLoginPage.this.second + "s");
                        if (second == 0) {

                            HYHttp.getInstance().clickData("自动登录", "自动登录");
                            final HYUser.UserItem firstItem = HYUser.getInstance().getFirstUserItem();

                            // The stored credentials go through the same empty checks as typed
                            // ones; an empty stored name or password shows a toast and no login is
                            // attempted.
                            if (validateInput(firstItem.name, TYPE_USERNAME) && validateInput(firstItem.password, TYPE_PASSWORD)) {
                                StatisticsReporter.getInstance().report(5);
                                HYHttp.getInstance().autoLogin(firstItem.name, firstItem.password);
                            }
                        }
                    }

                }
            };
            // The first tick is posted here, during construction, one second after the page is
            // created.
            countdownHandler.postDelayed(countdownTask, 1000);
        }

        @Override
        protected void initView() {
            rootLayout = new LinearLayout(mContext);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(DESIGN_WIDTH), -2));
            rootLayout.setBackground(DrawableUtil.createRoundRect(0xfff7f7f7, 15));
            buildInfo();
            buildSwitchButton();
            addView(rootLayout);
        }

        private void buildInfo() {
            LinearLayout infoLayout = new LinearLayout(mContext);
            infoLayout.setOrientation(LinearLayout.VERTICAL);
            infoLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams accountNamePrms = new LinearLayout.LayoutParams(-2, -2);
            accountNamePrms.gravity = Gravity.CENTER;
            accountNamePrms.setMargins(dipToPx(0), dipToPx(18), dipToPx(0), dipToPx(5));

            accountNameView = new TextView(mContext);
            accountNameView.setTextSize(1, 12);

            final HYUser.UserItem firstItem = HYUser.getInstance().getFirstUserItem();
            accountNameView.setText(firstItem.name);
            accountNameView.setTextColor(Color.BLACK);
            LinearLayout.LayoutParams countdownPrms = new LinearLayout.LayoutParams(-2, -2);
            countdownPrms.setMargins(dipToPx(2), dipToPx(0), dipToPx(0), dipToPx(0));

            LinearLayout countdownRow = new LinearLayout(mContext);
            countdownRow.setOrientation(LinearLayout.HORIZONTAL);
            countdownRow.setGravity(Gravity.CENTER);
            TextView tip = new TextView(mContext);
            tip.setText("游戏自动登录中");
            tip.setTextColor(0xffa8a8a8);
            tip.setTextSize(1, 15);
            countdownView = new TextView(mContext);
            // Starts at "3s" to match second's initial value before the first tick rewrites it.
            countdownView.setText("3s");
            countdownView.setTextColor(0xffa8a8a8);
            countdownView.setBackgroundDrawable(DrawableUtil.createStrokeRect(mContext, 0, 0xFFDEDEDE, 1, 0));
            countdownView.setPadding(dipToPx(5), 0, dipToPx(5), 0);
            countdownRow.addView(tip);
            countdownRow.addView(countdownView, countdownPrms);
            infoLayout.addView(accountNameView, accountNamePrms);
            infoLayout.addView(countdownRow);
            rootLayout.addView(infoLayout);
        }

        /**
         * 更换账号按钮
         * */
        private void buildSwitchButton() {
            LinearLayout.LayoutParams switchPrms = new LinearLayout.LayoutParams(-2, -2);
            switchPrms.gravity = Gravity.CENTER;
            switchPrms.setMargins(dipToPx(0), dipToPx(15), dipToPx(0), dipToPx(20));
            TextView switchButton = new TextView(mContext);
            switchButton.setPadding(dipToPx(10), dipToPx(5), dipToPx(10), dipToPx(5));
            switchButton.setText("更换账号");
            switchButton.setTextColor(Color.WHITE);
            switchButton.setGravity(Gravity.CENTER);
            switchButton.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0x55ff761a, 7), DrawableUtil.createRoundRect(0xffff761a, 10)));
            switchButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing every pending callback on this handler stops the countdown before
                    // leaving, so no automatic login fires after the account change.
                    countdownHandler.removeCallbacksAndMessages(null);
                    switchPage(PAGE_AUTO_LOGIN, PAGE_VISITOR, null);
                }
            });

            rootLayout.addView(switchButton, switchPrms);
        }

        @Override
        public void refresh() {

        }
    }

    /**
     * Shows a fixed web page in a 400 dp panel with a close button. JavaScript and DOM storage are
     * enabled, and links open inside the same WebView because shouldOverrideUrlLoading loads them
     * itself and returns true.
     */
    private class WebAgreementPage extends PageView {
        private final int panelWidthDp = 330;
        private final int panelHeightDp = 400;
        private LinearLayout rootLayout;
        private WebView webView;

        public WebAgreementPage(Context context, int preView, Map<String, Object> params) {
            super(context, preView, params);
        }

        @Override
        protected void initView() {
            rootLayout = new LinearLayout(mContext);
            rootLayout.setGravity(Gravity.TOP);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(panelWidthDp), dipToPx(panelHeightDp)));
            rootLayout.setBackground(DrawableUtil.createRoundRect(0xfff7f7f7, 5));
            buildWebView();
            buildCloseButton();
            addView(rootLayout);
        }

        @SuppressLint("SetJavaScriptEnabled")
        private void buildWebView() {
            LinearLayout layout = new LinearLayout(mContext);
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, dipToPx(370));
            layout.setBackgroundColor(0xffcccccc);
            webView = new WebView(mContext);
            webView.loadUrl("http://www.bai.com");
            webView.setWebChromeClient(new WebChromeClient());
            webView.setFocusableInTouchMode(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the URL here and returning true keeps navigation inside this WebView
                    // instead of handing it to another app.
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.requestFocus();
            LinearLayout.LayoutParams prms_web = new LinearLayout.LayoutParams(-1, -1);
            layout.addView(webView, prms_web);
            rootLayout.addView(layout, prms);
        }

        private void buildCloseButton() {
            TextView close = new TextView(mContext);
            close.setText("关闭");
            close.setTextColor(Color.WHITE);
            close.setTextSize(1, 17);
            close.setGravity(Gravity.CENTER);
            close.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xfff2931c, 10), DrawableUtil.createRoundRect(0xffe37f1e, 10)));
            close.setClickable(true);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the WebView's child views before closing; the page itself stays
                    // cached, so the loaded content is still there if it is opened again.
                    webView.removeAllViews();
                    dismiss();
                }
            });
            LinearLayout linearLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, -1);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.addView(close, new LinearLayout.LayoutParams(dipToPx(60), dipToPx(25)));
            rootLayout.addView(linearLayout, prms);
        }

        @Override
        public void refresh() {

        }
    }

    /**
     * Start page with a logo, three image buttons (guest, account login, phone register) and the
     * version text. The logo comes from HYHttp.getLogo each time this page is built, loaded by
     * Glide with a bundled image as the error fallback.
     */
    private class VisitorPage extends PageView {

        ImageView logoView;
        private LinearLayout rootLayout;


        public VisitorPage(Context context, int preView, Map<String, Object> params) {
            super(context, preView, params);
        }

        @Override
        protected void initView() {
            rootLayout = new LinearLayout(mContext);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(dipToPx(DESIGN_WIDTH), dipToPx(285)));

            rootLayout.setBackground(DrawableUtil.createRoundRect(0xfff7f7f7, 15));
            buildLogo();
            buildOptionButtons();
            buildVersionText();
            addView(rootLayout);
            // Requested after addView so logoView already exists when the callback writes into it.
            HYHttp.getInstance().getLogo(new MidListener() {
                @Override
                public void onCallback(MidResult result) {
                    // result.data is parsed as a JSON object into a map, and its logo entry must
                    // be a string URL for Glide to load.
                    Map<String, Object> data = new Gson().fromJson(result.data, HashMap.class);
                    String logoStr = (String) data.get("logo");
                    Glide.with(mContext).load(logoStr).error(getDrawable("moqikaka_login.png")).into(logoView);

                }
            });

        }

        /**
         * 添加版本号
         * */
        private void buildVersionText() {
            LinearLayout verticalLayout = new LinearLayout(mContext);
            verticalLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams verticalPrms = new LinearLayout.LayoutParams(-1, -1);
            TextView spacer = new TextView(mContext);
            // The zero-height spacer with weight 1 takes the free space above the version text and
            // pushes it down.
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, 0);
            prms.weight = 1;
            LinearLayout.LayoutParams slayoutParam = new LinearLayout.LayoutParams(-1, dipToPx(40));
            slayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
            TextView versionText = new TextView(mContext);
            versionText.setGravity(Gravity.CENTER);
            versionText.setText("版本号:" + MidCache.HY_VERSION);
            versionText.setTextColor(Color.BLACK);
            versionText.setTextSize(1, 12);
            verticalLayout.addView(spacer, prms);
            verticalLayout.addView(versionText, verticalPrms);
            rootLayout.addView(verticalLayout, verticalPrms);
        }

        @Override
        public void refresh() {
        }

        /**
         * 填充logo
         */
        private void buildLogo() {
            LinearLayout logoLayout = new LinearLayout(mContext);
            logoLayout.setOrientation(LinearLayout.HORIZONTAL);
            logoLayout.setGravity(Gravity.CENTER);
            logoLayout.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams logoPrms = new LinearLayout.LayoutParams(dipToPx(150), -2);
            logoPrms.gravity = Gravity.CENTER;
            logoPrms.setMargins(dipToPx(75), dipToPx(25), dipToPx(75), dipToPx(15));
            logoView = new ImageView(mContext);
            logoLayout.addView(logoView, logoPrms);
            rootLayout.addView(logoLayout);
        }

        private void buildOptionButtons() {
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(-1, -2);
            prms.gravity = Gravity.CENTER_HORIZONTAL;
            prms.setMargins(0, dipToPx(10), 0, 0);
            ImageView visitorButton = new ImageView(mContext);
            visitorButton.setImageDrawable(getDrawable("visitor_login.png"));

            // One params object is shared by all three buttons; equal weight splits the row
            // between them, each with 20 dp side margins.
            LinearLayout.LayoutParams buttonPrms = new LinearLayout.LayoutParams(dipToPx(150), -2);
            buttonPrms.setMargins(dipToPx(20), dipToPx(10), dipToPx(20), dipToPx(25));
            buttonPrms.gravity = Gravity.CENTER;
            buttonPrms.weight = 1;
            visitorButton.setLayoutParams(buttonPrms);
            visitorButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Guest play goes through the tourist warning page first, with this page as
                    // its back target.
                    switchPage(PAGE_VISITOR, PAGE_TOURIST, null);
                }
            });
            ImageView accountLoginButton = new ImageView(mContext);
            accountLoginButton.setImageDrawable(getDrawable("number_login.png"));

            accountLoginButton.setLayoutParams(buttonPrms);
            accountLoginButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    switchPage(PAGE_VISITOR, PAGE_LOGIN, null);
                }
            });
            ImageView user_login_button = new ImageView(mContext);
            user_login_button.setImageDrawable(getDrawable("user_login.png"));
            user_login_button.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Records the visitor page as where phone registration started, then opens it
                    // with this page as its back target.
                    pageArgs.put(PAGE_PHONE_REGISTER, PAGE_VISITOR);
                    switchPage(PAGE_VISITOR, PAGE_PHONE_REGISTER, null);
                }
            });

            linearLayout.addView(visitorButton, buttonPrms);
            linearLayout.addView(accountLoginButton, buttonPrms);
            linearLayout.addView(user_login_button, buttonPrms);
            rootLayout.addView(linearLayout, prms);
        }
    }

}
