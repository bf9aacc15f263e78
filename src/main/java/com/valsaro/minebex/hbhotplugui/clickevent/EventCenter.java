/*
 * Runs a parsed click action on Android according to its concrete subtype. Open actions pass a
 * target to the ad handler chain, request actions fire a network call, alert actions build a
 * dialog whose buttons dispatch nested actions, and toast actions show a short message. Nested
 * actions, such as a button's action or a request's success action, re-enter dispatch, so chains
 * of actions run recursively. Open, request and alert handling also send the action's event_click
 * object to the page tracker.
 */
package com.valsaro.minebex.hbhotplugui.clickevent;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.minebex.android.hbview.dialog.HBAlertDialog;
import com.google.gson.JsonObject;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.hbhotplugui.event.HotPlugEvents;
import com.valsaro.minebex.hbhotplugui.util.JsonHelper;
import com.valsaro.minebex.model2.CommonData;
import com.valsaro.minebex.net.ApiDispatcher;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.net.BaseApiRequest;
import com.valsaro.minebex.netlibrary.NetRequest;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.minebex.utils.ads.AdsHandlerChain;

import de.greenrobot.event.EventBus;

import java.util.Map;

public final class EventCenter {
    /**
     * A null event or a subtype without a branch, such as UnknownClickEvent, does nothing here.
     * dispatch never checks isValid itself.
     */
    public static void dispatch(final Context context, ClickEvent event) {
        if (event instanceof OpenClickEvent) {
            handleOpen(context, (OpenClickEvent) event);
        } else if (event instanceof RequestClickEvent) {
            handleRequest(context, (RequestClickEvent) event);
        } else if (event instanceof AlertClickEvent) {
            handleAlert(context, (AlertClickEvent) event);
        } else if (event instanceof ToastClickEvent) {
            handleToast(context, (ToastClickEvent) event);
        }
    }

    private static void handleToast(Context context, ToastClickEvent event) {
        ToastUtils.showShort(event.getMessage());
    }

    private static void handleOpen(Context context, OpenClickEvent event) {
        // The target built by getTarget, which is the base target plus the remaining parameters,
        // is wrapped in an Ads object and handed to AdsHandlerChain along with the context.
        Ads ads = new Ads();
        ads.target = event.getTarget();
        AdsHandlerChain.handle(ads, context);

        trackEvent(event.getEventClick());
    }

    private static void handleRequest(final Context context, final RequestClickEvent event) {
        // The API method comes from the method parameter. All other primitive parameters become
        // URL parameters for GET or entity parameters for POST, and method is excluded so it is
        // not sent as a parameter too.
        final GetCommonRequest request = new GetCommonRequest();
        request.setApiMethod(event.getMethod());
        request.applyParams(event.requestType, event.getParamMap("method"));
        request.setRequestListener(new ApiRequestListener<CommonData>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Exception e) {
                // The loading dialog was shown only for a BaseActivity context, so it is dismissed
                // under the same check.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissLoadingDialog();
                }
                // Reports the failure as a NetResultEvent with flag false and null data, passed to
                // EventBus post.
                EventBus.getDefault().post(new HotPlugEvents.NetResultEvent(false, event, null));
            }

            @Override
            public void onSuccess(CommonData commonData) {
                handleResult(commonData);
            }

            public void handleResult(CommonData data) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissLoadingDialog();
                }

                // The result event is posted before any follow-up. The success action runs only
                // when a success_action exists and the response's success flag is true, so a
                // response with success false posts the event but dispatches nothing.
                EventBus.getDefault().post(new HotPlugEvents.NetResultEvent(true, event, data));
                if (event.getSuccessEvent() != null && data.success) {
                    EventCenter.dispatch(context, event.getSuccessEvent());
                }
            }
        });

        // The dialog is shown before dispatching so that it covers the whole request. Tracking is
        // sent right after dispatch, without waiting for the response.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoadingDialog("");
        }
        ApiDispatcher.dispatch(request);
        trackEvent(event.getEventClick());
    }

    private static void handleAlert(final Context context, final AlertClickEvent event) {
        HBAlertDialog.Builder builder = new HBAlertDialog.Builder(context);
        builder.setMessage2(event.getTitle());
        builder.setTitle2(event.getMessage());

        final String confirmText = event.getConfirmText();
        final String cancelText = event.getCancelText();
        // A button is added only when its title text is non-empty, so if both texts are empty no
        // button is added.
        if (!TextUtils.isEmpty(confirmText)) {
            builder.setPositiveButton(confirmText,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            ClickEvent clickEvent = event.getConfirmEvent();
                            if (clickEvent != null) {
                                // The nested action takes the alert's name before dispatch, so
                                // anything that later sees the chained event, such as a
                                // NetResultEvent, sees that name.
                                clickEvent.name = event.name;
                                EventCenter.dispatch(context, clickEvent);
                            }
                        }
                    });
        }

        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            ClickEvent clickEvent = event.getCancelEvent();
                            if (clickEvent != null) {
                                clickEvent.name = event.name;
                                EventCenter.dispatch(context, clickEvent);
                            }
                        }
                    });
        }
        // Tracking is sent when the dialog is built, not when a button is pressed.
        trackEvent(event.getEventClick());

        builder.show();
    }
    /**
     * Flattens the tracking object with JsonHelper.toMap and sends it with null page arguments; a
     * missing event_click sends nothing.
     */
    private static void trackEvent(JsonObject eventClickJsonObject) {
        if (eventClickJsonObject != null) {
            Map<String, Object> utMap = JsonHelper.toMap(eventClickJsonObject);
            PageTracker.getInstance().sendEventForPage(null, null, utMap);
        }
    }
    private static class GetCommonRequest extends BaseApiRequest<CommonData> {
        /**
         * Any requestType other than the two constants adds no parameters and leaves the request
         * type unchanged.
         */
        public void applyParams(int requestType, Map<String, Object> paramMap) {
            if (requestType == RequestClickEvent.REQUEST_GET) {
                setRequestType(NetRequest.RequestType.GET);
                mUrlParams.putAll(paramMap);
            } else if (requestType == RequestClickEvent.REQUEST_POST) {
                setRequestType(NetRequest.RequestType.POST);
                mEntityParams.putAll(paramMap);
            }
        }
    }
}
