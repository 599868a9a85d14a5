package home.solo.plugin.weather;

import android.content.Context;

/**
 * One row of WidgetSkinActivity: the drawable name of a skin ("" is the default skin).
 */
class SkinItem {
	String skinName;

	SkinItem(final Context context) {
	}
}
