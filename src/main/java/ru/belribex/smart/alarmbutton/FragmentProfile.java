/*
 * Shows the user's profile from SettingManager in eight text fields, lets the user edit and save
 * it through the alarm button, and offers activation and deactivation controls. onCreateView gets
 * the SettingManager and AlarmButton singletons, registers alarmButtonDelegate, binds the views,
 * fills the fields and locks them; onDestroyView removes the delegate again. The editProfile flag
 * drives a two-tap toolbar toggle: the first tap unlocks the fields, the second validates them
 * with InputFormCheck and, if they pass, locks them and sends the values with SetProfile.
 * AlarmButton callbacks then post visibility updates and field refreshes to the UI thread.
 */
package ru.belribex.smart.alarmbutton;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import ru.belribex.smart.alarmbutton.AlarmButton.AlarmButton;
import ru.belribex.smart.alarmbutton.AppData.DataAssistant;
import ru.belribex.smart.alarmbutton.AppData.SettingManager;
import ru.belribex.smart.alarmbutton.AppData.UITools;

public class FragmentProfile extends Fragment {

    //============================================================================ State
    //=========================================================================================================
    private boolean editProfile = false;

    //============================================================================ Objects
    //=========================================================================================================
    private LinearLayout layoutActivation;
    private MaterialButton btnActivation, btnDeactivation;
    private TextInputLayout textInputSurName, textInputName, textInputPatrName, textInputEmail;
    private TextInputLayout  textInputPhone1, textInputPhone2, textInputCity, textInputAdds;

    /**
     * Both are assigned in onCreateView and stay null until then, so the listeners below must not
     * run before the view exists.
     */
    SettingManager setting;
    AlarmButton alarmButton;

    //============================================================================ Initialization
    //=========================================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result=inflater.inflate(R.layout.fragment_profile, container, false);

        setting = SettingManager.getInstance(getContext());
        alarmButton = AlarmButton.getInstance(getContext());
        // Every add here is paired with a remove in onDestroyView; without the remove, callbacks
        // could reach the views of a destroyed fragment.
        alarmButton.delegateManager.addListener(alarmButtonDelegate);

        initToolBar(result);
        // Must run before setViewData and changeLockInputs, which dereference the TextInputLayout
        // fields this assigns.
        initRootView(result);

        setViewData();
        changeLockInputs(false);

        return result;
    }

    private void initToolBar(View view){
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_profile));
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            // Back navigation goes through the static ActivityMain.instance rather than this
            // fragment's host.
            @Override public void onClick(View v) { ActivityMain.instance.onBackPressed(); }
        });

        toolbar.inflateMenu(R.menu.profile_menu);
        // Only action_edit is handled; any other item makes the listener return false.
        toolbar.setOnMenuItemClickListener(menuItemClickListener);
    }

    private void initRootView(View view){
        textInputSurName = view.findViewById(R.id.txt_user_surname);
        textInputName = view.findViewById(R.id.txt_user_name);
        textInputPatrName = view.findViewById(R.id.txt_user_patrname);
        textInputEmail = view.findViewById(R.id.txt_user_email);
        textInputPhone1 = view.findViewById(R.id.txt_user_phone1);
        textInputPhone2 = view.findViewById(R.id.txt_user_phone2);
        textInputCity = view.findViewById(R.id.txt_user_city);
        textInputAdds = view.findViewById(R.id.txt_user_adds);
        layoutActivation = view.findViewById(R.id.layout_activation_in_profile);
        btnActivation = view.findViewById(R.id.btn_activation_in_profile);
        btnDeactivation = view.findViewById(R.id.btn_deactivation);


        // The activation row shows only when checkCompany() is false and checkUser() is true; for
        // example false and true gives VISIBLE, while true for checkCompany gives GONE whatever
        // checkUser returns. The delegate callbacks repeat this rule.
        layoutActivation.setVisibility(!setting.checkCompany() && setting.checkUser() ? View.VISIBLE: View.GONE);
        btnActivation.setOnClickListener(onClickListener);
        // The deactivation button is shown exactly when checkCompany() is true.
        btnDeactivation.setVisibility(!setting.checkCompany() ? View.GONE: View.VISIBLE);
        btnDeactivation.setOnClickListener(onClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        alarmButton.delegateManager.removeListener(alarmButtonDelegate);
        editProfile = false;
    }

    //============================================================================ Actions
    //=========================================================================================================
    private void changeLockInputs(boolean change){
        textInputSurName.setEnabled(change);
        textInputName.setEnabled(change);
        textInputPatrName.setEnabled(change);
        textInputEmail.setEnabled(change);
        textInputPhone1.setEnabled(change);
        textInputPhone2.setEnabled(change);
        textInputCity.setEnabled(change);
        textInputAdds.setEnabled(change);
    }

    private void setViewData(){
        // Overwrites every field with the stored value, including anything typed while editProfile
        // is true.
        textInputSurName.getEditText().setText(setting.userSurname);
        textInputName.getEditText().setText(setting.userName);
        textInputPatrName.getEditText().setText(setting.userPatrname);
        textInputEmail.getEditText().setText(setting.userEmail);
        textInputPhone1.getEditText().setText(setting.userPhone1);
        textInputPhone2.getEditText().setText(setting.userPhone2);
        textInputCity.getEditText().setText(setting.userCity);
        textInputAdds.getEditText().setText(setting.userAdds);
    }

    //============================================================================ Events
    //=========================================================================================================
    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.action_edit){
                // Both unlocking and saving need a connection; when disconnected nothing changes
                // except a toast, and the tap still counts as handled.
                if (alarmButton.isConnect()){
                    if (editProfile){
                        InputFormCheck inputForm = new InputFormCheck();
                        // On failure the form stays unlocked with the check icon and the failing
                        // fields keep their error messages, so the user can correct them and tap
                        // again.
                        if (inputForm.check()){
                            changeLockInputs(false);
                            item.setIcon(R.drawable.ic_pencil);
                            editProfile = false;

                            // The values are read after check(), which may have replaced the phone
                            // texts with their PhoneFilter output, so the filtered numbers are
                            // what gets sent. The arguments go name first, then surname, and must
                            // keep SetProfile's parameter order.
                            alarmButton.SetProfile(
                                    inputForm.getValue(textInputName),
                                    inputForm.getValue(textInputSurName),
                                    inputForm.getValue(textInputPatrName),
                                    inputForm.getValue(textInputEmail),
                                    inputForm.getValue(textInputPhone1),
                                    inputForm.getValue(textInputPhone2),
                                    inputForm.getValue(textInputCity),
                                    inputForm.getValue(textInputAdds)
                            );
                        }
                    }
                    else{
                        // First tap: unlock the fields and switch the icon to the check mark that
                        // stands for save.
                        changeLockInputs(true);
                        item.setIcon(R.drawable.ic_check);
                        editProfile = true;
                    }
                }
                else{ UITools.showToastLong(getContext(), getString(R.string.txt_error_connect)); }
                // True marks the edit item as consumed whatever branch ran above.
                return true;
            }
            return false;
        }
    };

    /**
     * One listener serves both profile buttons and tells them apart by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_deactivation){
                UITools.DialogBuilder dialogBuilder = new UITools.DialogBuilder(ActivityMain.instance, dialogListener);
                // Only the OK answer is handled, in dialogListener.onOk.
                dialogBuilder.showAlert(getString(R.string.dialog_title_deactive), getString(R.string.dialog_text_deactive), getString(R.string.dialog_button_deactive), getString(R.string.dialog_button_no));
            }
            else if (v.getId() == R.id.btn_activation_in_profile){
                // The city list load is started before ActivityActivation is opened.
                alarmButton.copmanyListManager.loadListCity();
                UITools.openActivity(ActivityMain.instance, ActivityActivation.class);
            }
        }
    };

    private UITools.DialogListener dialogListener = new UITools.DialogListener() {
        @Override
        public void onOk() {
            if (alarmButton.isConnect()) {
                // In demo mode deactivation only turns demo off with SetDemo(false); otherwise
                // ClearCompany is sent. The toast confirms sending only; the buttons change when
                // onCompanyDeactive arrives.
                if (setting.isDemo) { alarmButton.SetDemo(false); }
                else { alarmButton.ClearCompany(); }
                UITools.showToastLong(getContext(), getString(R.string.txt_send_deactive));
            } else { UITools.showToastLong(getContext(), getString(R.string.txt_error_connect)); }
        }
    };

    //============================================================================ Events
    //=========================================================================================================
    private AlarmButton.IAlarmButtonDelegate alarmButtonDelegate = new AlarmButton.IAlarmButtonDelegate() {
        @Override
        public void onCompanyActive() {
            // View changes from these callbacks are always posted through runInUIThread.
            UITools.runInUIThread(ActivityMain.instance, new Runnable() {
                @Override
                public void run() {
                    layoutActivation.setVisibility(!setting.checkCompany() && setting.checkUser() ? View.VISIBLE: View.GONE);
                    // Shown directly rather than by re-reading checkCompany() as initRootView
                    // does.
                    btnDeactivation.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onCompanyDeactive() {
            UITools.runInUIThread(ActivityMain.instance, new Runnable() {
                @Override
                public void run() {
                    layoutActivation.setVisibility(!setting.checkCompany() && setting.checkUser() ? View.VISIBLE: View.GONE);
                    btnDeactivation.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onProfileChange(boolean isSuccess) {
            // A false result shows nothing and leaves the fields as they are.
            if (isSuccess){
                UITools.DialogBuilder dialogBuilder = new UITools.DialogBuilder(ActivityMain.instance, null);
                dialogBuilder.showToastShort(getString(R.string.txt_profile_save_ok));

                UITools.runInUIThread(ActivityMain.instance, new Runnable() {
                    @Override
                    public void run() {
                        // Re-evaluated with the same rule as initRootView after a successful save.
                        layoutActivation.setVisibility(!setting.checkCompany() && setting.checkUser() ? View.VISIBLE: View.GONE);
                    }
                });
            }
        }

        @Override
        public void onProfileReceive() {
            UITools.runInUIThread(ActivityMain.instance, new Runnable() {
                @Override
                public void run() {
                    // Refills the fields from SettingManager and replaces any unsaved edits.
                    setViewData();
                }
            });
        }
    };

    //============================================================================ Check Form Helper Class
    //=========================================================================================================
    private class InputFormCheck{
        public InputFormCheck() {
        }

        /**
         * Checks run in the order address, phone, email, name, and && stops at the first group
         * that fails, so only that group shows errors; for example an empty city fails checkAdds,
         * and the phones are then neither filtered nor validated. Within one group every field is
         * checked, and the last failing field takes the focus.
         */
        public boolean check(){
            return checkAdds() && checkPhone() && checkEmail() && checkUser();
        }

        public String getValue(TextInputLayout textInputLayout){
            // Returns the raw text without trimming, so a field holding only spaces is not empty
            // and passes the emptiness checks.
            return textInputLayout.getEditText().getText().toString();
        }

        private boolean checkUser(){

            // Both fields are checked before returning; if both are empty, both get an error and
            // the focus ends on the name field.
            boolean result = true;
            String value = getValue(textInputSurName);
            if (value.isEmpty()){
                result = false;
                textInputSurName.getEditText().setError(getString(R.string.sys_error_patrname));
                textInputSurName.getEditText().requestFocus();
            }

            value = getValue(textInputName);
            if (value.isEmpty()){
                result = false;
                textInputName.getEditText().setError(getString(R.string.sys_error_patrname));
                textInputName.getEditText().requestFocus();
            }

            return result;
        }

        private boolean checkEmail(){

            boolean result = true;

            String value = getValue(textInputEmail);
            // An empty string fails before EmailValidator is called.
            if (value.isEmpty() || !DataAssistant.EmailValidator(value)){
                result = false;
                textInputEmail.getEditText().setError(getString(R.string.sys_error_email));
                textInputEmail.getEditText().requestFocus();
            }

            return result;
        }

        private boolean checkPhone(){

            boolean result = true;

            // The second phone is optional: when it is empty it is neither filtered nor checked.
            String textPhone2 = getValue(textInputPhone2);
            if (!textPhone2.isEmpty()){
                String stringPhone = DataAssistant.PhoneFilter(textPhone2);
                // The field text is replaced by the filtered number before validation, so the user
                // sees the filtered form even when it fails.
                textInputPhone2.getEditText().setText(stringPhone);

                if (!DataAssistant.PhoneValidator(stringPhone)){
                    result = false;
                    textInputPhone2.getEditText().setError(getString(R.string.sys_error_phone));
                    textInputPhone2.getEditText().requestFocus();
                }
            }

            // The first phone is required and is filtered before the emptiness check, so input
            // that filters down to an empty string fails. Being checked after the second phone, it
            // takes the focus if both fail.
            String stringPhone = DataAssistant.PhoneFilter(getValue(textInputPhone1));
            textInputPhone1.getEditText().setText(stringPhone);

            if (stringPhone.isEmpty() || !DataAssistant.PhoneValidator(stringPhone)) {
                result = false;
                textInputPhone1.getEditText().setError(getString(R.string.sys_error_phone));
                textInputPhone1.getEditText().requestFocus();
            }

            return result;
        }

        private boolean checkAdds(){

            boolean result = true;
            // City and address are both required, and both get the same error text.
            String value = getValue(textInputCity);
            if (value.isEmpty()){
                result = false;
                textInputCity.getEditText().setError(getString(R.string.sys_error_adds));
                textInputCity.getEditText().requestFocus();
            }

            value = getValue(textInputAdds);
            if (value.isEmpty()){
                result = false;
                textInputAdds.getEditText().setError(getString(R.string.sys_error_adds));
                textInputAdds.getEditText().requestFocus();
            }

            return result;
        }
    }

}
