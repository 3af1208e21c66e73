/*
 * Shows a payment chooser, or starts one payment at once, for the order in the given PayParams,
 * and reports outcomes to the caller's MidListener. The constructor reads the low byte of
 * MidCache.HY_RECHARGETYPE as a set of method bits: 0 Alipay, 1 WeChat SDK, 2 UnionPay, 6 WeChat
 * web. A value equal to exactly one of these bits starts that payment straight away and makes
 * show() close the window; any other value builds a main panel and a selection panel inside one
 * root layout. Tapping the method row swaps in the selection panel, and tapping an option stores
 * its bit in payType and swaps back. The confirm button passes payType to pay(), which asks HYHttp
 * for that method's order data, hands it to the matching SDK or activity, and dismisses the
 * dialog.
 */
package com.hy.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.hy.mid.ContextUtil;
import com.hy.mid.IMidSdk;
import com.hy.mid.MidCache;
import com.hy.mid.MidListener;
import com.hy.mid.MidLog;
import com.hy.mid.MidResult;
import com.hy.mid.MidUtils;
import com.hy.mid.ResourceManager;
import com.hy.mid.bolts.Continuation;
import com.hy.mid.bolts.Task;
import com.hy.sdk.HYHttp;
import com.hy.sdk.pay.AliPayResult;
import com.hy.sdk.pay.UnionPayActivity;
import com.hy.sdk.pay.WXSdkPayCallback;
import com.hy.sdk.pay.WXWebPay;
import com.hy.sdk.util.ShapeUtil;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Panels, the method label and payType live in fields so that click listeners created while
 * building can swap panels and change the selection after construction.
 */
public class PaymentDialog extends Dialog implements View.OnClickListener {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private Context context;
    private IMidSdk.PayParams payParams;
    /**
     * Receives the outcomes this class reports itself: code 10 on close or back, Alipay's 9 or 10,
     * and the WeChat SDK result forwarded unchanged.
     */
    private MidListener listener;
    /**
     * Portrait uses fixed dp panel sizes; landscape uses full-size panels and sizes the window
     * itself through setWindowBounds.
     */
    private boolean isPortrait;
    private ResourceManager resourceManager;
    private LinearLayout rootLayout;
    private LinearLayout mainPanel;
    private RelativeLayout methodRow;
    private TextView methodLabel;
    private LinearLayout selectPanel;
    /**
     * True when the constructor has already started a single-method payment, so show() removes the
     * window at once.
     */
    private boolean dismissOnShow = false;
    /**
     * Bit value of the method the confirm button pays with. It starts as 1 << 6 to match the
     * WeChat label the method row is built with, and buildSelectPanel and option clicks change it.
     */
    private int payType = 1 << 6;


    public PaymentDialog(Context context, IMidSdk.PayParams pay, MidListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.context = context;
        this.payParams = pay;
        this.listener = listener;

        dismissOnShow = true;
        // Registers the huyu/user drawable and string paths and commits them before any layout
        // code calls loadDrawable.
        resourceManager = new ResourceManager(context);
        resourceManager.addDrawablePath("huyu/user", "drawable");
        resourceManager.addStringPath("huyu/user", "string", "values.xml");
        resourceManager.commit();

        int orientation = this.context.getResources().getConfiguration().orientation;
        // An orientation other than landscape or portrait keeps the field default false and gets
        // the landscape layout.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT){
            isPortrait = true;
        }

        // Only the low eight bits count, and the checks below need an exact match. For example, 1
        // (Alipay only) pays at once, while 3 (Alipay and WeChat SDK) falls through to the
        // chooser.
        int rechargetype = MidCache.HY_RECHARGETYPE & 0xff;
        if (rechargetype == 1 << 0) {
            //alipay
            payAlipay();
        } else if (rechargetype == 1 << 1) {
            //wxsdk
            payWechatSdk();
        } else if (rechargetype == 1 << 2) {
            //unionpay
            payUnionPay();
        } else if (rechargetype == 1 << 6) {
            //wxweb
            payWechatWeb();

        } else {
            //更多支付
            dismissOnShow = false;
            // Build order matters here. buildMainView adds mainPanel first, and buildSelectPanel
            // may call performClick, whose handler writes to methodLabel and mainPanel, so the
            // main view must already exist.
            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setGravity(Gravity.CENTER);
            buildMainView();
            buildSelectPanel(rechargetype);
            // Until the method row is tapped, only the main panel shows.
            selectPanel.setVisibility(View.GONE);
            if (!isPortrait) {
                int[] screenSize = getScreenSize();
                // The window is sized from the screen. For example, on a 1920×1080 screen where
                // dp(n) is 3n px, the width is 1920 − 90 = 1830, the height is 1080 − 354 = 726
                // and the top offset is 204.
                setWindowBounds(screenSize[0] - dp(30), screenSize[1]- dp(118), dp(15), dp(68));
            }
        }
    }

    //創建主OptionView
    private void buildMainView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // rootLayout becomes the window content here; buildSelectPanel sets the same root again,
        // so both panels end up as its children.
        setContentView(rootLayout, params);
        mainPanel = new LinearLayout(context);
        mainPanel.setOrientation(LinearLayout.VERTICAL);
        // Portrait gives the main panel a fixed 350×260 dp card; landscape lets it fill the
        // window, whose size is set separately.
        mainPanel.setLayoutParams(new ViewGroup.LayoutParams(isPortrait ? dp(350) : ViewGroup.LayoutParams.MATCH_PARENT, isPortrait ? dp(260) : ViewGroup.LayoutParams.MATCH_PARENT));
        mainPanel.setBackground(ShapeUtil.roundRect(Color.parseColor("#FFFFFF"), 15));
        rootLayout.addView(mainPanel);
        // Passing true gives the main header a close icon and the app name; the selection panel
        // gets the back variant.
        addHeader(mainPanel, true);
        addSummary(mainPanel);
        addSelectorRow(mainPanel);
        addConfirmButton(mainPanel);
        mainPanel.setFocusable(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    //添加支付按钮Row
    private void addSelectorRow(LinearLayout layout) {
            // Builds the tappable row that shows the chosen method: top divider, icon-and-label
            // text, right arrow and bottom divider, placed by RelativeLayout rules.
            methodRow = new RelativeLayout(context);
            methodRow.setBackgroundColor(Color.WHITE);
            methodRow.setGravity(Gravity.CENTER_VERTICAL);
            methodRow.setClickable(true);

            TextView divider = new TextView(context);
            divider.setBackgroundColor(Color.parseColor("#dedee0"));
            RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            dividerParams.setMargins(dp(20), 0, dp(20), 0);
            dividerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            divider.setLayoutParams(dividerParams);
            methodRow.addView(divider);

            methodLabel = new TextView(context);
            // The initial WeChat text and icon match payType's starting value 1 << 6;
            // setSelectedMethod replaces both when another option is picked.
            methodLabel.setText("微信支付");
            methodLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            methodLabel.setTextColor(Color.parseColor("#89898b"));
            methodLabel.setCompoundDrawablePadding(dp(isPortrait ? 15 : 5));
            Drawable wechatDrawable = loadDrawable("yyb_wx.png");
            methodLabel.setCompoundDrawablesWithIntrinsicBounds(wechatDrawable, null, null, null);
            methodLabel.setGravity(Gravity.CENTER);
            methodLabel.setClickable(true);//setClickable別忘了！
            // The fixed id lets the bottom divider's BELOW rule refer to this label.
            methodLabel.setId(0xFF003011);
            methodLabel.setPadding(0, dp(4), 0, dp(4));

            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
            labelParams.setMargins(dp(20), dp(8), 0, dp(8));
            methodLabel.setLayoutParams(labelParams);
            methodRow.addView(methodLabel);

            ImageView arrow = new ImageView(context);
            arrow.setImageDrawable(loadDrawable("yyb_arrow_right.png"));
            RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
            arrowParams.setMargins(0, 0, dp(20), 0);
            arrow.setLayoutParams(arrowParams);
            methodRow.addView(arrow);

            TextView bottomDivider = new TextView(context);
            bottomDivider.setBackgroundColor(Color.parseColor("#dedee0"));
            RelativeLayout.LayoutParams bottomDividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            bottomDividerParams.setMargins(dp(20), 0, dp(20), 0);
            bottomDividerParams.addRule(RelativeLayout.BELOW, methodLabel.getId());
            bottomDivider.setLayoutParams(bottomDividerParams);
            methodRow.addView(bottomDivider);

            // The row and the label share the same behaviour. The label is clickable, so it
            // consumes taps on itself, and those taps would not reach the row's listener.
            methodRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainPanel.setVisibility(View.GONE);
                    selectPanel.setVisibility(View.VISIBLE);
                    if (!isPortrait) {
                        int[] screenSize = getScreenSize();
                        // Landscape switches to the narrower selection bounds. With dp(n) = 3n px
                        // on 1920×1080, that is 1920 − 372 = 1548 wide, 1080 − 414 = 666 high, and
                        // a top offset of 234.
                        setWindowBounds(screenSize[0] - dp(124), screenSize[1]- dp(138), dp(62), dp(78));
                    }
                }
            });

            methodLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainPanel.setVisibility(View.GONE);
                    selectPanel.setVisibility(View.VISIBLE);
                    if (!isPortrait) {
                        int[] screenSize = getScreenSize();
                        setWindowBounds(screenSize[0] - dp(124), screenSize[1]- dp(138), dp(62), dp(78));
                    }
                }
            });

            // Portrait fixes the row at 350×50 dp to match the card width; landscape lets it
            // stretch and wrap.
            LinearLayout.LayoutParams methodRowParams = new LinearLayout.LayoutParams(isPortrait ? dp(350) : ViewGroup.LayoutParams.MATCH_PARENT, isPortrait ? dp(50) : ViewGroup.LayoutParams.WRAP_CONTENT);
            methodRowParams.setMargins(0, dp(10), 0, 0);
            methodRow.setLayoutParams(methodRowParams);
            layout.addView(methodRow);
            methodRow.setFocusable(true);


    }

    //添加确认按钮
    private void addConfirmButton(LinearLayout layout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout confirmLinear = new LinearLayout(context);
        confirmLinear.setGravity(Gravity.CENTER);
        TextView button = new TextView(context);
        button.setText("确认支付");
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setBackground(ShapeUtil.roundRect(Color.parseColor("#3389ec"), 10));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so payment uses the option chosen last rather
                // than the value when the button was built.
                pay(payType);
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(39));
        buttonParams.setMargins(dp(20), 0, dp(20), 0);
        button.setLayoutParams(buttonParams);
        confirmLinear.addView(button, buttonParams);
        layout.addView(confirmLinear, params);

    }

    //構建支付選項CollectionView
    private void buildSelectPanel(int payTypes) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // This sets the same root as buildMainView; the selection panel is added to it further
        // down, after the main panel.
        setContentView(rootLayout, params);
        selectPanel = new LinearLayout(context);
        selectPanel.setOrientation(LinearLayout.VERTICAL);
        selectPanel.setLayoutParams(new ViewGroup.LayoutParams(isPortrait ? dp(350) : ViewGroup.LayoutParams.MATCH_PARENT, isPortrait ? dp(230) : ViewGroup.LayoutParams.MATCH_PARENT));
        selectPanel.setBackground(ShapeUtil.roundRect(Color.parseColor("#FAFAFC"), 10));
        addHeader(selectPanel, false);
        LinearLayout selectorRow = new LinearLayout(context);
        // Options stack vertically in portrait and sit side by side in landscape; only landscape
        // puts them on a white card.
        selectorRow.setOrientation(isPortrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams selectorRowParams = new LinearLayout.LayoutParams(isPortrait ? dp(310) : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        selectorRowParams.setMargins(dp(20), dp(20), dp(20), dp(20));
        selectorRow.setLayoutParams(selectorRowParams);
        if (!isPortrait) {
            selectorRow.setBackground(ShapeUtil.roundRect(Color.parseColor("#FFFFFF"), 10));
        }
        selectorRow.setGravity(Gravity.CENTER_VERTICAL);
        selectPanel.addView(selectorRow);
        rootLayout.addView(selectPanel);

        // The check order sets the on-screen order: WeChat SDK, WeChat web, Alipay, UnionPay. The
        // WeChat bits preselect payType, and bit 6 wins when both are set.
        if (((payTypes >> 1) & 1) == 1) {
            addPayOption(selectorRow, 1 << 1, 0);
            payType = 1 << 1;
        }
        if (((payTypes >> 6) & 1) == 1) {

            addPayOption(selectorRow, 1 << 6, 0);
            payType = 1 << 6;
        }
        // Alipay and UnionPay never set payType here. When no WeChat bit is set, the performClick
        // below selects whichever of them was added first.
        if (((payTypes >> 0) & 1) == 1) {
            addPayOption(selectorRow, 1 << 0, 0);
        }

        if (((payTypes >> 2) & 1) == 1) {
            addPayOption(selectorRow, 1 << 2, 0);
        }
        // When the preselected type is not offered (no WeChat option), the first option offered
        // starts selected.
        if ((payTypes & payType) == 0 && selectorRow.getChildCount() > 0) {
            // performClick runs that option's handler, so payType, the row text and icon, and the
            // landscape bounds are all set as if the user had tapped it. For example, value 5
            // (bits 0 and 2) leaves Alipay selected. With none of the four bits set, no option
            // exists and payType stays 1 << 6.
            selectorRow.getChildAt(0).performClick();
        }

        selectPanel.setFocusable(true);
    }

    /**
     * Returns the icon shown inside the selection list. Both WeChat variants share one icon, and
     * any other value gives an empty name.
     */
    private String iconNameFor(int payType) {
        switch (payType) {
            case 1 << 0:
                return "yyb_choose_ali.png";
            case 1 << 1:
                return "yyb_choose_wx.png";
            case 1 << 2:
                return "unionpay.png";
            case 1 << 6:
                return "yyb_choose_wx.png";
            default:
                return "";
        }
    }

    /**
     * Both WeChat variants get the same text; any other value gives an empty label.
     */
    private String labelFor(int payType) {
        switch (payType) {
            case 1 << 0:
                return "支付宝支付";
            case 1 << 1:
                return "微信支付";
            case 1 << 2:
                return "银联支付";
            case 1 << 6:
                return "微信支付";
            default:
                return "";
        }
    }

    //添加支付选项
    private void addPayOption(LinearLayout layout, int payType, int index) {
        // Builds one option for a bit value. The icon sits left of the text in portrait and above
        // it in landscape.
        TextView optionView = new TextView(context);
        optionView.setText(labelFor(payType));
        optionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        optionView.setTextColor(Color.parseColor("#3d3d3f"));
        optionView.setCompoundDrawablePadding(dp(15));
        String iconName = iconNameFor(payType);
        Drawable iconDrawable = loadDrawable(iconName);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // intrinsic size first; otherwise the icon would draw with empty bounds.
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
        if (isPortrait) {
            optionView.setCompoundDrawables(iconDrawable, null, null, null);
        } else {
            optionView.setCompoundDrawables(null, iconDrawable, null, null);
        }
        optionView.setGravity(Gravity.CENTER);
        optionView.setClickable(true);
        // The tag carries the bit value, so the handler can recover which method this view stands
        // for.
        optionView.setTag(payType);
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row uses the yyb_ali and yyb_wx icons, not the list icons from iconNameFor.
                // An unrecognised tag leaves the row unchanged but still swaps the panels back.
                PaymentDialog.this.payType = (Integer) v.getTag();
                String iconName = "";
                String optionLabel = "";
                switch (PaymentDialog.this.payType) {
                    case 1 << 0:
                        iconName = "yyb_ali.png";
                        optionLabel = "支付宝支付";
                        break;
                    case 1 << 1:
                        iconName = "yyb_wx.png";
                        optionLabel = "微信支付";
                        break;
                    case 1 << 2:
                        iconName = "unionpay.png";
                        optionLabel = "银联支付";
                        break;
                    case 1 << 6:
                        iconName = "yyb_wx.png";
                        optionLabel = "微信支付";
                        break;
                }
                if (iconName.length() > 0) {
                    Drawable iconDrawable = loadDrawable(iconName);
                    setSelectedMethod(iconDrawable, optionLabel);
                }
                selectPanel.setVisibility(View.GONE);
                mainPanel.setVisibility(View.VISIBLE);
            }
        });
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, isPortrait ? dp(50) : ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first option gets different leading and top margins from later ones, which all get
        // dp(10) on top.
        if (layout.getChildCount() == 0) {
            viewParams.setMargins(isPortrait ? dp(10) : dp(20), isPortrait ? 0 : dp(10), isPortrait ? 0 : dp(15), isPortrait ? 0 : dp(15));
        } else {
            viewParams.setMargins(isPortrait ? dp(10) : dp(15), dp(10), isPortrait ? 0 : dp(15), isPortrait ? 0 : dp(15));
        }
        optionView.setLayoutParams(viewParams);
        layout.addView(optionView);
        optionView.setFocusable(true);
    }

    //设置选中的支付方式
    private void setSelectedMethod(Drawable icon, String label) {
        methodLabel.setText(label);
        // Sets bounds before setCompoundDrawables for the same reason as in addPayOption. In
        // landscape it then restores the main-panel window bounds, because the selection panel is
        // being left.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        methodLabel.setCompoundDrawables(icon, null, null, null);
        if (!isPortrait) {
            int[] screenSize = getScreenSize();
            setWindowBounds(screenSize[0] - dp(30), screenSize[1]- dp(118), dp(15), dp(68));
        }
    }

    //支付
    private void pay(int payType) {
        // Each payment only starts an asynchronous order request; an unrecognised value starts
        // nothing.
        switch (payType) {
            case 1 << 0:
                payAlipay();
                break;
            case 1 << 1:
                payWechatSdk();
                break;
            case 1 << 2:
                payUnionPay();
                break;
            case 1 << 6:
                payWechatWeb();
                break;
            default:
                break;
        }
        // Dismisses right away in every case. The payment continues in its HYHttp callback and
        // reports through listener, not through this dialog.
        dismiss();
    }

    //银联支付
    private void payUnionPay() {
        MidLog.dumpD("unionpay beg");
        // Only opt 0 continues. The listener is stored in the static UnionPayActivity.payListener
        // before the activity starts, so that activity can report the result; result.data goes in
        // the "TN" extra.
        HYHttp.getInstance().getOrderUnionPay(payParams.orderId, new MidListener(){
            @Override
            public void onCallback(MidResult result) {
                if (result.opt == 0) {
                    Intent intent = new Intent();
                    UnionPayActivity.payListener = listener;
                    intent.putExtra("TN", result.data);
                    intent.setClass(context, UnionPayActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    //微信APP支付
    private void payWechatSdk() {
        MidLog.dumpD("wxSdkPay beg");
        HYHttp.getInstance().getOrderWXSdkPay(payParams.orderId, new MidListener(){
            @Override
            public void onCallback(MidResult result) {
                if (result.opt == 0) {
                    // Shows a loading indicator with a 5000 ms duration argument; the listener
                    // registered next ends it and forwards the WeChat result unchanged to the
                    // caller.
                    MidUtils.getInstance().loadingAuto("请求微信支付", 5000L);
                    // The callback is registered before startPay so that it is already in place
                    // when the payment result comes back.
                    WXSdkPayCallback.getInstance().setListener(context, new MidListener() {
                        @Override
                        public void onCallback(MidResult result) {
                            MidLog.dumpD("wxSdkPay end: " + result.toString());
                            MidUtils.getInstance().loadingEnd();
                            listener.onCallback(result);
                        }
                    });
                    WXSdkPayCallback.getInstance().startPay(result.data);
                }

            }
        });

    }

    //微信Web支付
    private void payWechatWeb() {
        MidLog.dumpD("wxWebPay beg");
        HYHttp.getInstance().getOrderWXWebPay(payParams.orderId, new MidListener() {
            @Override
            public void onCallback(MidResult result) {
                if (result.opt == 0) {
                    // Starts a loading indicator and hands the order id and server data to
                    // WXWebPay; this method itself never ends the loading or calls listener.
                    MidUtils.getInstance().loadingBeg("请求微信支付");
                    new WXWebPay(context).pay(payParams.orderId, result.data);
                }

            }
        });
    }

    //支付宝支付
    private void payAlipay() {
        MidLog.dumpD("alipay beg");
        HYHttp.getInstance().getOrderAliPay(payParams.orderId, new MidListener() {
            @Override
            public void onCallback(final MidResult result) {
                if (result.opt == 0) {
                    // payV2 blocks while Alipay's own UI runs, so it runs on a background task.
                    // The cast requires the dialog to have been built with an Activity context.
                    Task.callInBackground(new Callable<Map<String, String>>() {
                        @Override
                        public Map<String, String> call() {
                            PayTask alipay = new PayTask((Activity) context);
                            return alipay.payV2(result.data, true);
                        }
                    }).continueWith(new Continuation<Map<String, String>, Object>() {
                        @Override
                        public Object then(Task<Map<String, String>> task) {
                            AliPayResult alipayResult = new AliPayResult(task.getResult());
                            MidLog.dumpD("alipay end: " + alipayResult.toString());
                            // Success maps to code 9 with the order id as data; any other outcome
                            // maps to 10 with Alipay's message, the same code used for a user
                            // cancel.
                            listener.onCallback(new MidResult(alipayResult.isSuccess() ? 9 : 10, alipayResult.isSuccess() ? payParams.orderId : alipayResult.getMessage()));
                            return null;
                        }

                    }, Task.UI_THREAD_EXECUTOR);
                }

            }
        });
    }

    //添加Header
    private void addHeader(LinearLayout layout, boolean isClose) {
        // Builds a 40 dp header with a bottom divider, a left icon and a centred title. isClose
        // chooses between close icon plus app name, and back icon plus the fixed selection title.
        RelativeLayout headerRelative = new RelativeLayout(context);
        headerRelative.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
        TextView divider = new TextView(context);
        divider.setBackgroundColor(Color.parseColor("#dedee0"));
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        divider.setLayoutParams(dividerParams);
        headerRelative.addView(divider);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ImageView image = new ImageView(context);
        if (isClose) {
            image.setImageDrawable(loadDrawable("yyb_close.png"));
        } else {
            image.setImageDrawable(loadDrawable("yyb_back.png"));
        }
        image.setPadding(dp(20), dp(10), dp(10), dp(10));
        headerRelative.addView(image, imageParams);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close header reports code 10, as the back key does, and cancels the dialog.
                // The back header only swaps panels and restores the main bounds.
                if (isClose) {
                    //取消
                    listener.onCallback(new MidResult(10, "用户取消支付"));
                    cancel();

                } else {
                    //返回
                    selectPanel.setVisibility(View.GONE);
                    mainPanel.setVisibility(View.VISIBLE);
                    if (!isPortrait) {
                        int[] screenSize = getScreenSize();
                        // These are the same main-panel bounds the constructor applies in
                        // landscape.
                        setWindowBounds(screenSize[0] - dp(30), screenSize[1]- dp(118), dp(15), dp(68));
                    }
                }
            }
        });
        TextView title = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dp(50));
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setGravity(Gravity.CENTER);
        title.setLayoutParams(titleParams);
        if (isClose) {
            title.setText(getAppName(context));
        } else {
            title.setText("选择支付方式");
        }
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerRelative.addView(title);
        layout.addView(headerRelative);
    }

    //添加Summary
    private void addSummary(LinearLayout layout) {
        LinearLayout summaryLayout = new LinearLayout(context);
        summaryLayout.setOrientation(LinearLayout.VERTICAL);
        summaryLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        summaryLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView titleView = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, dp(10), 0, 0);
        titleView.setLayoutParams(titleParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(0, dp(3), 0, dp(2));
        // The diamond count is the price times ten, truncated by the int cast: 6.0 gives 60 and
        // 0.99 gives 9.
        titleView.setText( "钻石 × " + (int)(payParams.price * 10.0));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        summaryLayout.addView(titleView);
        TextView priceView = new TextView(context);
        priceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        priceView.setGravity(Gravity.CENTER);
        priceView.setTextColor(Color.BLACK);
        // The price follows the mark Html.fromHtml yields, as plain string concatenation with no
        // rounding or formatting.
        priceView.setText("" + Html.fromHtml("&yen") + payParams.price);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
        priceView.setPadding(0, dp(2), 0, dp(3));
        summaryLayout.addView(priceView);
        layout.addView(summaryLayout);
    }

    /**
     * Converts dp to pixels through ContextUtil; every size and margin in this class goes through
     * it.
     */
    private int dp(float value) {
        return ContextUtil.dip2px(context, value);
    }


    /**
     * Looks up images under the drawable path registered in the constructor.
     */
    private Drawable loadDrawable(String name) {
        return resourceManager.getDrawable(name);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            listener.onCallback(new MidResult(10, "用户取消支付"));
            dismiss();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void show() {
        // On direct-payment paths the window is shown and removed in the same call, so callers can
        // call show() whichever path the constructor took.
        super.show();
        if (dismissOnShow) {
            dismiss();
        }
    }

    /**
     * Resolves the app's label resource. Any failure, including labelRes 0 when the label is not a
     * resource, is caught and gives an empty title.
     */
    private String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes width, height and vertical offset y into the window attributes with TOP gravity and
     * sets the horizontal offset to 0.
     */
    private void setWindowBounds(int width, int height, int x, int y) {
        WindowManager.LayoutParams winParam = getWindow().getAttributes();
        winParam.width = width;
        winParam.height = height;
        winParam.gravity = Gravity.TOP;
        winParam.x = 0;
        winParam.y = y;
        getWindow().setAttributes(winParam);
    }

    /**
     * Returns {width, height} in pixels of the default display, read fresh on each call.
     */
    private int[] getScreenSize() {
        Display defaultDisplay = getWindow().getWindowManager().getDefaultDisplay();
        return new int[]{defaultDisplay.getWidth(), defaultDisplay.getHeight()};
    }


}
