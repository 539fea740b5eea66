/*
 * Keeps a RadioGroup in step with a ViewPager. When a page is selected, the radio button at the
 * same child index is checked. This assumes the group's children are in page order.
 */
package com.fenvolio.wts.listener;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * May be null, in which case page selection changes nothing.
     */
    private RadioGroup radioGroup;


    public MyOnPageChangeListener(RadioGroup radioGroup) {
        this.radioGroup = radioGroup;
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        //将当前页对应的选项卡设置为选中
        if (radioGroup != null) {
            // getChildAt returns null for an index out of range. Null fails the instanceof check,
            // so such a page leaves the selection unchanged.
            View view = radioGroup.getChildAt(position);
            if (view instanceof RadioButton) {
                if (view != null) {
                    ((RadioButton) view).setChecked(true);
                }
            }
        }
    }
}
