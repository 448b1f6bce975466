/*
 * Builds a tool screen that can run as its own Activity or inside a host Activity handed in
 * through setActivity, routing every view, window and system call through mHostActivity. onCreate
 * picks the mode, sets a vertical container as content, and then calls pluginOnCreate. The
 * container holds a title bar drawn in code above the subclass's getLayoutBody view. onResume and
 * onPause run the plugin hooks and reach the framework only in standalone mode. Title, help, share
 * and feedback texts come from getStringArray by fixed index. Images come from app resources or
 * from files under the app files directory named by getPluginApkname.
 */
package com.tellatra.metaldetect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public abstract class BaseActivity extends Activity {
	
	//标识需要增加到Intent中的key，表明本Activity是从其他Activity启动的
	static final String EXTRA_START_FROM_TOOLBOX = "KEY_START_FROM_OTHER_ACTIVITY"; 
	/**
	 * View ids that the title bar listener switches on to tell its buttons apart.
	 */
	static final int ID_4_BTN_BACK = 0x1001;
	static final int ID_4_BTN_SHARE = 0x1002;
	static final int ID_4_BTN_FEEDBACK = 0x1003;
	static final int ID_4_BTN_HELP = 0x1004;
	static final int ID_5_BTN_HELP_BT = 0x1005;
	/**
	 * Colors are packed ARGB with full alpha.
	 */
	static final int SCREEN_BACKGROUND = 0xFF292929;
	static final int TITLEBAR_BACKGROUND = 0xFF1E1E1E;
	static final int TITLEBAR_TEXT_COLOR = 0xFF0099FF;
	/**
	 * Passed to the one-argument setTextSize, so the unit is scaled pixels.
	 */
	static final int TITLEBAR_TEXT_SIZE = 24;
	static final int TITLEBAR_ITEM_MARGIN = 10;
	/**
	 * Full file names with extension: decodeBitmap strips the extension for a resource lookup, or
	 * uses the whole name as a file under drawable-xhdpi.
	 */
	static final String TITLEBAR_IMG_BACK = "titlebar_back.png";
	static final String TITLEBAR_IMG_SHARE = "titlebar_share.png";
	static final String TITLEBAR_IMG_FEEDBACK = "titlebar_feedback.png";
	static final String TITLEBAR_IMG_HELP = "titlebar_help.png";
	static final int TITLEBAR_LINE_SEPARTOR_COLOR = 0xFF6B6B6B;
	/**
	 * Separator width in raw pixels, not scaled with the screen like the other title bar sizes.
	 */
	static final int TITLEBAR_LINE_SEPARTOR_WIDTH = 3;
	/**启动本Activity的Activity*/
	protected Activity mHostActivity;
	/**当前系统是不是中文系统*/
	protected boolean mIsLangChinese;
	/**标识是否是其他Activity启动的
	 * true，则本Activity作为插件处理*/
	protected boolean mStartFromToolbox = false;
	/**主container布局*/
	protected LinearLayout mContainer;
	
	/**解析要显示的图片，并返回Drawable*/
	protected final Drawable decodeBitmap(Context context, boolean startFromToolbox, 
			String filename) {
		// Standalone mode loads a packaged drawable; plugin mode decodes a file from the unpacked
		// plugin folder and rescales it for the screen.
		Drawable drawable;
		if (!startFromToolbox) {
			// Resource names carry no extension, so "titlebar_back.png" becomes "titlebar_back".
			String filenameWithoutExtension = filename.substring(0, filename.lastIndexOf("."));
			drawable = context.getResources().getDrawable(ResourceIdHelper.getResourceId(context, "drawable", filenameWithoutExtension));
		} else {
			// The screen dpi is needed to scale the file-decoded bitmap, which gets no density
			// adjustment from the resource system.
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			int dpi = dm.densityDpi;
			String appFilesDir = context.getFilesDir().getAbsolutePath();
			// The path is <files dir>/<plugin apk name>/res/drawable-xhdpi/<filename>, so plugin
			// images must be unpacked there.
			BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(),
					BitmapFactory.decodeFile(appFilesDir + 
							"/" + getPluginApkname() + "/res/drawable-xhdpi/" + filename));
			drawable = bitmapDrawable;
			int targetDensity = bitmapDrawable.getBitmap().getDensity();
			// Scales the bitmap's density by dpi relative to high density (240); a bitmap at 160
			// on a 320-dpi screen gets a target of 160*320/240 = 213.
			targetDensity = targetDensity * dpi / DisplayMetrics.DENSITY_HIGH;
			bitmapDrawable.setTargetDensity(targetDensity);
		}
		return drawable;
	}
	
	/**向会话中传递当前激活的Activity对象*/
	public void setActivity(Activity host) {
		// In plugin mode this must be called before onCreate, which then skips framework setup and
		// uses mHostActivity for setContentView and every view it builds.
		mHostActivity = host;
	}
	
	/**返回上一个Activity*/
	public final void onGoBack() {
		// Finishes the host; in standalone mode the host is this Activity itself.
		mHostActivity.finish();
	}
	
	/**标题栏右边意见反馈按钮点击事件，打开反馈页面*/
	public final void jumpFeedBack() {
		// Index 8 of the string table is parsed as a URI and opened with a view intent.
		mHostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStringArray()[8])));
	}
	
	/**标题栏右边分享按钮点击事件，进行软件分享*/
	public final void jumpShare() {
		// Shares plain text, with index 3 as the subject and index 4 as the body.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, getStringArray()[3]);  
		intent.putExtra(Intent.EXTRA_TEXT, getStringArray()[4]);  
		mHostActivity.startActivity(intent); 
	}
	
	//发送广播，显示帮助信息
	public final void jumpHelp() {
		int width;
		int height;
		// Plugin mode measures the host's window; standalone mode measures its own. Both sizes are
		// in pixels.
		if(mStartFromToolbox){
			width = mHostActivity.getWindowManager().getDefaultDisplay().getWidth();
			height = mHostActivity.getWindowManager().getDefaultDisplay().getHeight();
		}else{
			width = getWindowManager().getDefaultDisplay().getWidth();
			height = getWindowManager().getDefaultDisplay().getHeight();
		}
		Intent intent = new Intent();
		// The help content travels in the broadcast: app name (index 0), help text (1),
		// description (2) and the screen size.
		intent.setAction("tooxbox.action.JUMP_HELP");
		intent.putExtra("helpText", getStringArray()[1]);
		intent.putExtra("appName", getStringArray()[0]);
		intent.putExtra("appDescribe", getStringArray()[2]);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		mHostActivity.sendBroadcast(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		//判断本Activity是由哪个Activity启动的
		if (savedInstanceState != null) {
			// The mode is read from the saved-state bundle and defaults to false, so a launch
			// without saved state runs standalone.
			mStartFromToolbox = savedInstanceState.getBoolean(EXTRA_START_FROM_TOOLBOX, false);
		}
		
		Locale locale = Locale.getDefault();
		// Only the language code is compared, so every Chinese region selects the Chinese strings.
		mIsLangChinese = locale.getLanguage().equals("zh");
		// Standalone mode makes this Activity its own host and runs the framework onCreate; plugin
		// mode does neither.
		if(!mStartFromToolbox){
			mHostActivity = this;
			super.onCreate(savedInstanceState);
		}
		// Content is built before pluginOnCreate, so subclass views and the string table already
		// exist when the hook runs.
		mHostActivity.setContentView(getContentView());
		
		pluginOnCreate();
	}
	
	protected View getContentView() {
		// The container is created once and reused on later calls.
		if (mContainer == null) {
			mContainer = new LinearLayout(mHostActivity);
		}
		mContainer.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mContainer.setBackgroundColor(SCREEN_BACKGROUND);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		
		// The title bar is added before the body, so it sits on top in the vertical stack.
		mContainer.addView(getLayoutTitleBar());
		mContainer.addView(getLayoutBody());
		return mContainer;
	}
	
	/**
	 * 标题栏布局
	 */
	protected View getLayoutTitleBar() {
		int width;
		int height;
		if(mStartFromToolbox){
			width = mHostActivity.getWindowManager().getDefaultDisplay().getWidth();
			height = mHostActivity.getWindowManager().getDefaultDisplay().getHeight();
		}else{
			width = getWindowManager().getDefaultDisplay().getWidth();
			height = getWindowManager().getDefaultDisplay().getHeight();
		}
		
		RelativeLayout titleBar = new RelativeLayout(mHostActivity);
		// Sizes are scaled from a 450x800 design; on a 1600-pixel-tall screen the bar is
		// 1600*65/800 = 130 pixels high.
		titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height * 65 / 800));
		titleBar.setBackgroundColor(TITLEBAR_BACKGROUND);
		
		ImageView btnBack = new ImageView(mHostActivity);//标题栏返回按钮
		btnBack.setId(ID_4_BTN_BACK);
		btnBack.setOnClickListener(mTitleBarOnClickListener);
		btnBack.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_BACK));
		// On a 900-pixel-wide screen the back button is 900*50/450 = 100 pixels wide.
		RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(width * 50/450, height * 38 / 800);
		lpBtnBack.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lpBtnBack.leftMargin =  width * 12/450;
		btnBack.setLayoutParams(lpBtnBack);
		
		ImageView titleBarLineSepartor1 = new ImageView(mHostActivity);//标题栏分割线
		titleBarLineSepartor1.setId(ID_5_BTN_HELP_BT);
		titleBarLineSepartor1.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);
		RelativeLayout.LayoutParams titleBarLineSepartor1Ly = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				TITLEBAR_LINE_SEPARTOR_WIDTH, height * 45/ 800));
		titleBarLineSepartor1Ly.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// The first separator sits to the right of the back button, with equal margins on both
		// sides.
		titleBarLineSepartor1Ly.addRule(RelativeLayout.RIGHT_OF, ID_4_BTN_BACK);
		titleBarLineSepartor1Ly.leftMargin =  width * 12/450;
		titleBarLineSepartor1Ly.rightMargin =  width * 12/450;
		titleBarLineSepartor1.setLayoutParams(titleBarLineSepartor1Ly);
		
		
		TextView titleBarText = new TextView(mHostActivity);//标题
		titleBarText.setTextColor(TITLEBAR_TEXT_COLOR);
		titleBarText.setText(getStringArray()[0]);
		titleBarText.setTextSize(TITLEBAR_TEXT_SIZE);
		RelativeLayout.LayoutParams lpTitleBarText = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpTitleBarText.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lpTitleBarText.addRule(RelativeLayout.RIGHT_OF, ID_5_BTN_HELP_BT);
		titleBarText.setLayoutParams(lpTitleBarText);
		
		ImageView titleBarLineSepartor2 = new ImageView(mHostActivity);//标题栏分割线
		titleBarLineSepartor2.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);
		titleBarLineSepartor2.setLayoutParams(new ViewGroup.LayoutParams(
				TITLEBAR_LINE_SEPARTOR_WIDTH, height * 45/ 800));
		
		
		ImageView btnHelp = new ImageView(mHostActivity);//标题栏帮助按钮
		btnHelp.setId(ID_4_BTN_HELP);
		btnHelp.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_HELP));
		// LinearLayout params, because the right-hand icons live in btnContainer rather than
		// directly in the RelativeLayout.
		LinearLayout.LayoutParams lpBtnHelp = new LinearLayout.LayoutParams(width * 18 / 450, height * 26 / 800);
		lpBtnHelp.leftMargin =  width * 12/450;
		lpBtnHelp.rightMargin = width * 12/450;
		btnHelp.setLayoutParams(lpBtnHelp);
		
		ImageView btnShare = new ImageView(mHostActivity);//标题栏分享按钮
		btnShare.setId(ID_4_BTN_SHARE);
		btnShare.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_SHARE));
		LinearLayout.LayoutParams lpBtnShare = new LinearLayout.LayoutParams(width * 26/ 450, height * 26 / 800);
		lpBtnShare.leftMargin =  width * 12/450;
		lpBtnShare.rightMargin =  width * 12/450;
		btnShare.setLayoutParams(lpBtnShare);
		btnShare.setOnClickListener(mTitleBarOnClickListener);
		
		ImageView btnFeedback = new ImageView(mHostActivity);//标题栏意见反馈按钮
		btnFeedback.setId(ID_4_BTN_FEEDBACK);
		btnFeedback.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_FEEDBACK));
		LinearLayout.LayoutParams lpBtnFeedback = new LinearLayout.LayoutParams(width * 26/ 450, height * 26 / 800);
		lpBtnFeedback.leftMargin =  width * 12/450;
		lpBtnFeedback.rightMargin =  width * 12/450;
		btnFeedback.setLayoutParams(lpBtnFeedback);
		btnFeedback.setOnClickListener(mTitleBarOnClickListener);
		
		Button helpBt = new Button(mHostActivity);//标题栏帮助按钮背景
		helpBt.setId(ID_5_BTN_HELP_BT);
		// Zero alpha hides the button but keeps it clickable at the right end of the bar. Its id
		// is what triggers jumpHelp, since the help icon itself has no listener.
		helpBt.getBackground().setAlpha(0);
		RelativeLayout.LayoutParams helpBtLp = new RelativeLayout.LayoutParams(width * 45/450, height * 55 / 800);
		helpBtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		helpBtLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		helpBt.setLayoutParams(helpBtLp);
		helpBt.setOnClickListener(mTitleBarOnClickListener);
		
		// With right gravity, the second separator, share, feedback and help icons sit against the
		// right edge.
		LinearLayout.LayoutParams lpBtnContainer = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout btnContainer = new LinearLayout(mHostActivity);//标题栏右侧按钮容器
		btnContainer.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		btnContainer.setLayoutParams(lpBtnContainer);
		btnContainer.setOrientation(LinearLayout.HORIZONTAL);
		btnContainer.addView(titleBarLineSepartor2);
		btnContainer.addView(btnShare);
		btnContainer.addView(btnFeedback);
		btnContainer.addView(btnHelp);
		
		// helpBt is added first, so the views added later draw over it.
		titleBar.addView(helpBt);
		titleBar.addView(btnBack);
		titleBar.addView(titleBarLineSepartor1);
		titleBar.addView(titleBarText);
		titleBar.addView(btnContainer);
		
		return titleBar;
	}
	
	private View.OnClickListener mTitleBarOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dispatches on view id; any view whose id is not listed is ignored.
			switch (v.getId()) {
			case ID_5_BTN_HELP_BT:
				jumpHelp();
				break;
			case ID_4_BTN_FEEDBACK:
				jumpFeedBack();
				break;
			case ID_4_BTN_BACK:
				onGoBack();
				break;
			case ID_4_BTN_SHARE:
				jumpShare();
				break;
			default:
				break;
			}
		}
	};
	
	public abstract View getLayoutBody();
	public abstract void pluginOnCreate();
	
	@Override
	public void onResume() {
		// The plugin hook runs before the framework call, and the framework call happens only in
		// standalone mode.
		pluginOnResume();
		if (!mStartFromToolbox) {
			super.onResume();
		}
	}
	
	@Override
	public void onPause() {
		pluginOnPause();
		if (!mStartFromToolbox) {
			super.onPause();
		}
	}
	/**
	 * Expected layout: 0 app name, 1 help text, 2 description, 3 share subject, 4 share text, 8
	 * feedback URI; subclasses may use the other slots.
	 */
	public abstract String[] getStringArray();
	public abstract void pluginOnPause();
	public abstract void pluginOnResume();
	public abstract String getPluginApkname();
}
