/*
 * Hosts four tab fragments in a view pager that cannot be swiped, so pages change only through the
 * four radio buttons, whose clicks go to showCurrentItem. showCurrentItem calls init on the
 * control, bespeak and personal fragments before switching and records the page; onResume shows
 * that page again unless the latest intent carries a "PageNo" extra. The static red method parses
 * a JSON string and puts count badges or plain dots on four buttons. It uses the static context
 * and buttons that initViewPager stores, so it depends on an instance having built its views
 * first. The activity finishes when the listener manager notifies it, and back must be pressed
 * twice within two seconds to close it.
 */
package com.fenvolio.wts.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.fenvolio.wts.R;
import com.fenvolio.wts.adapter.FragmentAdapter;
import com.fenvolio.wts.fragment.BespeakFragment;
import com.fenvolio.wts.fragment.ControlFragment;
import com.fenvolio.wts.fragment.HomeFragment;
import com.fenvolio.wts.fragment.PersonalFragment;
import com.fenvolio.wts.json.RedDot;
import com.fenvolio.wts.listener.MyOnPageChangeListener;
import com.fenvolio.wts.observer.IListenerLoIn;
import com.fenvolio.wts.observer.ListenerManagerLoIn;
import com.fenvolio.wts.view.NoScrollViewPager;
import com.google.gson.Gson;
import com.jauker.widget.BadgeView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements View.OnClickListener, IListenerLoIn{
	private NoScrollViewPager mViewPager;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentAdapter mFragmentAdapter;	
	private  RadioGroup radioGroup;
	/**
	 * Static, so these hold the tab views of the most recently created instance.
	 */
	private static RadioButton radioHome,radioControl,radioBespeak,radioPersonal;
	/**
	 * -1 means no page was requested by the intent.
	 */
	private int pageNo = -1;
	/**
	 * Last page shown; onResume shows it again and onActivityResult forwards results to its
	 * fragment.
	 */
	private int currentPageNo = 0;
	/**
	 * Set to the latest instance in initViewPager; the static badge code builds its BadgeViews
	 * with it.
	 */
	private static Context mContext;
	/**
	 * True only during the two seconds after a first back press; the timer thread writes it back
	 * to false.
	 */
	private static Boolean isExit = false;
	protected static final int LITTLE_RED_DOT= 33;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT makes this instance finish at once,
		// before it registers or builds any views.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) { 
            finish(); 
            return; 
        } 
		
		if (!isFinishing()) {
			// Pairs with unRegisterListener in onDestroy; a notification then finishes this screen
			// through notifyAllActivity.
			ListenerManagerLoIn.getInstance().registerListener(this);//用观察者监听
		}	
		initViewPager(mContext);
		
	}
	
	private void initViewPager(Context context){
		// Stored before the views are built, so static badge calls made from now on use this
		// instance.
		mContext = this;	
		setContentView(R.layout.activity_main);
		mViewPager = findViewById(R.id.view_pager);
		mViewPager.setNoScroll(true);/*禁止滑动换页*/
		radioGroup = findViewById(R.id.tab_group);
		radioHome = findViewById(R.id.tab_radio1);
		radioControl = findViewById(R.id.tab_radio2);
		radioBespeak = findViewById(R.id.tab_radio3);
		radioPersonal = findViewById(R.id.tab_radio4);
		// bt1 to bt4 are the anchors the static red method puts badges on; they are separate from
		// the tab radio buttons.
		radio1 = findViewById(R.id.bt1);
		radio2 = findViewById(R.id.bt2);
		radio3 = findViewById(R.id.bt3);
		radio4 = findViewById(R.id.bt4);
		radioHome.setOnClickListener(this);  //MainActivity实现OnCilckListener接口,重写onCilck方法进行监听事件
		radioControl.setOnClickListener(this);
		radioBespeak.setOnClickListener(this);
		radioPersonal.setOnClickListener(this);
		HomeFragment Home = new HomeFragment();
		ControlFragment Control = new ControlFragment();
		BespeakFragment Bespeak = new BespeakFragment();
		PersonalFragment Personal = new PersonalFragment();
		// Cleared first so the list holds exactly four pages in order 0 to 3, the order that
		// showCurrentItem's casts and the tab ids rely on.
		mFragments.clear();
		mFragments.add(Home);//将4个fragment填充入ArrayList mFragments
		mFragments.add(Control);
		mFragments.add(Bespeak);
		mFragments.add(Personal);
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments);//.getSupportFragmentManager()取得管理器； 
		mViewPager.setAdapter(mFragmentAdapter);/*ViewPager组件装入填充了四个Fragment对象的FragmentAdapter便创建好了界面,并做好了界面切换管理程序adapter*/
		// With four pages, a limit of 3 keeps every page alive, so the fragments that
		// showCurrentItem calls init on stay attached and keep their state.
		mViewPager.setOffscreenPageLimit(3); 
		mViewPager.addOnPageChangeListener(new MyOnPageChangeListener(radioGroup)); /*代码里手动添加页面切换监听事件，将各个页面与RadioButton、底部菜单关联了起来*/
	}

	@Override
	public void onClick(View v) {
		// One animation is loaded on each click and played on whichever tab was tapped.
		Animation anim  = AnimationUtils.loadAnimation(this, R.anim.my_scale_radio_action);
		switch(v.getId()){
			case R.id.tab_radio1:		
				radioHome.startAnimation(anim);
				showCurrentItem(0);
				break;
			case R.id.tab_radio2:
				radioControl.startAnimation(anim);
				showCurrentItem(1);
				break;
			case R.id.tab_radio3:
				radioBespeak.startAnimation(anim);
				showCurrentItem(2);
				break;
			case R.id.tab_radio4:
				radioPersonal.startAnimation(anim);
				showCurrentItem(3);
				break;
		}

	}
	
	/**
     * calling in multi-page jump 
     * @param page 
     */
	public void showCurrentItem(int page){/*页面跳转*/	
		// Page 0, the home page, gets no init call; each other index is cast to the fragment type
		// stored at that position.
		if(page == 1){//1号为控制界面
			((ControlFragment)mFragments.get(page)).init();
		}
		if(page == 2){//2号为预约界面
			((BespeakFragment)mFragments.get(page)).init();
		}
		if(page == 3){//3号为个人界面
			((PersonalFragment)mFragments.get(page)).init();
		}
		// The page is recorded after switching, so a later resume or activity result targets the
		// page now shown.
		mViewPager.setCurrentItem(page);
		currentPageNo = page;
	}
	

	/**
	 * Results of screens that a tab started through this activity (avatar crop, file chooser) go to
	 * the tab shown; those the tabs started themselves reach them through super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// FragmentActivity puts the starting fragment's index plus one in the upper 16 bits; for
		// example 0x10005 >> 16 is 1 and is left to super, while 5 >> 16 is 0 and is forwarded.
		if ((requestCode >> 16) == 0) {
			mFragments.get(currentPageNo).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
        // Replacing the intent lets onResume read "PageNo" from the newest launch, not from the
        // one that created the activity.
        setIntent(intent);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);/*极光推送*/
		// Example: PageNo 2 shows the bespeak page; without the extra the default -1 keeps the
		// current page.
		pageNo = getIntent().getIntExtra("PageNo", -1);/*判断跳转页面*/
		if(pageNo != -1){
			showCurrentItem(pageNo);
			// The extra is reset so that later resumes do not jump back to the requested page.
			getIntent().putExtra("PageNo", -1);
		}else{
			// Runs init again for the current tab on each resume.
			showCurrentItem(currentPageNo);
		}
	}

	@Override
	protected void onDestroy() {
		ListenerManagerLoIn.getInstance().unRegisterListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item is reported as handled but does nothing.
		boolean flag = true;
		switch (item.getItemId()) {
		case android.R.id.home:
				break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}
	
	@Override
	public void onBackPressed() {//返回键监听
		exitBy2Click();
	}
	private void exitBy2Click() {
		if(isExit == false){
			isExit = true;
			Toast.makeText(this, R.string.exit_tips, Toast.LENGTH_SHORT).show();
			//用户使用了返回键，但是没退出(第二次使用返回键的时候才退出)，创建一个定时器，设置isExit为false，表示逾期作废
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				public void run() {
					// Runs on the timer thread 2000 ms after the first press, ending the window
					// for the second press.
					isExit = false; // 如果 2秒内 没有按下返回键则启动定时器取消掉刚才执行的任务
					tExit.cancel(); // 只执行一次，结束定时器线程
				}
			}, 2000);
		}else{
			// A second press inside the window closes the activity.
			finish();
		}
	}
	
	
	/**
	 * Static so that the static red method can reach them.
	 */
	private static Button radio1;
	private static Button radio2;
	private static Button radio3;
	private static Button radio4;
	
	/**
	 * One badge per tab, kept so that the next call can replace or hide the earlier badge.
	 */
	static BadgeView badgeView0;
	static BadgeView badgeView1;
	static BadgeView badgeView2;
	static BadgeView badgeView3;
	
	/**
	 * A new badge for a tab; the tab's earlier badge, if any, is taken off the screen.
	 */
	private static BadgeView newBadge(BadgeView old) {
		// The earlier badge is detached from whatever parent holds it, so replacing a badge does
		// not leave the old one on screen.
		if (old != null && old.getParent() != null) {
			((ViewGroup) old.getParent()).removeView(old);
		}
		return new BadgeView(mContext);
	}

	/**
	 * The parsed fields drive the choice: a positive c shows c as text, otherwise d decides
	 * whether a dot is shown or the badge hidden, and i picks the button.
	 */
	public static void red(String jsonCom) {//解析json
		RedDot reddot = new Gson().fromJson(jsonCom, RedDot.class);
		
		if(reddot.c > 0){//有数据
			// Example: c = 5 shows "5", while c = 99 or c = 120 shows "99+".
			String sn = String.valueOf(reddot.c);
	   		 if(reddot.c >= 99)sn = "99+"; 
	   		 // i picks the tab: 0 to 3 map to radio1 to radio4, and any other value changes
	   		 // nothing. Each call makes a new BadgeView in place of the tab's earlier one, which
	   		 // the static field keeps.
	   		 if(reddot.i == 0){ 
					badgeView0 = newBadge(badgeView0);
					badgeView0.setTargetView(radio1);
					badgeView0.setBadgeMargin(0, 0, 20, 0);//little red dot
					badgeView0.setText(sn);
	
				}else if(reddot.i == 1){
					badgeView1 = newBadge(badgeView1);
					badgeView1.setTargetView(radio2);
					badgeView1.setBadgeMargin(0, 0, 20, 0);
					badgeView1.setText(sn);
				}else if(reddot.i == 2){
					badgeView2 = newBadge(badgeView2);
					badgeView2.setTargetView(radio3);
					badgeView2.setBadgeMargin(0, 0, 20, 0);
					badgeView2.setText(sn);
				}else if(reddot.i == 3){
					badgeView3 = newBadge(badgeView3);
					badgeView3.setTargetView(radio4);
					badgeView3.setBadgeMargin(0, 0, 20, 0);
					badgeView3.setText(sn);
				}
		}else if(reddot.c <= 0){//无数字时显示或隐藏小圆点
			if(reddot.d == 1){//显示小圆点
				if(reddot.i == 0){
					badgeView0 = newBadge(badgeView0);
					badgeView0.setTargetView(radio1);
					badgeView0.setText("");
					badgeView0.setHeight(20);//小圆点的大小
					badgeView0.setWidth(20);
					badgeView0.setBadgeMargin(0, 2, 30, 0);
	
				}else if(reddot.i == 1){
					badgeView1 = newBadge(badgeView1);
					badgeView1.setTargetView(radio2);
					badgeView1.setText("");
					badgeView1.setHeight(20);//小圆点的大小
					badgeView1.setWidth(20);
					badgeView1.setBadgeMargin(0, 2, 30, 0);
				}else if(reddot.i == 2){
					badgeView2 = newBadge(badgeView2);
					badgeView2.setTargetView(radio3);
					badgeView2.setText("");
					badgeView2.setHeight(20);//小圆点的大小
					badgeView2.setWidth(20);
					badgeView2.setBadgeMargin(0, 2, 30, 0);
				}else if(reddot.i == 3){
					badgeView3 = newBadge(badgeView3);
					badgeView3.setTargetView(radio4);
					badgeView3.setText("");
					badgeView3.setHeight(20);//小圆点的大小
					badgeView3.setWidth(20);
					badgeView3.setBadgeMargin(0, 2, 30, 0);
				}				
			}else if(reddot.d == 0){//隐藏小圆点
				// Hiding only sets GONE; the badge stays in the layout until a later call replaces
				// it through newBadge.
				if(reddot.i == 0){
					if(badgeView0 != null){
						badgeView0.setVisibility(View.GONE);
					}
				}
				if(reddot.i == 1){
					if(badgeView1 != null){
						badgeView1.setVisibility(View.GONE);
					}
				}
				if(reddot.i == 2){
					if(badgeView2 != null){
						badgeView2.setVisibility(View.GONE);
					}
				}
				if(reddot.i == 3){
					if(badgeView3 != null){
						badgeView3.setVisibility(View.GONE);
					}
				}				
			}
		}
	}

	
	@Override
	public void notifyAllActivity(String message) {
		// Any message finishes the activity; its text is not read.
		finish();
	}

}
