/*
 * Collects UI helpers for the app. DialogBuilder shows toasts and Material dialogs for one
 * Activity, and posts every call through runInUIThread so that callers on any thread can use it.
 * It reports button presses, cancels and list picks to a single IResponseDialogListener.
 * DialogItemCollector holds list entries: their value strings become the row labels, and the
 * tapped index maps back to the same item. The static helpers start activities, open URLs or the
 * store page, and show toasts directly on the calling thread.
 */
package ru.belribex.smart.alarmbutton.AppData;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import ru.belribex.smart.alarmbutton.R;

public final class UITools {

    /**
     * Callbacks a dialog reports to: onOk for the positive button, onAbort for the negative
     * button, onCancle when the dialog is cancelled, and onSelectItem for a tapped row in a list
     * dialog.
     */
    public interface IResponseDialogListener {
        public void onOk();
        public void onAbort();
        public void onCancle();
        public void onSelectItem(DialogItem item);
    }

    /**
     * Empty defaults let a caller override only the callbacks its dialog can produce, for example
     * just onOk for a plain message.
     */
    public static abstract class DialogListener implements IResponseDialogListener {

        public void onOk() {}
        public void onAbort() {}
        public void onCancle() {}
        public void onSelectItem(DialogItem item) {}
    }

    /**
     * One row of a list dialog. The value is what the user sees, and the tag travels back with the
     * item in onSelectItem so the caller can tell rows apart without matching the label text.
     */
    public static class DialogItem {

        public String tag = "";
        public String value = "";

        public int color = 0xFFFFFFFF;

        public DialogItem(String tag, String value) {
            this.tag = tag;
            this.value = value;
        }

        public DialogItem(String tag, String value, int color) {

            this.tag   = tag;
            this.value = value;
            this.color = color;
        }

        /**
         * Supplies the row label, because DialogItemCollector.toArray builds the dialog's item
         * strings from toString.
         */
        public String toString() {
            return value;
        }

    }

    /**
     * Keeps items in insertion order, so the index the list dialog reports equals the position
     * passed to getItem.
     */
    public static class DialogItemCollector {

        List<DialogItem> list = new ArrayList<>();

        public void addItem(String tag, String value) {

            addItem(new DialogItem(tag, value));
        }

        public void addItem(DialogItem item) {
            list.add(item);
        }

        /**
         * Returns null for an index outside 0..size-1 instead of throwing. For example, with 3
         * items, getItem(3) gives null.
         */
        public DialogItem getItem(int number) {

            if(number >= 0 && number < list.size()) {
                return list.get(number);
            }
            return null;
        }

        /**
         * Builds the labels in the same order as the list, so row i of the dialog corresponds to
         * getItem(i).
         */
        public String[] toArray() {

            String[] result = new String[list.size()];
            for(int i = 0; i < list.size();i++) {
                result[i] = list.get(i).toString();
            }
            return result;
        }
    }

    /**
     * Binds dialogs and toasts to one Activity and one listener. Every show method runs its work
     * through runInUIThread on that Activity.
     */
    public static class DialogBuilder {

        Activity activity = null;
        /**
         * May be null; each button and cancel handler checks it before calling, so a dialog can be
         * shown without anyone listening.
         */
        IResponseDialogListener delegate = null;

        public DialogBuilder(Activity context, IResponseDialogListener listener) {

            this.activity = context;
            this.delegate = listener;
        }

        /**
         * Posts the toast to the UI thread, so it can be called from a background thread, unlike
         * the static showToastShort.
         */
        public void showToastShort(final String value) {

            UITools.runInUIThread(activity, new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(activity, value, Toast.LENGTH_SHORT).show();
                }
            });
        }

        public void showToastLong(final String value) {

            UITools.runInUIThread(activity, new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(activity, value, Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Uses the app's default OK label from resources.
         */
        public void showMessage(final String title, final String message) {

            showMessage(title, message, activity.getString(R.string.dialog_button_ok));
        }

        /**
         * Single-button dialog; pressing the button closes it and reports onOk.
         */
        public void showMessage(final String title, final String message, final String btn_ok_text) {

            UITools.runInUIThread(activity, new Runnable() {
                @Override
                public void run() {

                    new MaterialAlertDialogBuilder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(btn_ok_text, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();

                                if(delegate != null) {
                                    delegate.onOk();
                                }
                            }
                        })
                        .show();
                }
            });
        }

        /**
         * Same flow as showDialog, but the dialog is built with create() so the positive button's
         * colour can be changed before it appears.
         */
        public void showAlert(final String title, final String message, final String btn_yes_text, final String btn_no_text) {

            UITools.runInUIThread(activity, new Runnable() {
                @Override
                public void run() {

                    final AlertDialog alertDialog = new MaterialAlertDialogBuilder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(btn_yes_text, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                               dialog.cancel();

                               if(delegate != null) {

                                   delegate.onOk();
                               }
                           }
                        })
                        .setNegativeButton(btn_no_text, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int id) {
                               dialog.cancel();

                               if(delegate != null) {

                                   delegate.onAbort();
                               }
                           }
                        })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dialogInterface.cancel();

                                    if(delegate != null) {

                                        delegate.onCancle();
                                    }
                                }
                            })
                        .create();

                        // The colour is applied in onShow because AlertDialog.getButton gives the
                        // button only once the dialog has been shown; setting it right after
                        // create() would find no button.
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {

                                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                        .setTextColor(ContextCompat.getColor(activity, R.color.colorAlert));
                            }
                        });

                        alertDialog.show();
                }
            });
        }

        /**
         * Uses the resource yes/no labels; positive reports onOk and negative reports onAbort.
         */
        public void showDialog(final String title, final String message) {

            showDialog(title, message, activity.getString(R.string.dialog_button_yes), activity.getString(R.string.dialog_button_no));
        }

        /**
         * Shows a two-button dialog. Back or an outside tap is routed through the cancel listener
         * to onCancle, so the caller can tell dismissal apart from an explicit no.
         */
        public void showDialog(final String title, final String message, final String btn_yes_text, final String btn_no_text) {

            UITools.runInUIThread(activity, new Runnable() {
                @Override
                public void run() {

                    new MaterialAlertDialogBuilder(activity)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(btn_yes_text, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();

                                    if(delegate != null) {

                                        delegate.onOk();
                                    }
                                }
                            })
                            .setNegativeButton(btn_no_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    if(delegate != null) {

                                        delegate.onAbort();
                                    }
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dialogInterface.cancel();

                                    if(delegate != null) {

                                        delegate.onCancle();
                                    }
                                }
                            })
                            .show();
                }
            });
        }

        /**
         * Shows the collector's labels as a tappable list with no buttons. A tap passes the
         * matching DialogItem to onSelectItem, and a cancel reports onCancle.
         */
        public void showListDialog(final String title, final DialogItemCollector items) {

            UITools.runInUIThread(activity, new Runnable() {
                @Override
                public void run() {

                        new MaterialAlertDialogBuilder(activity)
                            .setTitle(title)
                            .setItems(items.toArray(), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.cancel();

                                    if(delegate != null) {

                                        // The row index comes from the same toArray order, so
                                        // getItem returns the tapped entry rather than null.
                                        delegate.onSelectItem(items.getItem(which));
                                    }
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {

                                    dialogInterface.cancel();

                                    if (delegate != null) {

                                        delegate.onCancle();
                                    }
                                }
                            })
                            .show();
                }
            });
        }

    }

    /**
     * Posts the action with runOnUiThread, which runs it immediately when already on the UI
     * thread. Any exception, such as a null activity, is caught and logged, and the action does
     * not run.
     */
    public static void runInUIThread(Activity activity, Runnable action) {

        try {

            activity.runOnUiThread(action);

        } catch (Exception ex) {

            Log.d("UI ERROR", ex.getMessage());
        }
    }

    public static void openActivity(Context context, Class<?> activity) {

        openActivity(context, activity, false);
    }

    /**
     * When remove is true, FLAG_ACTIVITY_CLEAR_TOP makes an existing instance of the target
     * activity in the task come to the top and closes the activities above it.
     */
    public static void openActivity(Context context, Class<?> activity, boolean remove) {

        Intent intent = new Intent(context, activity);

        if(remove) {

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        context.startActivity(intent);
    }

    /**
     * Starts an ACTION_VIEW intent for the given URL, leaving the choice of handling app to the
     * system.
     */
    public static void openURL(Context context, String url) {

        Intent i = new Intent(Intent.ACTION_VIEW);

        i.setData(Uri.parse(url));

        context.startActivity(i);
    }

    /**
     * Tries the store-app URI first. If starting it throws for any reason, it falls back to the
     * web URI, and that second call is not guarded.
     */
    public static void openPlayMarket(Context context) {

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constans.URL_MARKET_APP)));
        } catch (Exception exception) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constans.URL_MARKET_WEB)));
        }
    }

    /**
     * Calls Toast directly on the current thread, so the caller must already be on the UI thread;
     * DialogBuilder's versions post it there instead.
     */
    public static void showToastShort(Context context, String message) {

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String message) {

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
