/*
 * Second home-screen widget with only a tap button and no company info. updateAppWidget attaches a
 * broadcast PendingIntent aimed back at this provider on every update. onReceive handles that tap
 * by opening ActivityTimer with start_with_widget set, then hands the intent to the superclass.
 */
package ru.belribex.smart.alarmbutton;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetAlarmButtonSA extends AppWidgetProvider {

    /**
     * Distinct from the other widget's action, so each provider reacts only to its own tap.
     */
    private static String ACTION_ALARM_SA = "ru.belribex.smart.alarmbutton_chop_cerber.WIGET_ALARM_SA";

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_alarm_button_sa);

        Intent intent = new Intent(context, WidgetAlarmButtonSA.class);
        intent.setAction(ACTION_ALARM_SA);
        // Immutable, with request code 0; FLAG_UPDATE_CURRENT reuses and refreshes a matching
        // existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.btn_widget_alarm_sa, pendingIntent);


        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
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
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action is mapped to an empty string before the comparison.
        String action = intent.getAction()!=null?intent.getAction():"";
        if(action.equals(ACTION_ALARM_SA)){
            Intent intentActivityTimer = new Intent(context, ActivityTimer.class);
            intentActivityTimer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentActivityTimer.putExtra("start_with_widget", true);
            context.startActivity(intentActivityTimer);
        }
        // Passing the intent on lets the standard update broadcast reach onUpdate.
        super.onReceive(context, intent);
    }
}
