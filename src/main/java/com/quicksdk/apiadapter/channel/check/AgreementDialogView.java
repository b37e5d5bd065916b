/*
 * Builds a vertical consent dialog for the user agreement and privacy policy, sized as a fraction
 * of the screen according to orientation. The constructor computes dialogWidth and dialogHeight
 * first, and setupView then sizes every child from them. The children are a title strip, a
 * fixed-height slot shared by a scrolling intro with two permission rows and a hidden web view,
 * and a row of disagree and agree buttons. Tapping either linked phrase in the intro swaps the
 * slot to the web view, and showAgreementPage swaps it back. The button fields and ids are public
 * so the host can react to clicks, and createDialogParams recomputes the size for the host layout.
 */
package com.quicksdk.apiadapter.channel.check;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quicksdk.utility.AppConfig;

public final class AgreementDialogView extends LinearLayout {
    /**
     * Fixed ids assigned to the two buttons in setupView, so a click handler can tell them apart
     * through getId.
     */
    public static final int DISAGREE_BUTTON_ID = 10002;
    public static final int AGREE_BUTTON_ID = 10003;

    /**
     * Must be an Activity: the orientation checks in the constructor and in createDialogParams
     * cast it, and any other Context throws ClassCastException there.
     */
    private Context context;
    private LayoutHelper layoutHelper;

    // View components
    public TextView titleView;
    public ScrollView scrollView;
    public LinearLayout contentLayout;
    public WebView webView;
    public TextView contentText;
    public LinearLayout phonePermissionLayout;
    public LinearLayout storagePermissionLayout;
    public Button disagreeButton;
    public Button agreeButton;

    // Layout dimensions
    public int dialogWidth;
    /**
     * Both dimensions are set in the constructor before setupView reads them. createDialogParams
     * overwrites them later, but views already built keep the sizes they were given.
     */
    public int dialogHeight;

    public AgreementDialogView(Context context) {
        super(context);
        this.context = context;
        this.layoutHelper = new LayoutHelper(context);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(layoutHelper.createParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // 使用context的getResources获取屏幕尺寸
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixel sizes come from the view's own resources, while the orientation comes from the
        // Activity's configuration.
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        Log.d("devuser", "W  " + screenWidth + "    H    " + screenHeight);
        // 根据屏幕宽高设定弹窗宽高
        if (((Activity)context).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏：宽高均为屏幕90%和50%
            dialogWidth = (int) (screenWidth * 0.9);
            // Example: a 1080 x 2340 portrait screen gives width 972 and height 1170, because the
            // int casts truncate toward zero.
            dialogHeight = (int) (screenHeight * 0.5);
        } else {
            // 横屏：宽高均为屏幕60%和85%
            dialogWidth = (int) (screenWidth * 0.6);
            dialogHeight = (int) (screenHeight * 0.85);
        }
        // The background comes from the helper and is set before any child is added.
        setBackgroundDrawable(layoutHelper.createBackground());

        // Must stay after the size calculation: every child height in setupView is a fraction of
        // dialogHeight, which would still be 0 if this ran earlier.
        setupView();
    }


    // 标题设置
    private void setTitle(String title) {
        titleView.setText(title);
    }


    /**
     * Builds the whole view tree once. The title, content slot and button row go directly on this
     * layout, in that order, and the scroll view and web view are stacked inside the content slot.
     */
    private void setupView() {
        // 标题区域
        titleView = new TextView(context);
        // The title takes 18% of the dialog height, for example 210 px when dialogHeight is 1170.
        LinearLayout.LayoutParams titleParams = layoutHelper.createMarginParams(LayoutParams.MATCH_PARENT, (int) (dialogHeight * 0.18), 0, 10, 0, 0);
        titleView.setLayoutParams(titleParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText("用户协议和隐私政策");
        titleView.setTextColor(Color.parseColor("#303030"));
        titleView.setTextSize(22);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.getPaint().setFakeBoldText(false);
        addView(titleView);

        // Fixed-height slot (60% of dialogHeight) holding both the scroll view and the web view.
        // Only one of them is visible at a time, so they take turns filling the same space.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(VERTICAL);
        linearLayout.setLayoutParams(layoutHelper.createMarginParams(LayoutParams.MATCH_PARENT, (int) (dialogHeight * 0.6)));
        addView(linearLayout);
        // 内容区域（可滚动）
        scrollView = new ScrollView(context);
        scrollView.setLayoutParams(layoutHelper.createMarginParams(LayoutParams.MATCH_PARENT, (int) (dialogHeight * 0.6)));
        // Turns off the overscroll glow and bounce at the ends of the scroll range.
        scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);

        linearLayout.addView(scrollView);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(layoutHelper.createParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(contentLayout);


        webView = new WebView(context);
        // Sized to the same 60% as the slot, so the policy page fills it when shown.
        webView.setLayoutParams(layoutHelper.createMarginParams(LayoutParams.MATCH_PARENT, (int) (dialogHeight * 0.6), 20, 10, 20, 0));
        //使用默认缓存策略:
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置UA添加QuickSDKAndroid
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()+"QuickSDKAndroid");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        //禁止放大缩小
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        //设置webViewClient
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Links clicked inside a policy page load in this same web view and are not handed
                // to another app.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        linearLayout.addView(webView);
        // Hidden at first, so the dialog opens on the scrolling intro. The span clicks below make
        // it visible.
        webView.setVisibility(GONE);


        //初始化内容
        contentText = new TextView(context);
        contentText.setLayoutParams(layoutHelper.createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 20, 10, 20, 0));

        // The span offsets below index into this exact text. With three leading spaces, 【用户协议】
        // occupies characters 43 to 48 and 【隐私政策】 occupies 50 to 55, so any edit before them
        // shifts the links.
        SpannableStringBuilder spannableString = new SpannableStringBuilder("   亲爱的玩家，我们非常重视您的个人信息和隐私保护," + "在您进入游戏前，请您务必谨慎阅读【用户协议】和【隐私政策】," +
                "并请点击“同意”开始使用我们的服务,我们将严格按照您同意的各项条款使用您的个人信息,以便为您提供更好的服务。" +
                "\n\n权限使用目的说明");



        // On click, loads the configured user-agreement URL, or the bundled asset when the config
        // value is empty. It then shows the web view, hides the intro and the disagree button, and
        // relabels agree as a back button.
        ClickableSpan userProtocolSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Only a non-empty config value replaces the bundled page. The value is read
                // twice, once for the test and once for the load.
                if(!AppConfig.getInstance().getConfigValue("UserUrl").equals("")){
                    webView.loadUrl(AppConfig.getInstance().getConfigValue("UserUrl"));
                }else{
                    //默认加载应用默认的文件
                    webView.loadUrl("file:///android_asset/qk_user.html");
                }

                // The scroll view is hidden here but the permission rows are not touched.
                // showAgreementPage undoes these changes.
                webView.setVisibility(View.VISIBLE);
                titleView.setText("用户协议");
                scrollView.setVisibility(View.GONE);
                disagreeButton.setVisibility(View.GONE);
                agreeButton.setText("返回");

            }
        };
        // Same swap as the user-agreement span, but it uses the PrivaceUrl config key and the
        // privacy asset, and sets a different title.
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                if(!AppConfig.getInstance().getConfigValue("PrivaceUrl").equals("")){
                    webView.loadUrl(AppConfig.getInstance().getConfigValue("PrivaceUrl"));
                }else{
                    //默认加载应用默认的文件
                    webView.loadUrl("file:///android_asset/qk_privacy.html");
                }

                webView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                titleView.setText("隐私政策");
                disagreeButton.setVisibility(View.GONE);
                agreeButton.setText("返回");
            }
        };


        // Ranges are start-inclusive, end-exclusive: [43, 49) covers the six characters of 【用户协议】,
        // brackets included, and [50, 56) covers 【隐私政策】, skipping the 和 at index 49.
        spannableString.setSpan(userProtocolSpan, 43, 49, 0);
        spannableString.setSpan(privacyPolicySpan, 50, 56, 0);
        // 设置自定义样式（去除下划线、设置颜色）
        // 去除下划线
        spannableString.setSpan(
                new NoUnderlineSpan(),
                43, 49,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        // Applied over exactly the same two ranges as the clickable spans, so only the link text
        // loses its underline.
        spannableString.setSpan(
                new NoUnderlineSpan(),
                50, 56,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );

        // 设置橙色
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#FF774e")),
                43, 49,
                0
        );
        // Gives both link ranges the same orange that the agree button uses.
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#FF774e")),
                50, 56,
                0
        );



        contentText.setMovementMethod(LinkMovementMethod.getInstance()); // 关键：启用点击事件
        contentText.setTextColor(Color.parseColor("#000000"));
        // The styled builder is set as the text after the movement method, so the clickable spans
        // stay live in the displayed text.
        contentText.setText(spannableString);
        contentText.setTextSize(16); // 设置文本大小
        contentLayout.addView(contentText);


        //设备信息权限
        phonePermissionLayout = new LinearLayout(context);
        // One permission row: an icon on the left and a column on the right with a bold title and
        // a one-line description.
        phonePermissionLayout.setOrientation(LinearLayout.HORIZONTAL);
        phonePermissionLayout.setLayoutParams(layoutHelper.createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 20, 10, 20, 0));
        {
                //左侧icon
                ImageView icon = new ImageView(context);
                icon.setLayoutParams(layoutHelper.createParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                // The drawable is looked up by name at runtime in the host app's package.
                // getIdentifier returns 0 when no drawable by that name exists.
                icon.setImageResource(context.getResources().getIdentifier("permission_icon_phone", "drawable", context.getPackageName()));

                //右侧文本内容
                LinearLayout rightContentLayout = new LinearLayout(context);
                rightContentLayout.setOrientation(LinearLayout.VERTICAL);
                rightContentLayout.setLayoutParams(layoutHelper.createParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                {
                    TextView rightContentTitle = new TextView(context);
                    rightContentTitle.setLayoutParams(layoutHelper.createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,10,10,0,0));
                    rightContentTitle.setText("设备信息");
                    rightContentTitle.setTextSize(18); // 设置文本大小
                    rightContentTitle.setTextColor(Color.parseColor("#000000"));
                    rightContentTitle.getPaint().setFakeBoldText(true);
                    TextView rightContent = new TextView(context);
                    rightContent.setLayoutParams(layoutHelper.createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,10,5,0,0));
                    rightContent.setText("读取唯一设备标识符,保障账号使用安全");
                    rightContentLayout.addView(rightContentTitle);
                    rightContentLayout.addView(rightContent);
                }
                phonePermissionLayout.addView(icon);
                phonePermissionLayout.addView(rightContentLayout);

        }
        contentLayout.addView(phonePermissionLayout);

        //存储空间权限
        storagePermissionLayout = new LinearLayout(context);
        // Same structure as the device-info row, with a slightly larger margin from the helper and
        // its own icon and text.
        storagePermissionLayout.setOrientation(LinearLayout.HORIZONTAL);
        storagePermissionLayout.setLayoutParams(layoutHelper.createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,20,15,20,0));
        {
            //左侧icon
            ImageView icon = new ImageView(context);
            icon.setLayoutParams(layoutHelper.createParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            // Looked up by name in the same way as the phone icon, so a drawable with this name
            // must be present.
            icon.setImageResource(context.getResources().getIdentifier("permission_icon_read", "drawable", context.getPackageName()));

            //右侧文本内容
            LinearLayout rightContentLayout = new LinearLayout(context);
            rightContentLayout.setOrientation(LinearLayout.VERTICAL);
            rightContentLayout.setLayoutParams(layoutHelper.createParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            {
                TextView rightContentTitle = new TextView(context);
                rightContentTitle.setLayoutParams(layoutHelper.createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,10,10,0,0));
                rightContentTitle.setText("存储空间");
                rightContentTitle.setTextSize(18); // 设置文本大小
                rightContentTitle.setTextColor(Color.parseColor("#000000"));
                rightContentTitle.getPaint().setFakeBoldText(true);
                TextView rightContent = new TextView(context);
                rightContent.setLayoutParams(layoutHelper.createParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,10,5,0,0));
                rightContent.setText("实现应用程序相关文件的缓存与取用");
                rightContentLayout.addView(rightContentTitle);
                rightContentLayout.addView(rightContent);
            }
            storagePermissionLayout.addView(icon);
            storagePermissionLayout.addView(rightContentLayout);
        }
        contentLayout.addView(storagePermissionLayout);

        //添加按钮区域
        {
            // 不同意按钮
            disagreeButton = new Button(context);
            // These ids are what a click listener attached from outside can compare against
            // DISAGREE_BUTTON_ID and AGREE_BUTTON_ID.
            disagreeButton.setId(DISAGREE_BUTTON_ID);
            // The base width is 35% of the dialog width, for example 340 px of 972. The height is
            // 11% of dialogHeight, for example 128 px of 1170.
            LinearLayout.LayoutParams disagreeParams = layoutHelper.createMarginParams((int) (dialogWidth * 0.35), (int) (dialogHeight * 0.11), 0, 0, 20, 0);
            // Both buttons have weight 1, so the row's leftover width is split equally and the two
            // stay the same size.
            disagreeParams.weight = 1;
            disagreeButton.setLayoutParams(disagreeParams);
            disagreeButton.setPadding(0, 0 ,0, 0);
            disagreeButton.setText("不同意");
            disagreeButton.setTextColor(Color.parseColor("#cecfcf"));
            disagreeButton.setTextSize(14);
            // The gray background shows the white outlined look until the button is pressed.
            disagreeButton.setBackgroundDrawable(createGrayButtonBackground());
            // 同意按钮
            agreeButton = new Button(context);
            agreeButton.setId(AGREE_BUTTON_ID);
            LinearLayout.LayoutParams agreeParams = layoutHelper.createMarginParams((int) (dialogWidth * 0.35), (int) (dialogHeight * 0.11), 2, 0, 0, 0);
            agreeParams.weight = 1;
            agreeButton.setLayoutParams(agreeParams);
            agreeButton.setText("同意");
            agreeButton.setPadding(0, 0 ,0, 0);
            agreeButton.setTextColor(Color.parseColor("#FFFFFF"));
            agreeButton.setTextSize(14);
            agreeButton.setBackgroundDrawable(createOrangeButtonBackground());
            // 按钮布局
            LinearLayout buttonLayout = new LinearLayout(context);
            // The button row is 22% of dialogHeight, twice the button height, which leaves room
            // above and below each button.
            buttonLayout.setLayoutParams(layoutHelper.createMarginParams(LayoutParams.MATCH_PARENT, (int) (dialogHeight * 0.22), 20, 5, 20, 3));
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonLayout.addView(disagreeButton);
            buttonLayout.addView(agreeButton);
            addView(buttonLayout);
        }
    }

    // 根据屏幕方向重新计算弹窗宽高并返回布局参数
    public final LinearLayout.LayoutParams createDialogParams() {
        // 指定窗口宽高占屏幕比例
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // 屏幕总宽度和高度
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // 根据屏幕宽高设定弹窗宽高
        if (((Activity)context).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏：宽高均为屏幕90%和50%
            dialogWidth = (int) (screenWidth * 0.9);
            dialogHeight = (int) (screenHeight * 0.5);
        } else {
            // 横屏：宽高均为屏幕60%和85%
            dialogWidth = (int) (screenWidth * 0.6);
            dialogHeight = (int) (screenHeight * 0.85);
        }

        // Returns the freshly computed width and height as the dialog's own layout params. Child
        // sizes set in setupView keep their construction-time values.
        return layoutHelper.createMarginParams(dialogWidth,dialogHeight);
    }

    private void setContentText(String title) {
        contentText.setText(title);
    }

    private Button getDisagreeButton() {
        return disagreeButton;
    }

    private void setDisagreeButtonText(String title) {
        disagreeButton.setText(title);
    }

    private Button getAgreeButton() {
        return agreeButton;
    }

    private void setAgreeButtonText(String title) {
        agreeButton.setText(title);
    }


    /**
     * Restores the intro state after a span click: title, disagree button, permission row and
     * scroll view come back, the web view is cleared and hidden, and agree gets its original
     * label.
     */
    public void showAgreementPage() {
        titleView.setText("用户协议和隐私政策");
        disagreeButton.setVisibility(View.VISIBLE);
        phonePermissionLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        // Clears the web view with an empty URL so the last policy page does not remain loaded
        // behind the hidden view.
        webView.loadUrl("");
        webView.setVisibility(View.GONE);

        agreeButton.setText("同意");
    }

    /**
     * Converts 23 dp to pixels and rounds to the nearest int. For density 2.75: 23 * 2.75 + 0.5 =
     * 63.75, which truncates to 63 px.
     */
    private int getCornerRadius() {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (23 * density + 0.5f);
    }

    // 创建灰色按钮背景
    private Drawable createGrayButtonBackground() {
        // Both gray drawables share this radius, so the pressed and resting shapes line up
        // exactly.
        int cornerRadius = getCornerRadius();
        int pressedColor = Color.parseColor("#969696"); // 按下状态颜色

        // 禁用状态：白色背景+灰色边框
        int disabledColor = Color.parseColor("#ffffff");

        // 创建状态选择器
        StateListDrawable stateListDrawable = new StateListDrawable();


        // 按下状态：灰色（按压反馈）
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(pressedColor);
        pressedDrawable.setCornerRadius(cornerRadius);

        // 禁用状态：白色背景（区分可用状态）
        GradientDrawable disabledDrawable = new GradientDrawable();
        disabledDrawable.setColor(disabledColor);
        disabledDrawable.setCornerRadius(cornerRadius);
        // A 1 px gray border outlines the white fill. No state below matches an enabled, unpressed
        // button, so StateListDrawable falls back to the one whose spec an empty state set matches,
        // this one: that is how the button looks until it is pressed.
        disabledDrawable.setStroke(1,Color.parseColor("#969696"));

        // 添加状态
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        // A disabled button also gets the white outlined drawable. The pressed state is listed
        // first, so it is checked first.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);

        return stateListDrawable;
    }

    // 创建橙色按钮背景
    private Drawable createOrangeButtonBackground() {
        // The pressed and disabled colors are the same orange, so pressing changes nothing visible
        // on this button.
        int cornerRadius = getCornerRadius();
        int pressedColor = Color.parseColor("#ff774e");
        // 禁用状态：橙色
        int disabledColor = Color.parseColor("#ff774e");

        // 创建状态选择器
        StateListDrawable stateListDrawable = new StateListDrawable();

        // 按下状态：橙色（按压反馈）
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(pressedColor);
        pressedDrawable.setCornerRadius(cornerRadius);

        // 禁用状态：橙色背景
        GradientDrawable disabledDrawable = new GradientDrawable();
        disabledDrawable.setColor(disabledColor);
        disabledDrawable.setCornerRadius(cornerRadius);


        // 添加状态
        // As with the gray button, an enabled, unpressed button falls back to disabledDrawable.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        // A disabled button also matches this entry and shows the same orange fill.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabledDrawable);

        return stateListDrawable;
    }

    /**
     * Applied over the link ranges to override the underline that ClickableSpan draws by default.
     */
    final class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Colors the text with the paint's link color and turns the underline off.
            // ForegroundColorSpan is applied to the same ranges as well.
            ds.setColor(ds.linkColor); // 使用链接颜色
            ds.setUnderlineText(false); // 关键：禁用下划线
        }
    }
}
