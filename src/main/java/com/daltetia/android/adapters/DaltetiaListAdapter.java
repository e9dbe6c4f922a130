/*
 * Lists the stored Daltetia items in a RecyclerView, most recent ownership first, and opens a
 * details screen when a row is tapped. Each lookup reads the list from DaoManager again, sorts it
 * with getSortedWistikis, and records the item at that position in a static map shared by all
 * instances; a second map does the same for devices. Holders get the activity and this adapter as
 * their item-action listener, so taps come back through onItemAction, which finds the item by the
 * same sorted position.
 */
package com.daltetia.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindString;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.daltetia.android.R;
import com.daltetia.android.activities.DetailsActivity;
import com.daltetia.android.adapters.holders.DaltetiaViewHolder;
import com.daltetia.android.listener.ItemActionListener;
import com.daltetia.sdk.dao.DaoManager;
import com.daltetia.sdk.dao.model.Device;
import com.daltetia.sdk.dao.model.Daltetia;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaltetiaListAdapter extends RecyclerView.Adapter implements ItemActionListener {

    //Resources
    @BindString(R.string.label_location_notFound)
    String noLocationFound;
    //Attributes
    public static Map<Integer, Device> devicesByPosition = Collections.synchronizedMap(new HashMap<>());
    /**
     * Both maps are static and synchronized, so they outlive any one adapter. Entries are
     * overwritten by position and never removed here, so a map can still hold positions past the
     * current list end.
     */
    public static Map<Integer, Daltetia> wistikisByPosition = Collections.synchronizedMap(new HashMap<>());
    private final Activity activity;

    public DaltetiaListAdapter(Activity activity) {
        this.activity = activity;
        // Fills noLocationFound from the activity's resources through the generated view binder.
        ButterKnife.bind(this, this.activity);

    }

    public DaltetiaViewHolder createDaltetiaViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daltetia_list, parent, false);
        DaltetiaViewHolder viewHolder = new DaltetiaViewHolder(view);
        //Inject Activity
        viewHolder.setActivity(this.activity);
        //Set this adapter as a listener
        viewHolder.setItemActionListener(this);
        return viewHolder;
    }

    /**
     * Get a Daltetia in the local app cache
     *
     * @param position into the list
     * @return the Daltetia at this position
     */
    private Daltetia getDaltetia(int position) {
        List<Daltetia> liste = getSortedWistikis();
        // Sends the position and both sizes to Crashlytics, so an out-of-range call is on record
        // before liste.get throws for it.
        if (position >= liste.size() || position < 0)
            Crashlytics.logException(new Exception("position=" + position + " liste.size()=" + liste.size() + " DaltetiaList.size()=" + getItemCount()));
        Daltetia w = liste.get(position);
        wistikisByPosition.put(position, w);
        return w;
    }

    private Device getDevice(int position) {
        // The position indexes the order that toArray gives the device collection, and the device
        // found is cached in devicesByPosition.
        Device w = (Device) DaoManager.getInstance().getDevices().toArray()[position];
        devicesByPosition.put(position, w);
        return w;
    }

    public void bindDaltetiaItem(DaltetiaViewHolder holder, int position) {
        if (position < this.getItemCount() && position >= this.getItemCount()) {

            Device currentDevice = this.getDevice(position - DaoManager.getInstance().getWistikis().size());
            holder.daltetia_offline.setVisibility(View.GONE);
            holder.bindDevice(currentDevice);

            bindDevice(holder, currentDevice);
            holder.ringState.setEnabled(false);
            Picasso.with(activity).load(R.drawable.ic_portable_wifi_off).fit().centerInside().into(holder.ringState);
        } else if (position < DaoManager.getInstance().getWistikis().size() && position > -1) {
            Daltetia daltetia = this.getDaltetia(position);

            holder.serialNumber = daltetia.getSerial_number();
            holder.macAddress = daltetia.getMac_address();

            // The offline marker shows only for items whose sync flag is false.
            holder.daltetia_offline.setVisibility(daltetia.getSync() ? View.GONE : View.VISIBLE);

            // Customize the viewHolder with the daltetia data
            holder.bind(daltetia);

        }
    }

    /**
     * Get the Daltetia list and sort it
     *
     * @return the sorted list
     */
    private List<Daltetia> getSortedWistikis() {
        List<Daltetia> liste = DaoManager.getInstance().getWistikis();
        // Lists of zero or one item skip sorting. The comparator compares second with first, so
        // newer ownership dates come first: times 1000 and 2000 give Long.compare(2000, 1000) = 1,
        // which puts the 2000 item ahead.
        if (liste.size() > 1)
            Collections.sort(liste, new Comparator<Daltetia>() {
                @Override
                public int compare(Daltetia first, Daltetia second) {
                    return compareByOwnershipDate(first, second);
                }

                // Most recently owned first
                public int compareByOwnershipDate(Daltetia first, Daltetia second) {
                    return Long.compare(second.getOwnership_date().getTime(), first.getOwnership_date().getTime());
                }
            });
        return liste;
    }


    //Private methods
    private void bindDevice(DaltetiaViewHolder viewHolder, Device device) {

        String location = device.getFormatted_address();
        // A null or empty address shows noLocationFound, and a missing last position date uses the
        // current time, so the relative time reads as just now.
        viewHolder.lastLocation.setText(location == null || location.length() <= 0 ? noLocationFound : location);
        viewHolder.lastSeen.setReferenceTime(device.getLast_position_date() != null ? device.getLast_position_date().getTime() : new Date().getTime());
    }


    @Override
    public int getItemCount() {
        // Counts stored Daltetia items only; devices add no rows to this count.
        return DaoManager.getInstance().getWistikis().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDaltetiaItem((DaltetiaViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDaltetiaViewHolder(parent, viewType);
    }


    @Override
    public void onItemAction(int position, int viewId, RecyclerView.ViewHolder viewHolder) {
        // Taps outside the item range are ignored.
        if (position < this.getItemCount() && position > -1) {
            Daltetia daltetia = this.getDaltetia(position);

            // Any view except the ring-state image opens the details screen; taps on that image do
            // nothing here.
            if (viewId != R.id.imageRingState) {
                Intent intent = new Intent(this.activity, DetailsActivity.class);
                intent.putExtra("DALTETIA_SN", daltetia.getSerial_number());
                // isLacoste is true only when the colour is exactly "LACOSTE".
                if (daltetia.getColor().equals("LACOSTE")) {
                    intent.putExtra("isLacoste", true);
                } else {
                    intent.putExtra("isLacoste", false);
                }
                this.activity.startActivity(intent);
            }
        }
    }
}
