/*
 * Shows the activation button screen and decides what a tap on that button does. Three cases are
 * checked in order. If a ticket is pending, a wait message is shown. If a user profile exists, the
 * city list is loaded and the activation activity opens. Otherwise a warning dialog offers either
 * the profile screen or demo mode. The two singletons fetched in onCreateView are kept in fields
 * for the click listener to use.
 */
package ru.belribex.smart.alarmbutton;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.Enums;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;
import ru.belribex.smart.alarmbutton.AppData.UITools;

public class FragmentButtondDisabled extends Fragment {

    SettingManager setting;
    AlarmButton alarmButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_buttond_disabled, container, false);

        // Both singletons come from ActivityMain.instance rather than from this fragment's own
        // context, so that static must already be set when this fragment is inflated.
        setting = SettingManager.getInstance(ActivityMain.instance);
        alarmButton = AlarmButton.getInstance(ActivityMain.instance);

        // init
        initRootView(view);

        return view;
    }

    private void initRootView(View view) {
        MaterialButton btnActivation = view.findViewById(R.id.btn_activation);
        // The null check lets a layout that has no btn_activation still inflate; the screen then
        // simply has no click handling.
        if (null != btnActivation) {
            btnActivation.setOnClickListener(onClickListener);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener () {

        @Override
        public void onClick(View v) {
            // The pending-ticket check comes first, so a user who has a pending ticket sees only
            // the wait message, whether or not a profile exists.
            if (setting.checkSendTicket()) {
                UITools.DialogBuilder builder = new UITools.DialogBuilder(ActivityMain.instance, null);
                builder.showMessage(getString(R.string.dialog_title_send_ok),
                        getString(R.string.dialog_text_wait));
            } else {

                if (setting.checkUser()) {
                    // The city list load is started before the activation activity opens, so that
                    // screen can work with the company list manager's data.
                    alarmButton.copmanyListManager.loadListCity();
                    UITools.openActivity(ActivityMain.instance, ActivityActivation.class);
                } else {
                    UITools.DialogBuilder builder = new UITools.DialogBuilder(ActivityMain.instance, new UITools.DialogListener(){
                        @Override
                        public void onOk() {
                            // The positive button takes the user to the Profile fragment so they
                            // can fill in the missing profile.
                            FragmentNavigationManager.getInstance().show(Enums.FRAGMENT_TYPE.Profile, true);
                        }

                        @Override
                        public void onAbort() {
                            // Choosing the second button turns on demo mode in AlarmButton before
                            // the dialog's cancel handling runs.
                            alarmButton.SetDemo(true);
                            super.onCancle();
                        }
                    });

                    // The first two strings are the title and message; the last two are the button
                    // labels, in order: the profile button for onOk, then the literal demo-mode
                    // label for onAbort.
                    builder.showDialog(getString(R.string.dialog_title_warning),
                            getString(R.string.dialog_text_add_profile),
                            getString(R.string.dialog_button_profile),
                            "Демо режим");
                }
            }
        }
    };
}
