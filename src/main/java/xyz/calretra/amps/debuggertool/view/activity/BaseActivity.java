/*
 * The base of the debugger tool's screens: onCreate stores the activity in mAct and sets
 * getLayoutId's layout, so subclasses call super.onCreate before findViewById.
 */
package xyz.calretra.amps.debuggertool.view.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 类描述：调试工具页面基类，以getLayoutId的布局为内容
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Activity mAct;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;
        setContentView(getLayoutId());
    }
}
