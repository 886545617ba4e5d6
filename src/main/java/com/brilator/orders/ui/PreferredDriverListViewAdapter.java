/*
 * Shows each preferred driver as a row with its number and name and two buttons, block and remove.
 * Either button posts a status update for that driver and customer to the dispatch server. On
 * success the driver is dropped from the list and the row disappears. The adapter keeps the very
 * list it hands to ArrayAdapter, so removing an entry here removes its row once
 * notifyDataSetChanged runs. The success path casts the context to PreferredDriversListActivity to
 * toggle its empty label, so the adapter must be built with that activity.
 */
package com.brilator.orders.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.Logger;
import com.brilator.orders.app.WebService;
import com.brilator.orders.databeans.PreferredDriverBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferredDriverListViewAdapter extends ArrayAdapter<PreferredDriverBean> {
    private LayoutInflater mInflater;
    /**
     * The same list object given to the superclass; ArrayAdapter reads its rows from it, so
     * changes here show in the ListView.
     */
    List<PreferredDriverBean> preferredDrivers;
    /**
     * Holds only the row bound last; each getView call overwrites it, and the click lambdas
     * capture the bean rather than this field.
     */
    private ViewHolder holder;

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
     */
    private class ViewHolder {
        TextView driverDetail;
        Button driverBlock, driverDelete;
    }

    public PreferredDriverListViewAdapter(Context context, List<PreferredDriverBean> preferredDrivers) {
        super(context, R.layout.prefered_drivers_list_item, preferredDrivers);
        try {
            this.preferredDrivers = preferredDrivers;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // getItem reads from preferredDrivers, the list passed to the constructor.
            final PreferredDriverBean preferredDriverBean = getItem(position);
            mInflater = LayoutInflater.from(getContext());
            // A null convertView means ListView has no recycled row to offer, so one is inflated
            // and its holder is stored as the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.prefered_drivers_list_item, null);
                holder = new ViewHolder();
                holder.driverDetail = convertView.findViewById(R.id.text_view_driver_detail);
                holder.driverBlock = convertView.findViewById(R.id.button_driver_block);
                holder.driverDelete = convertView.findViewById(R.id.button_driver_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.driverDetail.setText(preferredDriverBean.getDriverNumber() + "\n" + preferredDriverBean.getDriverName());
            // Listeners are set again on every bind, so a recycled row always acts on the driver
            // now at its position.
            holder.driverBlock.setOnClickListener(v -> {
                saveDriverUpdate("3", preferredDriverBean);
            });
            holder.driverDelete.setOnClickListener(v -> {
                saveDriverUpdate("2", preferredDriverBean);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Posts the given status for one driver and, on success, removes that driver locally; on
     * failure the row stays and a toast reports the error.
     */
    private void saveDriverUpdate(String status, PreferredDriverBean preferredDriverBean) {
        try {
            WebService webService = new WebService(getContext());
            String authString = AppManager.getAuthHeader("AUTH_USERNAME_PLACEHOLDER", "AUTH_PASSWORD_PLACEHOLDER");
            Map<String, String> urlParams = new HashMap<>();
            urlParams.put("did", preferredDriverBean.getDriverId());
            urlParams.put("cid", AppManager.customerInfo.getCustomerId());
            urlParams.put("st", status); //3 for block - 2 for remove
            urlParams.put("uBy", "9996");
            String customerId = AppManager.customerInfo.getCustomerId();
            String QUERY_PARAM = "?did=" + preferredDriverBean.getDriverId() + "&cid=" + customerId + "&st=" + status + "&uBy=9996";

            webService.postMethod("https://dispatch.example/AT/rest/customer/preferred/driver/update", QUERY_PARAM,
                    (error, result) -> {
                        try {
                            // An error leaves the list untouched, so the driver stays on screen.
                            if (error != null) {
                                Toast.makeText(getContext(), "Error updating driver", Toast.LENGTH_SHORT).show();
                                Logger.e("saveDriver", "Error: " + error.getLocalizedMessage());
                            } else {
                                Toast.makeText(getContext(), "Driver successfully updated", Toast.LENGTH_SHORT).show();
                                // The bean came from getItem, so it is the list's own element and
                                // remove finds it even by identity.
                                preferredDrivers.remove(preferredDriverBean);
                                ((TextView) ((PreferredDriversListActivity) getContext()).findViewById(R.id.lbl_no_data)).setVisibility(preferredDrivers.size() == 0 ? View.VISIBLE : View.GONE);
                                // Runs after the removal so the ListView redraws without the
                                // removed driver.
                                notifyDataSetChanged();
                            }
                        } catch (Exception ex) {
                            Logger.e("", ex);
                        }
                    }, true, "Updating Driver Data", authString, false);
        } catch (Exception e) {
            Log.e("Edittext-Coupon", e.toString());
        }
    }


}
