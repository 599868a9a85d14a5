/*
 * Runs a weather screen with three panels: a pager of city forecasts, an editable city grid and a
 * settings page. The viewState field picks the panel, and updateView applies it. Background tasks
 * fill the shared cities list, either from the SQLite cache, by refreshing, by locating or by
 * adding a city. They report back through sendHandlerMessage, and updateCityViews then rebinds the
 * pager and grid adapters to that list. The ordered city WOEIDs are stored through WeatherUtils,
 * and saveCityOrder and loadCities both keep the current city first. Clicks, the back key and
 * activity results start those tasks or change the panel.
 */
package home.solo.plugin.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import home.solo.plugin.weather.adapter.CityGridAdapter;
import home.solo.plugin.weather.adapter.CityPagerAdapter;
import home.solo.plugin.weather.bean.CityWeather;
import home.solo.plugin.weather.database.AstronomyTable;
import home.solo.plugin.weather.database.AtmosphereTable;
import home.solo.plugin.weather.database.ConditionTable;
import home.solo.plugin.weather.database.DatabaseHelper;
import home.solo.plugin.weather.database.ForecastTable;
import home.solo.plugin.weather.database.LocationTable;
import home.solo.plugin.weather.database.UnitsTable;
import home.solo.plugin.weather.database.WeatherTable;
import home.solo.plugin.weather.database.WindTable;
import home.solo.plugin.weather.util.AppInstaller;
import home.solo.plugin.weather.util.DeviceUtils;
import home.solo.plugin.weather.util.PluginLauncher;
import home.solo.plugin.weather.util.WeatherUtils;
import home.solo.plugin.weather.view.CirclePageIndicator;
import home.solo.plugin.weather.view.LoadingDialog;
import home.solo.plugin.weather.view.SwitchView;

import java.io.File;
import java.util.ArrayList;

/**
 * One activity instance is the click listener for every button registered in onCreate, and onClick
 * dispatches on the view id.
 */
public class WeatherActivity extends Activity implements View.OnClickListener {

	/**
	 * Created lazily by the first sendHandlerMessage call and bound to the looper of the thread
	 * that made that call; later calls from any thread reuse it.
	 */
	private MessageHandler handler;

	private FrameLayout rootLayout;

	private View mainPanel; // 主面板
	private View editPanel; // 编辑面板
	private View settingPanel; // 设置面板

	private ImageView backgroundImage; // 背景图片
	/**
	 * Raw list of CityWeather items; the pager and grid adapters receive this same reference, and
	 * loadCities puts the current city at index 0.
	 */
	ArrayList cities; // 城市天气列表
	ViewPager viewPager; // 城市天气详情页
	CityPagerAdapter pagerAdapter; // 城市天气详情页适配器
	CirclePageIndicator pageIndicator;
	GridView gridView; // 城市列表
	CityGridAdapter gridAdapter; // 城市列表适配器

	private LinearLayout locationButton; // 定位并刷新按钮
	private LinearLayout addCityButton; // 添加城市按钮
	private LinearLayout settingButton; // 设置按钮
	private LinearLayout editButton; // 编辑按钮
	private LinearLayout toggleEditButton; // 取消/完成编辑按钮
	private ImageView toggleIcon;
	LinearLayout indicatorLayout;

	private LinearLayout mainViewButton; // 返回首页按钮

	private SwitchView locationSwitch;
	private SwitchView celsiusSwitch;
	private View widgetSkinView;
	private View widgetColorView;
	private View refreshIntervalView;
	private View upgradeView;
	private View aboutView;
	private View dateSettingView;
	private View unitView;
	private TextView unitText;
	private View autoRefreshHintView;

	private TextView locationInfoText;

	private TextView titleText;
	private TextView refreshIntervalText;
	private TextView networkStatusView;

	TextView cityNameText;

	private LoadingDialog progressDialog;
	/**
	 * Decides which panel updateView shows; onCreate replaces this default from the gotoEditView
	 * extra.
	 */
	private ViewState viewState = ViewState.MainView;
	/**
	 * Mirrors the grid adapter's edit mode after each toggle; while true, the add and locate
	 * buttons are hidden.
	 */
	private boolean editMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtiy_weather);

		// 获取屏幕宽、高
		DisplayMetrics dm = new DisplayMetrics();
		// The screen size is written into static DeviceUtils fields before anything reads them:
		// the root layout below and the blurred-image scaling both use these values.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		DeviceUtils.screenWidth = dm.widthPixels;
		DeviceUtils.screenHeight = dm.heightPixels;

		// 设置根布局的大小
		rootLayout = (FrameLayout) findViewById(R.id.root_layout);
		// Pins the root layout to the full screen size in pixels, anchored at the top.
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams((int) DeviceUtils.screenWidth,
				(int) DeviceUtils.screenHeight, Gravity.TOP));

		// 初始化视图
		cities = new ArrayList();
		progressDialog = new LoadingDialog(WeatherActivity.this);

		// 初始化标题栏按钮
		ViewGroup titleBack = (ViewGroup) findViewById(R.id.title_back);
		View titleBackButton = getLayoutInflater().inflate(R.layout.activity_weather_title_back, titleBack);
		TextView titleHint = (TextView) titleBackButton.findViewById(R.id.title_hint);
		titleHint.setText(R.string.title_back);
		titleHint = (TextView) titleBackButton.findViewById(R.id.title_hint_eng);
		titleHint.setText(R.string.title_back_eng);

		backgroundImage = (ImageView) findViewById(R.id.imageview_bg); // 背景图片
		mainPanel = (View) findViewById(R.id.view_main); // 天气
		viewPager = (ViewPager) findViewById(R.id.viewpager_city_weather); // 天气详情
		pageIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
		editButton = (LinearLayout) findViewById(R.id.button_edit); // 编辑（进入编辑页面）
		indicatorLayout = (LinearLayout) findViewById(R.id.layout_indicator);
		settingButton = (LinearLayout) findViewById(R.id.button_setting); // 设置
		cityNameText = (TextView) findViewById(R.id.textview_city_name); // 标题

		editPanel = (View) findViewById(R.id.view_edit); // 城市列表
		gridView = (GridView) findViewById(R.id.gridview_cities); // 城市列表
		toggleEditButton = (LinearLayout) findViewById(R.id.button_toggle_edit); // 切换编辑模式
		toggleIcon = (ImageView) findViewById(R.id.toggle_edit_icon);
		locationButton = (LinearLayout) findViewById(R.id.button_location); // 定位
		addCityButton = (LinearLayout) findViewById(R.id.button_add_city); // 添加

		settingPanel = (View) findViewById(R.id.view_setting);
		widgetSkinView = (View) findViewById(R.id.button_weather_skin); // 皮肤
		widgetColorView = (View) findViewById(R.id.button_widget_color); // 挂件颜色
		refreshIntervalView = (View) findViewById(R.id.button_change_interval); // 刷新间隔
		autoRefreshHintView = (View) findViewById(R.id.textview_auto_refresh_hint);
		dateSettingView = (View) findViewById(R.id.button_date_settings); // 时间设置
		unitView = (View) findViewById(R.id.button_change_unit); // 单位
		upgradeView = (View) findViewById(R.id.view_go_pro); // 推荐入口
		aboutView = (View) findViewById(R.id.view_about); // 关于界面

		locationInfoText = (TextView) findViewById(R.id.textview_location_info); // 定位信息
		unitText = (TextView) findViewById(R.id.textview_temperature_unit); // 单位

		mainViewButton = (LinearLayout) findViewById(R.id.button_back_to_home); // 返回首页

		locationSwitch = (SwitchView) findViewById(R.id.switch_location); // GPS定位
		celsiusSwitch = (SwitchView) findViewById(R.id.switch_fahrenheit); // 气温显示单位

		// 设置状态，设置标题文字
		titleText = (TextView) findViewById(R.id.title_text);
		refreshIntervalText = (TextView) findViewById(R.id.textview_refresh_interval); // 刷新间隔
		networkStatusView = (TextView) findViewById(R.id.imageview_network_status);

		titleText.setText(R.string.app_name);
		mainPanel.setVisibility(View.VISIBLE);
		editPanel.setVisibility(View.GONE);
		settingPanel.setVisibility(View.GONE);

		// 已安装桌面时隐藏推荐入口
		if (DeviceUtils.isAppInstalled(this, "home.solo.launcher.free")) {
			upgradeView.setVisibility(View.GONE);
			findViewById(R.id.button_share).setVisibility(View.GONE);
		}

		// Cached blurred background. If it is absent, BlurImageTask builds it on a worker thread;
		// otherwise it is decoded and scaled to the screen width right away.
		final File file = new File(getFilesDir() + "weather_blurred_image.png");
		if (file.exists() == false) {
			// 在后台生成模糊的图片
			new Thread(new BlurImageTask(this, file)).start();
		} else {
			loadBlurredImage((int) DeviceUtils.screenWidth);
		}

		Intent intent = getIntent();
		// A non-empty widget_woeid extra makes that city current and forces the load-or-refresh
		// path below, even when no city data is cached yet.
		String widgetWoeid = intent.getStringExtra("widget_woeid");
		boolean changedCity = false;
		if (widgetWoeid != null && !widgetWoeid.equals("")) {
			// 将传入的城市设为当前城市
			WeatherUtils.setCurrentCity(this, widgetWoeid);
			changedCity = true;
		}

		// The start panel is chosen here but only shown when updateView(false) runs further down.
		boolean gotoEditPage = intent.getBooleanExtra("gotoEditView", false);
		if (gotoEditPage) {
			viewState = ViewState.EditView;
		} else {
			viewState = ViewState.MainView;
		}

		// There are three start paths. With data and an auto-locate setting on a live network, a
		// silent refresh runs. Otherwise cached weather is read by WeatherLoadTask, with a spinner
		// only for more than two saved cities (three shows it, two does not). Without data, the
		// current city is moved to the front and a location lookup runs without the provider
		// prompt.
		if (WeatherUtils.hasCityData(WeatherActivity.this) || changedCity) {
			if (DeviceUtils.isNetworkAvailable(this) && WeatherUtils.isAutoLocate(this)) {
				showProgress();
				// 有网络且开启了自动定位时，在后台刷新天气
				refreshWeather(true);
			} else {
				String[] array = WeatherUtils.getCityWoeids(this);
				if (array != null && array.length > 2) {
					showProgress();
				}

				new Thread(new WeatherLoadTask(this)).start();
			}

		} else {
			// 没有缓存的城市数据，后台定位
			saveCityOrder();
			refreshLocation(false);
		}

		// Listeners are attached only after this call, so the initial setChecked calls that
		// updateSettings makes on both switches happen before any switch listener is registered.
		updateView(false);

		settingButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		toggleEditButton.setOnClickListener(this);
		locationButton.setOnClickListener(this);
		addCityButton.setOnClickListener(this);

		widgetSkinView.setOnClickListener(this);
		widgetColorView.setOnClickListener(this);
		upgradeView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		refreshIntervalView.setOnClickListener(this);
		dateSettingView.setOnClickListener(this);
		unitView.setOnClickListener(this);
		mainViewButton.setOnClickListener(this);

		// 刷新
		findViewById(R.id.button_refresh).setOnClickListener(this);
		// 推荐桌面
		findViewById(R.id.button_play_store).setOnClickListener(this);
		// 锁屏插件
		findViewById(R.id.button_locker).setOnClickListener(this);
		// 省电插件
		findViewById(R.id.button_battery_saver).setOnClickListener(this);
		// 计算器插件
		findViewById(R.id.button_calculator).setOnClickListener(this);

		pageIndicator.setOnPageChangeListener(new PageChangeListener(WeatherActivity.this));
		locationSwitch.setOnCheckedChangeListener(new GpsSwitchListener(WeatherActivity.this));
		celsiusSwitch.setOnCheckedChangeListener(new CelsiusSwitchListener(WeatherActivity.this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session calls are paired with the ones in onPause.
		MobclickAgent.onResume(this);
		updateLocationInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Dismisses the loading dialog whenever the screen leaves the foreground, so it is not
		// left showing over a paused activity.
		hideProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled and the request code is ignored; the search screen started
		// from onClick with code 0 is the launch shown in this class.
		switch (resultCode) {
		case RESULT_OK:
			String woeid = data.getStringExtra("weather_woeid");
			String city = data.getStringExtra("weather_city");
			String country = data.getStringExtra("weather_country");
			// Both the WOEID and the city name must be non-null and non-empty; the country may be
			// null and is passed on unchanged for the comparison.
			if (woeid != null && city != null && !woeid.equals("") && !city.equals("")) {
				// A city already in the list only shows a toast and is not added again; any other
				// city is added, also to an empty list.
				boolean hasCity = false;
				if (cities != null && cities.size() > 0) {
					for (int i = 0; i < cities.size(); i++) {
						CityWeather cityWeather = (CityWeather) cities.get(i);
						if (cityWeather != null && cityWeather.getLocation() != null
								&& WeatherUtils.isSameCity(woeid, city, country, cityWeather.getWoeid(), cityWeather
										.getLocation().getCity(), cityWeather.getLocation().getCountry())) {
							hasCity = true;
						}
					}
				}

				if (hasCity) {
					Toast.makeText(this, R.string.hint_city_exists, Toast.LENGTH_SHORT).show();
				} else {
					showProgress();
					// The new city is fetched by WOEID on a worker thread, with the loading dialog
					// already showing.
					new Thread(new AddCityTask(this, woeid)).start();
				}
			}
			break;
		}
	}

	/**
	 * Passes the value straight to ImageView.setAlpha on the background, where 0 is fully
	 * transparent and 1 is opaque.
	 */
	public final void setImageAlpha(float value) {
		backgroundImage.setAlpha(value);
	}

	/**
	 * Keeps the aspect ratio: for example, a 540x960 file scaled to newWidth 1080 gets height
	 * 960*1080/540 = 1920. The float cast makes the multiplication happen before the division. A
	 * file that does not decode leaves the background unchanged.
	 */
	private void loadBlurredImage(int newWidth) {
		Bitmap image = BitmapFactory.decodeFile(getFilesDir() + "weather_blurred_image.png");
		if (image != null) {
			Bitmap blurredImage = Bitmap.createScaledBitmap(image, newWidth,
					(int) ((float) image.getHeight() * newWidth / image.getWidth()), false);
			backgroundImage.setImageBitmap(blurredImage);
		}
	}

	/**
	 * Moves the current city to the front and keeps the other cities in their order, dropping any
	 * duplicate of the current one. For example, [A,B,C] with C current becomes [C,A,B], and [A,B]
	 * with D current becomes [D,A,B]. Nothing is saved when the list is empty, the current city is
	 * null or it is already first.
	 */
	final void saveCityOrder() {
		String[] array = WeatherUtils.getCityWoeids(this);
		String currentCity = WeatherUtils.getCurrentCity(this);
		if (array != null && array.length > 0 && currentCity != null && !array[0].equals(currentCity)) {
			ArrayList temp = new ArrayList();
			temp.add(0, currentCity);
			for (int i = 0; i < array.length; i++) {
				if (!array[i].equals(currentCity)) {
					temp.add(array[i]);
				}
			}

			String[] woeids = new String[temp.size()];
			for (int i = 0; i < temp.size(); i++) {
				woeids[i] = (String) temp.get(i);
			}

			WeatherUtils.saveCityWoeids(this, woeids);
		}
	}

	/**
	 * Skips showing while the activity is finishing or while the dialog is already up, so repeated
	 * calls never stack dialogs.
	 */
	private void showProgress() {
		if (!isFinishing() && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	final void hideProgress() {
		if (!isFinishing() && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 向handler发送消息<br>
	 * handler首次创建时使用当前线程的Looper，当前线程没有Looper时使用主线程的Looper
	 * */
	private void sendHandlerMessage(int what) {
		// Message 0 is sent after a cache load and message 1 when a location lookup finds no
		// network. The handler's looper is chosen only once, so whichever thread sends first fixes
		// where all later messages run.
		Looper looper = Looper.myLooper();
		Looper mainLooper = Looper.getMainLooper();
		Message msg = new Message();

		if (looper != null) {
			if (handler == null) {
				handler = new MessageHandler(this, looper);
			}
			msg = handler.obtainMessage(what);
		} else {
			if (handler == null) {
				handler = new MessageHandler(this, mainLooper);
			}
			msg = handler.obtainMessage(what);
		}

		// obtainMessage always replaces the placeholder Message created above; the null check just
		// returns without sending.
		if (msg == null || handler == null) {
			return;
		}
		handler.sendMessage(msg);
	}

	/**
	 * 根据当前状态切换显示的面板
	 * */
	private void updateView(boolean showAnimation) {
		// 显示主页，隐藏设置和编辑面板
		if (viewState == ViewState.MainView) {
			settingPanel.setVisibility(View.GONE);
			editPanel.setVisibility(View.GONE);
			mainPanel.setVisibility(View.VISIBLE);

			// 隐藏主页和设置面板，显示编辑面板
		} else if (viewState == ViewState.EditView) {
			settingPanel.setVisibility(View.GONE);
			mainPanel.setVisibility(View.GONE);
			editPanel.setVisibility(View.VISIBLE);
			if (showAnimation) {
				editPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.show));
			}

			// 隐藏主页和编辑面板，显示设置面板
		} else if (viewState == ViewState.SettingView) {
			editPanel.setVisibility(View.GONE);
			mainPanel.setVisibility(View.GONE);
			settingPanel.setVisibility(View.VISIBLE);
			if (showAnimation) {
				settingPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.show_setting));
			}
		}

		// The indicator row is hidden on every call, whatever the state.
		indicatorLayout.setVisibility(View.GONE);

		// Each panel switch also resyncs the edit button icon and every settings control from
		// stored values.
		updateEditButton();
		updateSettings();
	}

	/**
	 * 用城市天气列表刷新详情页和城市列表
	 * */
	static void updateCityViews(WeatherActivity activity, boolean showAnimation) {
		// Static so worker code can pass the activity in. Adapters are created on the first call
		// and only given the list afterwards. The title shows the city at the pager's current
		// index, with an icon when that city is the current one. The pager's current index must be
		// valid for cities.
		if (activity.cities != null) {
			if (activity.pagerAdapter == null) {
				activity.pagerAdapter = new CityPagerAdapter(activity, activity.cities);
				activity.viewPager.setAdapter(activity.pagerAdapter);
				activity.pageIndicator.setViewPager(activity.viewPager);
			} else {
				activity.pagerAdapter.setCities(activity, activity.cities);
			}

			int current = activity.viewPager.getCurrentItem();
			CityWeather cityWeather = (CityWeather) activity.cities.get(current);
			activity.cityNameText.setText(cityWeather.getLocation().getCity());
			activity.cityNameText.setCompoundDrawablesWithIntrinsicBounds(cityWeather.isCurrent() ? activity
					.getResources().getDrawable(R.drawable.ic_current_city) : null, null, null, null);

			if (activity.gridAdapter == null) {
				activity.gridAdapter = new CityGridAdapter(activity, activity.cities);
				activity.gridView.setAdapter(activity.gridAdapter);
			} else {
				activity.gridAdapter.setCities(activity.cities);
			}

			// Both adapters are notified after the title is set, then updateView re-applies the
			// panel state with the requested animation.
			activity.pagerAdapter.notifyDataSetChanged();
			activity.gridAdapter.notifyDataSetChanged();
			activity.updateView(showAnimation);
		}
	}

	/**
	 * 刷新城市天气
	 * */
	private void refreshWeather(boolean silent) {
		// Always refreshes the current city's WOEID; silent is handed to WeatherRefreshTask
		// unchanged, and the startup path passes true.
		String woeid = WeatherUtils.getCurrentCity(this);
		new Thread(new WeatherRefreshTask(this, woeid, silent)).start();
	}

	/**
	 * 在天气列表中更新城市天气
	 * */
	public final void replaceCity(CityWeather newCityWeather) {
		// The first entry with the same WOEID is replaced in place. Inserting at index i pushes
		// the old item to i+1, which is then removed; for example, index 2 becomes the new item
		// and the old one is dropped from 3. Without a match the list is unchanged.
		int index = -1;
		for (int i = 0; i < cities.size(); i++) {
			if (((CityWeather) cities.get(i)).getWoeid().equals(newCityWeather.getWoeid())) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			cities.add(index, newCityWeather);
			cities.remove(index + 1);
		}
	}

	/**
	 * 保存所有城市天气的WOEID到缓存文件
	 * */
	public final void saveCities(ArrayList list) {
		// The list order becomes the stored order; an empty list leaves the stored WOEIDs
		// untouched.
		String[] array = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			CityWeather city = (CityWeather) list.get(i);
			array[i] = city.getWoeid();
		}

		if (array.length > 0) {
			WeatherUtils.saveCityWoeids(this, array);
		}
	}

	/**
	 * 转换到其他面板
	 * */
	public final void showView(ViewState state, int index) {
		viewState = state;
		updateView(false);

		// Clamps the requested page to the last city: with 3 cities and index 5, page becomes 2.
		// The pager only moves when it holds more than one child view.
		int page = cities.size() - 1;
		page = Math.min(page, index);
		if (viewPager.getChildCount() > 1) {
			viewPager.setCurrentItem(page);
		}
	}

	/**
	 * 修改“完成编辑”按钮颜色
	 * */
	private void updateEditButton() {
		// In edit mode the toggle shows a done icon and the add and locate buttons turn INVISIBLE,
		// so they keep their layout space.
		if (editMode) {
			toggleIcon.setImageResource(R.drawable.detail_done_white);
			addCityButton.setVisibility(View.INVISIBLE);
			locationButton.setVisibility(View.INVISIBLE);
		} else {
			toggleIcon.setImageResource(R.drawable.edit_plugin_white);
			addCityButton.setVisibility(View.VISIBLE);
			locationButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 更新设置界面的状态
	 * */
	final void updateSettings() {
		locationSwitch.setChecked(WeatherUtils.isGpsEnabled(this));

		String temperatureUnit = WeatherUtils.getTemperatureUnit(this);
		boolean celsius = false;
		// Only the exact value "C" checks the Celsius switch; any other stored unit leaves it
		// unchecked.
		if (temperatureUnit.equals("C")) {
			celsius = true;
		}
		celsiusSwitch.setChecked(celsius);

		String[] array = getResources().getStringArray(R.array.refresh_interval);
		// The stored interval divided by 60, minus 1, is the index into refresh_interval, clamped
		// to the array bounds. For example, 120 gives 2-1 = 1, and 30 gives 0-1, which is raised
		// to 0.
		int interval = WeatherUtils.getRefreshInterval(this) / 60;
		interval -= 1;
		if (interval < 0) {
			interval = 0;
		}

		if (interval >= array.length) {
			interval = array.length - 1;
		}
		refreshIntervalText.setText(array[interval]);

		updateLocationInfo();
		updateRefreshVisibility();
		updateUnitText();
	}

	final void updateRefreshVisibility() {
		// Both the interval row and the auto-refresh hint follow the GPS setting from
		// WeatherUtils: shown when it is on, GONE when it is off.
		int visibility = WeatherUtils.isGpsEnabled(this) ? View.VISIBLE : View.GONE;
		refreshIntervalView.setVisibility(visibility);

		visibility = WeatherUtils.isGpsEnabled(this) ? View.VISIBLE : View.GONE;
		autoRefreshHintView.setVisibility(visibility);
	}

	/**
	 * 根据网络状态更新设置面板上的定位信息
	 * */
	private void updateLocationInfo() {
		// The network icon and label follow Wi-Fi status. Without Wi-Fi a hint is appended: the
		// GPS hint when GPS is available, the network hint otherwise.
		boolean wifiConnected = DeviceUtils.isWifiConnected(this);
		networkStatusView.setBackgroundResource(wifiConnected ? R.drawable.bt_internet_on : R.drawable.bt_internet_off);

		String hint = WeatherUtils.getConnectionLabel(wifiConnected);
		String newHint = "";
		if (!wifiConnected) {
			newHint = WeatherUtils.isGpsAvailable() ? getString(R.string.gps_quick_hint) : getString(R.string.network_quick_hint);
		}
		locationInfoText.setText(hint + newHint);
	}

	/**
	 * 更新气象数据预览界面的刻度单位
	 * */
	final void updateUnitText() {
		// unit_array holds codes and unit_names the matching labels at the same indexes; a stored
		// code with no match leaves the text as it was.
		String unit = WeatherUtils.getUnitCode(this);
		String[] units = getResources().getStringArray(R.array.unit_array);
		for (int i = 0; i < units.length; i++) {
			if (unit.equals(units[i])) {
				String[] names = getResources().getStringArray(R.array.unit_names);
				unitText.setText(names[i]);
			}
		}
	}

	/**
	 * Used by the panel buttons so that entering edit or settings animates, unlike the back-key
	 * path.
	 */
	private void setViewStateAnimated(ViewState state) {
		viewState = state;
		updateView(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_setting:
			setViewStateAnimated(ViewState.SettingView);
			break;

		case R.id.button_edit:
			setViewStateAnimated(ViewState.EditView);
			break;

		case R.id.button_back_to_home:
			setViewStateAnimated(ViewState.MainView);
			break;

		case R.id.button_toggle_edit:
			// Without an adapter, editMode keeps its old value but the button is still redrawn
			// from it.
			if (gridAdapter != null) {
				gridAdapter.toggleEditMode();
				gridAdapter.notifyDataSetChanged();
				editMode = gridAdapter.isEditMode();
			}
			updateEditButton();
			break;

		case R.id.button_add_city:
			if (DeviceUtils.isNetworkAvailable(this)) {
				// 城市数量已达上限
				if (cities.size() > 8) {
					Toast.makeText(this, R.string.hint_cities_max, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, SearchCityActivity.class);
					// Request code 0; the chosen city comes back through onActivityResult.
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_change);
				}
			} else {
				Toast.makeText(this, R.string.internet_unrechable, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.button_location:
			refreshLocation(true);
			break;

		case R.id.button_refresh:
			showProgress();
			refreshWeather(false);
			break;

		case R.id.view_go_pro:
			// PluginLauncher receives a package name and a true flag; this entry and the store
			// button launch the same package.
			PluginLauncher.launch(this, "home.solo.launcher.free", true);
			break;

		case R.id.button_play_store: {
			PluginLauncher.launch(this, "home.solo.launcher.free", true);
			break;
		}

		case R.id.button_locker: {
			PluginLauncher.launch(this, "home.solo.plugin.locker", true);
			break;
		}

		case R.id.button_battery_saver: {
			PluginLauncher.launch(this, "home.solo.plugin.batterysaver", true);
			break;
		}

		case R.id.button_calculator: {
			PluginLauncher.launch(this, "home.solo.plugin.calculator", true);
			break;
		}

		case R.id.view_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;

		case R.id.button_date_settings: {
			// NEW_TASK opens the system date settings in their own task.
			Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}

		case R.id.button_weather_skin: {
			// The skin and colour screens open only when that package is installed; otherwise
			// AppInstaller.install is asked for it.
			if (!DeviceUtils.isAppInstalled(this, "home.solo.launcher.free")) {
				AppInstaller.install(this, "home.solo.launcher.free");
			} else {
				Intent intent = new Intent(this, WidgetSkinActivity.class);
				startActivity(intent);
			}
			break;
		}

		case R.id.button_widget_color: {
			if (!DeviceUtils.isAppInstalled(this, "home.solo.launcher.free")) {
				AppInstaller.install(this, "home.solo.launcher.free");
			} else {
				Intent intent = new Intent(this, WidgetColorActivity.class);
				startActivity(intent);
			}
			break;
		}

		case R.id.button_change_interval: {
			// The preselected index uses the same formula as updateSettings, clamped to 0..4. For
			// example, 180 gives 3-1 = 2.
			int interval = Math.max(0, Math.min(4, WeatherUtils.getRefreshInterval(this) / 60 - 1));

			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setIconAttribute(android.R.attr.alertDialogIcon).setTitle(R.string.refresh_interval_hint)
					.setSingleChoiceItems(R.array.refresh_interval, interval, new RefreshIntervalListener(this))
					.setNegativeButton(R.string.cancel, new DialogCancelListener(this)).create().show();
			break;
		}

		case R.id.button_change_unit:
			showUnitDialog();
			break;
		}
	}

	/**
	 * The prompt dialog appears only when both the network and GPS providers are off and
	 * showPrompt is true. At startup showPrompt is false, so a lookup still runs with no provider
	 * enabled. With a network the stored coordinates go to LocationLoadTask; without one, message
	 * 1 is sent.
	 */
	private void refreshLocation(boolean showPrompt) {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!networkEnabled && !gpsEnabled && showPrompt) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle(R.string.location_prompt).setMessage(R.string.location_prompt_msg)
					.setPositiveButton(android.R.string.ok, new LocationOkListener(this))
					.setNegativeButton(android.R.string.cancel, new LocationCancelListener(this)).show();
		} else {
			if (DeviceUtils.isNetworkAvailable(this)) {
				showProgress();
				double[] latlng = WeatherUtils.getCurrentLocation(this);
				new Thread(new LocationLoadTask(this, latlng)).start();
			} else {
				sendHandlerMessage(1);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first leaves the edit panel, saving the grid's changes, or the settings panel.
			// Only from the main panel does it finish the activity.
			if (viewState == ViewState.EditView) {
				if (gridAdapter != null) {
					gridAdapter.saveChanges();
				}
				viewState = ViewState.MainView;
				updateView(false);
			} else if (viewState == ViewState.SettingView) {
				viewState = ViewState.MainView;
				updateView(false);
			} else {
				finish();
				if (cities != null && cities.size() > 0) {
					// After finish, RefreshListener runs on a new thread, but only when at least
					// one city is loaded.
					new Thread(new RefreshListener(this)).start();
				}
			}
			break;
		}
		return false;
	}

	/**
	 * 从数据库读取缓存的城市天气，缓存不完整时重新刷新天气
	 * */
	static void loadCities(WeatherActivity activity) {
		// Each forecast row yields one CityWeather, which is then filled from the other tables by
		// its WOEID, with each table's prepare call made before its query. The cache counts as
		// complete when the row count equals the number of saved WOEIDs. For example, 3 saved and
		// 2 rows means incomplete.
		ArrayList list = new ArrayList();
		SQLiteDatabase db = DatabaseHelper.getInstance().open(activity);
		boolean cacheComplete;
		if (db != null) {
			ForecastTable.prepare();
			if (db == null) {
				list = null;
			} else {
				list = ForecastTable.fromCursor(db.query("tb_yweatherforcast", null, null, null, null, null, null));
			}

			// A null forecast result counts as complete, but with no city added, cities stays
			// empty and the code falls through to a refresh.
			if (list != null) {
				cacheComplete = list.size() == WeatherUtils.getCityWoeids(activity).length;
				for (int i = 0; i < list.size(); i++) {
					String woeid = ((CityWeather) list.get(i)).getWoeid();
					CityWeather cityWeather = (CityWeather) list.get(i);
					LocationTable.prepare();
					cityWeather.setLocation(LocationTable.query(db, woeid));
					UnitsTable.prepare();
					cityWeather.setUnits(UnitsTable.query(db, woeid));
					ConditionTable.prepare();
					cityWeather.setCondition(ConditionTable.query(db, woeid));
					WeatherTable.prepare();
					cityWeather.setWeather(db == null ? null : WeatherTable.fromCursor(db.query("tb_yweather", null,
							"woeid=?", new String[] { woeid }, null, null, null)));
					AstronomyTable.prepare();
					cityWeather.setAstronomy(AstronomyTable.query(db, woeid));
					AtmosphereTable.prepare();
					cityWeather.setAtmosphere(AtmosphereTable.query(db, woeid));
					WindTable.prepare();
					cityWeather.setWind(WindTable.query(db, woeid));
				}

				// 当前城市排在第一位
				String currentCity = WeatherUtils.getCurrentCity(activity);
				// The current city is inserted at index 0 and flagged; the others are appended in
				// database order. Items are added to whatever cities already holds.
				for (CityWeather cityWeather : (ArrayList<CityWeather>) list) {
					if (currentCity.equals(cityWeather.getWoeid())) {
						if (activity.cities == null) {
							activity.cities = new ArrayList();
						}
						cityWeather.setCurrent(true);
						activity.cities.add(0, cityWeather);
						continue;
					}
					if (activity.cities == null) {
						activity.cities = new ArrayList();
					}
					activity.cities.add(cityWeather);
				}
			} else {
				cacheComplete = true;
			}
			// The database is closed only after every table has been read.
			DatabaseHelper.getInstance().close();
		} else {
			cacheComplete = true;
		}

		// Shows the cached list only when it is complete and non-empty; otherwise a non-silent
		// refresh runs, even though the partial rows are already in cities.
		if (cacheComplete && activity.cities != null && activity.cities.size() > 0) {
			activity.sendHandlerMessage(0);
		} else {
			activity.refreshWeather(false);
		}
	}

	/**
	 * Removes the city's rows from all eight weather tables, each after its table's prepare call.
	 * When the helper returns no database, nothing is deleted.
	 */
	public final void deleteCityData(String woeid) {
		DatabaseHelper helper = DatabaseHelper.getInstance();
		SQLiteDatabase db = helper.open(this);
		if (db != null) {
			// 删除气象条件(tb_ycondition)表
			ConditionTable.prepare();
			db.delete("tb_ycondition", "woeid=?", new String[] { String.valueOf(woeid) });
			// 删除地理位置(tb_ylocation)表
			LocationTable.prepare();
			db.delete("tb_ylocation", "woeid=?", new String[] { String.valueOf(woeid) });
			// 所用单位(tb_yunits)表
			UnitsTable.prepare();
			db.delete("tb_yunits", "woeid=?", new String[] { String.valueOf(woeid) });
			// 五天预测信息(tb_yweatherforcast)表
			ForecastTable.prepare();
			db.delete("tb_yweatherforcast", "woeid=?", new String[] { String.valueOf(woeid) });
			// 气象信息(tb_yweather)表
			WeatherTable.prepare();
			db.delete("tb_yweather", "woeid=?", new String[] { String.valueOf(woeid) });
			// 日出日落(tb_astronomy)表
			AstronomyTable.prepare();
			db.delete("tb_astronomy", "woeid=?", new String[] { String.valueOf(woeid) });
			// 大气(tb_atmosphere)表
			AtmosphereTable.prepare();
			db.delete("tb_atmosphere", "woeid=?", new String[] { String.valueOf(woeid) });
			// 风(tb_wind)表
			WindTable.prepare();
			db.delete("tb_wind", "woeid=?", new String[] { String.valueOf(woeid) });
			helper.close();
		}
	}

	public final void showUnitDialog() {
		String unitCode = WeatherUtils.getUnitCode(this);
		String[] unitArray = getResources().getStringArray(R.array.unit_array);
		// Preselects the stored unit's position in unit_array, falling back to 0 when it is not
		// found. The codes array is passed to the listener so that a chosen index maps back to a
		// code.
		int unitIndex = 0;
		for (int i = 0; i < unitArray.length; i++) {
			if (unitCode.equals(unitArray[i])) {
				unitIndex = i;
				break;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setIconAttribute(android.R.attr.alertDialogIcon).setTitle(R.string.setting_unit)
				.setSingleChoiceItems(R.array.unit_names, unitIndex, new UnitChoiceListener(this, unitArray))
				.setNegativeButton(R.string.cancel, new UnitCancelListener(this)).create().show();
	}

}
