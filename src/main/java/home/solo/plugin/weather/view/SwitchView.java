package home.solo.plugin.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import home.solo.plugin.weather.R;

/**
 * An on/off switch of the settings panel: a tap toggles it, its background and word follow the
 * checked state and the OnCheckedChangeListener hears every change.
 */
public class SwitchView extends CompoundButton {

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		setText(checked ? R.string.switch_text_on : R.string.switch_text_off);
	}
}
