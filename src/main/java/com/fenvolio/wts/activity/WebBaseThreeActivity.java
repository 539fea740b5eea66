package com.fenvolio.wts.activity;

/**
 * 第三层及以后的网页界面基类（TestThirdActivity、TestFourthActivity、TestFiveActivity），
 * 界面与行为同 WebBaseActivity
 */
public class WebBaseThreeActivity extends WebBaseActivity {
}
