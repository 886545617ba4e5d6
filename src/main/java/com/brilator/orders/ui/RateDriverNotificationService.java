package com.brilator.orders.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.databeans.OrderPaymentBean;

public class RateDriverNotificationService extends Service {

	/**
	 * field for notification manager
	 */
	public static NotificationManager mNotificationManager;

	/** Channel of the "Rate Your Driver" notification; Android 8 and later show none without one. */
	static final String CHANNEL_ID = "rate_driver";

	/** Creates the channel on Android 8 and later; GCMIntentService posts on it too. */
	static void createChannel(NotificationManager manager) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Rate Your Driver", NotificationManager.IMPORTANCE_DEFAULT));
	}

	/** Polls for the most recent ride; onDestroy interrupts it, which ends it. */
	private Thread pollingThread;

	/** The ride last notified; each ride is notified once. */
	private String notifiedOrderId;

	public void onCreate() {

		super.onCreate();
		pollingThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{

				while(true)
				{
					getCustomerRecentOrder();
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						return;
					}

					if(AppManager.recentOrder!=null && !AppManager.recentOrder.getOrderId().equals(notifiedOrderId))
					{
						notifiedOrderId = AppManager.recentOrder.getOrderId();
						displayNotification();
					}
				}



			}
		});
		pollingThread.start();

	}

	@Override
	public void onDestroy() {

		pollingThread.interrupt();
		super.onDestroy();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
		}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}



	private void displayNotification()
	{
		Log.i("Start", "notification");
		System.out.println("displayNotification start..");

		OrderPaymentBean recentOrder =  AppManager.recentOrder;
		String message = "";
		if("".equals(recentOrder.getPickupPublicPlaceName()))
		{
			message += recentOrder.getPickupStreet1();
		}

		else
		{
			message += recentOrder.getPickupPublicPlaceName();
		}

		if(recentOrder.getPickupCity().matches("[0-9]+"))
		{
			message = message + ", " + AppManager.getTownName(recentOrder.getPickupCity(),null);
		}
		else
			message = message + ", " + recentOrder.getPickupCity();



		Intent i = new Intent(this, RateDriverActivity.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this, CHANNEL_ID);
		mBuilder.setContentTitle("Rate Your Driver");
		mBuilder.setContentText(message);
		mBuilder.setTicker("Rate Your Driver Alert!");
		mBuilder.setSmallIcon(R.drawable.icon);
		mBuilder.addAction(R.drawable.icon, "Rate Driver", pendingIntent);

		// This ensures that navigating backward from the Activity leads out of
		// your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(RateDriverActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(i);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_UPDATE_CURRENT
				);
		mBuilder.setContentIntent(resultPendingIntent);
		mNotificationManager =
				(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		createChannel(mNotificationManager);
		// mId allows you to update the notification later on.
		mNotificationManager.notify(100, mBuilder.build());



		System.out.println("displayNotification.. end");
	}

	private void getCustomerRecentOrder()
	{
		//	search customer most recent ride
		final String customerId = AppManager.customerInfo.getCustomerId();
		if(customerId==null||"".equals(customerId))
		{
			return;
		}


		new Thread(new Runnable(){
			public void run(){


				MessageManager.findCustomerMostRecentRide(customerId, AppManager.FLEET_ID,new Callback()
				{
					@Override
					public void onMessage(String message) {

						System.out.println("message: " + message);

						if(message!=null&&!message.startsWith("ERROR")&&!message.equals("CONNECTION ERROR"))
						{
							if(!"".equals(message.trim()))
							{
								try
								{
									String arr[] = message.split("\\|", 11);
									OrderPaymentBean bean = new OrderPaymentBean();
									bean.setOrderId(arr[0].trim());
									bean.setPickupPublicPlaceName(arr[1].trim());
									bean.setPickupStreet1(arr[2].trim());
									bean.setPickupCity(arr[3].trim());
									bean.setPickupDate(arr[4].trim());
									bean.setCabNumber(arr[5].trim());
									bean.setCabId(arr[6].trim());
									bean.setDriverId(arr[7].trim());
									bean.setCustomerId(arr[8].trim());
									bean.setConfNumber(arr[9].trim());
									bean.setEstimatedRate(arr[10].trim());

									AppManager.recentOrder = bean;

								}
								catch(Exception e)
								{
								}

							}
							else
							{
								AppManager.recentOrder = null;
							}

						}

					}});
			}
		}).start();

		//	End search customer
	}





}
