/*
 * Wraps the PermissionChecker request builder in the app's permission flows: check what is held,
 * optionally explain first, start the system request, and on refusal show a dialog whose confirm
 * button leads to a settings page. Two static dialogs are shared by every flow, sRationaleDialog
 * for explanations before a request and sMessageDialog for tips after a refusal and in the welcome
 * flow. A button click dismisses its dialog and clears the field, so the next flow builds a fresh
 * one. The caller's Runnable runs once the permissions are granted, and the welcome flow also runs
 * it when the user declines. Methods that build a dialog cast their Context to Activity.
 */
package com.zaltatro.android.ringtone.ringcommon.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.android.ringtone.ringcommon.dialog.PermissionCommonDialog;
import com.zaltatro.android.ringtone.ringcommon.dialog.PermissionTipsDialog;
import com.zaltatro.android.ringtone.ringcommon.helper.StatisticsUtil;
import com.zaltatro.android.ringtone.ringcommon.helper.StoragePaths;
import com.zaltatro.common.permission.Callback;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.permission.PermissionChecker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public final class RuntimePermissionHelper {
    /**
     * Weak reference to the last welcome dialog shown; showWelcomeAuthorityDialog reads it to
     * return early while that dialog is still on screen.
     */
    private static WeakReference<PermissionTipsDialog> sDialogRef = null;


    /**
     * Runs runnable at once when storage and phone are both held. If either is missing, the
     * welcome dialog appears instead: its cancel button runs runnable, and its confirm button
     * opens the settings page without running it. Both missing branches do the same thing, so the
     * order of the two checks does not matter.
     */
    public static void checkAndRequestStorage(final Context context, Runnable runnable) {
        if (!PermissionChecker.hasPermissions(context, STORAGE_AND_PHONE_PERMISSIONS[0])) {
            showWelcomeAuthorityDialog(context, runnable);
        } else if (!PermissionChecker.hasPermissions(context, STORAGE_AND_PHONE_PERMISSIONS[1])) {
            showWelcomeAuthorityDialog(context, runnable);
        } else if (runnable != null) {
            runnable.run();
        }
    }


    /**
     * True only when both entries of STORAGE_AND_PHONE_PERMISSIONS are held.
     */
    public static boolean hasStorageAndPhonePermissions(Context context) {
        return PermissionChecker.hasPermissions(context, STORAGE_AND_PHONE_PERMISSIONS[0],
                STORAGE_AND_PHONE_PERMISSIONS[1]);
    }


    private static void showWelcomeAuthorityDialog(final Context context, final Runnable runnable) {
        // A finishing activity cannot host a new dialog, so nothing is shown and runnable is
        // dropped.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        // Do not stack a second dialog while the previous one is still visible
        if (null != sDialogRef) {
            PermissionTipsDialog messageDialog = sDialogRef.get();
            if (null != messageDialog && messageDialog.isShowing()) {
                return;
            }
        }
        // Reuses the shared dialog when an earlier flow left it uncleared; building a new one
        // needs the context to be an Activity because of the cast.
        if (sMessageDialog == null) {
            sMessageDialog = new PermissionTipsDialog((Activity) context);
        }
        sMessageDialog.setTitle("");
        // Picks the body by what is still missing: phone only, storage only, or both when neither
        // is held. Each body goes through Html.fromHtml so it can carry markup.
        if (PermissionChecker.hasPermissions(context,
                STORAGE_AND_PHONE_PERMISSIONS[0]) || PermissionChecker.hasPermissions(context, STORAGE_AND_PHONE_PERMISSIONS[1])) {
            if (!PermissionChecker.hasPermissions(context, STORAGE_AND_PHONE_PERMISSIONS[1])) {
                sMessageDialog.setContentSpanned(Html.fromHtml(""));
            } else {
                sMessageDialog.setContentSpanned(Html.fromHtml(""));
            }
        } else {
            sMessageDialog.setContentSpanned(Html.fromHtml(""));
        }


        sMessageDialog.setSureText("");
        sMessageDialog.setCancelText("");
        // Confirm logs an event and opens the app's settings page; runnable is not run on this
        // path, so the caller must check the permissions again later.
        sMessageDialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sMessageDialog.dismiss();
                sMessageDialog = null;
                StatisticsUtil.onEvent(context, "V398_welcome_authority_dialog_OK_click");
                openSettingsFromContext(context, null);
            }
        });
        // Cancel logs its event and continues with runnable even though a permission is still
        // missing, so runnable must cope without storage or phone access.
        sMessageDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sMessageDialog.dismiss();
                sMessageDialog = null;
                StatisticsUtil.onEvent(context, "V398_welcome_authority_dialog_final_set_click");
                if (null != runnable) {
                    runnable.run();
                }
            }
        });
        // Back presses and outside touches do not close it, so only the two buttons do.
        sMessageDialog.setCancelable(false);
        sMessageDialog.show();
        // Recorded after show so the stacking check at the top finds this dialog on the next call.
        sDialogRef = new WeakReference<>(sMessageDialog);
    }


    /**
     * Index 0 is storage and index 1 is phone; the methods in this class address the two by these
     * indexes, so the order must stay.
     */
    public static final String[] STORAGE_AND_PHONE_PERMISSIONS =
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};


    /**
     * On Android 6 and later with both permissions held, onGranted runs at once and onDone is
     * never run. Otherwise the library request starts; below Android 6 it always starts, whatever
     * is held.
     */
    public static void requestStorageAndPhone(final Context context, final Runnable onGranted, final Runnable onDone) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasStorageAndPhonePermissions(context)) {
            onGranted.run();
        } else {
            PermissionChecker.with(context).runtime().permission(STORAGE_AND_PHONE_PERMISSIONS).onDenied(new Callback<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    // Checks both permissions again before deciding: if both are held, onGranted
                    // runs; otherwise the welcome dialog offers the settings page or continuing
                    // with onGranted.
                    if (hasStorageAndPhonePermissions(context)) {
                        onGranted.run();
                    } else {
                        showWelcomeAuthorityDialog(context, onGranted);
                    }
                    // onDone, when given, runs after every denial, after onGranted or after the
                    // dialog is shown, but on no granted path.
                    if (onDone != null) {
                        onDone.run();
                    }

                    // Logs one disagree event for each refused permission of the pair; this only
                    // feeds statistics and does not change the flow.
                    for (int i = 0; i < permissions.size(); i++) {
                        if (permissions.get(i).equals(STORAGE_AND_PHONE_PERMISSIONS[1]))
                            StatisticsUtil.onEvent(context, "V415_welcome_authority_phone_disagree");
                        if (permissions.get(i).equals(STORAGE_AND_PHONE_PERMISSIONS[0]))
                            StatisticsUtil.onEvent(context, "V415_welcome_authority_storage_disagree");

                    }

                }
            }).onGranted(new Callback<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    // onGranted runs only when both permissions are held, so holding just one of
                    // the pair here runs nothing.
                    if (hasStorageAndPhonePermissions(context)) {
                        onGranted.run();
                    }


                    // Logs agree events for entries of the granted list; statistics only.
                    for (int i = 0; i < permissions.size(); i++) {
                        if (permissions.get(i).equals(STORAGE_AND_PHONE_PERMISSIONS[1])
                                && PermissionChecker.hasPermissions(context, STORAGE_AND_PHONE_PERMISSIONS[1]))
                            StatisticsUtil.onEvent(context, "V415_welcome_authority_phone_agree");
                        if (permissions.get(i).equals(STORAGE_AND_PHONE_PERMISSIONS[0])
                                && PermissionChecker.hasPermissions(context, STORAGE_AND_PHONE_PERMISSIONS[1]))
                            StatisticsUtil.onEvent(context, "V415_welcome_authority_storage_agree");

                    }

                }
            }).start();

            // Ask events are logged for each permission of the pair that is still not held right
            // after start returns.
            if (!PermissionChecker.hasPermissions(context, STORAGE_AND_PHONE_PERMISSIONS[1]))
                StatisticsUtil.onEvent(context, "V415_welcome_authority_phone_ask");

            if (!PermissionChecker.hasPermissions(context, STORAGE_AND_PHONE_PERMISSIONS[0]))
                StatisticsUtil.onEvent(context, "V415_welcome_authority_storage_ask");

        }
    }


    /**
     * Shared explanation dialog shown before a request. One instance serves every rationale flow
     * until a button clears it, and each flow replaces its content and listeners.
     */
    static PermissionCommonDialog sRationaleDialog;


    /**
     * Explains first; confirm then requests read contacts through requestWithRationale, which
     * closes the activity if the user later refuses in the message dialog. Cancel here closes the
     * activity at once.
     */
    public static void requestPermissionWithRationale(final Activity activity, final String title, final String content, final Runnable runnable, final View.OnClickListener listener) {
        if (sRationaleDialog == null) {
            sRationaleDialog = new PermissionCommonDialog(activity);
        }
        sRationaleDialog.setContent("");

        sRationaleDialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sRationaleDialog.dismiss();
                sRationaleDialog = null;
                requestWithRationale(activity, title, content, runnable, listener);
            }
        });

        sRationaleDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sRationaleDialog.dismiss();
                sRationaleDialog = null;
                activity.finish();
            }
        });

        sRationaleDialog.setCancelable(false);
        // The listeners were replaced above even when this check fails, so a dialog already on
        // screen now acts for this call.
        if (!activity.isFinishing() && null != sRationaleDialog && !sRationaleDialog.isShowing()) {
            sRationaleDialog.show();
        }
    }


    /**
     * Same as requestWithRationaleAndFinish with finish true, so refusing in the message dialog
     * closes the activity.
     */
    public static void requestWithRationale(final Activity activity, final String title, final String content, final Runnable runnable, final View.OnClickListener listener) {
        requestWithRationaleAndFinish(activity, title, content, runnable, listener, true);
    }


    /**
     * Like requestPermissionWithRationale, but cancel only closes the dialog, and finish decides
     * whether a later refusal closes the activity.
     */
    public static void showRationaleDialogAndFinish(final Activity activity, final String title, final String content, final Runnable runnable, final View.OnClickListener listener, final boolean finish) {
        if (sRationaleDialog == null) {
            sRationaleDialog = new PermissionCommonDialog(activity);
        }
        sRationaleDialog.setContent("");

        sRationaleDialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sRationaleDialog.dismiss();
                sRationaleDialog = null;
                requestWithRationaleAndFinish(activity, title, content, runnable, listener, finish);
            }
        });

        sRationaleDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sRationaleDialog.dismiss();
                sRationaleDialog = null;
            }
        });

        sRationaleDialog.setCancelable(false);
        if (!activity.isFinishing() && null != sRationaleDialog && !sRationaleDialog.isShowing()) {
            sRationaleDialog.show();
        }
    }


    /**
     * Always requests READ_CONTACTS, whatever title and content say. Granted runs runnable. A
     * denial is checked again, and runnable runs if the permission is held after all; otherwise a
     * message dialog appears with title as its body.
     */
    public static void requestWithRationaleAndFinish(final Activity activity, final String title, final String content, final Runnable runnable, final View.OnClickListener listener, final boolean finish) {
        PermissionChecker.with(activity).runtime().permission(READ_CONTACTS_PERMISSIONS).onDenied(new Callback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                if (hasReadContactsPermission(activity)) {
                    runnable.run();
                } else {
                    showMessageDialog(activity, title, content, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The settings page opens first, then the caller's listener runs; the
                            // activity stays open on this button.
                            openAppSettings(activity);
                            if (null != listener) {
                                listener.onClick(v);
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel closes the activity only when finish is true.
                            if (finish) activity.finish();
                        }
                    });
                }
            }
        }).onGranted(new Callback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {

                runnable.run();
            }
        }).start();
    }


    /**
     * Only the two contacts permissions get an explanation dialog first; any other permission,
     * including a null or empty one, is requested at once.
     */
    public static void showRationaleDialog(final Activity activity, final String permission, final String title, final String content, final Runnable runnable, final View.OnClickListener listener) {
        if ((!TextUtils.isEmpty(permission) && WRITE_CONTACTS_PERMISSIONS[0].equals(permission))
                || !TextUtils.isEmpty(permission) && READ_CONTACTS_PERMISSIONS[0].equals(permission)) {
            if (sRationaleDialog == null) {
                sRationaleDialog = new PermissionCommonDialog(activity);
            }
            sRationaleDialog.setContent("");
            sRationaleDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sRationaleDialog.dismiss();
                    sRationaleDialog = null;
                    requestSinglePermission(activity, permission, title, content, runnable, listener);
                }
            });
            sRationaleDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sRationaleDialog.dismiss();
                    sRationaleDialog = null;
                }
            });

            sRationaleDialog.setCancelable(false);
            if (!activity.isFinishing() && null != sRationaleDialog && !sRationaleDialog.isShowing()) {
                sRationaleDialog.show();
            }
        } else {
            requestSinglePermission(activity, permission, title, content, runnable, listener);
        }
    }


    /**
     * A denial is checked again. If the permission is still missing, the message dialog's confirm
     * opens the library's settings screen rather than openAppSettings and then calls listener;
     * cancel only closes the dialog.
     */
    public static void requestSinglePermission(final Activity activity, final String permission, final String title, final String content, final Runnable runnable, final View.OnClickListener listener) {
        PermissionChecker.with(activity).runtime().permission(permission).onDenied(new Callback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                if (PermissionChecker.hasPermissions(activity, permission)) {
                    runnable.run();
                } else {
                    showMessageDialog(activity, title, content, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PermissionChecker.with(activity).runtime().setting().requestPermissions();
                            if (null != listener) {
                                listener.onClick(v);
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
        }).onGranted(new Callback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {

                runnable.run();
            }
        }).start();
    }

    /**
     * Opens the app's details page; context must be an Activity because of the cast.
     */
    private static void openSettingsFromContext(final Context context, PermissionActivity.Callback callback) {
        openAppSettings((Activity) context);
    }

    /**
     * Granted runs runnable; denied shows showCameraDeniedDialog with message as the body, and
     * runnable does not run.
     */
    public static void requestCameraPermission(final Context context, final String message, final Runnable runnable) {
        PermissionChecker.with(context).runtime().permission(Manifest.permission.CAMERA).onDenied(new Callback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                showCameraDeniedDialog(context, message);
            }
        }).onGranted(new Callback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                runnable.run();
            }
        }).start();
    }

    public static void requestCameraOrShowDialog(final Activity activity, final Runnable runnable) {
        // Below Android 6 the first test fails, so the explanation always shows before the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionChecker.hasPermissions(activity, Manifest.permission.CAMERA)) {
            runnable.run();
        } else {
            if (sRationaleDialog == null) {
                sRationaleDialog = new PermissionCommonDialog(activity);
            }
            sRationaleDialog.setContent("动来电需获取相机访问权限，以便拍摄图片并用于您的头像或者作品封面。\n\n可在手机设置-应用管理-权限中取消授予该权限。");
            sRationaleDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sRationaleDialog.dismiss();
                    sRationaleDialog = null;
                    // Confirm clears the dialog before starting the camera request; cancel closes
                    // it and leaves runnable unrun.
                    requestCamera(activity, runnable);
                }
            });
            sRationaleDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sRationaleDialog.dismiss();
                    sRationaleDialog = null;
                }
            });
            sRationaleDialog.setCancelable(false);
            if (!activity.isFinishing() && null != sRationaleDialog && !sRationaleDialog.isShowing()) {
                sRationaleDialog.show();
            }
        }
    }


    public static void requestCamera(final Context context, final Runnable runnable) {
        requestCameraPermission(context, "", runnable);
    }


    /**
     * Reuses or builds the shared message dialog; building one needs context to be an Activity.
     */
    public static void showCameraDeniedDialog(final Context context, final String message) {
        if (sMessageDialog == null) {
            sMessageDialog = new PermissionTipsDialog((Activity) context);
        }

        sMessageDialog.setTitle("");

        sMessageDialog.setContent(message);

        sMessageDialog.setSureText("");
        sMessageDialog.setCancelText("");
        sMessageDialog.setSureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sMessageDialog.dismiss();
                sMessageDialog = null;
                openAppSettings((Activity) context);
            }
        });
        sMessageDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sMessageDialog.dismiss();
                sMessageDialog = null;
            }
        });
        sMessageDialog.setCancelable(false);
        // Shown only for a live Activity when the dialog is not already on screen; the listeners
        // above are set either way.
        if (null != context && context instanceof Activity && !((Activity) context).isFinishing() && null != sMessageDialog
                && !sMessageDialog.isShowing()) {
            sMessageDialog.show();
        }
    }

    public static final String[] LOCATION_PERMISSIONS =
            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Recording needs both storage writing and the microphone, and the audio flows request this
     * pair together.
     */
    public static final String[] STORAGE_AND_AUDIO_PERMISSIONS =
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /**
     * Single-entry arrays; the check methods read them at index 0.
     */
    public static final String[] READ_CONTACTS_PERMISSIONS = new String[]{Manifest.permission.READ_CONTACTS};
    public static final String[] WRITE_CONTACTS_PERMISSIONS = new String[]{Manifest.permission.WRITE_CONTACTS};
    public static final String[] CALL_PHONE_PERMISSIONS = new String[]{Manifest.permission.CALL_PHONE};


    public static boolean hasReadContactsPermission(Context context) {
        return PermissionChecker.hasPermissions(context, READ_CONTACTS_PERMISSIONS[0]);
    }


    public static boolean hasWriteContactsPermission(Context context) {
        return PermissionChecker.hasPermissions(context, WRITE_CONTACTS_PERMISSIONS[0]);
    }


    /**
     * Shared tips dialog, reused until one of its buttons clears it; two flows in a row therefore
     * share one instance, and the later flow's texts and listeners win.
     */
    static PermissionTipsDialog sMessageDialog;

    /**
     * Returns true when storage was already held on Android 6 or later and runnable has already
     * run. Returns false once a request is started; runnable then runs later from the granted
     * callback, if at all.
     */
    public static boolean requestStoragePermission(final Activity activity, final Runnable runnable,
                                                   final View.OnClickListener negativeListener,
                                                   final View.OnClickListener cancelListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionChecker.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            runnable.run();
            return true;
        } else {
            PermissionChecker.with(activity).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).onDenied(new Callback<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {

                    if (sMessageDialog == null) {
                        sMessageDialog = new PermissionTipsDialog(activity);
                    }
                    sMessageDialog.reset();
                    sMessageDialog.setTitle("");

                    sMessageDialog.setContent("");

                    sMessageDialog.setSureText("");
                    sMessageDialog.setCancelText("");
                    // Confirm calls cancelListener and then opens the app settings, while the
                    // cancel button calls negativeListener; each clears the shared dialog first.
                    sMessageDialog.setSureClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sMessageDialog.dismiss();
                            sMessageDialog = null;
                            if (cancelListener != null) {
                                cancelListener.onClick(v);
                            }
                            openAppSettings(activity);
                        }
                    });
                    sMessageDialog.setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sMessageDialog.dismiss();
                            sMessageDialog = null;
                            if (negativeListener != null) {
                                negativeListener.onClick(v);
                            }
                        }
                    });
                    sMessageDialog.setCancelable(false);

                    // The show call is wrapped so a failure inside the denied callback is printed
                    // rather than thrown.
                    try {
                        if (null != activity && !activity.isFinishing() && null != sMessageDialog
                                && !sMessageDialog.isShowing()) {
                            sMessageDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).onGranted(new Callback<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    // Paths are recomputed before runnable, so the action reads the values refresh
                    // has just set.
                    StoragePaths.refresh();
                    runnable.run();
                }
            }).start();
            return false;
        }
    }


    public static void requestRecordAudioPermission(final Activity activity, final Runnable runnable, final View.OnClickListener listener) {
        // The check covers storage and microphone together, so holding only one of them still
        // shows the explanation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionChecker.hasPermissions(activity, STORAGE_AND_AUDIO_PERMISSIONS)) {
            runnable.run();
        } else {
            if (sRationaleDialog == null) {
                sRationaleDialog = new PermissionCommonDialog(activity);
            }
            sRationaleDialog.setContent("动来电需获取麦克风访问权限，以便在录音功能中录取音频。\n\n可在手机设置-应用管理-权限中取消授予该权限。");
            // Confirm starts the request for the pair; cancel closes the dialog without running
            // runnable.
            sRationaleDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sRationaleDialog.dismiss();
                    sRationaleDialog = null;
                    requestRecordAudioWithRationale(activity, runnable, listener);
                }
            });
            sRationaleDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sRationaleDialog.dismiss();
                    sRationaleDialog = null;
                }
            });
            sRationaleDialog.setCancelable(false);
            if (!activity.isFinishing() && null != sRationaleDialog && !sRationaleDialog.isShowing()) {
                sRationaleDialog.show();
            }
        }
    }


    public static void requestRecordAudioWithRationale(final Activity activity, final Runnable runnable, final View.OnClickListener listener) {
        // runnable runs only from the granted callback. A denial shows the message dialog, whose
        // confirm opens the settings page and whose cancel calls listener.
        PermissionChecker.with(activity).runtime().permission(STORAGE_AND_AUDIO_PERMISSIONS).onDenied(new Callback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                showMessageDialog(activity, "",
                        "不赋予麦克风权限，动来电无法正常使用", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openAppSettings(activity);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != listener) {
                                    listener.onClick(v);
                                }
                            }
                        });
            }
        }).onGranted(new Callback<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                runnable.run();
            }
        }).start();
    }


    // The dialog body shows the second argument; the third one is not displayed
    public static void showMessageDialog(final Activity activity, final String title, final String content,

                                         final View.OnClickListener positiveListener,

                                         final View.OnClickListener negativeListener) {
        // The whole body is inside the try, so a failure to build or show the dialog is printed
        // and never reaches the caller.
        try {
            if (sMessageDialog == null) {
                sMessageDialog = new PermissionTipsDialog(activity);
            }
            sMessageDialog.setTitle("");
            sMessageDialog.setContent(title);
            sMessageDialog.setSureText("");
            sMessageDialog.setCancelText("");
            // Each button dismisses the dialog and clears the shared field before calling its
            // listener, so a listener that starts another flow gets a new dialog.
            sMessageDialog.setSureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sMessageDialog.dismiss();
                    sMessageDialog = null;
                    if (positiveListener != null) {
                        positiveListener.onClick(v);
                    }

                }
            });

            sMessageDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sMessageDialog.dismiss();
                    sMessageDialog = null;
                    if (negativeListener != null) {
                        negativeListener.onClick(v);
                    }
                }
            });

            sMessageDialog.setCancelable(false);

            // There is no isShowing check here, so a dialog already on screen takes the new body
            // and listeners.
            if (null != activity && !activity.isFinishing()) {
                sMessageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showMessageDialogWithAction(final Activity activity, final String content,
                                                   final View.OnClickListener positiveListener,
                                                   final View.OnClickListener negativeListener) {
        // content goes in as the second argument, which showMessageDialog displays; confirm opens
        // the settings page before calling positiveListener.
        showMessageDialog(activity, content, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppSettings(activity);
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
            }
        });
    }


    public static void openAppSettings(final Context context) {

        try {
            Intent intent = new Intent();
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // settings page.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android 2.3 on, the app details screen takes a package: URI built from this
            // app's package name; Android 2.2 and older use the settings app's InstalledAppDetails
            // activity with the package name as an extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getApplicationContext().getPackageName(), null));

            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");

                intent.putExtra("com.android.settings.ApplicationPkgName",
                        context.getApplicationContext().getPackageName());
            }
            // Failures such as a missing settings activity are printed, not thrown.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hands the file at path to the library's install request; on failure, only a short toast is
     * shown.
     */
    public static void requestFileAccess(final Context context, String path) {
        File file = new File(path);
        PermissionChecker.with(context).install().file(file).onFailed(new Callback<File>() {
            @Override
            public void onAction(File f) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            }
        }).start();
    }



}
