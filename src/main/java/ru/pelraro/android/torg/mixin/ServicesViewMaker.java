/*
 * Builds and fills the list row view for one ServiceItem in two steps. createView inflates a
 * layout picked by the service type and stores a ViewHolder of its child views as the view tag;
 * initViewData later reads that tag and writes the item's title, address, distance, measure type
 * and a type-specific icon. initViewData needs a view made by createView, since it casts the tag
 * to ViewHolder without checking it.
 */
package ru.pelraro.android.torg.mixin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.entities.auto.ServiceItem;

public class ServicesViewMaker {
	private ServiceItem service;

	/**
	 * A null item is rejected here, so the other methods can use service without null checks.
	 */
	public ServicesViewMaker(ServiceItem object) {
		if(object == null) throw new IllegalArgumentException("parameter are null");
		this.service = object;
	}

	/**
	 * A null type, or one outside the four handled cases, falls through the switch with result
	 * still null and gets a plain empty View instead, so callers never receive null.
	 */
	public View createView(Context context) {
		View result = null;
		if(service.getType() != null) {
			switch (service.getType()) {
				case GAS_STATION:
					result = createGasStationView(context);
					break;
				case TIRE_FITTING:
					result = createTireFittingView(context);
					break;
				case CAR_SERVICE:
					result = createCarServiceView(context);
					break;
				case CAR_WASH:
					result = createCarWashView(context);
					break;
			}
		}
		if(result == null)
			result = new View(context);
		return result;
	}

	public void initViewData(View view) {
		// Skips a null view and a null or unhandled type; since createView gives exactly those
		// items the empty fallback View with no tag, that fallback view is never cast to a holder.
		if(view != null && service.getType() != null) {
			switch (service.getType()) {
				case GAS_STATION:
					initGasStationViewData(view);
					break;
				case TIRE_FITTING:
					initTireFittingViewData(view);
					break;
				case CAR_SERVICE:
					initCarServiceViewData(view);
					break;
				case CAR_WASH:
					initCarWashViewData(view);
					break;
			}
		}
	}

	/**
	 * Only the gas station row uses its own layout; the other three share services_item, and all
	 * four look up the same five ids, so one ViewHolder shape fits both layouts.
	 */
	private View createGasStationView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.gas_station_item, null);
		ViewHolder holder = new ViewHolder();
		holder.address = (TextView) view.findViewById(R.id.address);
		holder.distance = (TextView) view.findViewById(R.id.distance);
		holder.measureType = (TextView) view.findViewById(R.id.measureType);
		holder.icon = (ImageView) view.findViewById(R.id.icon);
		holder.title = (TextView) view.findViewById(R.id.title);
		view.setTag(holder);
		return view;
	}

	private View createTireFittingView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.services_item, null);
		ViewHolder holder = new ViewHolder();
		holder.address = (TextView) view.findViewById(R.id.address);
		holder.distance = (TextView) view.findViewById(R.id.distance);
		holder.measureType = (TextView) view.findViewById(R.id.measureType);
		holder.icon = (ImageView) view.findViewById(R.id.icon);
		holder.title = (TextView) view.findViewById(R.id.title);
		view.setTag(holder);
		return view;
	}

	private View createCarServiceView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.services_item, null);
		ViewHolder holder = new ViewHolder();
		holder.address = (TextView) view.findViewById(R.id.address);
		holder.distance = (TextView) view.findViewById(R.id.distance);
		holder.measureType = (TextView) view.findViewById(R.id.measureType);
		holder.icon = (ImageView) view.findViewById(R.id.icon);
		holder.title = (TextView) view.findViewById(R.id.title);
		view.setTag(holder);
		return view;
	}

	private View createCarWashView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.services_item, null);
		ViewHolder holder = new ViewHolder();
		holder.address = (TextView) view.findViewById(R.id.address);
		holder.distance = (TextView) view.findViewById(R.id.distance);
		holder.measureType = (TextView) view.findViewById(R.id.measureType);
		holder.icon = (ImageView) view.findViewById(R.id.icon);
		holder.title = (TextView) view.findViewById(R.id.title);
		view.setTag(holder);
		return view;
	}

	/**
	 * The four init methods differ only in the icon drawable; the text fields are copied straight
	 * from the item.
	 */
	private void initGasStationViewData(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.icon.setImageResource(R.drawable.auto_filter_gasoline);
		holder.measureType.setText(service.getMeasureType());
		holder.distance.setText(service.getDistance());
		holder.address.setText(service.getAddress());
		holder.title.setText(service.getTitle());
	}

	private void initTireFittingViewData(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.icon.setImageResource(R.drawable.auto_filter_tire_flitter);
		holder.measureType.setText(service.getMeasureType());
		holder.distance.setText(service.getDistance());
		holder.address.setText(service.getAddress());
		holder.title.setText(service.getTitle());
	}

	private void initCarServiceViewData(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.icon.setImageResource(R.drawable.auto_car_service);
		holder.measureType.setText(service.getMeasureType());
		holder.distance.setText(service.getDistance());
		holder.address.setText(service.getAddress());
		holder.title.setText(service.getTitle());
	}

	private void initCarWashViewData(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.icon.setImageResource(R.drawable.auto_car_wash);
		holder.measureType.setText(service.getMeasureType());
		holder.distance.setText(service.getDistance());
		holder.address.setText(service.getAddress());
		holder.title.setText(service.getTitle());
	}

	/**
	 * Caches the child views found once in createView, so filling a reused row needs no further
	 * findViewById lookups.
	 */
	private class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView address;
		public TextView distance;
		public TextView measureType;
	}
}
