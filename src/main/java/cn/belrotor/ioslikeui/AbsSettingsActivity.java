/*
 * Builds a scrolling vertical column as its content and then calls initViews, where subclasses
 * append their sections with addView.
 */
package cn.belrotor.ioslikeui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

/**
 * Settings page of stacked list sections; subclasses add their sections in initViews.
 */
public abstract class AbsSettingsActivity extends MultiLanguageBaseActivity {

    private LinearLayout sections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        sections = new LinearLayout(this);
        sections.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(sections);
        setContentView(scroll);
        // Called last so that the column already exists. addView is only usable from this point
        // on.
        initViews();
    }

    protected abstract void initViews();

    public void addView(View view) {
        sections.addView(view);
    }
}
