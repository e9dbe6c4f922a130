/*
 * Shows a list backed by DaltetiaListAdapter inside a pull-to-refresh layout, along with an
 * empty-state panel, an add button, suggestion rows and an ad banner. onCreateView binds the
 * views, builds the list and starts a load through DaltetiaApiClient. Results come back as
 * EventBus events that stop the spinner and, on success, redraw the adapter and recompute which
 * panels show. The fragment is on the bus only between onResume and onPause. The Bluetooth
 * manager's ON or OFF state decides whether the add button may show.
 */
package com.daltetia.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.idevicesinc.sweetblue.BleManager;
import com.idevicesinc.sweetblue.BleManagerState;
import com.daltetia.android.R;
import com.daltetia.android.activities.ListDaltetiaChoiceActivity;
import com.daltetia.android.adapters.DaltetiaListAdapter;
import com.daltetia.sdk.DaltetiaManager;
import com.daltetia.sdk.analytics.AnalyticsAction;
import com.daltetia.sdk.analytics.AnalyticsTracker;
import com.daltetia.sdk.analytics.EventType;
import com.daltetia.sdk.ble.DaltetiaBleManager;
import com.daltetia.sdk.events.DaltetiaHolder;
import com.daltetia.sdk.dao.events.DaltetiaListRefreshCompleteEvent;
import com.daltetia.sdk.state.IdEvent;
import com.daltetia.sdk.ws.ApiMethod;
import com.daltetia.sdk.ws.FailedResult;
import com.daltetia.sdk.ws.RequestInfo;
import com.daltetia.sdk.ws.DaltetiaApiClient;
import com.daltetia.sdk.ws.request.GetDevicesRequest;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implementing OnRefreshListener lets swipeRefreshLayout call onRefresh when the user pulls down.
 */
public class DaltetiaListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	@Bind(R.id.noDaltetiaLayout)
	LinearLayout noDaltetiaLayout;
	@Bind(R.id.oneOrTwoDaltetiaLayut)
	LinearLayout oneOrTwoDaltetiaLayut;
	@Bind(R.id.fab)
	FloatingActionButton fab;

	@Bind(R.id.swipeToRefresh)
	SwipeRefreshLayout swipeRefreshLayout;

	@Bind(R.id.listDaltetia)
	RecyclerView listDaltetia;
	@Bind(R.id.use_suggestion0)
	LinearLayout use_suggestion0;
	@Bind(R.id.separator_suggestion0)
	View separator_suggestion0;
	@Bind(R.id.use_suggestion1)
	LinearLayout use_suggestion1;
	@Bind(R.id.separator_suggestion1)
	View separator_suggestion1;
	@BindString(R.string.url_daltetia)
	public String urlDaltetia;

	/**
	 * The adapter is created in setupList, and its item count drives the empty-state and
	 * add-button visibility throughout.
	 */
	private DaltetiaListAdapter adapter;

	@Bind(R.id.adView)
	public AdView mAdView;

	@BindDimen(R.dimen.list_bottom_padding)
	int cellDimen;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// With a null parent, the layout's root layout_* attributes have no container to resolve
		// against.
		final View rootView = inflater.inflate(R.layout.fragment_daltetia_list, null);
		// Binding must come first because setupList and the next line both use bound fields.
		ButterKnife.bind(this, rootView);
		setupList();
		swipeRefreshLayout.setOnRefreshListener(this);
		// The first load starts as soon as the view exists, and its result comes back later as a
		// bus event.
		onRefresh();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// EventBus throws if an already registered subscriber registers again, hence the check.
		if (!DaltetiaManager.eventBus.isRegistered(this))
			DaltetiaManager.eventBus.register(this);
		// In states other than OFF or ON the button is left as it was. With zero items it is not
		// shown even when ON.
		if (DaltetiaBleManager.getInstance().isManagerState(BleManagerState.OFF)) {
			fab.hide();
		} else if (DaltetiaBleManager.getInstance().isManagerState(BleManagerState.ON)) {
			if (adapter.getItemCount() > 0)
				fab.show();
		}

		// This redraws with whatever the adapter holds now, before any reload result arrives.
		refreshAdapter();
		updateEmptyState();
		updateSuggestionViews();
		showWebAppAlert();

		// The SDK is initialised and a fresh banner is requested on every resume.
		MobileAds.initialize(getActivity(),
				getString(R.string.admob_app_id));

		AdRequest adRequest = new AdRequest.Builder().build();

		mAdView.loadAd(adRequest);

	}

	// Shows the web app announcement only once, then remembers it in the preferences.
	public void showWebAppAlert() {
		final SharedPreferences sp = getActivity().getSharedPreferences("displayAlertInfo", Context.MODE_PRIVATE);
		// The flag defaults to false, so the dialog appears when the app runs for the first time.
		if (!sp.getBoolean("isDisplayed", false)) {
			AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme).create();
			dialog.setMessage("Désormais, retrouvez vos affaires encore plus facilement grâce a la web App et la nouvelle fonctionnalité Google Home !");

			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "En savoir plus", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
					viewIntent.setData(Uri.parse("https://www.tracker-vendor.example/fr/content/20-decouvrir-les-fonctionnalites"));
					startActivity(viewIntent);
				}
			});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Fermer", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			dialog.show();
			// The flag is saved right after show(), so closing the dialog any way, including back,
			// counts as having seen it.
			SharedPreferences.Editor spe = getActivity().getSharedPreferences("displayAlertInfo", Context.MODE_PRIVATE).edit();
			spe.putBoolean("isDisplayed", true);
			spe.apply();
			spe.commit();
		}
	}

	public void updateSuggestionViews() {
		if (Locale.getDefault().getLanguage().compareTo("fr") == 0) {
			use_suggestion1.setVisibility(View.GONE);
			separator_suggestion1.setVisibility(View.GONE);
		} else {
			use_suggestion1.setVisibility(View.GONE);
			separator_suggestion1.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.use_suggestion0)
	public void openBrowser() {
		Intent viewIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.partner-brand.example/"));
		startActivity(viewIntent);
	}

	@Override
	public void onPause() {
		// The spinner is stopped here because no completion event reaches the fragment once it is
		// unregistered.
		swipeRefreshLayout.setRefreshing(false);
		DaltetiaManager.eventBus.unregister(this);
		super.onPause();
	}

	@OnClick(R.id.buy_daltetia_main)
	public void buyDaltetia() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlDaltetia)));
	}

	private void setupList() {
		// Vertical scrolling is turned off, so the RecyclerView never scrolls its own items.
		final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity()) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};
		listDaltetia.setLayoutManager(mLayoutManager);
		RecyclerView.ItemAnimator animator = listDaltetia.getItemAnimator();

		// With change animations off, changed items redraw in place instead of cross-fading.
		if (animator instanceof SimpleItemAnimator)
			((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
		adapter = new DaltetiaListAdapter(getActivity());
		listDaltetia.setAdapter(adapter);
		// This runs before any load result, so the first visibility state matches the adapter's
		// initial count.
		updateEmptyState();
	}

	private void updateEmptyState() {
		// With 0 items the empty layout shows and the button and one-or-two layout hide. With 1 or
		// more it is the reverse, but the button stays hidden while Bluetooth is off.
		noDaltetiaLayout.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
		fab.setVisibility(adapter.getItemCount() == 0 || DaltetiaBleManager.getInstance().isManagerState(BleManagerState.OFF) ? View.GONE : View.VISIBLE);
		oneOrTwoDaltetiaLayut.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * The add button and the empty-state button open the same choice screen.
	 */
	@OnClick({R.id.fab})
	void addDaltetia() {

		startActivity(new Intent(getActivity(), ListDaltetiaChoiceActivity.class));
	}

	@OnClick({R.id.addDaltetia})
	void addFirstDaltetia() {

		startActivity(new Intent(getActivity(), ListDaltetiaChoiceActivity.class));
	}

	@OnClick(R.id.use_suggestion1)
	public void onUseSuggestion1Clicked() {
		// The purchase page opens first, and the analytics event is logged after startActivity
		// returns.
		buyDaltetia();
		AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.UseCase1);
	}

	@OnClick(R.id.use_suggestion2)
	public void onUseSuggestion2Clicked() {
		buyDaltetia();
		AnalyticsTracker.getInstance().logEvent(EventType.BTN, AnalyticsAction.UseCase2);
	}

	@Override
	public void onRefresh() {
		// The spinner is switched on explicitly because onRefresh is also called from code, not
		// only by a pull gesture.
		swipeRefreshLayout.setRefreshing(true);
		DaltetiaApiClient.getInstance().loadDaltetiaList();
	}

	/**
	 * Priority 1 has EventBus deliver IdEvent here before lower-priority subscribers on the same
	 * thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
	public void onDaltetiaUnsharePushEvent(IdEvent event) {
		DaltetiaApiClient.getInstance().loadDaltetiaList();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBleStateEvent(BleManager.StateListener.StateEvent event) {
		// OFF hides the button only when neither the event nor the manager's current state is
		// RESETTING, so an OFF that is part of a reset keeps it visible.
		if (event.didEnter(BleManagerState.OFF) && !event.isFor(BleManagerState.RESETTING) && !DaltetiaBleManager.getInstance().getBleManager().is(BleManagerState.RESETTING)) {
			fab.hide();
		} else if (event.didEnter(BleManagerState.ON)) {
			if (adapter.getItemCount() > 0)
				fab.show();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDaltetiaListRefreshed(DaltetiaListRefreshCompleteEvent event) {
		swipeRefreshLayout.setRefreshing(false);
		if (event.isSuccess()) {
			refreshAdapter();
			updateEmptyState();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceListRefreshed(GetDevicesRequest event) {
		swipeRefreshLayout.setRefreshing(false);
		if (event.isSuccess()) {
			refreshAdapter();
			updateEmptyState();
		}
	}

	private void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * The adapter is refreshed at once with current data. The reloaded list arrives later through
	 * onDaltetiaListRefreshed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onOwnershipCompleted(DaltetiaHolder daltetia) {
		DaltetiaApiClient.getInstance().loadDaltetiaList();
		refreshAdapter();
		updateEmptyState();
	}

	@Subscribe
	public void onNetworkError(RequestInfo error) {
		// Only errors from the list and device requests stop the spinner; errors from other
		// requests are ignored here.
		if (error.getMethod().equals(ApiMethod.GET_WISTKI_LIST) || error.getMethod().equals(ApiMethod.GET_DEVICES_LIST))
			swipeRefreshLayout.setRefreshing(false);
	}


	@Subscribe
	public void onUnhandledNetworkError(FailedResult error) {
		// Only the list request is matched here.
		if (error.getRequest().equals(ApiMethod.GET_WISTKI_LIST)) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}
}
