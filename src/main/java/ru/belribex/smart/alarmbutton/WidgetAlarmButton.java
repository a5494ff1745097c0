/*
 * Home-screen widget that shows the stored company name and phone and turns a button tap into a
 * launch of ActivityTimer. updateAppWidget and onEnabled both fill the views through changeInfo,
 * which reads SettingManager and attaches a broadcast PendingIntent aimed back at this provider.
 * When that broadcast arrives, onReceive matches ACTION_ALARM and opens ActivityTimer with the
 * start_with_widget extra.
 */
package ru.belribex.smart.alarmbutton;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import ru.belribex.smart.alarmbutton.AppData.SettingManager;
import ru.belribex.smart.alarmbutton.PhoneAdapter.ItemPhone;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetAlarmButton extends AppWidgetProvider {

    /**
     * Custom action that marks this widget's own tap broadcast, compared against in onReceive.
     */
    private static String ACTION_ALARM = "ru.belribex.smart.alarmbutton_chop_cerber.WIGET_ALARM";

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_alarm_button);

        changeInfo(views, context);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Without an active company, the name shows the not-active text and the phone line is empty;
     * with one, it shows the company name and a prefixed, formatted phone. FLAG_IMMUTABLE is
     * required for PendingIntents on newer Android, and FLAG_UPDATE_CURRENT refreshes the existing
     * one with request code 0.
     */
    static void changeInfo(RemoteViews views, Context context){
        SettingManager setting = SettingManager.getInstance(context);
        views.setTextViewText(R.id.lb_widget_guard_name, setting.checkCompany()?setting.companyName:context.getString(R.string.txt_not_active));
        ItemPhone phone = new ItemPhone("", setting.companyPhone);
        views.setTextViewText(R.id.lb_widget_guard_phone, setting.checkCompany()? "тел.: "+phone.getPhoneDisplay():"");

        Intent intent = new Intent(context, WidgetAlarmButton.class);
        intent.setAction(ACTION_ALARM);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.btn_widget_alarm, pendingIntent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_alarm_button);
        changeInfo(views, context);
        // Updates every instance of this provider at once, addressed by component name rather than
        // by widget id.
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, WidgetAlarmButton.class), views);
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action becomes an empty string, so the equals check cannot throw.
        String action = intent.getAction()!=null?intent.getAction():"";
        if(action.equals(ACTION_ALARM)){
            Intent intentActivityTimer = new Intent(context, ActivityTimer.class);
            intentActivityTimer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentActivityTimer.putExtra("start_with_widget", true);
            context.startActivity(intentActivityTimer);
        }
        // The superclass call still dispatches the standard widget broadcasts, such as updates to
        // onUpdate.
        super.onReceive(context, intent);
    }
}
