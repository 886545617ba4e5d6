/*
 * Lists the customer's active preferred drivers. onCreate binds an adapter to the cached
 * AppManager.preferedDriverBeanList so rows appear at once. Each onResume then requests the list
 * from the server. A successful reply replaces the shared list with only the entries whose status
 * is "active" and installs a fresh adapter over it. The no-data label is set in onCreate, after
 * each fetch, and by the adapter when a driver is removed.
 */
package com.brilator.orders.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.Logger;
import com.brilator.orders.app.WebService;
import com.brilator.orders.databeans.PreferredDriverBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PreferredDriversListActivity extends AppCompatActivity {

    /**
     * Replaced after each successful fetch, because the fetched list is a new object that the old
     * adapter does not hold.
     */
    private PreferredDriverListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefered_drivers_list);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Preferred Drivers");
        TextView lblNoDriver = findViewById(R.id.lbl_no_data);
        // The shared list must already be non-null here, since size() is called on it next.
        adapter = new PreferredDriverListViewAdapter(this, AppManager.preferedDriverBeanList);
        if (AppManager.preferedDriverBeanList.size() == 0) lblNoDriver.setVisibility(View.VISIBLE);
        else lblNoDriver.setVisibility(View.GONE);
        ((ListView) findViewById(R.id.driver_prefer_list)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferredDriverList();
        // This redraw uses the list the current adapter already holds; fetched data reaches the
        // screen through the callback, which installs a new adapter.
        adapter.notifyDataSetChanged();
    }

    private void getPreferredDriverList() {
        try {
            WebService webService = new WebService(this);
            String authString = AppManager.getAuthHeader("AUTH_USERNAME_PLACEHOLDER", "AUTH_PASSWORD_PLACEHOLDER");
            Map<String, String> urlParams = new HashMap<>();
            urlParams.put("cid", AppManager.customerInfo.getCustomerId());

            webService.getMethod("https://dispatch.example/AT/rest/customer/preferred/drivers", urlParams,
                    authString,
                    (error, result) -> {
                        try {
                            if (error != null) {
                                Toast.makeText(this, "Error Fetching driver list", Toast.LENGTH_SHORT).show();
                                Logger.e("getPreferredDriverList", "Error: " + error.getLocalizedMessage());
                            } else {
                                // The parsed list is stored before filtering, so an exception in
                                // the filter leaves the unfiltered list in AppManager.
                                AppManager.preferedDriverBeanList = new Gson().fromJson(result, new TypeToken<List<PreferredDriverBean>>() {
                                }.getType());
                                // equals is case-sensitive: from statuses "active", "blocked" and
                                // "Active", only the first is kept. A null status throws, and the
                                // catch below only logs it.
                                AppManager.preferedDriverBeanList = AppManager.preferedDriverBeanList.stream().filter(preferredDriverBean -> preferredDriverBean.getStatusDesc().equals("active")).collect(Collectors.toList());
                                adapter = new PreferredDriverListViewAdapter(this, AppManager.preferedDriverBeanList);
                                ((ListView) findViewById(R.id.driver_prefer_list)).setAdapter(adapter);
                                // Uses the new adapter's count, which equals the size of the
                                // filtered list.
                                findViewById(R.id.lbl_no_data).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                            }
                        } catch (Exception ex) {
                            Logger.e("", ex);
                        }
                    }, true);
        } catch (Exception e) {
            Log.e("Edittext-Coupon", e.toString());
        }
    }
}
