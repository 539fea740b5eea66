/*
 * Fifth-level web screen that only sets ceng to 5 and otherwise behaves exactly like its base.
 */
package com.fenvolio.wts.activity;

/**
 * @describe webview界面，第五层（最后一层，不再打开下一层）
 */
public class TestFiveActivity extends WebBaseThreeActivity {

    /**
     * ceng is set in the constructor, so it already holds 5 when the base onCreate runs.
     */
    public TestFiveActivity() {
        ceng = 5;
    }
}
