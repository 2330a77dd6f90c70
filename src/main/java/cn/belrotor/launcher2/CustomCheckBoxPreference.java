/*
 * Checkbox preference that colours its summary red while checked and restores the small text
 * appearance when unchecked, each time the view is bound.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import mobi.ralvoto.launcher6pro.R;

public class CustomCheckBoxPreference extends CheckBoxPreference{

	public CustomCheckBoxPreference(Context context) {
		super(context);
	}

	public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		boolean isChecked = isChecked();
		Resources res = view.getResources();
		TextView summaryView = view.findViewById(android.R.id.summary);
		// Rows without a summary view are left as they are.
		if (summaryView != null) {
			if (isChecked) {
				summaryView.setTextColor(res.getColor(R.color.red));
			} else {
				// Resetting the appearance clears the red colour that was set while the box was
				// checked.
				summaryView.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
			}
		}
	}
}
