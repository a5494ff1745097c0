/*
 * Shows one company, looked up by uid in alarmButton.copmanyListManager, and lets the user send a
 * ticket for it. The uid comes from the constructor; with the default of -1, setViewData does no
 * lookup and the labels stay as inflated. The location row opens the company coordinates in a map
 * app through a geo URI. The send button calls SendTicket and then shows a confirmation. Every way
 * of closing that confirmation reopens ActivityMain.
 */
package ru.belribex.smart.alarmbutton;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;
import ru.belribex.smart.alarmbutton.AppData.UITools;
import ru.belribex.smart.alarmbutton.ListCompanyAdapter.ItemCompany;

public class FragmentCompany extends Fragment {

    /**
     * The value -1 means no company. setViewData only looks up positive uids, so 0 is treated the
     * same way.
     */
    private int company_uid = -1;
    /**
     * This stays null when the uid is not positive or the lookup fails; the location click handler
     * then does nothing.
     */
    private ItemCompany company = null;

    SettingManager setting;
    AlarmButton alarmButton;

    private TextView lbName;
    private TextView lbCity;
    private TextView lbAdds;
    private LinearLayout layoutGeolocation;
    private MaterialButton btnSendTicket;

    /**
     * Used when the system re-creates the fragment; ActivityActivation then reopens the city list
     * on resume.
     */
    public FragmentCompany() {
    }

    public FragmentCompany(int company_uid) {
        this.company_uid = company_uid;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_company, container, false);

        // Settings come from ActivityActivation.instance while AlarmButton comes from
        // ActivityMain.instance, so both statics must be set while this fragment is shown.
        setting = SettingManager.getInstance(ActivityActivation.instance);
        alarmButton = AlarmButton.getInstance(ActivityMain.instance);

        // init
        initToolBar(view);
        // This must run before setViewData, because setViewData writes into the label fields that
        // are looked up here.
        initRootView(view);

        setViewData();

        return view;
    }

    private void initToolBar(View view){
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_company));
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityActivation.instance.onBackPressed();
            }
        });
    }


    private void initRootView(View view) {
        lbName = view.findViewById(R.id.lb_name);
        lbCity = view.findViewById(R.id.lb_city);
        lbAdds = view.findViewById(R.id.lb_adds);
        layoutGeolocation = view.findViewById(R.id.layout_location_ticket);
        // The listener is attached here, before setViewData decides whether the row is visible at
        // all.
        layoutGeolocation.setOnClickListener(onClickListenerLocation);

        btnSendTicket = view.findViewById(R.id.btn_send_ticket);
        btnSendTicket.setOnClickListener(onClickListener);
    }

    private void setViewData(){
        if (company_uid > 0) {
            company = alarmButton.copmanyListManager.getItemCompany(company_uid);
            if (null != company) {
                lbName.setText(company.name);
                lbCity.setText(company.city);
                // An empty address hides the label entirely instead of leaving a blank line.
                if (!company.adds.isEmpty()) {
                    lbAdds.setText(company.adds);
                } else {
                    lbAdds.setVisibility(View.GONE);
                }
                // The row is hidden when the location is empty or equals "0.0, 0.0"
                // (case-insensitive). For example, "0.0, 0.0" gives GONE and "55.7, 37.6" gives
                // VISIBLE.
                layoutGeolocation.setVisibility((company.location.isEmpty() || company.location.equalsIgnoreCase("0.0, 0.0")) ? View.GONE : View.VISIBLE);
            }
        }
    }


    private View.OnClickListener onClickListenerLocation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != company) {
                // The "0.0, 0.0" fallback only matters if a click arrives even though setViewData
                // hid the row for an empty location.
                String location = !company.location.isEmpty() ? company.location : "0.0, 0.0";
                try {
                    // The stored "lat, lon" text is appended as is, for example "geo:55.7, 37.6".
                    // If no app can handle the intent, startActivity throws, and the catch below
                    // shows a short toast instead.
                    String locationClean = "geo:" + location;

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(locationClean));
                    ActivityMain.instance.startActivity(intent);
                } catch (Exception ex) {
                    UITools.showToastShort(getContext(), "Невозможно открыть карту");
                }
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener () {

        @Override
        public void onClick(View v) {
            // The ticket is sent first, using whatever uid this fragment holds; the dialog that
            // follows only confirms the send.
            alarmButton.SendTicket(company_uid);
            new UITools.DialogBuilder(ActivityActivation.instance, dialogListener).showMessage(getString(R.string.dialog_title_send_ok),
                    getString(R.string.dialog_text_send_ok));
        }
    };

    /**
     * All three callbacks do the same thing, so however the confirmation closes, ActivityMain is
     * reopened from ActivityActivation with the flag set to true.
     */
    private UITools.DialogListener dialogListener = new UITools.DialogListener(){

        @Override
        public void onCancle() {
            UITools.openActivity(ActivityActivation.instance, ActivityMain.class, true);
        }

        @Override
        public void onOk() {
            UITools.openActivity(ActivityActivation.instance, ActivityMain.class, true);
        }

        @Override
        public void onAbort() {
            UITools.openActivity(ActivityActivation.instance, ActivityMain.class, true);
        }

    };
}
