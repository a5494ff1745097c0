/*
 * Hosts a three-step selection flow in one frame: a city list, a company list and a single
 * company, each shown through FragmentNavigationManager.showFragment. The two list fragments are
 * created once with the activity and reused. Each company view is built anew from its index.
 */
package ru.belribex.smart.alarmbutton;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

public class ActivityActivation extends AppCompatActivity {

    public static ActivityActivation instance;

    FragmentManager fragmentManager;
    FragmentListCity fragmentListCity = new FragmentListCity();
    FragmentListCompany fragmentListCompany = new FragmentListCompany();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        instance = this;

        fragmentManager = getSupportFragmentManager();

    }

    @Override
    protected void onResume() {
        super.onResume();
        showListCity();
    }

    public void showListCity(){
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so each resume
        // starts again at the city list.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentNavigationManager.showFragment(R.id.frameContentActivation,fragmentListCity,fragmentManager);
    }

    public void showListcompany() {
        FragmentNavigationManager.showFragment(R.id.frameContentActivation,fragmentListCompany,fragmentManager,true);
    }

    public void showCompany(int idx) {
        FragmentNavigationManager.showFragment(R.id.frameContentActivation,new FragmentCompany(idx),fragmentManager,true);
    }

}
