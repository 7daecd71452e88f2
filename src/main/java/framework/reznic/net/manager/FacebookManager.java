/*
 * Wraps the Facebook SDK for an activity: the constructor turns on app event logging and SDK
 * logging of requests and developer errors. authorize wires login, share and invite callbacks to
 * one CallbackManager before asking for the publish permission. Results of those SDK activities
 * come back through onActivityResult, which forwards them to that CallbackManager and does nothing
 * until authorize has created it. onStop and onRestore switch app event logging off and on with
 * the activity's lifecycle, and postOnWall and showInviteDialog open the share and invite dialogs.
 */
package framework.reznic.net.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import utils.reznic.net.LibGdxLogger;

public class FacebookManager {
    /**
     * The single permission requested at login and checked by hasPublishPermission.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    private final Activity activity;
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private AccessToken accessToken;
    private ShareDialog shareDialog;
    private AppInviteDialog appInviteDialog;
    private boolean canPresentShareDialog;
    private LibGdxLogger log = new LibGdxLogger(getClass(), true);
    private IFacebookManagerResponder responder = null;

    public void setResponder(IFacebookManagerResponder responder) {
        this.responder = responder;
    }

    /**
     * Share outcomes are only logged; the user sees no message from this callback.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onCancel() {
            log.d("Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            log.d(String.format("Error: %s", error.toString()));
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            log.d("Success!" + result.getPostId());
        }

        private void showResult(String title, String alertMessage) {
            new AlertDialog.Builder(activity).setTitle(title)
                    .setMessage(alertMessage).setPositiveButton(android.R.string.ok, null).show();
        }
    };

    /**
     * Activates app event logging at once, which onStop later deactivates.
     */
    public FacebookManager(Activity activity) {
        this.activity = activity;
        AppEventsLogger.activateApp(activity);
        // Log the results of the requests (both responses and errors) to logcat
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
    }

    /**
     * Everything is registered on the same CallbackManager, so one onActivityResult call routes
     * login, share and invite results to their callbacks.
     */
    private void authorize() {
        callbackManager = CallbackManager.Factory.create();
        // The tracker reads the SDK's current token rather than its argument, keeping the
        // accessToken field in step with each token change.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                accessToken = AccessToken.getCurrentAccessToken();
            }
        };
        accessToken = AccessToken.getCurrentAccessToken();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                log.d("onSuccess getAccessToken");
            }

            @Override
            public void onCancel() {
                log.d("onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                log.d("onError ", exception.toString());
            }

            private void showAlert() {
                new AlertDialog.Builder(activity).setTitle(android.R.string.cancel).setMessage("no permissiion")
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });


        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, shareCallback);
        // Records whether the SDK can show a dialog for link content on this device.
        canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);


        // Callback registration
        FacebookCallback<AppInviteDialog.Result> callback = new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                log.d("Success!");
            }

            @Override
            public void onCancel() {
                log.d("Canceled");
            }

            @Override
            public void onError(FacebookException e) {
                log.d(String.format("Error: %s", e.toString()));
            }
        };
        appInviteDialog = new AppInviteDialog(activity);
        // register the callback
        appInviteDialog.registerCallback(callbackManager, callback);


        // Login is started last so the callbacks above are in place when its result returns
        // through onActivityResult.
        LoginManager.getInstance().logInWithPublishPermissions(activity, PERMISSIONS);
    }

    /**
     * True only when a current token exists and it was granted publish_actions; a null token gives
     * false.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    public void onStop() {
        AppEventsLogger.deactivateApp(activity);
    }

    public void onRestore() {
        AppEventsLogger.activateApp(activity);
    }


    /**
     * Builds an Open Graph object carrying message as both description and message. It attaches
     * that object to an action under the key named as the preview property, then shows the share
     * dialog for that content.
     */
    public void postOnWall(String message) {
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:type", "exampleapp:win").putString("og:title", "Dominoes Online")
                .putString("og:description", message).putString("og:message", message).build();
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder().setActionType("exampleapp:win")
                .putObject("exampleapp:game", object).build();

        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("exampleapp:game").setAction(action).build();

        ShareDialog.show(activity, content);
    }

    /**
     * Must be called from the activity's onActivityResult so that SDK dialogs and login can
     * complete; it is ignored before authorize.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, responseCode, data);
        }
    }

    public enum ACTION {
        POST_WALL, INVITE
    }

    public void showInviteDialog(String message) {
        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl("https://play.google.com/store/apps/details?id=com.example.tiles")
                .setPreviewImageUrl("https://images.example/preview.png").build();
        // When the invite dialog cannot be shown on this device, only an error is logged.
        if (AppInviteDialog.canShow()) {
            AppInviteDialog.show(activity, content);
        } else {
            log.e("error");
        }
    }
}
