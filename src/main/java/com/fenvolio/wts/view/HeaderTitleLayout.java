/*
 * A title bar view that inflates the back_title_bar layout, exposes show and hide helpers for its
 * buttons, search fields and title variants, and reconfigures itself from JSON commands sent by
 * the page in the attached web view. changeFromCommand parses a Body with Gson, then sets header
 * color, title color and alignment, pull-down, and up to three extra buttons. A button click
 * either runs the button's d string as JavaScript or opens the next activity in a fixed chain,
 * choosing it from contextString, which is captured at construction. Search input is sent back to
 * the page through $.Raw.CallBack with code 33, so setWebView must be called before commands or
 * typing reach the bar. mTitle, mLeftBtnImgID and mRightBtnImgID carry state from the setters into
 * later command handling.
 */
package com.fenvolio.wts.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolio.wts.R;
import com.fenvolio.wts.activity.BaseActivity;
import com.fenvolio.wts.activity.TestFiveActivity;
import com.fenvolio.wts.activity.TestFourthActivity;
import com.fenvolio.wts.activity.TestThirdActivity;
import com.fenvolio.wts.activity.TestTwoActivity;
import com.fenvolio.wts.content.ServerContent;
import com.fenvolio.wts.json.Body;
import com.fenvolio.wts.observer.IListenerHomeYY;
import com.fenvolio.wts.observer.ListenerManagerHomeYY;
import com.fenvolio.wts.util.StringUtils;
import com.google.gson.Gson;

import net.tsz.afinal.FinalBitmap;

public class HeaderTitleLayout extends RelativeLayout implements IListenerHomeYY{

	public RelativeLayout headerLayout;
	private TextView titleTextView;
	public EditText input;
	public EditText input2;
	public EditText input3;
	private ImageView leftButton;
	private ImageView leftButtonTwo;
	private TextView tv_left;
	private TextView titleTextViewnew1;
	public TextView titleTextViewnew2;
	public ImageView rightButton;
	private ImageView rightButtonTwo;
	private RelativeLayout titlenew;
	public ImageView titlev;
	public ImageView status_bar;
	private Context mContext;

	/**
	 * Icon IDs stored by setLeftIcon and setRightIcon and reapplied when a command sets the title
	 * color to "w"; they stay 0 until a setter runs.
	 */
	private int mLeftBtnImgID;
	private int mRightBtnImgID;
	private String mLocation = null;
	/**
	 * Title text, reapplied to both title views whenever a command changes the title color.
	 */
	public String mTitle = null;
	
	/**
	 * Target of every JavaScript call; it is null until setWebView runs, and command buttons get
	 * no new listener while it is null.
	 */
	private PullableWebView mWebView;
	private PullToRefreshLayout layout;
	/**
	 * Kept so the next changeFromCommand can remove the old watcher before adding a new one.
	 */
	private TextWatcher input2Watcher;
	/**
	 * Context's toString, set in initView; the type-1 click handlers trim it in place at the first
	 * "@".
	 */
	String contextString;
	/**
	 * All three constructors end in initView, so the child views exist before any setter can be
	 * called.
	 */
	public HeaderTitleLayout(Context context) {
		super(context);
		initView(context);
	}

	public HeaderTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public HeaderTitleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * 初始化
	 * @param context
	 */
	private void initView(Context context) {
		mContext = context;
		// Inflated without a parent, so the root's layout_ attributes are dropped and addView
		// gives it the RelativeLayout default of wrap-content params.
		View headerView = View.inflate(context, R.layout.back_title_bar, null);
		status_bar=headerView.findViewById(R.id.status_bar_iv);
		headerLayout = headerView.findViewById(R.id.center_title_layout);
		titleTextView = headerView.findViewById(R.id.title);
		titlenew = headerView.findViewById(R.id.title_new);
		titleTextViewnew1 = headerView.findViewById(R.id.title_new1);
		titleTextViewnew2 = headerView.findViewById(R.id.title_new2);
		titlev=headerView.findViewById(R.id.title_v);
		input = headerView.findViewById(R.id.home_input);
		input2 = headerView.findViewById(R.id.ck_input);
		input3 = headerView.findViewById(R.id.input);
		leftButton = headerView.findViewById(R.id.title_left);
		leftButtonTwo = headerView.findViewById(R.id.title_left2);
		tv_left = headerView.findViewById(R.id.tv_left);
		rightButton = headerView.findViewById(R.id.im_right);
		rightButtonTwo = headerView.findViewById(R.id.im_right_two);
		addView(headerView);
		// Only the side effect matters here: contextString is filled before any command can
		// install click handlers.
		getRunningActivityName();
	}
	
	 private String getRunningActivityName(){  
		 contextString = mContext.toString();  
		// Expects the default Object.toString form "package.Class@hash" with "@" after the last
		// "."; "com.fenvolio.wts.activity.MainActivity@1a2b" returns "MainActivity" and leaves the
		// full string in contextString, which the type-1 click handlers read later.
		return contextString.substring(contextString.lastIndexOf(".")+1, contextString.indexOf("@"));  
	  }  

	/**
	 * 转义文本，使其可放入 JS 单引号字符串
	 */
	private static String escapeJsString(String text) {
		// Backslashes are escaped first, so the backslashes added for quotes and newlines are not
		// doubled again; for example, it's becomes it\'s, which fits inside the single-quoted
		// '...' argument.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	private void initHeaderColor(){
		// The header and the status bar strip get the same color, so they read as one band.
		headerLayout.setBackgroundColor(getResources().getColor(R.color.title_bg));
		status_bar.setBackgroundColor(getResources().getColor(R.color.title_bg));
	}
	
	private void initTitleColor() {
		// setLeftIcon overwrites mLeftBtnImgID, so the next-but-one line always puts the back
		// icon on leftButton.
		setLeftIcon(R.drawable.back);
		titleTextView.setTextColor(Color.WHITE);
		titleTextViewnew1.setTextColor(Color.WHITE);
		titleTextView.setText(mTitle);
		titleTextViewnew1.setText(mTitle);
		leftButton.setImageResource(mLeftBtnImgID);
		// With no setRightIcon call, mRightBtnImgID is 0, and setImageResource(0) leaves the
		// button without an image.
		rightButton.setImageResource(mRightBtnImgID);
	}
	public void titleText()
	{
		// Switches to the composite title, made of titlenew with titlev and both new text views,
		// and hides the plain title; titleTextG reverses each of these five settings.
		titleTextView.setVisibility(View.GONE);
		titlenew.setVisibility(View.VISIBLE);
		titlev.setVisibility(View.VISIBLE);
		titleTextViewnew1.setVisibility(View.VISIBLE);
		titleTextViewnew2.setVisibility(View.VISIBLE);
	}
	public void titleTextG()
	{
		titleTextView.setVisibility(View.VISIBLE);
		titlenew.setVisibility(View.GONE);
		titlev.setVisibility(View.GONE);
		titleTextViewnew1.setVisibility(View.GONE);
		titleTextViewnew2.setVisibility(View.GONE);
	}
	
	public void setTitleGravity(int gravity){
		// Only titleTextView and titleTextViewnew1 follow the gravity; titleTextViewnew2 keeps its
		// own.
		titleTextView.setGravity(gravity);
		titleTextViewnew1.setGravity(gravity);
	}
	
	/**
	 * 搜索输入设置
	 */
	public void initEditText()
	{
		input.setVisibility(View.VISIBLE);
	}
	public void initEditText2()
	{
		input2.setVisibility(View.VISIBLE);
	}
	public void initEditText2GONE()
	{
		input2.setVisibility(View.GONE);
	}
	
	public void initEditText3()
	{
		input3.setVisibility(View.VISIBLE);
	}
	public void initEditText3G()
	{
		input3.setVisibility(View.GONE);
	}
	
	
	public void leftGon()
	{
		leftButton.setVisibility(View.GONE);
	}
	public void leftButtonTwoG()
	{
		leftButtonTwo.setVisibility(View.INVISIBLE);
	}
	
	public void rightButton()
	{
		rightButton.setVisibility(View.GONE);
	}
	public void rightButtonv()
	{
		rightButton.setVisibility(View.VISIBLE);
	}

	private void rightButtonTwo() {
		rightButtonTwo.setVisibility(View.GONE);
	}
	
	private void initHeaderTitle() {
		// Default look: title_bg header, white title with the back icon, both right buttons gone
		// and a centered title.
		initHeaderColor();
		initTitleColor();
		rightButton();
		rightButtonTwo();
		setTitleGravity(Gravity.CENTER);
	}
	
	/**
	 * Applies a JSON title command to the bar; null, empty or JSON null falls back to the default
	 * header, a white title and hidden right buttons. Every call replaces the TextWatcher of input2
	 * and the input and input3 click listeners.
	 */
	public void changeFromCommand(String command) {
		
		/**
		 * 搜索输入框监听事件
		 */
		input2.removeTextChangedListener(input2Watcher);
		// Removing before adding means each command leaves exactly one watcher; otherwise one
		// keystroke would call back once per earlier command.
		input2.addTextChangedListener(input2Watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String searchText=input2.getText().toString();
				
				// Fires after every change to input2, including deletions and programmatic
				// setText, so the page gets the full current text each time, even when it is
				// empty.
				mWebView.loadUrl("javascript:$.Raw.CallBack(33,'"+escapeJsString(searchText)+"')");
				
			}
		});
		setinputOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{/**
			 * 首页搜索事件
			 */
			  String searchText=input.getText().toString();
			  if(searchText.length()!=0)
			  {
			  // Unlike input2, the home field only sends on click and skips empty text.
			  mWebView.loadUrl("javascript:$.Raw.CallBack(33,'"+escapeJsString(searchText)+"')");
			  }
			}
		});
		
		/**
		 * input3 点击时回调网页
		 */
		setinput3OnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
			  // Sends callback 37 with no argument; the input3 text is not read here.
			  mWebView.loadUrl("javascript:$.Raw.CallBack(37)");
			}
		});		
		if(StringUtils.isNullOrEmpty(command)) {
			initHeaderTitle();
		} else {
			// Gson throws on malformed JSON; by then the input listeners above have already been
			// replaced.
			final Body titleBody = new Gson().fromJson(command, Body.class);
			Log.e("................", "................" + titleBody);
			if (titleBody == null) {
				initHeaderTitle();
			} else {
				// Only values starting with "#" go to Color.parseColor; anything else, or a "#" value
				// that is no color, keeps the default title_bg color.
				if (!StringUtils.isNullOrEmpty(titleBody.bc)&&titleBody.bc.startsWith("#")) {
					try {
						headerLayout.setBackgroundColor(Color.parseColor(titleBody.bc));
						status_bar.setBackgroundColor(Color.parseColor(titleBody.bc));
					} catch (IllegalArgumentException e) {
						initHeaderColor();
					}
				} else {
					initHeaderColor();
				}
				
				// c selects the title color: empty restores initTitleColor, "w" is white with the
				// stored icons, "b" is black with the fanhui back icon, and any other value leaves
				// the colors as they were.
				if (StringUtils.isNullOrEmpty(titleBody.c)) {
					initTitleColor();
				} else {
					if ("w".equals(titleBody.c)) {
						titleTextView.setTextColor(Color.WHITE);
						titleTextView.setText(mTitle);
						
						titleTextViewnew1.setTextColor(Color.WHITE);
						titleTextViewnew1.setText(mTitle);
						leftButton.setImageResource(mLeftBtnImgID);
						rightButton.setImageResource(mRightBtnImgID);
						
					} else if ("b".equals(titleBody.c)) {
						titleTextView.setTextColor(Color.BLACK);
						titleTextView.setText(mTitle);
						
						titleTextViewnew1.setTextColor(Color.BLACK);
						titleTextViewnew1.setText(mTitle);
						leftButton.setImageResource(R.drawable.fanhui);
					}
				}
				
				// ta: empty or "m" centers the title, "l" aligns it left, and any other value
				// keeps the current gravity.
				if (StringUtils.isNullOrEmpty(titleBody.ta)) {
					setTitleGravity(Gravity.CENTER);
				} else {
					if ("l".equals(titleBody.ta)) {
						setTitleGravity(Gravity.LEFT);
					} else if ("m".equals(titleBody.ta)) {
						setTitleGravity(Gravity.CENTER);
					}
				}
				// ir: 1 enables pull-to-refresh and 0 disables it; any other value, or no web view
				// yet, leaves it unchanged.
				if (1 == titleBody.ir) {
					if (mWebView != null) {
						mWebView.setCanPullDown(true);
					}
				} else if (titleBody.ir == 0) {
					if (mWebView != null) {
						mWebView.setCanPullDown(false);
					}
				}
				//右边按钮1设置
				if (titleBody.b == null){
					// A command without b hides the first right button, even if an earlier command
					// showed it.
					rightButton();
				} else{
					rightButton.setVisibility(View.VISIBLE);
					if (!StringUtils.isNullOrEmpty(titleBody.b.p)) {
						// p is loaded into the button asynchronously by FinalBitmap; an empty p
						// keeps the current image.
						FinalBitmap.create(mContext).display(rightButton, titleBody.b.p);
					}
					// A listener is installed only when a web view is set and d is non-empty;
					// otherwise the previous listener, if any, stays on the button.
					if (mWebView != null && !StringUtils.isNullOrEmpty(titleBody.b.d)) {
						if (1 == titleBody.b.type) {
							setRightOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if(StringUtils.isNotEmpty(titleBody.b.d))
									{
										if(contextString!=null)
										{
											if(contextString.indexOf("@") != -1){
											// Because contextString is a shared field, the first
											// type-1 click from any button strips it: for example,
											// "com.fenvolio.wts.activity.TestTwoActivity@5f3"
											// becomes "...TestTwoActivity", and later clicks skip
											// this step because no "@" is left.
											contextString = contextString.substring(0, contextString.lastIndexOf('@'));
											}
											// Each screen opens the next one in the chain,
											// MainActivity to TestTwo, TestTwo to TestThird,
											// TestThird to TestFourth and TestFourth to TestFive,
											// passing d as "URL"; from any other activity the
											// click does nothing.
											if(contextString.equals("com.fenvolio.wts.activity.MainActivity"))
											{
												Intent intent = new Intent(mContext,TestTwoActivity.class);
												intent.putExtra("URL", titleBody.b.d);
												mContext.startActivity(intent);
											}
											if(contextString.equals("com.fenvolio.wts.activity.TestTwoActivity"))
											{
												Intent intent = new Intent(mContext,TestThirdActivity.class);
												intent.putExtra("URL", titleBody.b.d);
												mContext.startActivity(intent);
											}
											if(contextString.equals("com.fenvolio.wts.activity.TestThirdActivity"))
											{
												Intent intent = new Intent(mContext,TestFourthActivity.class);
												intent.putExtra("URL", titleBody.b.d);
												mContext.startActivity(intent);
											}
											if(contextString.equals("com.fenvolio.wts.activity.TestFourthActivity"))
											{
												Intent intent = new Intent(mContext,TestFiveActivity.class);
												intent.putExtra("URL", titleBody.b.d);
												mContext.startActivity(intent);
											}
										}
									}
								}
							});
						} else if (2 == titleBody.b.type) {
							// Type 2 and every other type behave alike: d is run as page
							// JavaScript, prefixed with "javascript:" and not escaped.
							setRightOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
										String js = titleBody.b.d;
										mWebView.loadUrl("javascript:" + js);
									}
							});
						} else {
							setRightOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
										String js = titleBody.b.d;	
										mWebView.loadUrl("javascript:" + js);
									}
						});
						}
					}
				}
				
				//右边按钮2
				if (titleBody.b2 == null) {
					// Same rules as b, applied to the second right button and its listener setter.
					rightButtonTwo();
				}else{
					rightButtonTwo.setVisibility(View.VISIBLE);
					if (!StringUtils.isNullOrEmpty(titleBody.b2.p)) {
						FinalBitmap.create(mContext).display(rightButtonTwo, titleBody.b2.p);
					}
					// Type 1 follows the same activity chain as the first right button, passing
					// b2.d as "URL".
					if (mWebView != null && !StringUtils.isNullOrEmpty(titleBody.b2.d)) {
						if (1 == titleBody.b2.type) {
							setRightTwoOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if(StringUtils.isNotEmpty(titleBody.b2.d))
									{
										if(contextString!=null)
										{
											if(contextString.indexOf("@") != -1){
											contextString = contextString.substring(0, contextString.lastIndexOf('@'));
											}
											if(contextString.equals("com.fenvolio.wts.activity.MainActivity"))
											{
												Intent intent = new Intent(mContext,TestTwoActivity.class);
												intent.putExtra("URL", titleBody.b2.d);
												mContext.startActivity(intent);
											}
											if(contextString.equals("com.fenvolio.wts.activity.TestTwoActivity"))
											{
												Intent intent = new Intent(mContext,TestThirdActivity.class);
												intent.putExtra("URL", titleBody.b2.d);
												mContext.startActivity(intent);
											}
											if(contextString.equals("com.fenvolio.wts.activity.TestThirdActivity"))
											{
												Intent intent = new Intent(mContext,TestFourthActivity.class);
												intent.putExtra("URL", titleBody.b2.d);
												mContext.startActivity(intent);
											}
											if(contextString.equals("com.fenvolio.wts.activity.TestFourthActivity"))
											{
												Intent intent = new Intent(mContext,TestFiveActivity.class);
												intent.putExtra("URL", titleBody.b2.d);
												mContext.startActivity(intent);
											}
										}
									}
								}
							});
						} 
						else if (2 == titleBody.b2.type) {
							setRightTwoOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									String js = titleBody.b2.d;
									
									mWebView.loadUrl("javascript:" + js);
								}
							});
						}
						else {
							setRightTwoOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									String js = titleBody.b2.d;
									
									mWebView.loadUrl("javascript:" + js);
								}
						});
					}
				}
				}
				//左边按钮2
						if (titleBody.b3!=null) {
							// Unlike b and b2, a missing b3 does not hide leftButtonTwo; it keeps
							// whatever visibility it had before.
							leftButtonTwo.setVisibility(View.VISIBLE);
							if (!StringUtils.isNullOrEmpty(titleBody.b3.p)) {
								FinalBitmap.create(mContext).display(leftButtonTwo, titleBody.b3.p);
							}
							if (mWebView != null && !StringUtils.isNullOrEmpty(titleBody.b3.d)) {
								// Type 1 uses the same activity chain; any other type runs b3.d as
								// JavaScript.
								if (1 == titleBody.b3.type) {
									setleftButtonTwoOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if(StringUtils.isNotEmpty(titleBody.b3.d))
											{
												if(contextString!=null)
												{
													if(contextString.indexOf("@") != -1){
													contextString = contextString.substring(0, contextString.lastIndexOf('@'));
													}
													if(contextString.equals("com.fenvolio.wts.activity.MainActivity"))
													{
														Intent intent = new Intent(mContext,TestTwoActivity.class);
														intent.putExtra("URL", titleBody.b3.d);
														mContext.startActivity(intent);
													}
													if(contextString.equals("com.fenvolio.wts.activity.TestTwoActivity"))
													{
														Intent intent = new Intent(mContext,TestThirdActivity.class);
														intent.putExtra("URL", titleBody.b3.d);
														mContext.startActivity(intent);
													}
													if(contextString.equals("com.fenvolio.wts.activity.TestThirdActivity"))
													{
														Intent intent = new Intent(mContext,TestFourthActivity.class);
														intent.putExtra("URL", titleBody.b3.d);
														mContext.startActivity(intent);
													}
													if(contextString.equals("com.fenvolio.wts.activity.TestFourthActivity"))
													{
														Intent intent = new Intent(mContext,TestFiveActivity.class);
														intent.putExtra("URL", titleBody.b3.d);
														mContext.startActivity(intent);
													}
												}
											}
										}
								});
								} else if (2 == titleBody.b3.type) {
									setleftButtonTwoOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											String js = titleBody.b3.d;
											mWebView.loadUrl("javascript:" + js);
										}
								});
								} else {
									setleftButtonTwoOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
												String js = titleBody.b3.d;	
												mWebView.loadUrl("javascript:" + js);
											}
								});
								}
							}
				}
			}
				
			}
	
	}

	/**
	 * Returns the first right button so callers can anchor or style it directly.
	 */
	public View getMenuButton() {
		return rightButton;
	}
	
	public void setLocation(String location) {
		mLocation = location;
		// tv_left shows the text, but its visibility is not changed here.
		tv_left.setText(mLocation);
	}
	
	public void setTitle(String title) {
		// The setters are applied in order: "登录" hides the back button, "添加会员" hides input3, and
		// "选择发送对象" shows it.
		mTitle = title;
		titleTextView.setText(mTitle);
		titleTextViewnew1.setText(mTitle);
		if (mTitle.equals("登录"))
		{
			leftGon();
		}
		// "客户" shows input3 only when BaseActivity.url is a substring of ServerContent.URL_CUST.
		if (BaseActivity.url != null && ServerContent.URL_CUST.indexOf(BaseActivity.url) != -1) {
			
			if (mTitle.equals("客户")) {
				initEditText3();
				
			}
		}
		if (mTitle.equals("添加会员"))
		{
			initEditText3G();
		}
		if (mTitle.equals("选择发送对象"))
		{
			initEditText3();
		}
		
	}

	public void setLeftOnClickListener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}
	
	public void setleftButtonTwoOnClickListener(View.OnClickListener listener) {
		leftButtonTwo.setOnClickListener(listener);
	}
	
	public void setRightOnClickListener(View.OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}
	
	private void setRightTwoOnClickListener(View.OnClickListener listener) {
		rightButtonTwo.setOnClickListener(listener);
	}
	
	public void setTextnew2OnClickListener(View.OnClickListener listener) {
		titlenew.setOnClickListener(listener);
	}
	
	/**
	 * Private, because changeFromCommand installs this listener itself and replaces it on each
	 * call.
	 */
	private void setinputOnClickListener(View.OnClickListener listener) {
		input.setOnClickListener(listener);
	}
	public void setinput3OnClickListener(View.OnClickListener listener) {
		
		input3.setOnClickListener(listener);
	}
	
	public void setLeftIcon(int resID) {
		// initTitleColor overwrites this ID with the back icon, so a custom icon set here is lost
		// after a default-header command.
		mLeftBtnImgID = resID;
		leftButton.setImageResource(resID);
	}
	
	public void setRightIcon(int resID) {
		mRightBtnImgID = resID;
		// Also makes the button visible, in contrast to the default header, which hides it.
		rightButton.setImageResource(resID);
		rightButton.setVisibility(View.VISIBLE);
	}
	public void setRightIconAndText(int id, String text, OnClickListener listener) 
	{
		// Forces both right buttons, the back button and the location text visible; the listener
		// goes only to the first right button.
		rightButton.setVisibility(View.VISIBLE);
		rightButtonTwo.setVisibility(View.VISIBLE);
		leftButton.setVisibility(View.VISIBLE);
		tv_left.setVisibility(View.VISIBLE);
		setRightOnClickListener(listener);
	}
	
	public void setWebView(WebView webView) {
		// The argument is cast, so the view passed in must be a PullableWebView.
		mWebView = (PullableWebView) webView;
	}
	
	public void setLayout(PullToRefreshLayout layout) {
		// Stored only; no method here reads it.
		this.layout = layout;
	}

	/**
	 * Registered with the singleton for homeYY callbacks only while on screen, so a closed page's
	 * bar is not kept or called.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on each attach; the matching unregister in onDetachedFromWindow keeps the
		// pair balanced across re-attaches.
		ListenerManagerHomeYY.getInstance().registerListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregisters before super so no callback reaches the view while it is being detached.
		ListenerManagerHomeYY.getInstance().unRegisterListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void homeYY(String data) {
		
		// Ignores the data argument and resends the current home search text, skipping it when
		// empty.
		if(input.length()!=0)
		{
		String searchText=input.getText().toString();
		// Uses the same callback code 33 and escaping as the home search click.
		mWebView.loadUrl("javascript:$.Raw.CallBack(33,'"+escapeJsString(searchText)+"')");
		}
	}
	
}
