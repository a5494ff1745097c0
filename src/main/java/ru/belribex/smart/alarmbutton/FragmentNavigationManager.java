/*
 * Switches the activity's container between six fixed top-level fragments chosen by FRAGMENT_TYPE,
 * and offers static helpers that replace any fragment in any container. The constructor creates
 * each fragment once and keeps it, so show() always reuses the same instances. It also stores
 * itself in a static field, so getInstance returns null before any manager is built and the latest
 * one after that. show() either clears the back stack for a root screen or pushes a new entry.
 */
package ru.belribex.smart.alarmbutton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import ru.belribex.smart.alarmbutton.AppData.Enums;

public class FragmentNavigationManager {

    private static FragmentNavigationManager instance;
    private FragmentManager fragmentManager;
    private int framLayout;
    private List<FragmentOption> listFragments = new ArrayList<>();

    public FragmentNavigationManager(AppCompatActivity activity, int framLayout){
        this.framLayout = framLayout;
        fragmentManager = activity.getSupportFragmentManager();
        // The list is searched in order and the first matching type wins. Each type appears once,
        // so each type maps to exactly one kept fragment.
        listFragments.add(new FragmentOption(new FragmentInfo(), Enums.FRAGMENT_TYPE.Information));
        listFragments.add(new FragmentOption(new FragmentButton(), Enums.FRAGMENT_TYPE.Button));
        listFragments.add(new FragmentOption(new FragmentSetting(), Enums.FRAGMENT_TYPE.Setting));
        listFragments.add(new FragmentOption(new FragmentProfile(), Enums.FRAGMENT_TYPE.Profile));
        listFragments.add(new FragmentOption(new FragmentDeveloper(), Enums.FRAGMENT_TYPE.Developer));
        listFragments.add(new FragmentOption(new FragmentAbout(), Enums.FRAGMENT_TYPE.About));
        instance = this;
    }

    /**
     * Returns the manager built last, or null if no constructor has run yet.
     */
    public static FragmentNavigationManager getInstance(){
        return instance;
    }

    // класс опция фардамента
    private class FragmentOption{

        /**
         * One fragment object kept for the manager's whole life and reattached each time its type
         * is shown.
         */
        Fragment fragmentValue;
        Enums.FRAGMENT_TYPE fragmentType;

        public FragmentOption(Fragment fragmentValue, Enums.FRAGMENT_TYPE fragmentType) {
            this.fragmentValue = fragmentValue;
            this.fragmentType = fragmentType;
        }
    }

    public boolean show(Enums.FRAGMENT_TYPE fragmentType){
        return  show(fragmentType, false);
    }

    /**
     * Returns true when the type is known, whether or not a transaction was needed, and false
     * otherwise.
     */
    public boolean show(Enums.FRAGMENT_TYPE fragmentType, boolean addToBackStack){
        for(FragmentOption option : listFragments){
            // Enum constants are singletons, so comparing with == matches the type exactly.
            if(option.fragmentType == fragmentType){
                // A screen shown without a back stack entry is a root: drop the entries pushed before it.
                if(!addToBackStack) fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // Показываем требуемый фрагмент, если это ещё не
                // произошло до этого
                if (!option.fragmentValue.isAdded()) {
                    // The transaction is built only when the fragment is not attached yet. Showing
                    // the current screen again only pops the back stack, if requested, and changes
                    // nothing else.
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(framLayout,option.fragmentValue);
                    if(addToBackStack){
                        transaction.addToBackStack(null);
                    }
                    // commit() is asynchronous, so the replacement happens on a later pass of the
                    // main thread, not before show() returns.
                    transaction.commit();
                }
                return true;
            }
        }
        // Reached only for a FRAGMENT_TYPE value that none of the six entries holds.
        return false;
    }

    // статические методы для фрагментов
    public static void showFragment(int layoutID, Fragment fragment, FragmentManager fragmentManager){
        // Replaces without a back stack entry, so Back will not return to the previous fragment in
        // that container.
        showFragment(layoutID, fragment, fragmentManager, false);
    }

    public static void showFragment(int layoutID, Fragment fragment, FragmentManager fragmentManager, boolean addBackStack){
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(layoutID, fragment);
            if (addBackStack) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
            // Any exception, for example a commit after the activity has saved its state, is
            // printed, and the fragment is not shown.
            e.printStackTrace();
        }
    }

}
